// Stand-in for Umeng share's context holder (com.umeng.socialize.utils), which no reachable registry serves:
// it returns the application context of the last context given to UMShareAPI.get (ShareAction passes its
// activity there too); null before the share API was first used.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /** Called by UMShareAPI.get; not part of the app's use. */
    public static void setContext(Context c) {
        context = c;
    }
}
