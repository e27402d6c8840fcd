/*
 * Posted to the main handler when GetBinary(url, callback) finds no network; shows
 * neterror_check_appversion_fail as a short toast.
 */
package com.obvifen.sdk.http;

import android.widget.Toast;

import com.obvifen.R;

class NoNetworkToastBinary implements Runnable {

    final AsynHttpClient client;

    NoNetworkToastBinary(AsynHttpClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Toast.makeText(client.mContext, client.mContext.getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
    }
}
