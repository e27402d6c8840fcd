/*
 * Shows the store page given by AppPrefs.getShopUrl in a WebView, with JavaScript and DOM storage
 * on and links kept inside the view. The back key steps back through the visited pages before it
 * leaves the screen. The left arrow closes the screen at once, whatever page is showing.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ViewStyleUtils;

/**
 * The shop: shows the store page whose address the app info gave (AppPrefs.getShopUrl) in a
 * WebView; links open inside it and back steps back through its pages first.
 */
public class ShopActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(R.string.shop_title);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);

        webView = (WebView) findViewById(R.id.wv_shop);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that use localStorage or sessionStorage need DOM storage, which a WebView keeps
        // off by default.
        settings.setDomStorageEnabled(true);
        // Without a WebViewClient, tapped links would be handed to a browser app instead of
        // loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppPrefs.getShopUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; on the first page the key falls
        // through to the default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the base class tears the screen down.
        webView.destroy();
        super.onDestroy();
    }
}
