/*
 * Checks the patch's echo of the six time bytes OfflineSession sent, then either resends, moves on
 * to setWorkMode, or fails with code 9. Its state lives in the session's retryCount, which is
 * shared across the new callbacks each resend creates. sendBytes holds only this attempt's bytes.
 * A send failure reports code 2 and deletes the record without retrying.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class SetTimeLockCallback implements ResultCallback {
    final OfflineSession owner;
    final byte[] sendBytes;
    final EcgCallback callback;

    SetTimeLockCallback(OfflineSession offlineSession, byte[] bArr, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.sendBytes = bArr;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleTimeLockResponse((Response) response);
    }

    public void handleTimeLockResponse(Response response2) {
        Log.d(this.owner.tag, "SysSetOfflineTimeLock onSuccess " + this.owner.retryCount);
        byte[] g = response2.getData();
        // Reads g[0] to g[5] directly, so a reply shorter than six bytes throws here.
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", " SysSetOfflineTimeLock return data:" + g[0] + ":" + g[1] + ":" + g[2] + ":" + g[3] + ":" + g[4] + ":" + g[5]);
        // The device echoes the time it stored; resend up to three times on mismatch
        for (int i = 0; i < g.length; i++) {
            // A mismatch that leaves the count below 3 resends with a freshly read clock and
            // returns. At 3 the loop keeps going, and each later mismatching byte raises the count
            // further.
            if (g[i] != this.sendBytes[i]) {
                Log.e(this.owner.tag, "同步时间校验不通过 data1[" + i + "]=" + g[i] + ",datSend[" + i + "]=" + this.sendBytes[i]);
                OfflineSession offlineSession = this.owner;
                offlineSession.retryCount = offlineSession.retryCount + 1;
                if (this.owner.retryCount < 3) {
                    this.owner.setOfflineTimeLock(this.callback);
                    return;
                }
            }
        }
        // Trace: three mismatching replies in a row give counts 1 and 2 (two resends) and then 3,
        // which skips this branch and fails. A match after one resend arrives with count 1 and
        // proceeds.
        if (this.owner.retryCount < 3) {
            Log.i(this.owner.tag, "同步时间校验通过，去设置工作模式");
            this.owner.setWorkMode(this.callback);
            return;
        }
        Log.e(this.owner.tag, this.owner.retryCount + "次同步时间校验不通过,开始测量失败，重启蓝牙 ");
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", this.owner.retryCount + " Check TimeClock fail");
        EcgCallback ecgCallback = this.callback;
        if (ecgCallback != null) {
            ecgCallback.onFailure(new EcgCallback.OperationResult(9));
        }
        this.owner.deleteRecord();
        this.owner.retryCount = 0;
    }

    @Override
    public void onFailure(Throwable th) {
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and SetOfflineTimeLock fail");
        Log.e(this.owner.tag, "SysSetOfflineTimeLock onFailure" + th.getMessage());
    }
}
