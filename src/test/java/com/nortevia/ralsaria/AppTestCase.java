package com.nortevia.ralsaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.custom.CustomWebView;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;
import com.ralsaria.network.LocalFileManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone's part that every test shares: the app's data folder, a Google account, the stand-in
 * server, fresh app data, and running what the app starts (activities, services, background work).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Deleted before each test, so every test starts without a database, as after a fresh install.
	 */
	public static final File DB_FILE = new File("/data/data/com.nortevia.ralsaria/databases/ralsaria.sqlite");
	/**
	 * Shared by every test in the run; started once and destroyed when the JVM exits.
	 */
	private static Process server;

	protected Application app;

	@Before
	public void freshInstall() throws Exception {
		// The folder is made first; deleting a missing file does nothing.
		DB_FILE.getParentFile().mkdirs();
		DB_FILE.delete();
		// Clears the singletons so each test builds them again against the new database and
		// context.
		resetStatic(ApplicationData.class, "sharedInstance");
		resetStatic(LocalFileManager.class, "sharedManager");
		app = RuntimeEnvironment.getApplication();
		// Gives AccountManager one Google account to find.
		shadowOf(AccountManager.get(app)).addAccount(new Account("student@example.com", "com.google"));
		startServer();
	}

	/** Starts the stand-in server (stubs/server) as its own process, once per test run. */
	public static synchronized void startServer() throws Exception {
		if (server != null)
			return;
		// Runs the server source with the same Java installation; its store path comes from the
		// stub.server.store property. Output goes to target/stub-server.log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
				System.getProperty("stub.server.store"), "changeit")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls port 443 up to 200 times, 100 ms apart, about 20 s. If the port never opens, the
		// method still returns without an error.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	protected static void resetStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// null as the target, since the field is static.
		f.set(null, null);
	}

	/** Launches the app as the launcher does and lets the 3 s splash end; returns the next screen. */
	protected Activity startApp() {
		Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// Moves the looper clock 3 s ahead, so the splash's delayed task runs at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** Starts the activity that the given one started, and runs the services the app has started. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		// Looks at the activity first, then at the application, for starts made through the
		// application context.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(app).getNextStartedActivity();
		// No started intent, or one without a component, gives null.
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(c, intent).setup().get();
			// Runs after the new screen is set up, so services it starts while being created run
			// too.
			runServices();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void runServices() {
		Intent intent;
		// Loops until no started service is left, so services started along the way also run.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<Service> c = (Class<Service>) Class.forName(intent.getComponent().getClassName());
				// Flags 0 and start id 1; the service is never destroyed here.
				Robolectric.buildService(c, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// Lets work the services posted to the main looper run.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 15 s wall-clock limit; the 20 ms sleeps give background threads time between idles.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The visible text of a view tree, one line a text view. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Text views with empty text add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(text(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** Home, pressing Agree on the terms page when it opens first. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T home() {
		Activity screen = startApp();
		if (screen instanceof CustomWebView) {
			screen.findViewById(R.id.agree).performClick();
			screen = next(screen);
		}
		return (T) screen;
	}

	/** Taps a row of Home's menu and returns the screen it opens. */
	protected <T extends Activity> T open(Activity home, int row) {
		((ListView) home.findViewById(R.id.options)).performItemClick(null, row, row);
		return next(home);
	}

	/** Taps a subcategory in Study content, or with child -1 a category, and returns the screen it opens. */
	protected <T extends Activity> T tap(Activity study, int group, int child) {
		ExpandableListView list = study.findViewById(R.id.categories);
		// A child has a flat position only once its group is expanded.
		if (child >= 0)
			list.expandGroup(group);
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, flat);
		return next(study);
	}

	/** Clicks the first shown button whose text holds the label. */
	protected static void tap(Activity activity, String label) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views)
			if (v instanceof Button && v.isShown()) {
				v.performClick();
				return;
			}
		// The label becomes the failure message.
		throw new AssertionError(label);
	}

	/** Picks an answer row (1 to 4) as a tap on the question list does. */
	protected static void pick(Activity screen, int row) {
		ListView list = screen.findViewById(R.id.question);
		// Idle first, so the rows are laid out and getChildAt can find them.
		idle();
		// getChildAt counts only drawn rows, so the first visible position is subtracted: row 3
		// with first visible 1 is child 2.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
	}

	/** Presses a button of the latest alert. */
	protected static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	protected static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected void offline() {
		// With no active network, ConnectionDetector reports offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected static User user() {
		User user = new User();
		user.setName("asha");
		user.setEmail("asha@example.com");
		user.setPhone("9876543210");
		user.setPwd("secret");
		ApplicationData.getSharedInstance().insertUser(user);
		return user;
	}

	/** Stores a user and signs in the way LogInActivity does. */
	protected static User logIn() {
		User user = user();
		// Fails the test when the stored user cannot sign in.
		assertTrue(ApplicationData.getSharedInstance().checkForLogIn("asha", "secret"));
		return user;
	}

	protected static String stored(String sql) {
		// The first column of the first row; a query that returns no rows throws.
		return DatabaseUtils.stringForQuery(ApplicationData.getSharedInstance().getDbManager().myDataBase, sql, null);
	}

	/** The text of the text view with the given id in an activity or view. */
	protected static String shown(Object in, int id) {
		// Throws ClassCastException when the view is not a TextView.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The text of every row of a list, drawn or not. */
	protected static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(text(list.getAdapter().getView(i, null, list)));
		return out.toString();
	}

	protected static int colour(View view) {
		// Only for views whose background is a plain ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
