/*
 * Implements AsynClient on top of one AsyncHttpClient held in a static field, so every instance
 * shares the same client, created when the class loads. Each instance keeps the auth token given
 * to its constructor and a protected base URL field.
 */
package com.obvifen.sdk.http;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Map;

public class DefaultAsynClient implements AsynClient {
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    protected String baseUrl;
    protected String authToken;

    /**
     * Stores only the token. baseUrl is left null here; because it is protected, a subclass can
     * set it.
     */
    public DefaultAsynClient(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public void Get(String url, ResponseCallback<Result> callback) {

    }

    @Override
    public void Get(String url, Map<String, String> headers, ResponseCallback<Result> callback) {

    }

    @Override
    public void Delete(String url, ResponseCallback<Result> callback) {

    }

    @Override
    public void Delete(String url, Map<String, String> params, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostJson(String url, String json, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostString(String url, String content, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostString(String url, Map<String, String> data, String content, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostJson(String url, Map<String, String> data, String json, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostJson(String url, Map<String, Object> params, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostBinary(String url, byte[] data, ResponseCallback<Result> callback) {

    }

    @Override
    public void PostBinary(String url, Map<String, String> params, byte[] data, ResponseCallback<Result> callback) {

    }

    @Override
    public void PutBinary(String url, byte[] data, ResponseCallback<Result> callback) {

    }

    @Override
    public void GetBinary(String url, ResponseCallback<byte[]> callback) {

    }

    @Override
    public void GetBinary(String url, Map<String, String> params, ResponseCallback<byte[]> callback) {

    }

    @Override
    public void authenticate(String url, LoginModel model, ResponseCallback<Result> callback) {

    }
}
