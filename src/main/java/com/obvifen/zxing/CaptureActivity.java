/*
 * Runs a continuous camera barcode scan. The first non-empty result is trimmed and posted to
 * UserService, and the activating flag keeps a single code in flight at a time. On success the
 * token and VIP state are saved to AppPrefs before the result screen opens. A rejected code or a
 * failed request shows a toast and lets scanning pick up a code again. The camera decodes only
 * between onResume and onPause, and only with the CAMERA permission.
 */
package com.obvifen.zxing;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obvifen.R;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.activity.ActivateResultActivity;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.ui.activity.InputActivateCodeActivity;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Scans the activation QR code of a service card with the camera and activates the service with
 * it, as InputActivateCodeActivity does with a typed code: a valid code stores the new token and
 * opens ActivateResultActivity with the "expirationTime". "Manual input" opens
 * InputActivateCodeActivity instead.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CaptureActivity";
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 160;
    private static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};

    private DecoratedBarcodeView barcodeView;
    /** Set while a scanned code is being checked by the server; further scans are ignored. */
    private boolean activating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(R.string.activate_service);
        iv_left.setOnClickListener(this);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
        findViewById(R.id.bt_capture_manual_input).setOnClickListener(this);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_capture);
        barcodeView.setStatusText(getString(R.string.capture_status));
        // decodeContinuous delivers a result for each decoded frame, so the same card can be
        // reported many times while its request is running.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String code = result.getText();
                // Frames that arrive while a request runs are dropped here rather than posted
                // again, and empty decodes are never sent.
                if (activating || TextUtils.isEmpty(code)) {
                    return;
                }
                activating = true;
                activate(code.trim());
            }
        });
        // Only the request is made here. The camera itself is started by onResume.
        if (!checkPermissions(CAMERA_PERMISSION)) {
            requestPermission(CAMERA_PERMISSION, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The answer to the permission request arrives before this, so a just granted camera
        // starts here too.
        if (checkPermissions(CAMERA_PERMISSION)) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.bt_capture_manual_input) {
            // Manual input replaces this screen, so Back from it does not return to the scanner.
            startActivity(new Intent(this, InputActivateCodeActivity.class));
            finish();
        }
    }

    private void activate(String code) {
        Log.d(TAG, "扫描的激活码为：" + code);
        new UserService(this).postActiviteInfo(code, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.value.toString());
                    // A missing "success" key throws JSONException, which leads to the catch below
                    // and re-enables scanning.
                    if (jsonObject.getBoolean("success")) {
                        String expirationTime = jsonObject.getString("expirationTime");
                        // The token is stored before the date is parsed, so an unparsable
                        // expiration still keeps the token and leaves the VIP flag untouched.
                        AppPrefs.setToken(CaptureActivity.this, jsonObject.getString("token"));
                        try {
                            // The text is parsed in the device's default time zone. For example,
                            // "2030-01-01 00:00:00" lies in the future and sets VIP true, while
                            // any past date sets it false.
                            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expirationTime).getTime();
                            AppPrefs.setVip(CaptureActivity.this, end > System.currentTimeMillis());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(CaptureActivity.this, ActivateResultActivity.class);
                        intent.putExtra("expirationTime", expirationTime);
                        startActivity(intent);
                        finish();
                        // Returning here skips the reset of activating, so the finishing activity
                        // sends no further scans.
                        return;
                    }
                    // When success is false, the server's message is shown and control falls
                    // through to allow scanning again.
                    ToastUtils2.showToast(CaptureActivity.this, jsonObject.getString("message"));
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed, and scanning is re-enabled
                    // right after.
                    e.printStackTrace();
                }
                activating = false;
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                ToastUtils2.showToast(CaptureActivity.this, msg);
                // Re-enabling lets the same card be scanned again after a failed request.
                activating = false;
            }
        });
    }
}
