/*
 * Delivers a 200 GET response on the main thread as an HttpResponse, built through the owning
 * task's enclosing helper. Nothing is delivered when the callback is null.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.GetTask;

  class GetSuccessTask implements Runnable {
        final int code;
        final String body;
        final GetTask owner;

        GetSuccessTask(GetTask owner, final int code, final String body) {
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
