/*
 * Walks the user through connecting the phone to the charging stand's own Wi-Fi network before the
 * next setup step. The button opens the system Wi-Fi settings, and the title bar's next-step text
 * checks which network the phone is on now. The current network id is matched against the
 * configured networks, and only a matching SSID containing the stand's name opens
 * WifiSetting3Activity; anything else shows a failure toast. Wi-Fi and connectivity handles are
 * refreshed in onResume, which always runs before any click.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 连接Wifi界面
 */
public class WifiSetting2Activity extends BaseActivity implements View.OnClickListener {
    private Button setWifiBtn;
    private ImageView iv_left;
    private TextView tv_title_name;
    private ImageView iv_right;
    private TextView tv_right;
    /**
     * Refreshed on every resume but not read when the next step is checked.
     */
    private NetworkInfo wifiNetworkInfo;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting2_layout);
        initTitleBar();
        setWifiBtn = (Button) findViewById(R.id.set_wifi_btn);
        setWifiBtn.setOnClickListener(this);
        // The set button gets the same shared background styling as the login button.
        ViewStyleUtils.applyLoginButtonBackground(setWifiBtn);
    }

    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // The title bar keeps the back icon on the left and replaces the right icon with a
        // next-step text.
        tv_title_name.setText(R.string.fitpatch_charging_stand_wifi_setting);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.next_step);
        tv_right.setOnClickListener(this);
        ViewStyleUtils.applyTitleStyleDual(findViewById(R.id.fg_title_layout), iv_left, tv_title_name, tv_right);
    }

    @Override
    protected void onResume(){
        super.onResume();
        //友盟统计服务
        MobclickAgent.onPageStart(this.getClass().getName());       //统计页面
        MobclickAgent.onResume(this);                            //统计时长
        // The application context is used for WifiManager so the service handle is not tied to
        // this activity.
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiNetworkInfo =connManager.getActiveNetworkInfo();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_left){
            finish();
        }else if(v.getId()==R.id.tv_right){
            // Stays at this default when no configured network matches the current id, and the
            // default never contains the stand's name, so that case ends in the failure toast.
            String connectSSID="UnKnow";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int networkId = wifiInfo.getNetworkId();
            // The list can be null, for example when the app may not read it, and then the SSID
            // keeps its default.
            List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
            if(wifiConfigList != null){
                for(WifiConfiguration wifiConfiguration:wifiConfigList){
                    if(wifiConfiguration.networkId == networkId){
                        connectSSID=wifiConfiguration.SSID;
                        Log.i("SetWifi","ssid="+connectSSID);
                        break;
                    }
                }
            }
            // A substring check, so the quotes that can surround a configured SSID still match.
            if(!TextUtils.isEmpty(connectSSID)&&connectSSID.contains("FitPatch-H1")){
                Log.d("SetWifi","connectSSID="+connectSSID);
                startActivity(new Intent(this,WifiSetting3Activity.class));
            }else{
                Toast.makeText(this,R.string.wifi_set_fail,Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.set_wifi_btn){
            // Opens the system Wi-Fi screen; on return onResume refreshes the handles before the
            // user taps next step.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }

    }
}
