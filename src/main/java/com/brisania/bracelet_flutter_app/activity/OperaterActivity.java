package com.brisania.bracelet_flutter_app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Device operation screen for a connected watch; shows the address it was opened for and whether
 * the watch is in firmware-upgrade (OAD) mode.
 */
public class OperaterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys are all lower case, and callers must use exactly these. A missing address
        // shows as "null" in the text.
        boolean isOadModel = getIntent().getBooleanExtra("isoadmodel", false);
        String deviceAddress = getIntent().getStringExtra("deviceaddress");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("设备地址：" + deviceAddress + (isOadModel ? "\n固件升级模式" : ""));
        setContentView(textView);
    }
}
