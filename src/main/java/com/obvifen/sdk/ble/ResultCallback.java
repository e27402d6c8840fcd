package com.obvifen.sdk.ble;

/**
 * Outcome of one command: the reply, or the failure (timeout, invalid reply, no connection).
 */
public interface ResultCallback<T> {

    /**
     * Implementations here use the raw type and cast the result to Response.
     */
    void onSuccess(T result);

    void onFailure(Throwable error);
}
