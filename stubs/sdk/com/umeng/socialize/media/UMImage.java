// Stand-in for Umeng share's image media (com.umeng.socialize.media), which no reachable registry serves:
// keeps the context and drawable resource of the image.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
