/*
 * Posted by RequestTask for status 519. The response body read from the stream becomes the failure
 * message, with a fixed cause, and nothing happens when no callback is set.
 */
package com.obvifen.sdk.http;

import com.obvifen.sdk.http.HttpClientHelper.RequestTask;

   class UnfinishedMeasureTask implements Runnable {
        final String body;
        final RequestTask owner;

        UnfinishedMeasureTask(RequestTask owner, final String body) {
            this.owner = owner;
            this.body = body;
        }

        @Override
        public void run() {
            if (owner.callback != null) {
                owner.callback.onFailure(body, new Throwable("上次测量未结束"));
            }
        }
    }
