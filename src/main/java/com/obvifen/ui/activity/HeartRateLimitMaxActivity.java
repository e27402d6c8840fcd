/*
 * Edits either the upper or the lower heart-rate alarm limit, chosen by which intent extra the
 * caller supplied. init fills a numeric field of up to three digits with the current value and
 * sets the matching title. Save checks the entry against fixed bounds and against the opposite
 * limit with a 2 bpm gap. A valid value goes back with RESULT_OK under the same extra key that
 * picked the mode; back finishes without a result.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.HintTextStyler;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 心率上下限设置界面
 */
public class HeartRateLimitMaxActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HeartRateLimitMaxActivity";

    // title
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_right;
    private TextView tv_title_name;

    // 控件变量
    private TextView unitTxt;
    private EditText editContent;
    private ImageView clearBtn;

    // 心率限制值
    private String heartRateValue, heartRateMax, heartRateMin;

    // 心率限制最大值、最小值
    private String maxValue, minValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name_layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    private void init() {
        initTitleBar();
        editContent = (EditText) findViewById(R.id.name);
        clearBtn = (ImageView) findViewById(R.id.delete_name_btn);
        unitTxt = (TextView) findViewById(R.id.hint_text);
        // A three-character limit with numeric input keeps the entry at 999 or less, so the
        // Integer.valueOf parses in onClick stay far from int overflow.
        editContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        Intent intent = getIntent();
        if (intent != null) {
            maxValue = intent.getStringExtra("maxValue");
            minValue = intent.getStringExtra("minValue");
            heartRateMax = intent.getStringExtra("HeartRateLimitMax");
            heartRateMin = intent.getStringExtra("HeartRateLimitMin");
            // If both extras are present, the upper-limit mode wins. The pre-filled text comes
            // from maxValue or minValue, not from the mode extra itself.
            if(!TextUtils.isEmpty(heartRateMax)) {
                editContent.setText(maxValue); // 上限值
                tv_title_name.setText(R.string.alarm_set_heart_max);
            } else if(!TextUtils.isEmpty(heartRateMin)) {
                editContent.setText(minValue);
                tv_title_name.setText(R.string.alarm_set_heart_min);
            }
        }

        unitTxt.setText(R.string.alarm_set_heart_unit);
        editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        editContent.setHint(R.string.input_alarm_setting);

        // 调整edittext提示信息字体大小
        HintTextStyler mHintTextStyler = new HintTextStyler(editContent, getResources().getColor(R.color.gray_6), 16);
        mHintTextStyler.applyHintStyle();

        // 光标置于输入文本字符末尾
        editContent.setSelection(editContent.getText().length());
        clearBtn.setOnClickListener(this);
    }

    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * For the upper limit with minValue "60", the bound is 62: entering 20 fails the 32 check
     * first, 50 shows the range "62-300", and 301 fails the 300 check. For the lower limit with
     * maxValue "120", the bound is 118: 25 fails the 30 check and 130 shows "30-118". The 298
     * check can only fire when maxValue is above 300.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.tv_right) {
            Intent data = new Intent();
            heartRateValue = String.valueOf(editContent.getText().toString());
            if (TextUtils.isEmpty(editContent.getText().toString())) {
                ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.input_alarm_setting));
            } else if (heartRateMax != null) {
                // 心率上限值
                int heartMinValue = Integer.valueOf(minValue) + 2; // 心跳上限最小值限制
                if(Integer.valueOf(heartRateValue) < 32) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_more_32bpm));
                } else if(Integer.valueOf(heartRateValue) < heartMinValue) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_values_range) + heartMinValue + "-300");
                } else if(Integer.valueOf(heartRateValue) > 300) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_less_300bpm));
                } else {
                    // The result key equals the extra key the caller used to select the mode, so
                    // the caller can tell which limit came back.
                    data.putExtra("HeartRateLimitMax", heartRateValue);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (heartRateMin != null) {
                // 心率下限值
                int heartMaxValue = Integer.valueOf(maxValue) - 2;
                if(Integer.valueOf(heartRateValue) < 30) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_more_30bpm));
                } else if(Integer.valueOf(heartRateValue) > heartMaxValue) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_values_range) + "30-" + heartMaxValue);
                } else if(Integer.valueOf(heartRateValue) > 298) {
                    ToastUtils2.showToast(HeartRateLimitMaxActivity.this, getString(R.string.remind_less_298bpm));
                } else {
                    data.putExtra("HeartRateLimitMin", heartRateValue);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (id == R.id.delete_name_btn) {
            editContent.setText("");
            editContent.setFocusable(true);
        }
    }

}
