/*
 * Runs one ECG measurement on the connected bracelet through VPOperateManager and shows it live.
 * Tapping tv_again starts detection. The SDK listener then reports progress and raw ADC sample
 * arrays, which are sent through mHandler to update the progress text and the WaveView, and each
 * sample array is also kept in a list. When a result arrives, detection is stopped and the
 * averages are shown. On success, a map of the result fields plus the JSON of all collected
 * samples is posted on EventBus under the tag "ECGActivity". Detection is also stopped each time
 * the activity stops.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.AppApplication;
import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.IBaseFlutterActivity;
import com.brisania.bracelet_flutter_app.utils.Utils;
import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;
import com.brisania.bracelet_flutter_app.widgets.ecgview.WaveView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.data.IECGDetectListener;
import com.veepoo.protocol.model.datas.EcgDetectInfo;
import com.veepoo.protocol.model.datas.EcgDetectResult;
import com.veepoo.protocol.model.datas.EcgDetectState;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class ECGActivity extends IBaseFlutterActivity {

    private static final String TAG = DevicePairingActivity.class.getSimpleName();

    @BindView(R.id.top_view)
    View top_view;
    @BindView(R.id.ecg_real_view1)
    WaveView waveView; //心电波形view
    @BindView(R.id.tv_aveheart)
    TextView tvAveheart;
    @BindView(R.id.tv_hrv)
    TextView tvHrv;
    @BindView(R.id.tv_qt)
    TextView tvQt;
    @BindView(R.id.tv_progress)
    TextView tv_progress;

    /**
     * Shared by sendMsg and onEcgADCChange. Each call replaces it with a fresh pooled Message, so
     * it only refers to the most recently sent one.
     */
    Message msg;


    /**
     * Wraps a string and a what-code in a pooled Message and queues it on mHandler. Only code 1 is
     * passed here, for the progress percentage.
     */
    private void sendMsg(String value, int i) {
        msg = Message.obtain();
        msg.what = i;
        msg.obj = value;
        mHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tv_progress.setText("测试进度：" + msg.obj.toString() + "%");
                    break;
                case 2:
                    waveView.onStreamData((int[]) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Read from the launching Intent's "deviceAddress" extra and sent back unchanged as
     * "deviceNumber" in the result map. It is null if the extra is absent.
     */
    private String deviceAddress;
    private String CHANNAL = ConstantsDefault.callBackIdentification;
    private MethodChannel methodChannel_callFlutter = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ecg;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        //设置共同沉浸式样式
        mImmersionBar.statusBarView(top_view);
        initWhiteStatusBar();
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Sends a one-off "RETURN" call with argument 666 to the Dart side on the channel. It then
     * keeps a second MethodChannel on the same name, whose handler accepts Flutter calls without
     * acting on them or replying. getFlutterEngine() must already be non-null here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        //获取传过来的设备地址，记录绑定的设备地址
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        //单通道做全局回调
        new MethodChannel(getFlutterEngine().getDartExecutor(),
                CHANNAL).invokeMethod("RETURN",666);


        //flutter方法呼叫，返回方法单独做回调处理
        methodChannel_callFlutter =
                new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNAL);

        methodChannel_callFlutter.setMethodCallHandler(
                (call, result) -> {
                    // 接收从flutter中调用的方法，暂未做处理
                }
        );


    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    /**
     * Each tap on tv_again starts a new detection run; iv_back just closes the activity.
     */
    @OnClick({R.id.iv_back, R.id.tv_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_again:

                DETECT_START_ECG_Method();
                break;
            default:
                break;
        }
    }


    private void DETECT_START_ECG_Method() {
        // Local to one run, so each retry starts with an empty sample list. The listener captures
        // it, and the result callback serializes it.
        ArrayList<int[]> integers = new ArrayList<>();
        VPOperateManager.getMangerInstance(Utils.getApplication()).startDetectECG(writeResponse, true, new IECGDetectListener() {

            @Override
            public void onEcgDetectInfoChange(final EcgDetectInfo info) {
                Logger.t(TAG).i("ecgDetectInfo-1:" + info.toString());

            }

            @Override
            public void onEcgDetectStateChange(final EcgDetectState state) {

                Logger.t(TAG).i("ecgDetectState-2:" + state.toString());
                // Progress is turned into a string to fit sendMsg's String parameter, then shown
                // as a percentage through code 1.
                sendMsg(state.getProgress() + "", 1);
            }

            @Override
            public void onEcgDetectResultChange(final EcgDetectResult result) {

                // Stops detection before the result is checked, so failed runs are stopped as
                // well.
                DETECT_STOP_ECG_Method();

                if (result.isSuccess()) {

                    tvAveheart.setText(result.getAveHeart() + "");
                    tvQt.setText(result.getAveQT() + "");
                    tvHrv.setText(result.getAveHrv() + "");
                    Logger.t(TAG).i("ecgDetectResult-3:" + result.toString());
                    Logger.t(TAG).i("----" + integers.size());
                    HashMap<String, Object> map = new HashMap<>();
                    // Gson writes the list of int arrays as a nested JSON array. Two callbacks
                    // carrying [1,2] and [3] give "[[1,2],[3]]".
                    map.put("integers", new Gson().toJson(integers));
                    map.put("aveHrv", "" + result.getAveHrv());
                    map.put("aveQT", "" + result.getAveQT());
                    map.put("avgHeart", "" + result.getAveHeart());
                    map.put("avgResRate", "" + result.getAveResRate());
                    map.put("deviceNumber", deviceAddress);
                    // diseaseResult, filterSignals, originSign and result8 are fixed "0" strings,
                    // while code is the Integer 0. All other numeric fields are converted to
                    // strings.
                    map.put("diseaseResult", "0");
                    map.put("drawfrequency", "" + result.getDrawfrequency());
                    map.put("duration", "" + result.getDuration());
                    map.put("filterSignals", "0");
                    map.put("frequency", "" + result.getFrequency());
                    map.put("leadSign", "" + result.getLeadSign());
                    map.put("originSign", "0");
                    map.put("progress", "" + result.getProgress());
                    map.put("result8", "0");
                    map.put("code", 0);
                    // Only subscribers registered for the "ECGActivity" tag receive this map.
                    EventBus.getDefault().post(map, "ECGActivity");
                } else {
                    Toast.makeText(mContext, "测量失败请重新测量", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEcgADCChange(final int[] ecg) {
                Logger.t(TAG).i("ecgDetectADC-0:" + Arrays.toString(ecg));
                // Arrays are kept in arrival order, so the serialized list follows the waveform
                // sequence.
                integers.add(ecg);
                // Takes the same path as sendMsg but carries the int[] itself, because sendMsg
                // only accepts a String.
                msg = Message.obtain();
                msg.what = 2;
                msg.obj = ecg;
                mHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Sends the stop command with a null listener. It is called after each result and from onStop,
     * whether or not a run is active.
     */
    private void DETECT_STOP_ECG_Method() {
        VPOperateManager.getMangerInstance(AppApplication.getInstance()).stopDetectECG(writeResponse, true, null);
    }


    WriteResponse writeResponse = new WriteResponse();

    /**
     * Static, so it holds no reference to the activity. It only logs the status code of each
     * written command.
     */
    static class WriteResponse implements IBleWriteResponse {
        @Override
        public void onResponse(int code) {
            Logger.t(TAG).i("write cmd status:" + code);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ends any run still in progress when the screen is no longer visible, so no more sample
        // callbacks are queued for it.
        DETECT_STOP_ECG_Method();  //关闭正在测量的心电手环

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
