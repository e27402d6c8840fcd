/*
 * Shows the activation success screen: the expiry text from the expirationTime extra, cut at its
 * first space, under a title bar whose only action is back, and a button that opens MainActivity
 * and closes this screen.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;

/**
 * 激活成功界面
 */

public class ActivateResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title_name;
    private TextView tv_validity_period;
    private String  validity_period;
    private Button bt_to_measure; //进入测量界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_result);
        validity_period = getIntent().getStringExtra("expirationTime");
        tv_validity_period = (TextView) findViewById(R.id.tv_validity_period);
        initTitleBar();
        // The extra must be present, since split is called on it; with "A B" only "A" is shown,
        // and text without a space is shown whole.
        String[] split = validity_period.split(" ");
        String period = getString(R.string.validity_period) + split[0];
        tv_validity_period.setText(period);
        bt_to_measure = findViewById(R.id.bt_to_measure);
        bt_to_measure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivateResultActivity.this,MainActivity.class);
                startActivity(intent);
                finish();//关闭此界面
            }
        });

    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title_name.setText(R.string.activate_server_success);
        iv_left.setOnClickListener(this);
        // With the right icon hidden, the iv_right case in onClick is never reached from a tap.
        iv_right.setVisibility(View.GONE);

        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:

                break;
            default:
                break;

        }
    }

}
