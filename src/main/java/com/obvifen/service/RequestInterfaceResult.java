/*
 * Callback pair through which request helpers report a response string or failure.
 */
package com.obvifen.service;

public interface RequestInterfaceResult {

    void onSuccess(String str);

    void onFailed(String str, int errorCode);
}
