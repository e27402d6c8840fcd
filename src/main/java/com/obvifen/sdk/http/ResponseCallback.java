/*
 * Generic outcome callback: onSuccess receives a result of type T, such as Result or byte[] in
 * DefaultAsynClient, and onFailure receives a message with its cause.
 */
package com.obvifen.sdk.http;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(String msg, Throwable reason);
}
