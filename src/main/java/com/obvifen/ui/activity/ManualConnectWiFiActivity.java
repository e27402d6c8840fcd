/*
 * Guides the user to join the charging stand's Wi-Fi network "FitPatch-H1" by opening the system
 * Wi-Fi settings. The title bar offers back and a next-step text action. Next step closes the
 * screen only when WifiHelper reports a connection to that network, and otherwise shows a toast.
 * The connection is rechecked and logged on back and on return from settings.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.obvifen.utils.WifiHelper;

public class ManualConnectWiFiActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ManualConnect";
    /**
     * Request code for the Wi-Fi settings screen, matched in onActivityResult.
     */
    public static final int CONNECT_WIFI_REQUEST_CODE = 100;

    boolean connected = false;
    private ImageView iv_left, iv_right;
    private TextView tv_title_name, tv_right;
    private Button bt_connect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_connect_wi_fi);

        initTitleBar();
        bt_connect = findViewById(R.id.bt_connect);
        bt_connect.setOnClickListener(this);


    }
    private void initTitleBar() {
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.fitpatch_charging_stand_wifi_setting);

        iv_left.setOnClickListener(this);

        // The right side of the title bar shows the text action instead of an icon.
        iv_right.setVisibility(View.GONE);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.next_step);
        tv_right.setOnClickListener(this);

        View rootView = findViewById(R.id.fg_title_layout);
        ViewStyleUtils.applyTitleStyleDual(rootView, iv_left, tv_title_name, tv_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            connected = WifiHelper.getInstance(this).isConnectedTo("FitPatch-H1");
            Log.d(TAG, "是否已经连接底座WiFi " + connected);
            // Back finishes whether or not the network is connected; the check here only logs.
            finish();
        } else if (id == R.id.iv_right) {
            //nothing.
        } else if (id == R.id.tv_right) {
            connected = WifiHelper.getInstance(this).isConnectedTo("FitPatch-H1");
            Log.d(TAG, "是否已经连接底座WiFi " + connected);
            if (connected) {
                finish();
            } else {
                ToastUtils2.showToast(this, "请设置WiFi为“FitPatch-H1”");
            }

        } else if (id == R.id.bt_connect) {
            // On return, resultCode is ignored; only the request code is matched before the
            // network is rechecked.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), CONNECT_WIFI_REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONNECT_WIFI_REQUEST_CODE) {
            connected = WifiHelper.getInstance(this).isConnectedTo("FitPatch-H1");
            Log.d(TAG, "是否已经连接底座WiFi " + connected);
        }
    }
}
