package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in and the app at its launcher, and plays the Dart side of the launcher's channel. */
public class AppDriver {

    public final MainActivity main;
    /** The backend stand-in the app talks to; empty at the start of each test. */
    public final Backend backend;
    /** The calls the native side made to Dart on the channel, oldest first. */
    public final List<MethodCall> dartCalls = new ArrayList<>();
    private final DartExecutor dart;

    public AppDriver() {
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
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        dart.setDartHandler(ConstantsDefault.callBackIdentification, (call, result) -> dartCalls.add(call));
    }

    /** Calls a method of the launcher's channel as Dart would; returns "ok", the error code or "not implemented". */
    public String call(String method, Object argument) {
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
        return answer.get(0);
    }

    /** The last call the native side made to Dart under this method name, or null. */
    public MethodCall lastDartCall(String method) {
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
        until(() -> {
            Intent asked = shadowOf(from).peekNextStartedActivity();
            while (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
                shadowOf(from).getNextStartedActivity();
                asked = shadowOf(from).peekNextStartedActivity();
            }
            return asked != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper's due tasks until the condition holds, waiting up to 10 s for server answers. */
    public static void until(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
