// Start runner: plays the launcher's (and the Flutter side's) part for the app under Robolectric.
// Run: mvn -q test -Dtest=AppHost [-Dactivity=<class>] [-Dextras=key=value,...] [-Dcall=method[:argument]]
//      [-Dwait=<ms>] [-Daccount=phone:password] [-Dpatch]
// It starts the backend stand-in (Backend) first and prints its address; -Daccount registers an account there;
// -Dpatch puts the ECG patch stand-in (FakePatch) in range.
// It launches the manifest's launcher (or the named activity with string extras), lets the main looper
// run, starts each activity the screen on top asks for (as the system would), can call a method of the
// launcher's MethodChannel as the Dart side would, prints the visible texts of the screen on top and
// draws it to target/screen.png.
package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.out.println("backend stand-in: " + backend.url());
        String account = System.getProperty("account", "");
        if (account.contains(":")) {
            backend.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        HostServices.start(org.robolectric.RuntimeEnvironment.getApplication());
        if (System.getProperty("patch") != null) {
            FakePatch.install(org.robolectric.RuntimeEnvironment.getApplication());
        }
        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, name);
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        long wait = Long.parseLong(System.getProperty("wait", "2500"));
        Activity top = launch(intent, wait);
        String call = System.getProperty("call", "");
        if (!call.isEmpty() && top instanceof FlutterActivity) {
            int colon = call.indexOf(':');
            MethodCall methodCall = colon < 0 ? new MethodCall(call, null)
                    : new MethodCall(call.substring(0, colon), call.substring(colon + 1));
            ((FlutterActivity) top).getFlutterEngine().getDartExecutor().callNative(
                    ConstantsDefault.callBackIdentification, methodCall, new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            System.out.println("channel result: " + result);
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            System.out.println("channel error: " + code + " " + message);
                        }

                        @Override
                        public void notImplemented() {
                            System.out.println("channel: not implemented");
                        }
                    });
            top = follow(top, wait);
        }
        System.out.println("screen on top: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        draw(root);
    }

    private static Activity launch(Intent intent, long wait) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        return follow(activity, wait);
    }

    /** Lets the looper run, then starts what the activity on top asked for, until nothing new is asked. */
    private static Activity follow(Activity top, long wait) throws Exception {
        ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS);
        // Server answers come in real time: give them as long again to ask for a screen.
        for (int i = 0; i < wait / 10 && shadowOf(top).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Intent next = shadowOf(top).getNextStartedActivity();
        // An intent without a component ends the chain here and the current screen stays on top,
        // whereas Android would resolve such an implicit intent through intent filters to a
        // matching activity or a chooser.
        return next == null || next.getComponent() == null ? top : launch(next, wait);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void draw(View root) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to target/screen.png");
    }
}
