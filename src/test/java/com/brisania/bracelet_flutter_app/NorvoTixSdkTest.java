package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.norvotix.sdk.interfaces.NorvoTixRequestCallback;
import com.norvotix.sdk.status.NorvoTixRequestStatus;
import com.norvotix.sdk.ui.activity.NorvoTixLienBindBleDeviceActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienMainActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienReportDetailActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienReportsListActivity;
import com.norvotix.sdk.utils.JumpToActivityUtils;
import com.norvotix.sdk.utils.JumpToActivityUtils.ACTIVITY_TYPE;
import com.norvotix.sdk.utils.LienUserInformationUtils;
import com.obvifen.R;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.ui.activity.SleepQualityActivity;
import com.obvifen.ui.activity.UploadOfflineDataActivity;
import com.obvifen.ui.activity.WifiSettingSuccessActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NorvoTix SDK as a host app calls it. The host here is the test itself, with the running app's
 * launcher as the Activity context (NorvoTixIntentManager starts screens without FLAG_ACTIVITY_NEW_TASK); the
 * app's Application has handed its context to LienBaseApplication, as a host must.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvoTixSdkTest {

    private static final String PHONE = "13600136000";
    private static final String PARTNER = "200013";
    /** The host's class name the SDK carries along (M3: buildPluginData's target app is absent here). */
    private static final String HOST = "com.brisania.bracelet_flutter_app.MainActivity";

    @After
    public void patchAway() {
        FakePatch.uninstall();
        // The flag is static, so a call left running here would hold over. The next test's first
        // call would then be dropped, the way the call in the first test is dropped while another
        // runs.
        LienUserInformationUtils.mIsRuning = false;   // a new process starts with no call running
    }

    /** What the host's callback heard, oldest first: "ok" or the failure's status and message. */
    private static final class Heard implements NorvoTixRequestCallback<String> {
        final List<String> said = new ArrayList<>();

        @Override
        public void onSuccess(String data) {
            said.add("ok");
        }

        @Override
        public void onFailure(String data, NorvoTixRequestStatus status) {
            // Gives "STATUS message", the form the assertions compare against.
            said.add(status + " " + data);
        }

        String last() {
            // Null until the callback has heard anything.
            return said.isEmpty() ? null : said.get(said.size() - 1);
        }
    }

    /** Each ACTIVITY_TYPE finds or registers the account, logs in once, loads it and opens its screen. */
    @Test
    public void goLienActivityRegistersLogsInOnceAndOpensEachScreen() {
        AppDriver app = new AppDriver();
        Heard heard = new Heard();

        // The host forgot the phone: the SDK's own check answers, nothing is asked of the server.
        JumpToActivityUtils.goLienActivity(app.main, "", "", PARTNER, ACTIVITY_TYPE.LIEN_MAIN_ACTIVITY, HOST, heard);
        assertEquals("TELEPHONE_EMPTY 手机号码不能为空", heard.last());
        // The empty-phone check answers without any request reaching the backend.
        assertTrue(app.backend.calls().isEmpty());

        // A new phone is registered (partner code), logged in and loaded; a call made meanwhile is dropped (M2).
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_MAIN_ACTIVITY, HOST, heard);
        // This call comes while the first is still running. It never reaches the callback, so only
        // one "ok" follows the empty-phone failure.
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, HOST, heard);
        // The screen that opens is the first call's main screen, not the dropped call's report
        // list.
        NorvoTixLienMainActivity main = AppDriver.next(app.main, NorvoTixLienMainActivity.class);
        // The host class name is carried in the "code" extra.
        assertEquals(HOST, main.getIntent().getStringExtra("code"));
        AppDriver.until(() -> heard.said.size() == 2);
        assertEquals("ok", heard.last());
        JsonObject account = app.backend.profile(PHONE);
        assertEquals(PHONE, account.get("phone").getAsString());
        // The stored account id is the one the backend gave the newly registered phone.
        assertEquals(account.get("id").getAsString(), AppPrefs.getAccountId(main));
        assertEquals(PARTNER, AppPrefs.getCode(main));
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.username)).getText().toString());

        // With the account id stored, the other screens open after loading the user only.
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, HOST, heard);
        AppDriver.next(app.main, NorvoTixLienReportsListActivity.class);
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_DETAIL_ACTIVTITY, HOST, heard);
        // Opened through goLienActivity, the detail has no report id and carries 0.
        assertEquals(0, AppDriver.next(app.main, NorvoTixLienReportDetailActivity.class).getIntent().getIntExtra("ecgId", -1));
        JumpToActivityUtils.goLienReportDetailActivity(app.main, PHONE, "", PARTNER, 1234, heard);
        assertEquals(1234, AppDriver.next(app.main, NorvoTixLienReportDetailActivity.class).getIntent().getIntExtra("ecgId", -1));
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_BIND_DEVICE_ACTIVITY, HOST, heard);
        assertEquals(HOST, AppDriver.next(app.main, NorvoTixLienBindBleDeviceActivity.class).getIntent().getStringExtra("activity"));
        // Seven calls were made so far and one was dropped, which leaves six answers.
        AppDriver.until(() -> heard.said.size() == 6);
        assertEquals(Arrays.asList("TELEPHONE_EMPTY 手机号码不能为空", "ok", "ok", "ok", "ok", "ok"), heard.said);
        // Five successful calls, but only one login and one registration: later calls reuse the
        // stored account.
        assertEquals(1, app.backend.calls().stream().filter("POST /login"::equals).count());
        assertEquals(1, app.backend.calls().stream().filter("POST /api/register"::equals).count());
    }

    /** The SDK's main screen loads the alarm settings and runs each tab's test on the patch. */
    @Test
    public void mainScreenStartsAndStopsTheRealTimeQuickAndOfflineTests() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        app.backend.addAccount(PHONE, "123456");
        // Without a paid account the measure tabs stay hidden, and the wait for ll_measure_module
        // below never ends.
        app.backend.setPaid(PHONE, 30);   // the test tabs are for paid accounts
        app.backend.setAlarmSetting(PHONE, "{\"heartRateLimitMax\":120,\"heartRateLimitMin\":50,\"asys\":true,\"tac\":true}");
        Heard heard = new Heard();
        // The patch is bound before the main screen opens, so the main screen finds a stored patch
        // to reconnect to.
        bindPatch(app, heard);
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_MAIN_ACTIVITY, HOST, heard);
        NorvoTixLienMainActivity main = AppDriver.next(app.main, NorvoTixLienMainActivity.class);
        // The alarm settings arrive asynchronously; heartRateMax 120 is heartRateLimitMax from the
        // setting above.
        AppDriver.until(() -> LienBaseApplication.getInstance().getHeartRateMax() == 120);
        assertEquals(23, LienBaseApplication.getInstance().getAlarmState().length);
        assertTrue(LienBaseApplication.getInstance().getAlarmState()[2]);
        // The closed bind screen dropped the link; the heartbeat reconnects and reads the battery.
        AppDriver.until(() -> BleManager.getInstance().ready);
        AppDriver.until(() -> main.findViewById(R.id.ll_measure_module).getVisibility() == View.VISIBLE);

        // Real time: start, the heart rate shows, stop after confirming; the record is closed on the server.
        View realTime = page(main, 0);
        realTime.findViewById(R.id.ll_start).performClick();
        // Waits until the heart-rate text is digits only, not a placeholder.
        AppDriver.until(() -> patch.isMeasuring() && text(realTime, R.id.tv_heart).matches("\\d+"));
        assertEquals("结束测量", text(realTime, R.id.tv_record));
        // The record id is read while measuring; it is the server record closed below.
        long record = patch.ecgId();
        realTime.findViewById(R.id.ll_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_finish).performClick();
        // The day's sleep quality is asked first (the default one is taken), then the record is closed.
        SleepQualityActivity sleep = AppDriver.next(main, SleepQualityActivity.class);
        sleep.findViewById(R.id.bt_start_analyse).performClick();
        // Robolectric does not pass a finished screen's result back to its caller, so it is
        // delivered here by hand.
        shadowOf(main).receiveResult(sleep.getIntent(), shadowOf(sleep).getResultCode(), shadowOf(sleep).getResultIntent());
        // A non-null timeend is what marks the server record closed.
        AppDriver.until(() -> !patch.isMeasuring() && !app.backend.record(record).get("timeend").isJsonNull());
        assertEquals("开始测量", text(realTime, R.id.tv_record));
        // Its report, not analysed yet (score 0), opens on the "not scored" hint.
        JumpToActivityUtils.goLienReportDetailActivity(app.main, PHONE, "", PARTNER, (int) record, heard);
        View report = AppDriver.next(app.main, NorvoTixLienReportDetailActivity.class).getWindow().getDecorView();
        AppDriver.until(() -> report.findViewById(R.id.refresh_hint_msg).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.score_des), text(report, R.id.tv_conclusion));

        // Quick: start; back during the test asks first, and 结束 there stops the test, not the screen.
        main.findViewById(R.id.tv_ks).performClick();
        View quick = page(main, 1);
        quick.findViewById(R.id.ll_start).performClick();
        AppDriver.until(() -> quick.findViewById(R.id.iv_op).getVisibility() == View.GONE);
        assertTrue(patch.isMeasuring());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // (The countdown's ticks already posted run first: one run after the stop would read the reset
        // countdown as ended and stop the test a second time.)
        AppDriver.idle(0);
        exit.findViewById(R.id.bt_finish).performClick();
        AppDriver.until(() -> !patch.isMeasuring() && !EcgMeasureManager.getInstance().isMeasuring());
        // Stopping the quick test leaves the SDK's main screen open.
        assertFalse(main.isFinishing());

        // Offline: start without a duration is refused; 12 h records on the patch until stopped.
        main.findViewById(R.id.tv_lx).performClick();
        View offline = page(main, 2);
        offline.findViewById(R.id.ll_start).performClick();
        // The duration check answers at once, with nothing sent to the patch.
        assertEquals("请选择离线测量时长", ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.rl_12).performClick();
        offline.findViewById(R.id.ll_start).performClick();
        AppDriver.until(() -> patch.isMeasuring() && offline.findViewById(R.id.ll_stop).getVisibility() == View.VISIBLE);
        // Work mode 2 is the offline recording, as in OfflineTestTest.
        assertEquals(2, patch.workMode());
        offline.findViewById(R.id.ll_stop).performClick();
        AppDriver.until(() -> !patch.isMeasuring() && offline.findViewById(R.id.ll_start).getVisibility() == View.VISIBLE);
    }

    /** The SDK's bind screen binds the patch, closes once the patch is saved (event 12); cancelBindDevice unbinds. */
    @Test
    public void bindScreenBindsThePatchClosesOnceSavedAndCancelBindDeviceUnbinds() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        Heard heard = new Heard();

        // Bluetooth off: the screen asks the system to turn it on; refusing closes it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_BIND_DEVICE_ACTIVITY, HOST, heard);
        NorvoTixLienBindBleDeviceActivity refused = AppDriver.next(app.main, NorvoTixLienBindBleDeviceActivity.class);
        Intent asked = shadowOf(refused).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // Refusing the system's Bluetooth request is what closes the screen.
        shadowOf(refused).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        // Bluetooth is on again so that bindPatch below can scan.
        shadowOf(adapter).setEnabled(true);

        bindPatch(app, heard);
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FakePatch.MAC, AppPrefs.getBleAddress(app.main));
        assertEquals(FakePatch.NAME, AppPrefs.getBleName(app.main));
        // The bind also saves the patch's serial number on the server under its MAC.
        assertTrue(app.backend.fitpatch(FakePatch.MAC).contains("\"serialNumber\":\"" + FakePatch.SERIAL + "\""));

        JumpToActivityUtils.cancelBindDevice();
        // The unbind drops the link asynchronously, hence the wait.
        AppDriver.until(() -> !patch.isConnected());
        // After the unbind the stored address and name are empty strings, not null.
        assertEquals("", AppPrefs.getBleAddress(app.main));
        assertEquals("", AppPrefs.getBleName(app.main));
    }

    /** The reports list shows the account's finished reports; a tap opens the detail with the wave. */
    @Test
    public void reportsListOpensTheDetailOfAFinishedReport() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, "123456");
        app.backend.addRecord(PHONE);   // still measuring: not listed
        JsonObject done = app.backend.addRecord(PHONE);
        done.addProperty("timebegin", "2026-12-14 10:00:00");
        done.addProperty("timeend", "2026-12-14 10:30:00");
        done.addProperty("status", 2);
        // What the server's analysis adds, and the ECG it keeps on OSS.
        done.addProperty("score", 88f);
        done.addProperty("level", "A");
        done.addProperty("scoreDesc", "窦性心律");
        long id = done.get("id").getAsLong();
        // FakePatch.SAMPLE_RATE × 60 × 2 bytes is one minute of 2-byte samples. The key holds the
        // record id.
        app.backend.putObject("data/" + id + ".dat", new byte[FakePatch.SAMPLE_RATE * 60 * 2]);
        Heard heard = new Heard();

        // No host class is given here; the reports list opens without it.
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, null, heard);
        NorvoTixLienReportsListActivity list = AppDriver.next(app.main, NorvoTixLienReportsListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_report);
        AppDriver.until(() -> rows.getAdapter().getItemCount() > 0);
        // A layout pass after the data arrives is needed. Without it,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Of the two records only the finished one is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2026-12-14 10:00:00", text(row, R.id.tv_date));
        assertEquals("窦性心律", text(row, R.id.tv_suggestion));
        row.performClick();

        NorvoTixLienReportDetailActivity detail = AppDriver.next(list, NorvoTixLienReportDetailActivity.class);
        AppDriver.until(() -> LienBaseApplication.getInstance().getEcgSources() != null);
        View screen = detail.getWindow().getDecorView();
        assertEquals("报告编号：" + id, text(screen, R.id.tv_record_id));
        // 10:00:00 to 10:30:00 is 30 minutes, shown as 00时30分00秒.
        assertEquals("总时长：00时30分00秒", text(screen, R.id.tv_total_time));
        assertEquals("窦性心律", text(screen, R.id.tv_conclusion));
        assertEquals("A", text(screen, R.id.tv_score));

        // A report the server does not have: the detail says so and closes.
        JumpToActivityUtils.goLienReportDetailActivity(app.main, PHONE, "", PARTNER, (int) id + 100, heard);
        NorvoTixLienReportDetailActivity missing = AppDriver.next(app.main, NorvoTixLienReportDetailActivity.class);
        AppDriver.until(missing::isFinishing);
        assertTrue(ShadowToast.showedToast("获取报告详情失败"));
    }

    /**
     * After goLienExitLoginUser (or when the server no longer takes the token) the next call logs in
     * again; setBleConfigSuccessJumpClassName names the screen the Wi-Fi success screen opens.
     */
    @Test
    public void exitLoginLogsInAgainAndTheWifiSuccessScreenOpensTheNamedClass() {
        AppDriver app = new AppDriver();
        String other = "13500135000";
        app.backend.addAccount(PHONE, "123456");
        app.backend.addAccount(other, "123456");
        Heard heard = new Heard();
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, null, heard);
        AppDriver.next(app.main, NorvoTixLienReportsListActivity.class);

        // Logged out, the other user's phone logs in as that user.
        JumpToActivityUtils.goLienExitLoginUser();
        JumpToActivityUtils.goLienActivity(app.main, other, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, null, heard);
        AppDriver.next(app.main, NorvoTixLienReportsListActivity.class);
        // The stored account id now belongs to the second phone, so the exit did clear the first.
        assertEquals(app.backend.profile(other).get("id").getAsString(), AppPrefs.getAccountId(app.main));

        // The server drops the token: the call fails and forgets the account, so the next one logs in again.
        app.backend.expireTokens(other);
        JumpToActivityUtils.goLienActivity(app.main, other, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, null, heard);
        // Two earlier "ok"s plus this failure make three answers.
        AppDriver.until(() -> heard.said.size() == 3);
        assertEquals("GET_USER_INFO_INTERFACE_FAIL 获取用户信息失败，需要调用登录相关接口", heard.last());
        JumpToActivityUtils.goLienActivity(app.main, other, "", PARTNER, ACTIVITY_TYPE.LIEN_REPORT_ACTIVTITY, null, heard);
        AppDriver.next(app.main, NorvoTixLienReportsListActivity.class);
        // Three logins: the first phone, the second phone after the exit, and again after the
        // token expired.
        assertEquals(3, app.backend.calls().stream().filter("POST /login"::equals).count());

        // Until the host names a class, the Wi-Fi success screen opens the reports list; an empty name keeps the one set.
        tapViewReport(NorvoTixLienReportsListActivity.class);
        JumpToActivityUtils.setBleConfigSuccessJumpClassName(HOST);
        JumpToActivityUtils.setBleConfigSuccessJumpClassName("");
        tapViewReport(MainActivity.class);
    }

    /** The offline tab's upload screen → its 设置 link → the Wi-Fi success screen → 立即测量: the class it opens. */
    private static void tapViewReport(Class<? extends Activity> expected) {
        // Built on its own; the Wi-Fi success screen reads the class name from the SDK's static
        // setting, not from this screen.
        UploadOfflineDataActivity upload = Robolectric.buildActivity(UploadOfflineDataActivity.class).setup().get();
        upload.findViewById(R.id.tv_set).performClick();
        WifiSettingSuccessActivity success = AppDriver.next(upload, WifiSettingSuccessActivity.class);
        success.findViewById(R.id.bt_view_report).performClick();
        // getNextStartedActivity takes the intent off the queue, so each screen is checked once.
        assertEquals(expected.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        assertTrue(success.isFinishing());
    }

    /**
     * The host opens the SDK's bind screen, the user allows its permissions and taps the patch: the screen closes
     * once the patch is saved, and (opened without "type" 10) drops the link when it is destroyed.
     */
    private static void bindPatch(AppDriver app, Heard heard) {
        JumpToActivityUtils.goLienActivity(app.main, PHONE, "", PARTNER, ACTIVITY_TYPE.LIEN_BIND_DEVICE_ACTIVITY, HOST, heard);
        // The bind screen is started after the account is loaded, asynchronously, hence the wait
        // for its intent.
        AppDriver.until(() -> shadowOf(app.main).peekNextStartedActivity() != null);
        // Built from the intent the SDK started, so the screen gets the SDK's extras.
        ActivityController<NorvoTixLienBindBleDeviceActivity> screen = Robolectric.buildActivity(
                NorvoTixLienBindBleDeviceActivity.class, shadowOf(app.main).getNextStartedActivity()).setup();
        NorvoTixLienBindBleDeviceActivity bind = screen.get();
        // The user allows what the screen asks for, then taps 搜索设备 (the grant itself starts no scan: its
        // request code is not the one BaseActivity waits for).
        ShadowActivity.PermissionsRequest asked = shadowOf(bind).getLastRequestedPermission();
        // Robolectric grants nothing by itself. The grant is made on the application, then the
        // result is handed to the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        bind.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        bind.findViewById(R.id.find_device_btn).performClick();
        ListView list = bind.findViewById(R.id.device_list);
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        // A layout pass is needed; without it the ListView has no children and getChildAt(0)
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals(FakePatch.SERIAL, text(row, R.id.serialnumber));
        assertEquals("绑定设备", text(row, R.id.device_bind_state_msg));
        list.performItemClick(row, 0, 0);
        AppDriver.until(bind::isFinishing);
        assertTrue(bind.isFinishing());
        // Destroying the screen is what drops the link when it was opened without "type" 10.
        screen.pause().stop().destroy();
    }

    /** The page of the home's test pager (0 real time, 1 quick, 2 offline). */
    private static View page(NorvoTixLienMainActivity main, int index) {
        // Lets the pager create its fragments before one is looked up.
        AppDriver.idle(100);
        ViewPager pager = main.findViewById(R.id.vp_home);
        // For a page the pager has already created, instantiateItem returns that fragment, not a
        // new one.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
