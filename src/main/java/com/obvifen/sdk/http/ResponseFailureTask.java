/*
 * Reports an unsuccessful AsynHttpClient response to the JsonCallback's callback after logging the
 * status and body and saving a log entry. Status 401 starts the logout navigation and sends the
 * code with a suffix. Statuses 500 and 404 show the request error toast using the outer client's
 * context and send a server exception message with the code. Any other status sends the raw
 * response body as the message. A Throwable from any step, the callback included, is printed and
 * not rethrown.
 */
package com.obvifen.sdk.http;

import android.util.Log;
import android.widget.Toast;

import com.norvotix.sdk.utils.JumpToActivityUtils;
import com.obvifen.R;
import com.obvifen.utils.LogUtil;

   class ResponseFailureTask implements Runnable {
        final AsynHttpClient.JsonCallback client;
        final String responseBody;
        final int statusCode;

        ResponseFailureTask(AsynHttpClient.JsonCallback callback, String responseBody, int statusCode) {
            this.client = callback;
            this.responseBody = responseBody;
            this.statusCode = statusCode;
        }

        @Override
        public void run() {
            try {
                Log.d("faild========", "!isSuccessful");
                Log.d("faild result========", this.responseBody);
                LogUtil.saveLog(AsynHttpClient.class, null, "Server response error " + this.statusCode, "");
                if (this.statusCode == 401) {
                    JumpToActivityUtils.goLienExitLoginUser();
                    if (this.client.callback != null) {
                        this.client.callback.onFailure(String.valueOf(this.statusCode) + "需要重新登录", new Throwable());
                    }
                } else if (this.statusCode == 500 || this.statusCode == 404) {
                    Toast.makeText(this.client.outer.mContext, R.string.request_error_msg, Toast.LENGTH_SHORT).show();

                    if (this.client.callback != null) {
                        this.client.callback.onFailure("Server Exception error code " + this.statusCode, new Throwable());
                    }
                } else {
                    if (this.client.callback != null) {
                        // For example, a 403 whose body is an error JSON reaches onFailure with
                        // that JSON text as the message.
                        this.client.callback.onFailure(this.responseBody, new Throwable());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
