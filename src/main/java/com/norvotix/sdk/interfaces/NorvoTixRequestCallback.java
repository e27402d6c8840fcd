/*
 * Result callback: onSuccess gets the payload, onFailure a message and status.
 */
package com.norvotix.sdk.interfaces;

import com.norvotix.sdk.status.NorvoTixRequestStatus;

public interface NorvoTixRequestCallback<T> {
    void onSuccess(T data);
    void onFailure(String data,NorvoTixRequestStatus errorStatus);
}
