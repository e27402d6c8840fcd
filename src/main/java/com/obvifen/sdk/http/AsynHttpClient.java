/*
 * Sends HTTP requests through OkHttp and reports the results on the main thread. Each request
 * method builds a Request, adds the Authorization header when AppPrefs holds a token, and enqueues
 * it with a JsonCallback or BinaryCallback. Those callbacks run on OkHttp's threads, read the
 * whole body there, and post a notifier Runnable to handler, which then calls the caller's
 * ResponseCallback. Some methods first ask NetworkUtils whether a network is available. When it is
 * not, they post a toast and return without enqueuing, and the callback is never called.
 */
package com.obvifen.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.Json;
import com.obvifen.utils.NetworkUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsynHttpClient implements AsynClient{

    public static final int CONNECTION_TIMEOUT = 3000;
    /**
     * Content types of the request bodies: JSON for PostJson, plain text for PostString, binary
     * for PostBinary and PutBinary.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
    public static final MediaType MEDIA_TYPE_BINARY = MediaType.parse("application/binary");
    public static String HTTP_HEAD_AUTHORIZATION = "Authorization";

    /**
     * Set only by the String constructor; the Context constructor leaves it null.
     */
    protected String hostUrl;

    /**
     * Created once by defaultInstance. It is volatile so that the unsynchronized return sees the
     * instance written under the lock.
     */
    private static volatile AsynHttpClient mInstance;
    private OkHttpClient client;
    /**
     * Bound to the main looper. Every notifier and toast is posted here, because OkHttp delivers
     * results on its own threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context that AppPrefs uses to read the token and the notifiers use for strings
     * and toasts.
     */
    Context mContext;

    public AsynHttpClient(Context context) {
        // Keeps the application context of the given context, not the context itself.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * This constructor takes no context, so the patch app's application context is used.
     */
    public AsynHttpClient(String baseUrl) {
        hostUrl = baseUrl;
        mContext = LienBaseApplication.getApplicationContext();
        init();
    }

    /**
     * Lazy shared instance. The lock is taken on every call, only the first caller's context
     * builds the client, and later contexts are ignored. The public constructors can still create
     * separate instances.
     */
    public static AsynHttpClient defaultInstance(Context context) {
        synchronized (AsynHttpClient.class) {
            if (mInstance == null) {
                mInstance = new AsynHttpClient(context);
            }
        }
        return mInstance;
    }

    private void init() {
        // The client on which every request method enqueues its call.
        client = new OkHttpClient();
        client.newBuilder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .build();

    }


    /**
     * Serializes loginModel with Json and goes through PostJson, so the network check and token
     * header apply as they do there.
     */
    @Override
    public void authenticate(String url, LoginModel loginModel, ResponseCallback<Result> callback) {
        String content = Json.toJson(loginModel).toString();
        PostJson(url,content,callback);
    }

    /**
     * Sends no Authorization header, whatever token is stored.
     */
    public void GetWithoutAuthority(String url, ResponseCallback<Result> callback){
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastWithoutAuth(this));
            return;
        }
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    @Override
    public void Get(String url, ResponseCallback<AsynClient.Result> callback) {
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastGet(this));
            return;
        }
        Request request = null;
        // Only this method tests the token with TextUtils.isEmpty. The other methods test for null
        // alone, so there an empty token is still sent as the header value.
        if(TextUtils.isEmpty(AppPrefs.getToken(mContext))){
            request = new Request.Builder().url(url).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * No network check here. The query comes from urlHandler, and an offline failure arrives
     * through JsonCallback.onFailure.
     */
    @Override
    public void Get(String url, Map<String, String> data, ResponseCallback<AsynClient.Result> callback){
        final Request.Builder builder = new Request.Builder();
        Request request = null;
        String reqUrl = urlHandler(url, data);
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    private String urlHandler(String url, Map<String, String> data) {
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf("?") < 1) {
            sb.append("?");
        }
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Checks the last character so that '&' never follows '?' or another '&'.
            char last = sb.charAt(sb.length() - 1);
            if (last != '?' && last != '&') {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Uses the same token handling as Get, but BinaryCallback passes the body on as bytes.
     */
    @Override
    public void GetBinary(String url, ResponseCallback<byte[]> callback) {
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastBinary(this));
            return;
        }
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).build();
        }
        client.newCall(request).enqueue(new BinaryCallback(callback));
    }

    /**
     * No network check; the query comes from urlHandler and the bytes return through
     * BinaryCallback.
     */
    @Override
    public void GetBinary(String url, Map<String,String> data, ResponseCallback<byte[]> callback) {
        final Request.Builder builder = new Request.Builder();
        Request request = null;
        String reqUrl = urlHandler(url, data);
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).build();
        }
        client.newCall(request).enqueue(new BinaryCallback(callback));
    }

    /**
     * Sends content as text/plain, with no network check before enqueuing.
     */
    @Override
    public void PostString(String url, String content, final ResponseCallback<AsynClient.Result> callback) {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_TEXT, content);
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).post(requestBody).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * The map pairs go into the query string and content into a text/plain body.
     */
    @Override
    public void PostString(String url, Map<String,String> data, String content, ResponseCallback<Result> callback) {

        String reqUrl = urlHandler(url, data);

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_TEXT, content);

        final Request.Builder builder = new Request.Builder();
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).post(requestBody).build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).
                    post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * When offline, shows NoNetworkToastPostJson and returns; otherwise content is sent as given
     * with the JSON content type.
     */
    @Override
    public void PostJson(String url, String content, ResponseCallback<Result> callback) {
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastPostJson(this));
            return;
        }
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, content);

        final Request.Builder builder = new Request.Builder();
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(url).post(requestBody).build();
        }else{
            request = builder.url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * No network check; the query comes from urlHandler and content is sent as given with the JSON
     * content type.
     */
    @Override
    public void PostJson(String url,Map<String,String> data,String content,ResponseCallback<Result> callback) {
        String reqUrl = urlHandler(url, data);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, content);

        final Request.Builder builder = new Request.Builder();
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).post(requestBody).build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).
                    post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * Serializes map with Gson, so values can be nested maps, lists or plain objects.
     */
    @Override
    public void PostJson(String url, Map<String, Object> map, ResponseCallback<Result> callback){
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastPostJsonMap(this));
            return;
        }
        String content = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, content);
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).post(requestBody).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * Uploads raw bytes, but the reply is read as text and delivered as a Result through
     * JsonCallback.
     */
    @Override
    public void PostBinary(String url, byte[] bytes, final ResponseCallback<AsynClient.Result> callback) {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_BINARY, bytes);
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).post(requestBody).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).post(requestBody).build();
        }

        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * Same as PostBinary without the map, but sent with PUT.
     */
    @Override
    public void PutBinary(String url, byte[] bytes, final ResponseCallback<AsynClient.Result> callback) {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_BINARY, bytes);
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).put(requestBody).build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).put(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * The query comes from urlHandler and the bytes form the body; there is no network check.
     */
    @Override
    public void PostBinary(String url, Map<String,String> data, byte[] bytes, ResponseCallback<Result> callback) {
        String reqUrl = urlHandler(url, data);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_BINARY, bytes);
        final Request.Builder builder = new Request.Builder();
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).post(requestBody).build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).
                    post(requestBody).build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * When offline, posts NoNetworkToastDelete and returns; otherwise sends a DELETE without a
     * body.
     */
    @Override
    public void Delete(String url, final ResponseCallback<AsynClient.Result> callback) {
        if (false == NetworkUtils.isNetworkAvailable()) {
            handler.post(new NoNetworkToastDelete(this));
            return;
        }
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = new Request.Builder().url(url).delete().build();
        }else{
            request = new Request.Builder().url(url).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION,
                    AppPrefs.getToken(mContext)).delete().build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * Sends a DELETE with the query built by urlHandler; there is no network check.
     */
    @Override
    public void Delete(String url, Map<String,String> data, ResponseCallback<Result> callback) {
        String reqUrl = urlHandler(url, data);
        final Request.Builder builder = new Request.Builder();
        Request request = null;
        if(AppPrefs.getToken(mContext) == null){
            request = builder.url(reqUrl).delete().build();
        }else{
            request = builder.url(reqUrl).header(AsynHttpClient.HTTP_HEAD_AUTHORIZATION, AppPrefs.getToken(mContext)).
                    delete().build();
        }
        client.newCall(request).enqueue(new JsonCallback(callback));
    }

    /**
     * Bridges OkHttp to a ResponseCallback<Result>; outer lets the notifiers reach mContext.
     */
    class JsonCallback implements Callback {

        final AsynHttpClient outer = AsynHttpClient.this;
        ResponseCallback<AsynClient.Result> callback;
        public JsonCallback(ResponseCallback<AsynClient.Result> callback) {
            this.callback = callback;
        }

        /**
         * A failure without any HTTP reply logs the URL and message, then reports on the main
         * thread through JsonFailureNotifier.
         */
        @Override
        public void onFailure(Call call, final IOException e) {
            Log.d(AsynHttpClient.class.getSimpleName(), call.request().url() + " ResultCallback onFailure " + e.getMessage());
            handler.post(new JsonFailureNotifier(this, e));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body here on the OkHttp thread, for success and error codes alike,
            // so the main thread only receives a String.
            final String body = response.body().string();

            // isSuccessful holds for codes 200 to 299. Any other code goes to ResponseFailureTask
            // together with the body text.
            if (response.isSuccessful()) {
                handler.post(new JsonSuccessNotifier(this, body));
            } else {
                int code = response.code();
                Log.d(AsynHttpClient.class.getSimpleName(), response.request().url() + " onResponse error code=" + code);
                handler.post(new ResponseFailureTask(this, body, code));
            }
        }
    }

    /**
     * Works like JsonCallback but passes the body on as bytes and sends error codes to
     * BinaryErrorNotifier.
     */
    class BinaryCallback implements Callback {

        final AsynHttpClient outer = AsynHttpClient.this;
        ResponseCallback<byte[]> callback;

        public BinaryCallback(ResponseCallback<byte[]> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // Nothing is logged here; BinaryFailureNotifier logs only when a callback is set.
            handler.post(new BinaryFailureNotifier(this, e));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body into memory on the OkHttp thread before posting.
            final byte[] body = response.body().bytes();

            if (response.isSuccessful()) {
                handler.post(new BinarySuccessNotifier(this, body));
            } else {
                int code = response.code();
                Log.d(AsynHttpClient.class.getSimpleName(), response.request().url() + " onResponse error code=" + code);
                handler.post(new BinaryErrorNotifier(this, code, body));
            }
        }
    }
}
