/*
 * Posted by RequestTask on HTTP 401 after the logout navigation has started. It passes 401 as the
 * message with a fixed cause, and does nothing when no callback is set.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.RequestTask;

  class TokenExpiredTask implements Runnable {
        final int code;
        final RequestTask owner;

        TokenExpiredTask(RequestTask owner, final int code) {
            this.owner = owner;
            this.code = code;
        }

        @Override
        public void run() {
            if (owner.callback != null) {
                owner.callback.onFailure(String.valueOf(this.code), new Throwable("Token失效 需要重新登录"));
            }
        }
    }
