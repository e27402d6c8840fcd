/*
 * Submits a service activation code entered by the user. A non-empty code is posted through
 * UserService. If the JSON response has success true, the returned token is stored, a background
 * profile refresh starts, the activation result screen opens with the expiry time and this screen
 * finishes; success false shows the server's message instead. The profile refresh stores the user
 * model in the application, sets the VIP flag by comparing the expiry to the current time, and
 * stores the user limit.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输入激活码界面
 */
public class InputActivateCodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = InputActivateCodeActivity.class.getSimpleName();

    private Button bt_ok;
    // title
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title_name, tv_right;
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_activate_code);
        initTitleBar();
        et_code = (EditText) findViewById(R.id.et_code);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);

    }

    /**
     * Only an empty field is rejected; the text is not trimmed, so a code made only of spaces is
     * still sent.
     */
    private void sendNumber() {
        String number = et_code.getText().toString();

        if (TextUtils.isEmpty(number)) {
            // 发送数字为空
            Toast.makeText(this, R.string.activate_service_input_empty_toast, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "输入的序列号为：" + number);
            // 可以发送序列号了
            final UserService userService = new UserService(this);
            userService.postActiviteInfo(number, new ResponseCallback<AsynClient.Result>() {
                @Override
                public void onSuccess(AsynClient.Result responseInfo) {
                    // The response value is turned into text and parsed again as JSON. A missing
                    // "success", "expirationTime", "token" or "message" key throws JSONException,
                    // which is only printed, so the screen stays open with no message.
                    String info = responseInfo.value.toString();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(info);
                        if (jsonObject.getBoolean("success")) {
                            // 有效
                            String expirationTime = jsonObject.getString("expirationTime");
                            Log.d(TAG, "激活码有效期--" + expirationTime);

                            String token = jsonObject.getString("token");
                            AppPrefs.setToken(InputActivateCodeActivity.this, token);

                            // getUser_2 returns at once, and its callback runs after this activity
                            // has already started the result screen and finished.
                            getUser_2();

                            // 创建意图对象实现界面间的跳转，激活结果界面
                            Intent intent = new Intent(InputActivateCodeActivity.this, ActivateResultActivity.class);
                            intent.putExtra("expirationTime", expirationTime);
                            startActivity(intent);

                            InputActivateCodeActivity.this.finish();

                        } else {
                            String msg = jsonObject.getString("message");
                            ToastUtils2.showToast(InputActivateCodeActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String msg, Throwable error) {
                    // Any request failure closes the screen without showing the message.
                    InputActivateCodeActivity.this.finish();
                }
            });
        }

    }

    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.activate_service);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * Back opens StepStoneActivity explicitly before finishing, instead of only closing this
     * screen.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_left) {
            Intent intent = new Intent(this, StepStoneActivity.class);
            startActivity(intent);
            finish();

        } else if (i == R.id.bt_ok) {
            sendNumber();

        }

    }

    /**
     * The service is built on the application context, but the callback still passes this activity
     * to AppPrefs.setVip, so it runs after the activity has finished.
     */
    final void getUser_2() {

        UserService userService = new UserService(LienBaseApplication.getApplicationContext());

        userService.getUserByAccountId(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result responseInfo) {
                UserModel userModel = (UserModel) responseInfo.convertTo(UserModel.class);
                LienBaseApplication.getInstance().setUserModel(userModel);

                if (!TextUtils.isEmpty(userModel.expirationTime)) {
                    try {
                        // 本地设定一个时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(System.currentTimeMillis());

                        Date dateEnd = sdf.parse(userModel.expirationTime);

                        if (dateEnd.getTime() > date.getTime()) {
                            // 未过期
                            AppPrefs.setVip(InputActivateCodeActivity.this, true);
                            Log.d(ActivateResultActivity.class.getSimpleName(), "激活成功，到期日为" + userModel.expirationTime);

                        } else {
                            // 已过期
                            AppPrefs.setVip(InputActivateCodeActivity.this, false);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // Runs whatever the expiry branch did, including after a parse failure.
                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), userModel.limitUserNum);

            }

            // On failure nothing is stored, so the previously saved VIP flag and user limit
            // remain.
            @Override
            public void onFailure(String msg, Throwable error) {
            }
        });
    }

}
