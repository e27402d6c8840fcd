/*
 * Collects feedback text and a contact, and refuses text that is blank after trimming. The two
 * values are packed into one LogModel message and sent with LogService.uploadSingleLog. The submit
 * button is disabled while that request runs. Success shows a toast and closes the screen, and
 * failure re-enables the button and shows the callback's message.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.LogModels;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.LogService;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

/**
 * Feedback form: the user's text and a contact (the account phone of extra "UserModel" to start
 * with). The server has no feedback endpoint, so it goes out as a log entry of type "FeedBack"
 * through the log service (/api/sys/log/saveJson), tagged with the account id.
 */
public class FeedBackActivity extends BaseActivity {

    public static final String TAG = "FeedBackActivity";
    /**
     * This value is written into LogModel.type of every record this form submits.
     */
    public static final String LOG_TYPE_FEEDBACK = "FeedBack";

    private EditText et_content;
    private EditText et_contact;
    private Button bt_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(R.string.feedback_title);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);

        et_content = (EditText) findViewById(R.id.et_feedback_content);
        et_contact = (EditText) findViewById(R.id.et_feedback_contact);
        bt_submit = (Button) findViewById(R.id.bt_feedback_submit);
        // When the extra is absent the contact field keeps whatever the layout gives it, so the
        // user fills it in by hand.
        UserModel userModel = (UserModel) getIntent().getSerializableExtra("UserModel");
        if (userModel != null) {
            et_contact.setText(userModel.phone);
        }
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming means text made only of spaces counts as empty and is refused with a toast
        // before anything is built or sent.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // LogModel is a non-static inner class of LogModels, so an outer LogModels instance is
        // needed to create it.
        LogModels.LogModel model = new LogModels().new LogModel();
        model.type = LOG_TYPE_FEEDBACK;
        model.userId = AppPrefs.getAccountId(this);
        model.time = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        // Contact and text share one field: contact "12345" and text "App stops" give
        // "contact:12345;App stops". An empty contact gives "contact:;App stops".
        model.message = "contact:" + et_contact.getText().toString().trim() + ";" + content;
        // Disabled until the reply arrives, so repeated taps cannot send the same feedback twice;
        // only onFailure turns it back on.
        bt_submit.setEnabled(false);
        new LogService().uploadSingleLog(model, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                Toast.makeText(FeedBackActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful send, so a failed send keeps the typed
                // text for another try.
                finish();
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                bt_submit.setEnabled(true);
                // The callback's message is shown as given, with no fixed text added.
                ToastUtils2.showToast(FeedBackActivity.this, msg);
            }
        });
    }
}
