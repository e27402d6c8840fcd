/*
 * Delivers a 200 response from RequestTask on the main thread. The code and body are wrapped in an
 * HttpResponse created through the task's enclosing helper, and nothing is delivered when no
 * callback is set.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.RequestTask;

 class SuccessResponseTask implements Runnable {
        final int code;
        final String body;
        final RequestTask owner;

        SuccessResponseTask(RequestTask owner, final int code, final String body) {
            this.owner = owner;
            this.code = code;
            this.body = body;
        }

        @Override
        public void run() {
            if (owner.callback != null) {
                owner.callback.onSuccess(owner.outer.new HttpResponse(this.code, this.body));
            }
        }
    }
