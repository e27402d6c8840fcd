package com.brisania.bracelet_flutter_app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.google.gson.JsonObject;
import com.norvotix.sdk.constants.NorvoTixConstant;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.activity.BleUploadActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.OfflineTestFragment;
import com.obvifen.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline (Holter) test on the home tab's 离线 page: start with a chosen duration, the
 * unfinished-record recovery when the user comes back, stop, the download over BLE, the upload to OSS,
 * the record closed and the patch cleared; "clear" without an upload. The BLE upload screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTestTest {

    private static final String PHONE = "13500135000";

    private SelectBindingDeviceActivity select;

    @Before
    public void freshProcess() {
        newProcess();
    }

    @After
    public void patchAway() {
        FakePatch.uninstall();
        newProcess();
    }

    /**
     * What a new process starts with: no download under way, and no screen of an earlier test (Robolectric
     * does not destroy them) still subscribed to the SDK's BLE events.
     */
    private static void newProcess() {
        // These statics outlive a test and would make the next one see a download already under
        // way.
        AppConfig.total = 0L;
        AppConfig.AppState = 0L;
        AppConfig.maxState = 0L;
        AppConfig.ecgId = 0L;
        // With the field null, the next EventBus.getDefault() builds a new bus with no subscribers
        // left from earlier screens.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void holterIsResumedOnReturnThenStoppedDownloadedUploadedAndClearedFromThePatch() throws Exception {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        ActivityController<MainActivity> opened = openPatchApp(app);
        MainActivity main = opened.get();
        app.bindPatch(main);
        main.findViewById(com.obvifen.R.id.tv_lx).performClick();
        AppDriver.idle(100);
        View page = offlinePage(main).getView();

        // Start with no duration chosen: the page's own check. Then 12 hours.
        page.findViewById(com.obvifen.R.id.ll_start).performClick();
        assertEquals("请选择离线测量时长", ShadowToast.getTextOfLatestToast());
        page.findViewById(com.obvifen.R.id.rl_12).performClick();
        page.findViewById(com.obvifen.R.id.ll_start).performClick();
        AppDriver.until(() -> patch.isMeasuring() && page.findViewById(com.obvifen.R.id.ll_stop).getVisibility() == View.VISIBLE);
        // The patch was armed: time lock (echoed), work mode 2, offline time, pace, power on with the new record's id.
        List<String> sent = patch.commands();
        // Battery queries can fall anywhere; without them the arming commands form one unbroken
        // run.
        sent.removeIf("21/09"::equals);   // the heartbeat's battery queries
        // If "21/06" is missing, indexOf gives -1 and subList throws instead of comparing.
        int armed = sent.indexOf("21/06");
        assertEquals(Arrays.asList("21/06", "21/04", "21/05", "01/21", "01/23"), sent.subList(armed, armed + 5));
        assertEquals(2, patch.workMode());
        long id = patch.ecgId();
        JsonObject record = app.backend.record(id);
        assertEquals(3, record.get("type").getAsInt());
        assertEquals(12, record.get("offlineType").getAsInt());
        // Only hours and minutes are matched, since the seconds keep ticking.
        AppDriver.until(() -> text(page, com.obvifen.R.id.tv_total_time).startsWith("11时59分"));

        // The user leaves the patch app while the patch records and comes back two hours later. The record's
        // begin time is the app's only clock for the recording, so the server's record is moved back two
        // hours; some seconds of recording and one event mark stand for what the patch recorded meanwhile.
        patch.recordOffline(20).markEvent();
        // 2 × 3600 × 1000 = 7,200,000 ms. A 12 h countdown moved back two hours then reads 09时59分
        // below.
        record.addProperty("timebegin", TimeUtils.formatDateTime(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // The old screen is destroyed, so only the new one handles the patch.
        opened.pause().stop().destroy();
        MainActivity again = AppDriver.tapHeartPatchRow(select).get();
        // The home tab finds the unfinished offline record and turns to the offline page, which goes on counting down.
        ViewPager pages = again.findViewById(com.obvifen.R.id.vp_home);
        // offlinePage is null until the home fragment has created the offline page, so it is
        // checked before getView.
        AppDriver.until(() -> pages.getCurrentItem() == 2 && offlinePage(again) != null && offlinePage(again).getView() != null);
        View resumed = offlinePage(again).getView();
        AppDriver.until(() -> text(resumed, com.obvifen.R.id.tv_total_time).startsWith("09时59分"));

        // Stop: the record is closed (end time) and the patch stops; the page offers the upload.
        resumed.findViewById(com.obvifen.R.id.ll_stop).performClick();
        AppDriver.until(() -> !patch.isMeasuring() && record.has("timeend") && !record.get("timeend").isJsonNull());
        assertEquals(View.VISIBLE, resumed.findViewById(com.obvifen.R.id.ll_upload).getVisibility());
        // Read after the stop, so it counts everything the patch recorded.
        int samples = patch.offlineSamples();
        // The watchers are added before the upload so every status and progress text is caught.
        List<String> status = watch(resumed, com.obvifen.R.id.tv_status);
        List<String> progress = watch(resumed, com.obvifen.R.id.tv_progress);
        // The first tap has the MTU negotiated and asks to try again; the second fetches the recording over BLE.
        resumed.findViewById(com.obvifen.R.id.ll_upload).performClick();
        assertEquals("蓝牙设备未准备好，请稍后再试", ShadowToast.getTextOfLatestToast());
        resumed.findViewById(com.obvifen.R.id.ll_upload).performClick();
        // Once the ECG and the event marks are on OSS the page offers to clear the patch.
        AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(progress.stream().anyMatch(t -> t.contains("/  总点数: " + samples + " \n ecgId = " + id)));
        byte[] holter = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ObviFen/test/holter/ecgData_" + id).toPath());
        // Each sample takes 2 bytes in the downloaded file. The same bytes must reach OSS.
        assertEquals(2 * samples, holter.length);
        assertArrayEquals(holter, app.backend.object("data/" + id + ".dat"));
        // One event mark was made, and it uploads as 8 bytes.
        assertEquals(8, app.backend.object("data/" + id + "_event_in.dat").length);
        AppDriver.until(() -> status.stream().anyMatch(t -> t.endsWith("数据上传服务器更改记录成功")));
        assertEquals(2, record.get("status").getAsInt());
        assertFalse(record.get("timeuploadend").isJsonNull());
        Set<String> lines = new HashSet<>();
        // Status texts join several lines, padded, so they are split and trimmed before the set is
        // checked.
        status.forEach(t -> Arrays.stream(t.split("\n")).map(String::trim).forEach(lines::add));
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("当前心贴有离线数据", "正在进行心贴数据上传中……",
                "获取心贴数据信息结束", "当前心贴有事件更新数据", "获取心贴事件信息结束", "————————上传OSS服务器成功", "数据上传服务器更改记录成功")));

        CommonDialog clear = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除心电贴内的历史数据？", text(clear.findViewById(com.obvifen.R.id.remind_content_msg)));
        clear.confirmBtn.performClick();
        AppDriver.until(() -> patch.offlineSamples() == 0 && resumed.findViewById(com.obvifen.R.id.ll_start).getVisibility() == View.VISIBLE);
        // "21/08" is the command that clears the patch after the confirmation.
        assertTrue(patch.commands().contains("21/08"));
        assertEquals("00时00分00秒", text(resumed, com.obvifen.R.id.tv_total_time));
    }

    /** A stopped Holter whose data was never sent: "clear" wipes it on the server and on the patch, with a network only. */
    @Test
    public void clearDeletesTheUnsentRecordingOnTheServerAndThePatchButNotWithoutANetwork() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main).recordOffline(30);
        MainActivity main = openPatchApp(app).get();
        JsonObject stopped = app.backend.addRecord(PHONE);
        stopped.addProperty("type", 3);
        stopped.addProperty("offlineType", 12);
        stopped.addProperty("timeend", TimeUtils.formatFullDateTime(System.currentTimeMillis()));
        app.bindPatch(main);
        main.findViewById(com.obvifen.R.id.tv_lx).performClick();
        AppDriver.idle(100);
        View page = offlinePage(main).getView();
        // The patch holds data: the page offers upload and clear instead of a start.
        AppDriver.until(() -> page.findViewById(com.obvifen.R.id.ll_start).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(com.obvifen.R.id.ll_upload).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(com.obvifen.R.id.tv_clear).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is kept and restored below, so the confirmed clear can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(com.obvifen.R.id.tv_clear).performClick();
        // Without a network the clear is refused before any dialog is shown.
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        page.findViewById(com.obvifen.R.id.tv_clear).performClick();
        CommonDialog ask = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除心电贴内的历史数据？", text(ask.findViewById(com.obvifen.R.id.remind_content_msg)));
        ask.confirmBtn.performClick();
        AppDriver.until(() -> page.findViewById(com.obvifen.R.id.ll_start).getVisibility() == View.VISIBLE);
        assertTrue(app.backend.calls().contains("DELETE /api/ecg/record/cleanOfflineData"));
        // The stopped record is deleted on the server, not just closed.
        assertNull(app.backend.record(stopped.get("id").getAsLong()));
        assertEquals(0, patch.offlineSamples());
        assertTrue(patch.commands().contains("21/08"));
    }

    /** Mine → 蓝牙上传: 事件数据 fetches the patch's event marks, uploads them and clears the patch; not without a patch. */
    @Test
    public void bleUploadScreenFetchesTheEventMarksAndClearsThePatch() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main).recordOffline(30).markEvent();
        MainActivity main = openPatchApp(app).get();
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_ble_upload).performClick();
        ActivityController<BleUploadActivity> first = AppDriver.start(main, BleUploadActivity.class);
        first.get().findViewById(com.obvifen.R.id.tv_checked_event).performClick();
        // With no patch bound the screen refuses the fetch.
        assertEquals("未连接心贴设备信息", ShadowToast.getTextOfLatestToast());
        first.get().findViewById(com.obvifen.R.id.iv_back).performClick();
        first.pause().stop().destroy();

        main.findViewById(com.obvifen.R.id.navigation_home).performClick();
        AppDriver.idle(100);
        // The bind runs from the home tab, so the Mine tab is opened again afterwards.
        app.bindPatch(main);
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_ble_upload).performClick();
        BleUploadActivity upload = AppDriver.start(main, BleUploadActivity.class).get();
        upload.findViewById(com.obvifen.R.id.tv_checked_event).performClick();
        AppDriver.until(() -> "数据清除成功".equals(ShadowToast.getTextOfLatestToast()));
        String status = text(upload.findViewById(com.obvifen.R.id.tv_status));
        assertTrue(status, status.contains("当前心贴有事件更新数据") && status.contains("获取心贴事件信息结束"));
        // Filed under the id the patch's last download reported (AppConfig.ecgId; the Ping reply carries none):
        // this process has downloaded nothing, and the patch recorded without a record, so 0.
        assertEquals(8, app.backend.object("data/0_event_in.dat").length);
        assertTrue(app.backend.calls().contains("DELETE /api/ecg/record/cleanOfflineData"));
        assertTrue(patch.commands().containsAll(Arrays.asList("01/05", "21/08")));
        assertEquals(0, patch.offlineSamples());
    }

    /** For an account that bought the service (the home tab shows the measure tabs): the patch app opened from the launcher. */
    private ActivityController<MainActivity> openPatchApp(AppDriver app) {
        app.backend.addAccount(PHONE, NorvoTixConstant.USER_INFO_PWD);
        app.backend.setPaid(PHONE, 365);
        select = app.openHeartPatchTab(PHONE);
        return AppDriver.tapHeartPatchRow(select);
    }

    private static OfflineTestFragment offlinePage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only the home fragment's child pages are searched. Null means the offline page does
            // not exist yet.
            if (f instanceof HomeFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof OfflineTestFragment) {
                        return (OfflineTestFragment) page;
                    }
                }
            }
        }
        return null;
    }

    /** Every text the view shows from now on, in order. */
    private static List<String> watch(View page, int id) {
        List<String> seen = new ArrayList<>();
        ((TextView) page.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is recorded as it happens, because a later text can replace an
                // earlier one before the test looks.
                seen.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return seen;
    }

    private static String text(View page, int id) {
        return text(page.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
