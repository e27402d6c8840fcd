/*
 * Shows one web page under a title bar. The title text and the page address come from the intent
 * extras, and the page loads in a WebView with JavaScript on. The back arrow finishes the screen,
 * and the right-hand title icon is hidden.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;

/**
 * Glossary page of one abnormality of a report: extra "name" is the title, extra "URL" the page
 * shown in a WebView. It may be started from the application context (FLAG_ACTIVITY_NEW_TASK).
 */
public class AbnormalActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal);
        String name = getIntent().getStringExtra("name");
        String url = getIntent().getStringExtra("URL");
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        // This page has no action for the right-hand title icon, so it is removed from the layout.
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(name);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);

        webView = (WebView) findViewById(R.id.wv_abnormal);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Setting any WebViewClient makes links open inside this WebView instead of being handed
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView while the activity still exists, before the base class tears the
        // screen down.
        webView.destroy();
        super.onDestroy();
    }
}
