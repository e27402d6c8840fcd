/*
 * Shows a confirmation screen with a title bar and one button, and each way out leads to the next
 * screen through ViewStyleUtils.launchActivityWithEvent before this activity finishes. The button
 * passes event code 1, while the title-bar back arrow and the system back key both pass code 3.
 * The layout must be set before the title bar and button are looked up, because every view here
 * comes from that layout.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;

public class WifiSettingSuccessActivity extends BaseActivity {

    private ImageView iv_left;
    private TextView tv_title_name;
    private ImageView iv_right;
    private TextView tv_right;
    private Button bt_view_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting_success);
        // Must run after setContentView, since initTitleBar finds its views in that layout and
        // would get null otherwise.
        initTitleBar();
        bt_view_report = (Button) findViewById(R.id.bt_view_report);
        bt_view_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewStyleUtils.launchActivityWithEvent(WifiSettingSuccessActivity.this, 1);
                WifiSettingSuccessActivity.this.finish();
            }
        });
        // This text replaces any label the layout gives the button, and the background style is
        // applied after it.
        bt_view_report.setText("立即测量");
        ViewStyleUtils.applyLoginButtonBackground(bt_view_report);
    }

    private void initTitleBar() {
        iv_left = ((ImageView) findViewById(R.id.iv_left));
        tv_title_name = ((TextView) findViewById(R.id.tv_title_name));
        iv_right = ((ImageView) findViewById(R.id.iv_right));
        tv_right = ((TextView) findViewById(R.id.tv_right));
        tv_title_name.setText(R.string.upload_data);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewStyleUtils.launchActivityWithEvent(WifiSettingSuccessActivity.this, 3);
                WifiSettingSuccessActivity.this.finish();
            }
        });
        // Only the left arrow is active; the right icon is hidden from this screen's title bar.
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    @Override
    public void onBackPressed() {
        // Uses the same code 3 as the title-bar arrow, so both back routes reach the same next
        // screen.
        super.onBackPressed();
        ViewStyleUtils.launchActivityWithEvent(WifiSettingSuccessActivity.this, 3);
        WifiSettingSuccessActivity.this.finish();

    }
}
