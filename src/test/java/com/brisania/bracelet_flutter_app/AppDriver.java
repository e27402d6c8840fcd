package com.brisania.bracelet_flutter_app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.BindDeviceActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in and the app at its launcher, and plays the Dart side of the launcher's channel. */
public class AppDriver {

    /**
     * The launcher screen, built through resume; every call to the launcher's channel goes to its
     * engine.
     */
    public final MainActivity main;
    /** The backend stand-in the app talks to; empty at the start of each test. */
    public final Backend backend;
    /** The calls the native side made to Dart on the channel, oldest first. */
    public final List<MethodCall> dartCalls = new ArrayList<>();
    private final DartExecutor dart;

    public AppDriver() {
        // Backend.start() may hand back a server left running by an earlier test, so reset() is
        // what gives each test the empty backend the field promises.
        backend = Backend.start();
        backend.reset();
        HostServices.start(RuntimeEnvironment.getApplication());
        // The app keeps one database session per process, and the tests of a run share the process.
        for (org.greenrobot.greendao.AbstractDao<?, ?> dao : com.obvifen.localdb.action.DbManager.getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
        // ButterKnife's click debounce is static and re-armed by a main-looper task, which the test
        // runner drops when a test ends right after a click: a fresh process starts armed.
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // setup() runs create, start and resume, so the screen's channel handler is in place
        // before call() is used.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        // This is set before any test step, so every native-to-Dart call on the channel lands in
        // dartCalls in order. Dart never answers, so the native side's result callbacks never run.
        dart.setDartHandler(ConstantsDefault.callBackIdentification, (call, result) -> dartCalls.add(call));
    }

    /** Calls a method of the launcher's channel as Dart would; returns "ok", the error code or "not implemented". */
    public String call(String method, Object argument) {
        // The native handler must answer before callNative returns. If it answers later, this list
        // is still empty and get(0) throws.
        List<String> answer = new ArrayList<>();
        dart.callNative(ConstantsDefault.callBackIdentification, new MethodCall(method, argument),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.add("ok");
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answer.add(code);
                    }

                    @Override
                    public void notImplemented() {
                        answer.add("not implemented");
                    }
                });
        // Only the first answer counts. A handler that answers twice is not detected.
        return answer.get(0);
    }

    /** The last call the native side made to Dart under this method name, or null. */
    public MethodCall lastDartCall(String method) {
        // Walks from the end, so a method Dart was called with several times yields its latest
        // arguments.
        for (int i = dartCalls.size() - 1; i >= 0; i--) {
            if (dartCalls.get(i).method.equals(method)) {
                return dartCalls.get(i);
            }
        }
        return null;
    }

    /**
     * Starts, as the system would, the activity that {@code from} asked for; it must be of class {@code cls}.
     * Waits (see {@link #until}) for the ask when it depends on a server answer. (Robolectric keeps one list
     * of started activities for the app; the system's permission dialogs in it are passed over.)
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** As {@link #next}, keeping the activity's controller (to close it later). */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        // Both waits and consumes. Permission requests are taken off the list here, so they are
        // never returned as the next screen; the request itself stays readable through
        // getLastRequestedPermission.
        until(() -> {
            Intent asked = shadowOf(from).peekNextStartedActivity();
            while (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
                shadowOf(from).getNextStartedActivity();
                asked = shadowOf(from).peekNextStartedActivity();
            }
            return asked != null;
        });
        // If until gave up after its 10 s, this is null and the assertion names the screen that
        // failed to start anything.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the started intent so its extras and flags reach the new screen; setup()
        // takes it through resume.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The user allows what the activity last asked for, which must include {@code permission}. */
    public static void grant(Activity activity, String permission) {
        // Null if the activity asked for nothing, so callers check first, as tapHeartPatchRow
        // does.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(permission));
        // Granted in the package manager before the callback runs, so permission checks made
        // inside it already see them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // One result per requested permission, all granted.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The Dart side's user with this phone stored, launcher → choose device → 心贴: the device screen on its heart-patch tab. */
    public SelectBindingDeviceActivity openHeartPatchTab(String phone) {
        // The keys follow Flutter's shared_preferences layout: the "FlutterSharedPreferences"
        // file, each key prefixed "flutter.". apply() updates the in-memory map at once, so the
        // native side reads them straight away.
        main.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.username", "lilei").putString("flutter.phonelilei", phone).apply();
        call("openSelectBindingDevice", null);
        SelectBindingDeviceActivity select = next(main, SelectBindingDeviceActivity.class);
        // Lets the new screen's posted tasks run before its views are tapped.
        idle(100);
        select.findViewById(R.id.ll_heart_paste).performClick();
        idle(100);
        return select;
    }

    /**
     * The heart-patch tab's row: the patch app logs the Dart side's user in and opens its main screen; the
     * location, Bluetooth and storage permissions it asks for (on its first opening) are allowed.
     */
    public static ActivityController<com.obvifen.ui.activity.MainActivity> tapHeartPatchRow(SelectBindingDeviceActivity select) {
        RecyclerView rows = child(select.getSupportFragmentManager().getFragments(), SelectHeartPasteFragment.class)
                .getView().findViewById(R.id.rv_device);
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two lines the lookup below returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The tab must list at least one device.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<com.obvifen.ui.activity.MainActivity> opened = start(select, com.obvifen.ui.activity.MainActivity.class);
        idle(100);
        // The patch app asks for permissions only on its first opening. On later openings nothing
        // was asked, and grant() would fail on a null request.
        if (shadowOf(opened.get()).getLastRequestedPermission() != null) {
            grant(opened.get(), Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return opened;
    }

    /** Launcher → choose device → heart patch → its row: the patch app's main screen, its permissions allowed. */
    public com.obvifen.ui.activity.MainActivity openPatchApp(String phone) {
        return tapHeartPatchRow(openHeartPatchTab(phone)).get();
    }

    /**
     * Home tab → 绑定设备 → the patch stand-in's row: bound; returns once the device-info chain has stored the
     * patch here and saved it on the server, and the bind screen has closed.
     */
    public void bindPatch(com.obvifen.ui.activity.MainActivity patchApp) {
        patchApp.findViewById(com.obvifen.R.id.bt_connect).performClick();
        BindDeviceActivity bind = next(patchApp, BindDeviceActivity.class);
        ListView list = bind.findViewById(com.obvifen.R.id.device_list);
        // The scan fills the list asynchronously.
        until(() -> list.getAdapter().getCount() > 0);
        // A ListView creates its child rows only during layout; getChildAt(0) is null before it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // (the stored row is replaced while the chain runs: read it once per check)
        until(() -> {
            DBFitPatch saved = FitpatchDaoOpe.queryByMac(FakePatch.MAC);
            return backend.fitpatch(FakePatch.MAC) != null && saved != null && saved.serialNumber != null && saved.model != null
                    && saved.firmwareVersion != null;
        });
        idle(3000);   // the screen closes 2 s after the bind, the scan stops after 3 s
    }

    /** The patch app's splash as FitPatchService's notification opens it; it routes after its 2 s. */
    public static AppStartActivity splash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        // The splash routes on a 2 s delay, so the looper clock is advanced past it.
        idle(2000);
        return splash;
    }

    /** The guide's 进入, then 登录 with this account: the patch app's main screen. */
    public static com.obvifen.ui.activity.MainActivity logIn(WelcomeActivity welcome, String phone, String password) {
        welcome.findViewById(com.obvifen.R.id.enter).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        ((EditText) login.findViewById(com.obvifen.R.id.et_login_user)).setText(phone);
        ((EditText) login.findViewById(com.obvifen.R.id.et_login_pwd)).setText(password);
        login.findViewById(com.obvifen.R.id.bt_login).performClick();
        // Waits for the login answer from the backend before the main screen is started.
        return next(login, com.obvifen.ui.activity.MainActivity.class);
    }

    /** The fragment of this class among these (a screen's or a fragment's children). */
    public static <T extends Fragment> T child(Iterable<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper's due tasks until the condition holds, waiting up to 10 s for server answers. */
    public static void until(BooleanSupplier condition) {
        // Runs tasks that are already due before the first check, so a condition they satisfy
        // costs no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // 1000 rounds of 10 ms gives about 10 s of real time. The sleeps let other threads (server
        // answers) make progress. When time runs out this returns without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper run for the given time, as it would on the device. */
    public static void idle(long millis) {
        // Advances the looper's simulated clock and runs the delayed tasks that fall due; it does
        // not wait in real time and does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
