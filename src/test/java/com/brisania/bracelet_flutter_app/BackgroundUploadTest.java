package com.brisania.bracelet_flutter_app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.google.gson.JsonObject;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.oss.OssUploader;
import com.obvifen.service.FitPatchService;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patch app's foreground service appends the ECG data a measurement left on the phone to
 * OSS and closes the finished records, also when a record's stored position is behind OSS; the hourly log
 * upload sends the log files and deletes those of past hours.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {

    private static final String PHONE = "13700137000";

    @Test
    public void serviceUploadsStoredEcgClosesFinishedRecordsAndUploadsTheLogs() throws Exception {
        AppDriver app = new AppDriver();
        Application context = RuntimeEnvironment.getApplication();
        // The user enters the patch app from the bracelet app's heart-patch row (logged in as the Flutter user).
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.username", "lilei").putString("flutter.phonelilei", PHONE).commit();
        app.call("openSelectBindingDevice", null);
        SelectBindingDeviceActivity select = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        AppDriver.idle(100);
        select.findViewById(R.id.ll_heart_paste).performClick();
        AppDriver.idle(100);
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectHeartPasteFragment) {
                RecyclerView rows = f.getView().findViewById(R.id.rv_device);
                rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        // Only the opening matters here: the log upload's 5 s timer starts with this screen.
        AppDriver.next(select, com.obvifen.ui.activity.MainActivity.class);

        // What two finished real-time measurements left: closed server records with data pending, the ECG
        // files and their upload rows. The second one's first 750 bytes reached OSS, but its row still says 0.
        byte[] first = ecg(1500), second = ecg(2000);
        long a = closedRecord(app.backend), b = closedRecord(app.backend);
        FileUtil.writeEcgData(context, a, first);
        FileUtil.writeEcgData(context, b, second);
        // The stored upload position is 0 for both rows.
        EcgRecordOp.insertEcgRecord(new EcgRecord(null, String.valueOf(a), 0L, true));
        EcgRecordOp.insertEcgRecord(new EcgRecord(null, String.valueOf(b), 0L, true));
        CountDownLatch appended = new CountDownLatch(1);
        // Puts the first 750 bytes of the second file on OSS directly. OSS now holds 750 while its
        // row still says 0: the "behind OSS" case.
        new OssUploader(context).appendData(String.valueOf(b), Arrays.copyOf(second, 750), 0,
                new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                    @Override
                    public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                        appended.countDown();
                    }

                    @Override
                    public void onFailure(AppendObjectRequest request, ClientException e, ServiceException s) {
                    }
                });
        // The append answers on OSS's own threads, so the test waits on a latch rather than on the
        // looper.
        assertTrue(appended.await(10, TimeUnit.SECONDS));
        // A log file of an earlier hour.
        File logs = new File(Environment.getExternalStorageDirectory(), "ObviFen/log");
        logs.mkdirs();
        // One hour before now (3,600,000 ms), giving the previous hour's file name.
        File pastHour = new File(logs, "log" + TimeUtils.formatDateHour(System.currentTimeMillis() - 3600 * 1000L) + ".txt");
        byte[] pastLines = "2024-05-01 09:12:00,1001,BleLost,Android_SDK:ecg_id-null:Class-BleManager:msg-null\n"
                .getBytes(StandardCharsets.UTF_8);
        Files.write(pastHour.toPath(), pastLines);

        // The patch app's splash (the standalone app's launcher; here the service's notification opens it)
        // starts the service, which goes to the foreground.
        Intent start = new Intent(context, AppStartActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Robolectric only records the service start that the splash makes; the test then creates
        // and starts the service itself.
        Robolectric.buildActivity(AppStartActivity.class, start).setup();
        Intent asked = shadowOf(context).getNextStartedService();
        assertEquals(FitPatchService.class.getName(), asked.getComponent().getClassName());
        // create() and then one onStartCommand with flags 0 and start id 1, as the system would
        // call them.
        FitPatchService service = Robolectric.buildService(FitPatchService.class, asked).create().startCommand(0, 1).get();
        assertEquals(0x7B, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.click_into), shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap opens the splash again.
        assertEquals(AppStartActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Its uploader runs after 1 s and then every 10 s: the stale row is set to OSS's length on the
        // first run and sent on the next. Both records are closed with status 2 and their rows deleted.
        BooleanSupplier done = () -> EcgRecordOp.queryForRecordId(a).isEmpty() && EcgRecordOp.queryForRecordId(b).isEmpty()
                && app.backend.record(a).has("timeuploadend") && app.backend.record(b).has("timeuploadend");
        // Each until gives up after about 10 s of real time. Two rounds cover the run that
        // corrects the row and the next run, which sends the data.
        for (int i = 0; i < 2 && !done.getAsBoolean(); i++) {
            AppDriver.until(done);
        }
        assertArrayEquals(first, app.backend.object("data/" + a + ".dat"));
        // The whole 2000 bytes and no more: the resumed append started at 750 and did not send the
        // first part twice.
        assertArrayEquals(second, app.backend.object("data/" + b + ".dat"));
        // Checked again because the loop above also ends on timeout.
        assertTrue(done.getAsBoolean());
        assertEquals(2, app.backend.record(a).get("status").getAsInt());
        assertEquals(2, app.backend.record(b).get("status").getAsInt());

        // The log upload has run (5 s after the patch app's main screen opened): the past hour's file was
        // posted and deleted.
        AppDriver.until(() -> !pastHour.exists());
        // The log file's contents arrive at the backend unchanged.
        assertTrue(app.backend.logFiles().stream().anyMatch(f -> Arrays.equals(pastLines, f)));
        assertFalse(pastHour.exists());
    }

    /** A record as a real-time measurement closes it with data still to upload (status 11, timeend set). */
    private static long closedRecord(Backend backend) {
        JsonObject record = backend.addRecord(PHONE);
        record.addProperty("status", 11);
        record.addProperty("timeend", TimeUtils.formatFullDateTime(System.currentTimeMillis()));
        return record.get("id").getAsLong();
    }

    /** Bytes standing in for the ECG packs a measurement writes to its file. */
    private static byte[] ecg(int length) {
        byte[] bytes = new byte[length];
        // Seeded by the length, so the same length always gives the same bytes.
        new Random(length).nextBytes(bytes);
        return bytes;
    }
}
