/*
 * Pairs the phone with one wristband whose address, name and info bean arrive in the launching
 * intent, then reports the result in a success or fail dialog. initView calls connectDevice, which
 * registers a status listener and connects, and once notify setup succeeds PWD_COMFIRM_Method
 * confirms the device password. A CHECK_AND_TIME_SUCCESS result leads to PERSONINFO_SYNC_Method,
 * and its OPRATE_SUCCESS shows the success dialog, whose back button posts the enriched bean on
 * EventBus and closes the binding screens. The isStartConnecting flag is shared by all these
 * callbacks: it blocks overlapping attempts, and each failure path clears it before the fail
 * dialog offers a retry.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.IBaseActivity;
import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;
import com.brisania.bracelet_flutter_app.ui.dialog.DevicePairingFailDialog;
import com.brisania.bracelet_flutter_app.ui.dialog.DevicePairingSuccessDialog;
import com.brisania.bracelet_flutter_app.utils.ToastUtils;
import com.brisania.bracelet_flutter_app.utils.Utils;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.orhanobut.logger.Logger;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.listener.data.IBPDetectDataListener;
import com.veepoo.protocol.listener.data.ICustomSettingDataListener;
import com.veepoo.protocol.listener.data.IDeviceFuctionDataListener;
import com.veepoo.protocol.listener.data.IHeartDataListener;
import com.veepoo.protocol.listener.data.ILightDataCallBack;
import com.veepoo.protocol.listener.data.IPersonInfoDataListener;
import com.veepoo.protocol.listener.data.IPwdDataListener;
import com.veepoo.protocol.listener.data.ISleepDataListener;
import com.veepoo.protocol.listener.data.ISocialMsgDataListener;
import com.veepoo.protocol.listener.data.ISpo2hDataListener;
import com.veepoo.protocol.model.datas.BpData;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.HeartData;
import com.veepoo.protocol.model.datas.PersonInfoData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.datas.SleepData;
import com.veepoo.protocol.model.datas.Spo2hData;
import com.veepoo.protocol.model.enums.EBPDetectModel;
import com.veepoo.protocol.model.enums.EFunctionStatus;
import com.veepoo.protocol.model.enums.EOprateStauts;
import com.veepoo.protocol.model.enums.ESex;
import com.veepoo.protocol.model.settings.CustomSettingData;

import java.util.Arrays;

import org.simple.eventbus.EventBus;

public class DevicePairingActivity extends IBaseActivity {
    private static final String TAG = DevicePairingActivity.class.getSimpleName();
    /**
     * Set once in initView from the application context; connectDevice uses this field, while the
     * later steps fetch the manager again with getMangerInstance(mContext).
     */
    VPOperateManager mVpoperateManager;
    private String mac;
    private String deviceName;
    private DeviceInfoBean deviceInfoBean;
    private DevicePairingSuccessDialog pairingSuccessDialog;
    private DevicePairingFailDialog pairingFailDialog;
    /**
     * Holds the last message built by sendMsg; it is overwritten on each call.
     */
    Message msg;
    /**
     * One shared write callback for every command sent below; it only logs the write status code.
     */
    WriteResponse writeResponse = new WriteResponse();
    /**
     * Set true on entry to connectDevice and cleared by each failure callback before the fail
     * dialog is shown. While it is true, any further connectDevice call only shows a
     * toast and returns.
     */
    private boolean isStartConnecting = false;
    @BindView(R.id.top_view)
    View top_view;
    @BindView(R.id.tv_device_name)
    TextView tv_device_name;
    @BindView(R.id.tv_device_describe)
    TextView tv_device_describe;

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(top_view);
        initWhiteStatusBar();
    }

    @Override
    public void initView(Bundle savedInstanceState) {


        // The address and name come from the intent extras "mac" and "deviceName" and are reused
        // unchanged by every retry.
        mac = getIntent().getStringExtra("mac");
        deviceName = getIntent().getStringExtra("deviceName");
        deviceInfoBean = (DeviceInfoBean) getIntent().getSerializableExtra("bean");
        // The labels are filled only when a bean was passed; without one they keep their layout
        // text.
        if (deviceInfoBean != null) {
            tv_device_name.setText(deviceInfoBean.getName());
            tv_device_describe.setText(deviceInfoBean.getDescribe());
        }

        mVpoperateManager = VPOperateManager.getMangerInstance(mContext.getApplicationContext());
        // When Bluetooth is off, no attempt is made and isStartConnecting stays false, so a later
        // connectDevice call is not blocked.
        if (BluetoothUtils.isBluetoothEnabled()) {
            connectDevice(mac, deviceName);
        } else {
            Toast.makeText(mContext, "请打开蓝牙...", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_pairing;
    }

    @Override
    public boolean isEventBusEnable() {
        return false;
    }


    /**
     * The view binding wires this method to the back icon.
     */
    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 配对成功弹窗
     */
    private void showSuccessDialog(PwdData mPwdData) {

        // The dialog is built once and reused, but its callback is replaced on every call so that
        // tv_back uses the PwdData from the latest successful sync.
        if (pairingSuccessDialog == null) {
            pairingSuccessDialog = new DevicePairingSuccessDialog(mContext, R.style.Custom_Dialog);
        }
        pairingSuccessDialog.setDialogInterface(new DevicePairingSuccessDialog.DialogInterface() {
            @Override
            public void tv_back() {
                // The bean gets the device number and version from the password result (the
                // version is turned into a string by concatenation) and the address from the
                // intent, then goes to subscribers of the "DevicePairingActivity" tag.
                deviceInfoBean.setDeviceNumber(mPwdData.getDeviceNumber());
                deviceInfoBean.setDeviceVersion(mPwdData.getDeviceVersion() + "");
                deviceInfoBean.setDeviceAddress(mac);
                EventBus.getDefault().post(deviceInfoBean, "DevicePairingActivity");
                // The two earlier screens of the binding flow close together with this one, so the
                // user returns past all of them.
                Utils.finishActivity(BindingDeviceActivityNewActivity.class);
                Utils.finishActivity(SelectBindingDeviceActivity.class);
                finish();

            }

            @Override
            public void tv_check() {

            }
        });
        pairingSuccessDialog.show();
    }

    /**
     * 配对失败弹窗
     */
    private void showFailDialog() {
        // The dialog is built lazily and reused; the retry callback is set again on each show.
        if (pairingFailDialog == null) {
            pairingFailDialog = new DevicePairingFailDialog(mContext, R.style.Custom_Dialog);
        }
        pairingFailDialog.setDialogInterface(new DevicePairingFailDialog.DialogInterface() {
            @Override
            public void tv_again() {
                // A retry reaches the connection only because every failure path clears
                // isStartConnecting before calling showFailDialog; otherwise connectDevice would
                // just show the "connecting" toast.
                if (BluetoothUtils.isBluetoothEnabled()) {
                    connectDevice(mac, deviceName);
                } else {
                    Toast.makeText(mContext, "请打开蓝牙...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        pairingFailDialog.show();
    }

    /**
     * 开始连接,连接目标设备
     */
    private void connectDevice(String mac, String deviceName) {
        // This guard keeps overlapping connection attempts from starting while one is still in
        // progress.
        if (isStartConnecting) {
            ToastUtils.showToast(mContext, "正在链接中...");
            return;
        } else {
            isStartConnecting = true;
        }
        // The toast is posted through runOnUiThread, so it shows on the UI thread whatever thread
        // calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "正在连接，请稍等...", Toast.LENGTH_SHORT).show();
            }
        });
        // The status listener is registered before connecting so that it also logs changes during
        // the connect itself.
        mVpoperateManager.registerConnectStatusListener(mac, mBleConnectStatusListener);
        // There are two stages: connectState reports the link, and notifyState reports notify
        // setup. Only a successful notifyState moves on to the password step.
        mVpoperateManager.connectDevice(mac, deviceName,
                new IConnectResponse() {
                    @Override
                    public void connectState(int code, BleGattProfile profile, boolean isprofile) {
                        // A successful link only records the firmware-upgrade flag and keeps the
                        // attempt marked as running. Pairing continues in notifyState.
                        if (code == Code.REQUEST_SUCCESS) {
                            Logger.t(TAG).i("连接成功");
                            Logger.t(TAG).i("是否是固件升级模式=" + isprofile);
                            mIsOadModel = isprofile;
                            isStartConnecting = true;
                        } else {
                            //连接失败
                            Logger.t(TAG).i("连接失败");
                            isStartConnecting = false;
                            showFailDialog();
                        }
                    }
                },
                new INotifyResponse() {
                    @Override
                    public void notifyState(int state) {
                        if (state == Code.REQUEST_SUCCESS) {
                            Logger.t(TAG).d("监听成功-可进行其他操作");
                            isStartConnecting = true;
                            // The password confirmation is sent only after notify setup reports
                            // success.
                            PWD_COMFIRM_Method();
                        } else {
                            Logger.t(TAG).d("监听失败，重新连接");
                            isStartConnecting = false;
                            showFailDialog();
                        }
                    }
                }
        );
    }

    private void PWD_COMFIRM_Method() {
        // The password is confirmed with the fixed "0000" and false as the last argument. Four
        // listeners receive the password result, the supported functions, the social message
        // support and the custom settings.
        VPOperateManager.getMangerInstance(mContext).confirmDevicePwd(writeResponse,
                new IPwdDataListener() {
                    @Override
                    public void onPwdDataChange(PwdData mPwdData) {
                        String info = "PwdData:\n" + mPwdData.toString();
                        Logger.t(TAG).d(info);
                        // The number and versions are stored from every password callback,
                        // whatever its status.
                        deviceNumber = mPwdData.getDeviceNumber();
                        deviceVersion = mPwdData.getDeviceVersion();
                        deviceTestVersion = mPwdData.getDeviceTestVersion();

                        // Only CHECK_FAIL and CHECK_AND_TIME_SUCCESS change the flow. Every other
                        // status just logs and leaves the attempt pending with isStartConnecting
                        // still true.
                        switch (mPwdData.getmStatus()) {
                            case SETTING_FAIL:
                                Logger.t(TAG).d("密码设置失败");
                                break;
                            case SETTING_SUCCESS:
                                Logger.t(TAG).d("密码设置成功");
                                break;
                            case CHECK_FAIL:
                                Logger.t(TAG).d("密码检验失败");
                                isStartConnecting = false;
                                showFailDialog();
                                break;
                            case CHECK_SUCCESS:
                                Logger.t(TAG).d("密码检验成功");
                                break;
                            case READ_FAIL:
                                Logger.t(TAG).d("读取密码失败");
                                break;
                            case READ_SUCCESS:
                                Logger.t(TAG).d("读取密码成功");
                                break;
                            case CHECK_AND_TIME_SUCCESS:
                                Logger.t(TAG).d("密码检验以及时间校准成功");
                                //同步个人信息
                                PERSONINFO_SYNC_Method(mPwdData);
                                break;
                            case UNKNOW:
                                // UNKNOW logs the same text as the success case but takes no
                                // further action.
                                Logger.t(TAG).d("密码检验以及时间校准成功");
                                break;

                            default:
                                break;
                        }
                    }
                },
                new IDeviceFuctionDataListener() {
                    @Override
                    public void onFunctionSupportDataChange(FunctionDeviceSupportData data) {
                        String info = "FunctionDeviceSupportData:\n" + data.toString();
                        Logger.t(TAG).d(info);
                        // A null support status counts as unsupported, so isNewSportCalc becomes
                        // true only for an explicit SUPPORT.
                        if (data.getNewCalcSport() != null && data.getNewCalcSport().equals(EFunctionStatus.SUPPORT)) {
                            isNewSportCalc = true;
                        } else {
                            isNewSportCalc = false;
                        }

                        // The reported day count replaces the default of 3 and sets the range of
                        // days read by READ_HEALTH_SLEEP_SINGLEDAY_Method.
                        watchDataDay = data.getWathcDay();
                        weatherStyle = data.getWeatherStyle();

                        contactMsgLength = data.getContactMsgLength();

                        allMsgLenght = data.getAllMsgLength();


                        if (data.getPrecisionSleep() == EFunctionStatus.SUPPORT) {
                            isSleepPrecision = true;
                        } else {
                            isSleepPrecision = false;
                        }


                    }
                },
                socialMsgDataListener,
                new ICustomSettingDataListener() {
                    @Override
                    public void OnSettingDataChange(CustomSettingData mCustomSettingData) {
                        String info = "CustomSettingData:\n" + mCustomSettingData.toString();
                        Logger.t(TAG).i(info);

                    }
                },
                "0000",
                false);
    }

    /**
     * These defaults hold until the function-support callback overwrites them.
     */
    int watchDataDay = 3;
    int weatherStyle = 0;
    int contactMsgLength = 0;

    private boolean mIsOadModel;
    private String deviceVersion;
    private String deviceTestVersion;

    int allMsgLenght = 4;
    /**
     * This stays -1 until the first password callback arrives.
     */
    private int deviceNumber = -1;

    boolean isSleepPrecision = false;
    boolean isNewSportCalc = false;

    private void PERSONINFO_SYNC_Method(final PwdData mPwdData) {
        // The person profile sent here is a fixed PersonInfoData, not values the user entered.
        VPOperateManager.getMangerInstance(mContext).syncPersonInfo(writeResponse,
                new IPersonInfoDataListener() {
                    @Override
                    public void OnPersoninfoDataChange(EOprateStauts status) {
                        String info = "同步个人信息:\n" + status.toString();
                        Logger.t(TAG).i(info);
                        // Both UNKNOW and OPRATE_FAIL end the attempt. On OPRATE_SUCCESS,
                        // isStartConnecting stays true, so any later connectDevice call in this
                        // activity only shows the toast.
                        switch (status) {
                            case UNKNOW:
                                isStartConnecting = false;
                                showFailDialog();
                                break;
                            case OPRATE_FAIL:
                                isStartConnecting = false;
                                showFailDialog();
                                break;
                            case OPRATE_SUCCESS:
                                showSuccessDialog(mPwdData);
                                break;
                            default:
                                break;
                        }
                    }
                },
                new PersonInfoData(ESex.MAN, 178, 60, 20, 8000));
    }


    /**
     * Starts a blood-pressure reading in the public detect mode. A busy device causes an immediate
     * stop request in the same mode.
     */
    private void BP_DETECT_START_Method() {
        Logger.t(TAG).i("测量血压-开始");
        VPOperateManager.getMangerInstance(mContext).startDetectBP(writeResponse, new IBPDetectDataListener() {
            @Override
            public void onDataChange(BpData bpData) {
                String info = "BpData date statues:\n" + bpData.toString();
                Logger.t(TAG).i(info);

                switch (bpData.getStatus()) {
                    case STATE_BP_BUSY:
                        BP_DETECT_STOP_Method();
                        break;
                    case STATE_BP_NORMAL:
                        int curProgress = bpData.getProgress();
                        // The pressure values are read only when progress reaches 100; lower
                        // values mean the reading is still running.
                        if (curProgress == 100) {
                            bpData.getHighPressure();
                            bpData.getLowPressure();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, EBPDetectModel.DETECT_MODEL_PUBLIC);
    }

    /**
     * The stop request uses the same public detect model as the start request.
     */
    private void BP_DETECT_STOP_Method() {
        Logger.t(TAG).i("测量血压-结束");
        //停止测量血压
        VPOperateManager.getMangerInstance(mContext).stopDetectBP(writeResponse, EBPDetectModel.DETECT_MODEL_PUBLIC);
    }

    /**
     * Starts blood-oxygen detection with two callbacks: one for readings and one that logs the raw
     * green-light signal array.
     */
    private void SPO2H_OPEN_Method() {
        Logger.t(TAG).i("血氧-读取");

        VPOperateManager.getMangerInstance(mContext).startDetectSPO2H(writeResponse, new ISpo2hDataListener() {
            @Override
            public void onSpO2HADataChange(Spo2hData spo2hData) {
                String info = "血氧-开始:\n" + spo2hData.toString();
                Logger.t(TAG).i(info);
                // Value and rate are read only in the OPEN state; other states are only logged.
                switch (spo2hData.getSpState()) {
                    case OPEN:
                        spo2hData.getValue();
                        spo2hData.getRateValue();
                        break;
                    default:
                        break;
                }
            }
        }, new ILightDataCallBack() {
            @Override
            public void onGreenLightDataChange(int[] ints) {
                String info = "血氧-光电信号:\n" + Arrays.toString(ints);
                Logger.t(TAG).i(info);
            }
        });
    }

    /**
     * The final blood-oxygen data is logged and also sent through sendMsg with what 1, so mHandler
     * shows it as a toast.
     */
    private void SPO2H_CLOSE_Methed() {
        VPOperateManager.getMangerInstance(mContext).stopDetectSPO2H(writeResponse, new ISpo2hDataListener() {
            @Override
            public void onSpO2HADataChange(Spo2hData spo2hData) {
                String info = "血氧-结束:\n" + spo2hData.toString();
                Logger.t(TAG).i(info);
                sendMsg(info, 1);
            }
        });
    }

    private void HEART_DETECT_START_Method() {
        VPOperateManager.getMangerInstance(mContext).startDetectHeart(writeResponse, new IHeartDataListener() {
            @Override
            public void onDataChange(HeartData mHeartData) {
                String info = "heart:\n" + mHeartData.toString();
                Logger.t(TAG).i(info);
                // Heart data is read only in STATE_HEART_NORMAL, while the measurement runs; other
                // statuses are only logged.
                switch (mHeartData.getHeartStatus()) {
                    case STATE_HEART_NORMAL:
                        //心率测量中
                        mHeartData.getData();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void HEART_DETECT_STOP_Method() {
        VPOperateManager.getMangerInstance(mContext).stopDetectHeart(writeResponse);
    }


    private void READ_HEALTH_SLEEP_SINGLEDAY_Method() {
        // The read starts at day 0 and covers watchDataDay days; progress, per-package detail and
        // completion are only logged.
        VPOperateManager.getMangerInstance(mContext).readSleepDataSingleDay(writeResponse, new ISleepDataListener() {
            @Override
            public void onSleepDataChange(String date, SleepData sleepData) {
                String dayws = getDay(date) + "-睡眠数据-返回:" + sleepData.toString();
                Logger.t(TAG).i(dayws);
            }

            @Override
            public void onSleepProgress(float progress) {
                String dayws = ("睡眠数据-读取进度:progress=" + progress);
                Logger.t(TAG).i(dayws);
            }

            @Override
            public void onSleepProgressDetail(String day, int packagenumber) {
                //手机读取了第几天的第几包数据
                String dayws = "睡眠数据-读取进度:day=" + day + ",packagenumber=" + packagenumber;
                Logger.t(TAG).i(dayws);
            }

            @Override
            public void onReadSleepComplete() {
                //读取睡眠完成
                String dayws = "睡眠数据-读取结束";
                Logger.t(TAG).i(dayws);
            }
        }, 0, watchDataDay);
    }

    /**
     * Maps the day index string to a label: "0" becomes today, "1" becomes yesterday, and any
     * other value, such as "2" or "5", becomes the day before yesterday. A null date throws a
     * NullPointerException in equals.
     */
    private String getDay(String date) {
        if (date.equals("0")) {
            return "今天";
        } else if (date.equals("1")) {
            return "昨天";
        } else {
            return "前天";
        }
    }

    /**
     * 连接回调，用于判断是否连接上/连接是否断开的操作
     */
    private final IABleConnectStatusListener mBleConnectStatusListener = new IABleConnectStatusListener() {
        // Only the connected and disconnected states are logged. Other status codes are ignored,
        // and a disconnect does not reset isStartConnecting.
        @Override
        public void onConnectStatusChanged(String mac, int status) {

            if (status == Constants.STATUS_CONNECTED) {
                String conn = "STATUS_CONNECTED";
                Logger.t(TAG).d(conn);
            } else if (status == Constants.STATUS_DISCONNECTED) {
                String conn = "STATUS_DISCONNECTED";
                Logger.t(TAG).d(conn);
            }
        }
    };

    /**
     * Takes a pooled Message, stores it in msg and hands it to mHandler on the main looper, so
     * callers on any thread can show toast text.
     */
    private void sendMsg(String obj, int what) {
        msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * This is a static nested class, so it holds no reference to the activity; it reaches only the
     * static TAG.
     */
    static class WriteResponse implements IBleWriteResponse {
        @Override
        public void onResponse(int code) {
            Logger.t(TAG).i("write cmd status:" + code);
        }
    }

    /**
     * Passed to confirmDevicePwd; both support callbacks only log the data they receive.
     */
    ISocialMsgDataListener socialMsgDataListener = new ISocialMsgDataListener() {
        @Override
        public void onSocialMsgSupportDataChange(FunctionSocailMsgData socailMsgData) {

            String info = "FunctionSocailMsgData:\n" + socailMsgData.toString();
            Logger.t(TAG).d(info);
        }

        @Override
        public void onSocialMsgSupportDataChange2(FunctionSocailMsgData socailMsgData) {
            String info = "FunctionSocailMsgData2:\n" + socailMsgData.toString();
            Logger.t(TAG).d(info);
        }
    };

    /**
     * Runs on the main looper so that Toast is shown on the UI thread. Every message is toasted,
     * and what values 1 to 3 are also logged with their number; msg.obj must be non-null or
     * toString throws.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String obj = msg.obj.toString();
            Toast.makeText(mContext, obj, Toast.LENGTH_LONG).show();
            switch (msg.what) {
                case 1:
                    Logger.t(TAG).d("1--------" + obj);
                    break;
                case 2:
                    Logger.t(TAG).d("2--------" + obj);
                    break;
                case 3:
                    Logger.t(TAG).d("3--------" + obj);
                    break;
            }
        }
    };

}
