/*
 * Bridges the Dart side and the native screens. configureFlutterEngine caches the engine and opens
 * the channel, onResume installs onMethodCall as its handler, and each call starts a screen or
 * shows a dialog, answering Dart at once with success(null) instead of with the screen's outcome.
 * Outcomes come back later as separate invokeMethod calls on the same channel. Dialog buttons call
 * back directly, while the other screens post tagged events on the simple EventBus, which reach
 * the @Subscriber methods while this activity is registered between onCreate and onDestroy.
 */
package com.brisania.bracelet_flutter_app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;
import com.brisania.bracelet_flutter_app.ui.activity.ECGActivity;
import com.brisania.bracelet_flutter_app.ui.activity.QRCodeActivity;
import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.dialog.PrivacyPolicyNoDialog;
import com.brisania.bracelet_flutter_app.ui.dialog.ProgressBarDialog;
import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * The launcher: the Flutter screen. Its channel (ConstantsDefault.callBackIdentification) opens the
 * native screens and dialogs the Dart side asks for, and hands their results back to Dart.
 * ECGActivity runs on this activity's engine (cached under ENGINE_ID), so its "RETURN" call reaches
 * the same Dart side.
 */
public class MainActivity extends FlutterActivity {

    /**
     * ECGActivity gets this key as the "cached_engine_id" extra, so it must match the key used by
     * the put in configureFlutterEngine.
     */
    public static final String ENGINE_ID = "main_engine";

    /**
     * FlutterActivity runs configureFlutterEngine during super.onCreate, so this is set before
     * onResume and before any subscriber can use it.
     */
    private MethodChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so results posted while another screen is on top still
        // reach Dart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // ECGActivity attaches to this same engine and Dart state through the cached instance
        // instead of starting a new engine.
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                ConstantsDefault.callBackIdentification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ECGActivity sets its own handler on the shared channel; take it back when on top again.
        channel.setMethodCallHandler(this::onMethodCall);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Dart gets only an acknowledgement that the screen or dialog was launched, not its outcome.
     * Unknown names get notImplemented and return early because a Result may be answered only
     * once.
     */
    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openSelectBindingDevice":
                startActivity(new Intent(this, SelectBindingDeviceActivity.class));
                break;
            case "openQRCode":
                startActivity(new Intent(this, QRCodeActivity.class));
                break;
            case "openECG":
                // call.arguments is cast to the device address string; the engine id tells
                // ECGActivity which cached engine to use.
                startActivity(new Intent(this, ECGActivity.class)
                        .putExtra("deviceAddress", (String) call.arguments)
                        .putExtra("cached_engine_id", ENGINE_ID));
                break;
            case "showPrivacyPolicyNo":
                PrivacyPolicyNoDialog privacyDialog = new PrivacyPolicyNoDialog(this, R.style.Custom_Dialog);
                // Each button sends its own channel method with no arguments.
                privacyDialog.setDialogInterface(new PrivacyPolicyNoDialog.DialogInterface() {
                    @Override
                    public void sign_out() {
                        channel.invokeMethod("privacySignOut", null);
                    }

                    @Override
                    public void agreement() {
                        channel.invokeMethod("privacyAgreement", null);
                    }
                });
                privacyDialog.show();
                break;
            case "showProgressBar":
                ProgressBarDialog progressDialog = new ProgressBarDialog(this, R.style.Custom_Dialog);
                progressDialog.setType((String) call.arguments);
                // The dialog's callback value is forwarded unchanged as the progressDismiss
                // argument.
                progressDialog.setDialogInterface(type -> channel.invokeMethod("progressDismiss", type));
                progressDialog.show();
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    @Subscriber(tag = "DevicePairingActivity")
    private void onDevicePaired(DeviceInfoBean bean) {
        // The bean is flattened into a five-key map because the channel's standard codec carries
        // maps and primitives, not Serializable objects.
        Map<String, Object> device = new HashMap<>();
        device.put("name", bean.getName());
        device.put("describe", bean.getDescribe());
        device.put("deviceNumber", bean.getDeviceNumber());
        device.put("deviceVersion", bean.getDeviceVersion());
        device.put("deviceAddress", bean.getDeviceAddress());
        channel.invokeMethod("devicePaired", device);
    }

    @Subscriber(tag = "ECGActivity")
    private void onEcgResult(HashMap<String, Object> result) {
        channel.invokeMethod("ecgResult", result);
    }

    @Subscriber(tag = "QRCodeActivity")
    private void onQRCode(String text) {
        channel.invokeMethod("qrCode", text);
    }

    @Subscriber(tag = "WXEntryActivity")
    private void onWXPay(Integer code) {
        channel.invokeMethod("wxPayResult", code);
    }
}
