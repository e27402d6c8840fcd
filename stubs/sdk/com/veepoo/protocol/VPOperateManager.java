// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol), which no reachable registry serves: plays one watch in-process.
// There is no radio: every answer is posted on the main looper with a short delay, as if it came from the device. The watch
// advertises itself during a scan, accepts connections (unless setRefuseConnection(true)), checks its password, stores the
// person info and streams a synthetic ECG whose summary is measured from the streamed samples.
package com.veepoo.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IABluetoothStateListener;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.listener.data.IBPDetectDataListener;
import com.veepoo.protocol.listener.data.ICustomSettingDataListener;
import com.veepoo.protocol.listener.data.IDeviceFuctionDataListener;
import com.veepoo.protocol.listener.data.IECGDetectListener;
import com.veepoo.protocol.listener.data.IHeartDataListener;
import com.veepoo.protocol.listener.data.ILightDataCallBack;
import com.veepoo.protocol.listener.data.IPersonInfoDataListener;
import com.veepoo.protocol.listener.data.IPwdDataListener;
import com.veepoo.protocol.listener.data.ISleepDataListener;
import com.veepoo.protocol.listener.data.ISocialMsgDataListener;
import com.veepoo.protocol.listener.data.ISpo2hDataListener;
import com.veepoo.protocol.model.datas.BpData;
import com.veepoo.protocol.model.datas.EcgDetectInfo;
import com.veepoo.protocol.model.datas.EcgDetectState;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.HeartData;
import com.veepoo.protocol.model.datas.PersonInfoData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.datas.SleepData;
import com.veepoo.protocol.model.datas.Spo2hData;
import com.veepoo.protocol.model.enums.EBPDetectModel;
import com.veepoo.protocol.model.enums.EBPDetectStatus;
import com.veepoo.protocol.model.enums.EFunctionStatus;
import com.veepoo.protocol.model.enums.EHeartStatus;
import com.veepoo.protocol.model.enums.EOprateStauts;
import com.veepoo.protocol.model.enums.EPwdStatus;
import com.veepoo.protocol.model.enums.ESpo2hDataStatus;
import com.veepoo.protocol.model.settings.CustomSettingData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class VPOperateManager {
    // The watch's own identity and configuration.
    private static final String WATCH_NAME = "WATCH M1";
    private static final String WATCH_MAC = "F4:8A:21:6C:3B:9E";
    /**
     * Only this password passes here; with the SDK the connected watch checks the password against
     * its own.
     */
    private static final String WATCH_PASSWORD = "0000";
    private static final int DEVICE_NUMBER = 3512;
    private static final String DEVICE_VERSION = "00.35.12.00";
    private static final String DEVICE_TEST_VERSION = "00.35.12.00.01";
    private static final List<String> MESSAGE_SOURCES = Arrays.asList("Phone", "SMS", "WeChat", "QQ");
    private static final long SCAN_MILLIS = 5000;
    private static final int ECG_CHUNKS_PER_SECOND = 8;

    private static VPOperateManager instance;
    private static boolean refuseConnection;

    private final Object scanToken = new Object();
    private final Object ecgToken = new Object();
    private final Object bpToken = new Object();
    private final Object spo2Token = new Object();
    private final Object heartToken = new Object();
    private final Random random = new Random();
    private final Map<String, IABleConnectStatusListener> statusListeners = new HashMap<String, IABleConnectStatusListener>();
    private final List<IABluetoothStateListener> bluetoothListeners = new ArrayList<IABluetoothStateListener>();
    private Context context;
    private Handler handler;
    private boolean receiverRegistered;
    private SearchResponse scanResponse;
    private boolean bpRunning;
    private PersonInfoData personInfo;

    public static VPOperateManager getMangerInstance(Context context) {
        if (instance == null) {
            instance = new VPOperateManager();
        }
        if (instance.context == null && context != null) {
            Context app = context.getApplicationContext();
            instance.context = app != null ? app : context;
        }
        return instance;
    }

    /** Test switch: while true the watch refuses every connection attempt. */
    public static void setRefuseConnection(boolean refuse) {
        refuseConnection = refuse;
    }

    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        bluetoothListeners.add(listener);
        if (receiverRegistered || context == null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (IABluetoothStateListener l : new ArrayList<IABluetoothStateListener>(bluetoothListeners)) {
                        l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    /** Reports the watch's advertisement three times with varying signal strength, then stops after five seconds. */
    public void startScanDevice(final SearchResponse response) {
        cancel(scanToken);
        scanResponse = response;
        post(scanToken, 50, new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        for (int i = 0; i < 3; i++) {
            post(scanToken, 600 + i * 1200L, new Runnable() {
                @Override
                public void run() {
                    response.onDeviceFounded(new SearchResult(WATCH_NAME, WATCH_MAC, -48 - random.nextInt(30)));
                }
            });
        }
        post(scanToken, SCAN_MILLIS, new Runnable() {
            @Override
            public void run() {
                scanResponse = null;
                response.onSearchStopped();
            }
        });
    }

    public void stopScanDevice() {
        final SearchResponse response = scanResponse;
        if (response == null) {
            return;
        }
        cancel(scanToken);
        scanResponse = null;
        post(null, 50, new Runnable() {
            @Override
            public void run() {
                response.onSearchCanceled();
            }
        });
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    public void connectDevice(final String mac, String name, final IConnectResponse connectResponse,
                              final INotifyResponse notifyResponse) {
        final boolean refuse = refuseConnection;
        post(null, 300, new Runnable() {
            @Override
            public void run() {
                IABleConnectStatusListener status = statusListeners.get(mac);
                if (refuse) {
                    connectResponse.connectState(Code.REQUEST_FAILED, null, false);
                    if (status != null) {
                        status.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
                    }
                    return;
                }
                connectResponse.connectState(Code.REQUEST_SUCCESS, new BleGattProfile(), false);
                if (status != null) {
                    status.onConnectStatusChanged(mac, Constants.STATUS_CONNECTED);
                }
                post(null, 200, new Runnable() {
                    @Override
                    public void run() {
                        notifyResponse.notifyState(Code.REQUEST_SUCCESS);
                    }
                });
            }
        });
    }

    /** Checks the password against the watch's; on success also reports the watch's functions, message sources and settings. */
    public void confirmDevicePwd(IBleWriteResponse writeResponse, final IPwdDataListener pwdListener,
                                 final IDeviceFuctionDataListener functionListener,
                                 final ISocialMsgDataListener socialListener,
                                 final ICustomSettingDataListener settingListener, String password,
                                 final boolean is24Hour) {
        ack(writeResponse);
        final boolean match = WATCH_PASSWORD.equals(password);
        post(null, 200, new Runnable() {
            @Override
            public void run() {
                EPwdStatus status = match ? EPwdStatus.CHECK_AND_TIME_SUCCESS : EPwdStatus.CHECK_FAIL;
                pwdListener.onPwdDataChange(new PwdData(status, DEVICE_NUMBER, DEVICE_VERSION, DEVICE_TEST_VERSION));
                if (!match) {
                    return;
                }
                functionListener.onFunctionSupportDataChange(new FunctionDeviceSupportData(EFunctionStatus.SUPPORT,
                        EFunctionStatus.SUPPORT, 3, 1, 20, 120));
                socialListener.onSocialMsgSupportDataChange(new FunctionSocailMsgData(MESSAGE_SOURCES));
                settingListener.OnSettingDataChange(new CustomSettingData(is24Hour));
            }
        });
    }

    public void syncPersonInfo(IBleWriteResponse writeResponse, final IPersonInfoDataListener listener,
                               final PersonInfoData info) {
        ack(writeResponse);
        post(null, 200, new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    personInfo = info;
                }
                listener.OnPersoninfoDataChange(info != null ? EOprateStauts.OPRATE_SUCCESS : EOprateStauts.OPRATE_FAIL);
            }
        });
    }

    /** Progress in steps of 20; at 100 the pressures picked for this run. A second start while one runs answers busy. */
    public void startDetectBP(IBleWriteResponse writeResponse, final IBPDetectDataListener listener, EBPDetectModel model) {
        ack(writeResponse);
        if (bpRunning) {
            post(null, 100, new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new BpData(EBPDetectStatus.STATE_BP_BUSY, 0, 0, 0));
                }
            });
            return;
        }
        bpRunning = true;
        // The pressures are drawn at random for each run here, whereas the SDK reports what the
        // watch measured.
        final int high = 105 + random.nextInt(30);
        final int low = 65 + random.nextInt(20);
        for (int p = 0; p <= 100; p += 20) {
            final int progress = p;
            post(bpToken, 500 + p * 50L, new Runnable() {
                @Override
                public void run() {
                    boolean done = progress == 100;
                    bpRunning = !done;
                    listener.onDataChange(new BpData(EBPDetectStatus.STATE_BP_NORMAL, progress, done ? high : 0, done ? low : 0));
                }
            });
        }
    }

    public void stopDetectBP(IBleWriteResponse writeResponse, EBPDetectModel model) {
        cancel(bpToken);
        bpRunning = false;
        ack(writeResponse);
    }

    /** Ten readings, one a second, each with one second of optical pulse samples (25 Hz). */
    public void startDetectSPO2H(IBleWriteResponse writeResponse, final ISpo2hDataListener listener,
                                 final ILightDataCallBack lightListener) {
        cancel(spo2Token);
        ack(writeResponse);
        // Pulse and oxygen values are random here, unlike the SDK, which passes on the watch's
        // sensor readings.
        final int pulse = 60 + random.nextInt(35);
        for (int s = 1; s <= 10; s++) {
            final int second = s;
            post(spo2Token, s * 1000L, new Runnable() {
                @Override
                public void run() {
                    int[] light = new int[25];
                    for (int i = 0; i < light.length; i++) {
                        double t = second + i / 25.0;
                        light[i] = (int) Math.round(2000 + 150 * Math.sin(2 * Math.PI * pulse / 60.0 * t) + 5 * random.nextGaussian());
                    }
                    lightListener.onGreenLightDataChange(light);
                    listener.onSpO2HADataChange(new Spo2hData(ESpo2hDataStatus.OPEN, 95 + random.nextInt(5), pulse - 2 + random.nextInt(5)));
                }
            });
        }
    }

    public void stopDetectSPO2H(IBleWriteResponse writeResponse, ISpo2hDataListener listener) {
        cancel(spo2Token);
        ack(writeResponse);
    }

    /** Ten readings, one a second, around a rate picked for this run. */
    public void startDetectHeart(IBleWriteResponse writeResponse, final IHeartDataListener listener) {
        cancel(heartToken);
        ack(writeResponse);
        final int rate = 60 + random.nextInt(35);
        for (int s = 1; s <= 10; s++) {
            post(heartToken, s * 1000L, new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new HeartData(EHeartStatus.STATE_HEART_NORMAL, rate - 2 + random.nextInt(5)));
                }
            });
        }
    }

    public void stopDetectHeart(IBleWriteResponse writeResponse) {
        cancel(heartToken);
        ack(writeResponse);
    }

    /** One record per day from {@code day} ("0" today) up to the number of days the watch keeps. */
    public void readSleepDataSingleDay(IBleWriteResponse writeResponse, final ISleepDataListener listener, final int day,
                                       final int watchDataDay) {
        ack(writeResponse);
        post(null, 200, new Runnable() {
            @Override
            public void run() {
                for (int d = day; d < watchDataDay; d++) {
                    listener.onSleepProgressDetail(String.valueOf(d), 1);
                    // Sleep records are made up on every read here, so two reads of the same day
                    // differ; the SDK returns what the watch stored.
                    int down = 22 * 60 + random.nextInt(120);
                    int length = 360 + random.nextInt(180);
                    int deep = length * (20 + random.nextInt(16)) / 100;
                    listener.onSleepDataChange(String.valueOf(d),
                            new SleepData(clock(down), clock(down + length), deep, length - deep));
                    listener.onSleepProgress((d - day + 1) / (float) (watchDataDay - day));
                }
                listener.onReadSleepComplete();
            }
        });
    }

    /**
     * Streams a new synthetic recording in chunks (8 a second when {@code withWave}), progress once a second, and at the
     * end the summary measured from the recording.
     */
    public void startDetectECG(IBleWriteResponse writeResponse, final boolean withWave, final IECGDetectListener listener) {
        cancel(ecgToken);
        ack(writeResponse);
        final EcgRecording recording = new EcgRecording(random);
        final int chunk = EcgRecording.FREQUENCY / ECG_CHUNKS_PER_SECOND;
        final int chunks = recording.samples.length / chunk;
        post(ecgToken, 100, new Runnable() {
            @Override
            public void run() {
                listener.onEcgDetectInfoChange(new EcgDetectInfo(EcgRecording.FREQUENCY, EcgRecording.DURATION));
            }
        });
        final long start = SystemClock.uptimeMillis() + 200;
        handler().postAtTime(new Runnable() {
            private int sent;

            @Override
            public void run() {
                if (withWave) {
                    listener.onEcgADCChange(Arrays.copyOfRange(recording.samples, sent * chunk, (sent + 1) * chunk));
                }
                sent++;
                if (sent % ECG_CHUNKS_PER_SECOND == 0) {
                    listener.onEcgDetectStateChange(new EcgDetectState(sent * 100 / chunks));
                }
                if (sent < chunks) {
                    handler().postAtTime(this, ecgToken, start + sent * 1000L / ECG_CHUNKS_PER_SECOND);
                } else {
                    listener.onEcgDetectResultChange(recording.measure());
                }
            }
        }, ecgToken, start);
    }

    public void stopDetectECG(IBleWriteResponse writeResponse, boolean withWave, IECGDetectListener listener) {
        cancel(ecgToken);
        ack(writeResponse);
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Object token, long delayMillis, Runnable task) {
        handler().postAtTime(task, token, SystemClock.uptimeMillis() + delayMillis);
    }

    private void cancel(Object token) {
        handler().removeCallbacksAndMessages(token);
    }

    private void ack(final IBleWriteResponse writeResponse) {
        if (writeResponse != null) {
            post(null, 50, new Runnable() {
                @Override
                public void run() {
                    writeResponse.onResponse(Code.REQUEST_SUCCESS);
                }
            });
        }
    }

    private static String clock(int minutes) {
        int m = minutes % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }
}
