/*
 * Declares asynchronous HTTP calls that each report through a ResponseCallback, plus the login
 * body and a result wrapper. AsynHttpClient implements it, and there the Map<String,String>
 * overloads add their pairs to the URL as query parameters.
 */
package com.obvifen.sdk.http;

import com.obvifen.utils.Json;

import java.util.Map;

public interface AsynClient {

    /**
     * Serialized to JSON as the request body of authenticate.
     */
    class LoginModel{
        public String nameOrEmailOrPhone;
        public String password;
        public String verification;
    }

    class Result{
        public Result(Object t){
            this.value = t;
        }
        public Object value;
        /**
         * Works from value's toString text, so value must not be null. The text goes through
         * Json.parse and then Json.fromJson into cls.
         */
        public <A> A convertTo(Class<A> cls){
           return  Json.fromJson(Json.parse(value.toString()),cls);
        }
    }

    void authenticate(String url, LoginModel loginModel, ResponseCallback<Result> callback);

    void Get(String url, ResponseCallback<Result> callback);

    void Get(String url, Map<String,String> data, ResponseCallback<Result> callback);

    /**
     * Delivers the raw response bytes instead of a Result.
     */
    void GetBinary(String url, ResponseCallback<byte[]> callback);

    void GetBinary(String url,Map<String,String> data, ResponseCallback<byte[]> callback);

    void PostString(String url, String content, ResponseCallback<Result> callback);

    void PostString(String url, Map<String,String> data, String content, ResponseCallback<Result> callback);

    void PostJson(String url, String content, ResponseCallback<Result> callback);

    void PostJson(String url, Map<String,String> data, String content, ResponseCallback<Result> callback);

    void PostJson(String url, Map<String, Object> map, ResponseCallback<Result> callback);

    void PostBinary(String url, byte[] data, ResponseCallback<Result> callback);

    void PostBinary(String url, Map<String,String> values, byte[] data, ResponseCallback<Result> callback);

    void Delete(String url, ResponseCallback<Result> callback);

    void Delete(String url, Map<String,String> datas, ResponseCallback<Result> callback);

    void PutBinary(String url, byte[] data, ResponseCallback<Result> callback);
}
