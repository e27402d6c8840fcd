/*
 * Runs on the main thread for a BinaryCallback reply with a status outside 200 to 299 and turns
 * that status into a failure call. A 401 first calls JumpToActivityUtils.goLienExitLoginUser. A
 * 500 or 404 shows a short request-error toast and reports the code. Any other code reports the
 * body decoded with the platform charset. Anything thrown, including by the callback, is caught
 * and printed.
 */
package com.obvifen.sdk.http;

import android.widget.Toast;

import com.norvotix.sdk.utils.JumpToActivityUtils;
import com.obvifen.R;

class BinaryErrorNotifier implements Runnable {

    final AsynHttpClient.BinaryCallback callback;
    final int code;
    final byte[] body;
    BinaryErrorNotifier(AsynHttpClient.BinaryCallback cb, int code, byte[] body) {
        callback = cb;
        this.code = code;
        this.body = body;
    }
    @Override
    public void run() {
        try {
            if (code == 401) {//登录过期  去登录的页面
                JumpToActivityUtils.goLienExitLoginUser();
                if (callback.callback != null) callback.callback.onFailure(code + "错误 需要重新登录", new Throwable());
            }else if (code == 500 || code == 404) {
                Toast.makeText(callback.outer.mContext, R.string.request_error_msg,
                        Toast.LENGTH_SHORT).show();
                if (callback.callback != null) {
                    callback.callback.onFailure("Server Exception error code " + code, new Throwable());
                }
            } else {
                if (callback.callback != null)
                    callback.callback.onFailure(new String(body), new Throwable());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
