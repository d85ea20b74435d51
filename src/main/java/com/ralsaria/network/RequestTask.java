/*
 * Runs one HTTP request on an AsyncTask background thread and keeps the response body as a string.
 * Each body is cached per URL through LocalFileManager, and the cached copy is used when a fresh
 * body is empty. On the UI thread the body goes to ParseManager according to the request type, and
 * then the delegate is notified. responseContent is filled in doInBackground and read again in
 * onPostExecute. A separate streaming method downloads a URL into a local file and reports
 * percentages to the delegate.
 */
package com.ralsaria.network;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.AppConstant;
import com.ralsaria.parser.ParseManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@TargetApi(9)
public	class RequestTask extends AsyncTask<String, RequestTaskDelegate, HttpEntity>
{
    /**
     * Must be set before the task runs, because onPostExecute calls it without a null check.
     */
    public RequestTaskDelegate delegate;
    private String requestURL;
    private AppConstant.HttpRequestType currentRequest;
    /**
     * Starts as "" so the length checks work, and stays "" when there is neither a body nor a
     * cached copy.
     */
    private String responseContent;

    /**
     * Handed back unchanged with every download percentage, so the delegate can tell which
     * download is reporting.
     */
    private Object extraInfo;

    public RequestTask(String url, AppConstant.HttpRequestType userRequest)
    {
        requestURL = url;
        currentRequest = userRequest;
        responseContent = "";
    }

    public RequestTask(String url, AppConstant.HttpRequestType userRequest, Object extraObj)
    {
        requestURL = url;
        currentRequest = userRequest;
        extraInfo = extraObj;
        responseContent = "";
    }

    /**
     * Returns the response entity, or null when one of the caught I/O errors occurs; those errors
     * are swallowed here.
     */
    private HttpEntity getSimpleRequest(String... params)
    {
        try
        {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);

            for (int iCount=0; iCount < params.length; iCount++)
                AppDebugLog.println("params in getSimpleRequest :"+params[iCount]);

            HttpRequestBase request;

            // Two parameters mean a POST with a body, otherwise a plain GET
            if (params.length == 2)
            {
                HttpPost post = new HttpPost(params[0]);
                post.setEntity(new StringEntity(params[1], "UTF-8"));
                request = post;
            }
            else
            {
                request = new HttpGet(params[0]);
            }

            // Adds a Basic Authorization header built from fixed credentials. The false argument
            // selects the server Authorization header rather than the proxy one.
            request.addHeader(BasicScheme.authenticate
                    (
                            new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"),
                            "UTF-8",
                            false
                    ));

            HttpResponse response = client.execute(request);

            return response.getEntity();
        }
        catch(UnsupportedEncodingException  e)
        {
        }
        catch(MalformedURLException urlException)
        {
        }
        catch(IOException ioException)
        {
        }

        return null;
    }

    /**
     * Streams params[0] to the local file that LocalFileManager maps to requestURL, 1024 bytes per
     * read.
     */
    private void getContinuesRequest(String... params)
    {
        String urlString = params[0];

        try
        {
            LocalFileManager manager = LocalFileManager.sharedFileManager(null);
            URL url = new URL(urlString);
            // The multi-argument URI constructor quotes characters that are illegal in a URL, such
            // as spaces in the path, before the URL is reopened.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();

            URLConnection conection = url.openConnection();
            conection.connect();
            // used to report a 0-100% progress
            int lenghtOfFile = conection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            String outputFile = manager.getAbsolutePathForURL(requestURL, true);
            OutputStream output = new FileOutputStream(new File(outputFile));

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1)
            {
                total += count;

                // Throwing here sends control to the catch block, which removes the partly written
                // file.
                if (isCancelled())
                    throw new Exception("Task Cancelled");

                if (delegate != null)
                    delegate.percentageDownloadCompleted((int)((total * 100) / lenghtOfFile), extraInfo);

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        }
        catch(Exception e)
        {
            LocalFileManager manager = LocalFileManager.sharedFileManager(null);
            // Any failure deletes whatever was written for requestURL.
            manager.deleteFileForURL(requestURL);
        }
    }

    @Override
    protected HttpEntity doInBackground(String... params)
    {
        // When the entity is null, EntityUtils.toString throws. getResponseContent catches that
        // and falls back to the cached copy.
        HttpEntity entity = getSimpleRequest(params);
        getResponseContent(entity);

        return entity;
    }

    protected void onProgressUpdate(String sResponse)
    {

    }

    @Override
    protected void onPostExecute(HttpEntity entity)
    {
        super.onPostExecute(entity);

        // The body is read again here only when the background read left the string empty.
        if (responseContent.length() == 0 && entity != null)
        {
            getResponseContent(entity);
        }

        // Only these two request types are parsed here; every other type passes the raw string
        // straight to the delegate.
        switch(currentRequest)
        {
            case RegisterRequest:
                ParseManager.parseRegisterResponse(responseContent);
                AppDebugLog.println("Parsing Completed");
                break;

            case UpdateContentRequest:
                ParseManager.parseUpdateContentResponse(responseContent);
                AppDebugLog.println("Parsing Completed");
                break;

            default:
                break;
        }

        // The delegate receives either the fresh body, the cached copy, or "".
        delegate.backgroundActivityComp(responseContent, currentRequest);

    }

    // Reads the response body and caches it; falls back to the cached copy when empty
    private void getResponseContent(HttpEntity entity)
    {
        LocalFileManager manager = LocalFileManager.sharedFileManager(null);

        try
        {
            responseContent = EntityUtils.toString(entity, "UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // A non-empty body, for example "<code>0</code>", replaces the cached copy for this URL.
        // An empty body keeps the cache and reuses it if the cache is non-empty.
        if (responseContent.length() > 0)
        {
            manager.saveContentForURL(requestURL, responseContent);
        }
        else
        {
            String oldContent = manager.getContentForURL(requestURL);
            if (oldContent.length() > 0)
                responseContent = oldContent;
        }
    }
}
