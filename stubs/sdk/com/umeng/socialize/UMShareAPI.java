// Stand-in for Umeng share's entry point (com.umeng.socialize), which no reachable registry serves: one
// process-wide instance that records the app context for ContextUtil and closes a share board left open
// on release(). Shares complete at once in ShareAction.share(), so no activity result is ever pending.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {
    // The served common SDK takes a UMShareAPI declaring this field for a share SDK it supports (7.1.0 on).
    public static boolean isZyb;

    private static UMShareAPI instance;

    ShareAction openBoard;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        if (context != null) {
            ContextUtil.setContext(context.getApplicationContext());
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing waits for a result: share() reports to its listener before returning.
    }

    public void release() {
        if (openBoard != null) {
            openBoard.close();
            openBoard = null;
        }
    }
}
