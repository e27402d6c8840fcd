/*
 * Runs HTTP requests with HttpURLConnection on worker threads and delivers each outcome to an
 * HttpCallback on the Android main thread. get queues a GetTask, and put and delete queue a
 * RequestTask, on the helper's cached thread pool; postJson starts a dedicated thread for its
 * RequestTask. Each task reads its enclosing helper's timeout fields when it runs and adds the
 * stored login token as the Authorization header. It reads a 200 body line by line, then posts a
 * result Runnable to mainHandler, which calls the callback.
 */
package com.obvifen.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norvotix.sdk.utils.JumpToActivityUtils;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClientHelper {

    /**
     * Each instance creates its own pool in the constructor. A cached pool starts threads on
     * demand and reuses idle ones, so concurrent get, put and delete calls do not wait for each
     * other.
     */
    private ExecutorService executor;
    /**
     * Created by the first getInstance call; every later caller of getInstance shares its pool and
     * its timeout settings.
     */
    private static HttpClientHelper instance;
    public static String TAG = "HttpClientHelper";
    /**
     * Default connect limit of 10,000 ms, used whenever customConnectTimeout is not positive;
     * readTimeout falls back to 30,000 ms the same way.
     */
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 30 * 1000;

    /**
     * -1 means no override. Each task checks for a positive value before using it, so zero or any
     * negative value also keeps the default.
     */
    private int customConnectTimeout = -1;
    private int customReadTimeout = -1;

    public HttpClientHelper() {
        if (executor == null)
            executor = Executors.newCachedThreadPool();
    }

    /**
     * Returns the same helper on every call after the first, so a timeout set through it applies
     * to later requests from all callers of getInstance.
     */
    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }


    /**
     * Returns this helper, so chaining configures and returns the same object.
     */
    public HttpClientHelper setConnectTimeout(int customConnectTimeout) {
        this.customConnectTimeout = customConnectTimeout; // ms
        return this;
    }

    /**
     * Takes milliseconds, and tasks read the field when they run. A call made after queueing a
     * request but before it starts still affects that request. For example, setReadTimeout(5000)
     * gives a 5 s read limit, and setReadTimeout(0) restores the 30 s default.
     */
    public HttpClientHelper setReadTimeout(int customReadTimeout) {
        this.customReadTimeout = customReadTimeout;// ms
        return this;
    }

    /**
     * Builds a connection with the same settings RequestTask applies inline: timeouts, input and
     * output enabled, caching off, keep-alive and charset headers, the given method and the token
     * header.
     */
    private HttpURLConnection openConnection2(URL url, String method) throws IOException {

        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        if (this.customConnectTimeout > 0)
            con.setConnectTimeout(this.customConnectTimeout);
        else
            con.setConnectTimeout(connectTimeout);

        if (this.customReadTimeout > 0)
            con.setReadTimeout(this.customReadTimeout);
        else
            con.setReadTimeout(readTimeout);

        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestMethod(method);

        // The token is read from preferences on each call, so a token saved after login is used by
        // the next request. A null or empty token sends no Authorization header.
        String authToken = AppPrefs.getToken(LienBaseApplication.getApplicationContext());
        if (!TextUtils.isEmpty(authToken)) {
            con.setRequestProperty("Authorization", authToken);
        }
        return con;
    }

    /**
     * Sets the headers before calling getOutputStream, because HttpURLConnection rejects header
     * changes once the connection is open for writing. Content-Length counts encoded bytes, not
     * characters: two characters that each take two bytes in UTF-8 are sent with length 4.
     */
    private void writeBody(HttpURLConnection con, byte[] bodyBytes) throws IOException {

        con.setRequestProperty("Content-Type",
                "application/json; charset=UTF-8");
        con.setRequestProperty("accept", "application/json");


        con.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));

        // getOutputStream opens the connection, and closing the stream completes the request body
        // before the response is read.
        OutputStream out = con.getOutputStream();
        out.write(bodyBytes);
        out.flush();
        out.close();
    }

    /**
     * Unlike put and delete, each call starts a new thread for its RequestTask instead of using
     * the pool.
     */
    public void postJson(String url, String body, HttpCallback callback) {
        RequestTask task = new RequestTask("POST", url, body, callback);
        Thread th = new Thread(task);
        th.start();
    }

    public void get(String url, HttpCallback callback) {
        GetTask task = new GetTask(url, callback);
        executor.execute(task);
    }

    public void put(String url, String body, HttpCallback callback) {
        RequestTask task = new RequestTask("PUT", url, body, callback);
        executor.execute(task);
    }

    /**
     * Passes a null body. RequestTask writes a body only for POST and PUT, so DELETE sends none.
     */
    public void delete(String url, HttpCallback callback) {
        RequestTask task = new RequestTask("DELETE", url, null, callback);
        executor.execute(task);
    }


    /**
     * Both methods are called on the main thread, because every result is delivered through
     * mainHandler.
     */
    public interface HttpCallback {
        public void onSuccess(HttpResponse response);

        public void onFailure(String msg, Throwable reason);
    }


    /**
     * Bound to the main looper when the helper is built, so callbacks run on the UI thread
     * whichever worker thread finished the request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets up its own connection instead of using openConnection2. It leaves the method at its GET
     * default, does not enable output and allows cached responses.
     */
    public class GetTask implements Runnable {
        String url;
        HttpCallback callback;
        // enclosing helper, used by the callback tasks to build responses
        final HttpClientHelper outer = HttpClientHelper.this;

        public GetTask(String url, HttpCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {

                URL obj = new URL(this.url);
                con = (HttpURLConnection) obj.openConnection();
                if (HttpClientHelper.this.customConnectTimeout > 0)
                    con.setConnectTimeout(HttpClientHelper.this.customConnectTimeout);
                else
                    con.setConnectTimeout(connectTimeout);

                if (HttpClientHelper.this.customReadTimeout > 0)
                    con.setReadTimeout(HttpClientHelper.this.customReadTimeout);
                else
                    con.setReadTimeout(readTimeout);
                // Lets a response cache serve the GET; RequestTask turns caching off for its
                // methods.
                con.setUseCaches(true);
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");

                String authToken = AppPrefs.getToken(LienBaseApplication.getApplicationContext());
                if (!TextUtils.isEmpty(authToken)) {
                    con.setRequestProperty("Authorization", authToken);
                }

                con.connect();

                // Blocks until the status line arrives. A timeout or refused connection throws
                // here or in connect and is handled by the catch below.
                int rspCode = con.getResponseCode();

                Log.d(TAG, this.url + ",  ResponseCode " + rspCode);

                // Any non-200 status reports a failure to the caller.
                if (rspCode == HttpURLConnection.HTTP_OK) {
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                    StringBuilder content = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // readLine drops line endings and each line gets a newline back. So a\r\nb
                        // comes back as a\nb\n, and a non-empty body always ends with a newline.
                        content.append(line).append("\n");
                    }

                    String ret = content.toString();
                    Log.i(TAG, "get request response " + ret);

                    // Posted whether or not a callback exists, since GetSuccessTask checks for
                    // null itself.
                    mainHandler.post(new GetSuccessTask(this, rspCode, ret));
                } else if (callback != null) {
                    // Any status other than 200 becomes an IOException, so GetErrorTask takes its
                    // generic branch. A 404 reaches onFailure with an empty message and the cause
                    // text HTTP response code 404.
                    mainHandler.post(new GetErrorTask(this, new IOException("HTTP response code " + rspCode)));
                }
            } catch (IOException e) {
                // The message may be null, so it is logged through String.valueOf.
                Log.e(TAG, String.valueOf(e.getMessage()), e);
                if (callback != null) {
                    mainHandler.post(new GetErrorTask(this, e));
            }
            } finally {

                // Runs on success and failure alike, so the reader and connection are released
                // even when reading throws.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
        }
    }
                // disconnect tells HttpURLConnection this connection is finished, which may close
                // the socket rather than keep it for reuse.
                if (con != null)
                    con.disconnect();
            }
        }
    }

    /**
     * Handles POST, PUT and DELETE. Unlike GetTask, it gives statuses 401, 500 and 519 their own
     * result tasks.
     */
    class RequestTask implements Runnable {
        String url;
        String body;
        HttpCallback callback;
        String method;
        // enclosing helper, used by the callback tasks to build responses
        final HttpClientHelper outer = HttpClientHelper.this;

        public RequestTask(String method, String url, String body, HttpCallback callback) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public void run() {

            HttpURLConnection con = null;
            BufferedReader reader = null;

            try {

                URL obj = new URL(this.url);
                con = (HttpURLConnection) obj.openConnection();

                if (HttpClientHelper.this.customConnectTimeout > 0)
                    con.setConnectTimeout(HttpClientHelper.this.customConnectTimeout);
                else
                    con.setConnectTimeout(connectTimeout);

                if (HttpClientHelper.this.customReadTimeout > 0)
                    con.setReadTimeout(HttpClientHelper.this.customReadTimeout);
                else
                    con.setReadTimeout(readTimeout);

                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                // A method name HttpURLConnection does not accept throws ProtocolException, an
                // IOException, which the catch below reports through RequestErrorTask.
                con.setRequestMethod(this.method);

                String authToken = AppPrefs.getToken(LienBaseApplication.getApplicationContext());
                if (!TextUtils.isEmpty(authToken)) {
                    con.setRequestProperty("Authorization", authToken);
                }

                // The comparison is case-sensitive, so a body is written only for exactly POST or
                // PUT with a non-empty body. A POST with an empty or null body sends nothing.
                if (!TextUtils.isEmpty(body) && (this.method.equals("POST") || this.method.equals("PUT"))) {
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the charset writeBody declares.
                    byte[] bodyByte = body.getBytes();
                    writeBody(con, bodyByte);
                }

                // When a body was written, getOutputStream has already opened the connection, and
                // connect does nothing on an open connection.
                con.connect();

                int rspCode = con.getResponseCode();

                Log.d(HttpClientHelper.TAG, this.url + ",  ResponseCode " + rspCode);

                if (rspCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

                    StringBuilder content = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        content.append(line).append("\n");
                    }

                    String ret = content.toString();
                    Log.i(TAG, "postJson response " + ret);

                    // SuccessResponseTask checks for a null callback, so this is posted
                    // unconditionally.
                    mainHandler.post(new SuccessResponseTask(this, rspCode, ret));

                } else if (rspCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    // The logout navigation is started from this worker thread before
                    // TokenExpiredTask reaches the main thread.
                    JumpToActivityUtils.goLienExitLoginUser();
                    mainHandler.post(new TokenExpiredTask(this, rspCode));

                } else if (rspCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                    // ServerErrorTask reports only the code; the 500 response body is never read.
                    mainHandler.post(new ServerErrorTask(this, rspCode));

                } else if (rspCode == 519) {//Measure still in progress

                    // Without a body there is no error stream, and getInputStream throws as before.
                    reader = new BufferedReader(new InputStreamReader(con.getErrorStream() != null ? con.getErrorStream() : con.getInputStream(), "utf-8"));

                    // For status 519, the body (from the error stream when present) becomes the
                    // failure message through UnfinishedMeasureTask.
                    StringBuilder content = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        content.append(line).append("\n");
                    }
                    String ret = content.toString();
                    mainHandler.post(new UnfinishedMeasureTask(this, ret));

                } else if (callback != null) {
                    // Other statuses go through RequestErrorTask, which has no null check, hence
                    // the callback test here. For example, a 403 yields onFailure with an empty
                    // message and the cause text HTTP response code 403.
                    mainHandler.post(new RequestErrorTask(this, new IOException("HTTP response code " + rspCode)));
                }
            } catch (IOException e) {
                Log.e(TAG, String.valueOf(e.getMessage()), e);
                if (callback != null) {
                    mainHandler.post(new RequestErrorTask(this, e));
                }

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (con != null)
                    con.disconnect();
            }
        }
    }


    /**
     * A non-static inner class, so each instance needs an enclosing helper; the result tasks
     * create it through owner.outer.
     */
    public class HttpResponse {
        public HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        int code;
        String body;

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }
    }
}
