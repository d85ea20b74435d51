/*
 * Stand-in for the app's web service, the two addresses the app posts to:
 * https://www.appvendor.example/ralsaria/webservice/registerDevice.php (device registration) and
 * https://www.studyapp.example/ralsaria/webservice/updateQuestions.php (new questions).
 * Run: java stubs/server/StandInServer.java <keystore.jks> <storepass>. It listens on 127.0.0.1:443
 * and exits quietly when that port is taken (another instance serves). The update answers from
 * content.xml beside this file: the questions inserted after the posted date, with their categories.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	// The codes are indexes into the app's AppConstant.HTTPResponseCode.values().
	static final int SUCCESS = 0, FAILURE = 1, ALREADY_UPDATED = 3;

	static final Map<String, String> devices = new HashMap<>();
	static Path contentFile;

	public static void main(String[] args) throws Exception {
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		} catch (BindException e) {
			return;
		}
		char[] pass = args[1].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		contentFile = Path.of(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolveSibling("content.xml");
		server.createContext("/ralsaria/webservice/registerDevice.php", ex -> handle(ex, true));
		server.createContext("/ralsaria/webservice/updateQuestions.php", ex -> handle(ex, false));
		server.start();
	}

	static void handle(HttpExchange ex, boolean register) {
		try (ex) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(ex.getRequestURI() + " " + body);
			if (!ex.getRequestMethod().equals("POST")) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			byte[] out = (register ? register(body) : update(body)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String register(String body) {
		String token = tag("token", body);
		if (token.isEmpty())
			return code(FAILURE, "");
		devices.put(token, tag("email", body) + " " + tag("devicetype", body));
		return code(SUCCESS, "");
	}

	static String update(String body) throws Exception {
		String date = tag("date", body);
		String content = Files.readString(contentFile);
		StringBuilder questions = new StringBuilder();
		Set<String> subCatIds = new HashSet<>();
		String vdate = "";
		// Dates are "yyyy-MM-dd HH:mm:ss", so comparing the text compares the times.
		for (String q : tags("content", content)) {
			String insertDate = tag("insertdate", q);
			if (insertDate.compareTo(date) > 0) {
				questions.append("<content>").append(q).append("</content>");
				subCatIds.add(tag("categoryid", q));
				if (insertDate.compareTo(vdate) > 0)
					vdate = insertDate;
			}
		}
		if (questions.length() == 0)
			return code(ALREADY_UPDATED, "");
		StringBuilder categories = new StringBuilder("<vdate>" + vdate + "</vdate>");
		for (String cat : tags("category", content)) {
			for (String sub : tags("subcategory", cat)) {
				if (subCatIds.contains(tag("id", sub))) {
					categories.append("<category>").append(cat).append("</category>");
					break;
				}
			}
		}
		return code(SUCCESS, categories.append(questions).toString());
	}

	static String code(int code, String rest) {
		return "<data><code>" + code + "</code>" + rest + "</data>";
	}

	static String tag(String name, String text) {
		List<String> all = tags(name, text);
		return all.isEmpty() ? "" : all.get(0).trim();
	}

	static List<String> tags(String name, String text) {
		List<String> list = new ArrayList<>();
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text);
		while (m.find())
			list.add(m.group(1));
		return list;
	}
}
