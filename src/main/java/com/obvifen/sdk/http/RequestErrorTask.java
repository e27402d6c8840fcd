/*
 * Runnable posted by RequestTask to the main thread to turn an IOException into one failure
 * callback. A timeout is reported with the code SocketTimeoutException, and a connect failure
 * while offline with ConnectException. Every other error passes an empty code with the exception
 * message as the cause.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.RequestTask;
import com.obvifen.utils.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

  class RequestErrorTask implements Runnable {
        final IOException error;
        final RequestTask owner;

        /**
         * RequestTask posts this only when its callback is set, so run calls the callback without
         * a null check.
         */
        RequestErrorTask(RequestTask owner, final IOException error) {
            this.owner = owner;
            this.error = error;
        }

        @Override
        public void run() {
            if (this.error instanceof SocketTimeoutException) {
                owner.callback.onFailure("SocketTimeoutException", new Throwable("请求超时"));
            } else if (this.error instanceof ConnectException) {
                // The network is checked when this runs, not when the connection failed.
                boolean hasNet = NetworkUtils.isNetworkAvailable();
                // A ConnectException while the network is available is reported like other IO errors.
                if (!hasNet) {
                    owner.callback.onFailure("ConnectException", new Throwable("手机无网络"));
                } else {
                    owner.callback.onFailure("", new Throwable(error.getMessage()));
                }
            } else {
                owner.callback.onFailure("", new Throwable(error.getMessage()));
            }
        }
    }
