/*
 * Starts a recording that the patch keeps on its own, as a strict chain of BLE commands in which
 * each step's callback calls the next. The steps are: set the time lock (with echo check and
 * retry), set work mode 2, set the offline time mode, write the pacemaker flag, then power on. A
 * send failure at any step reports code 2 and deletes the record. Only the power-on success marks
 * the session as measuring. The constructor's mode is sent as the offline-time byte.
 */
package com.obvifen.sdk.ecg;

import android.content.Context;

import com.obvifen.model.UserModel;
import com.obvifen.sdk.packet.Control;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.LogUtil;

import java.util.Calendar;

public class OfflineSession extends EcgMeasure {

    Class cls = getClass();

    private int mode = -1;

    /**
     * Counts time-lock mismatches for SetTimeLockCallback, which resends below 3 and fails at 3.
     * It is set back to 0 only on that final failure path.
     */
    int retryCount = 0;

    /**
     * Set by the UI when this session resumes a recording already running on the patch.
     */
    public boolean resumed;

    public OfflineSession(Context context, int i) {
        super(context);
        this.mode = i;
    }

    @Override
    public int getOfflineMode() {
        return this.mode;
    }

    @Override
    public void onReady(final EcgCallback ecgCallback) {
        setOfflineTimeLock(ecgCallback);
    }

    public void setOfflineTimeLock(final EcgCallback ecgCallback) {
        // yy, MM, dd, HH, mm, ss
        byte[] bytes = new byte[6];
        Calendar calendar = Calendar.getInstance();
        // Field 1 is Calendar.YEAR; % 100 keeps only its last two digits so it fits one byte.
        int i = calendar.get(1);
        // Calendar months start at 0, so January arrives as 0 and is sent as 1.
        int i2 = calendar.get(Calendar.MONTH) + 1;
        int i3 = calendar.get(Calendar.DAY_OF_MONTH);
        int i4 = calendar.get(Calendar.HOUR_OF_DAY);
        int i5 = calendar.get(Calendar.MINUTE);
        int i6 = calendar.get(Calendar.SECOND);
        bytes[0] = (byte) (i % 100);
        bytes[1] = (byte) i2;
        bytes[2] = (byte) i3;
        bytes[3] = (byte) i4;
        bytes[4] = (byte) i5;
        bytes[5] = (byte) i6;
        LogUtil.saveLog(cls, String.valueOf(this.measureModel.id), "ECG Record Begin", " SysSetOfflineTimeLock:" + bytes[0] + ":" + bytes[1] + ":" + bytes[2] + ":" + bytes[3] + ":" + bytes[4] + ":" + bytes[5]);
        this.bleClient.send(new Control.Address(bytes), new SetTimeLockCallback(this, bytes, ecgCallback));
    }

    public final void setWorkMode(final EcgCallback ecgCallback) {
        this.bleClient.send(new Control.Key(new byte[]{2}), new SetWorkModeCallback(this, ecgCallback));
    }

    public final void setOfflineTime(final EcgCallback ecgCallback) {
        byte[] bArr = new byte[1];
        // Mode 1 is rewritten to 2 and stored, so this send and every later read of the mode,
        // including getOfflineMode, yield 2.
        if (this.mode == 1) {
            this.mode = 2;
        }
        bArr[0] = (byte) this.mode;
        LogUtil.saveLog(cls, String.valueOf(this.measureModel.id), "ECG Record Begin", " SysSetOfflineTime time mode=" + bArr[0]);
        this.bleClient.send(new Control.Token(bArr), new SetOfflineTimeCallback(this, ecgCallback));
    }

    public final void writePace(final EcgCallback ecgCallback) {
        byte[] bArr = new byte[1];
        UserModel userModel = LienBaseApplication.getInstance().getUserModel();
        // Keeps the inherited pacemaker flag when there is no user or the user's flag is null.
        if (!(userModel == null || userModel.isPaceMaker == null)) {
            this.stopped = userModel.isPaceMaker.booleanValue();
        }
        if (this.stopped) {
            bArr[0] = 1;
        } else {
            bArr[0] = 0;
        }
        writePaceCommand(bArr, new SetPaceCallback(this, ecgCallback));
    }

    private void writeWorkModel(final EcgCallback ecgCallback) {
        writeWorkModeCommand(new byte[]{2}, new SetWorkModelCallback(this, ecgCallback));
    }

    public final void powerOn(final EcgCallback ecgCallback) {
        writePowerCommand(new byte[]{1}, new PowerOnCallback(this, ecgCallback));
    }

    @Override
    public int getTestType() {
        return 3;
    }
}
