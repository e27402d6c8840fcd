/*
 * Posted by RequestTask on HTTP 500. It passes the code as the message text, here 500, with a
 * fixed cause, and does nothing when no callback is set.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.RequestTask;

   class ServerErrorTask implements Runnable {
        final int code;
        final RequestTask owner;

        ServerErrorTask(RequestTask owner, final int code) {
            this.owner = owner;
            this.code = code;
        }

        @Override
        public void run() {
            if (owner.callback != null) {
                owner.callback.onFailure(String.valueOf(this.code), new Throwable("服务器异常"));
            }
        }
    }
