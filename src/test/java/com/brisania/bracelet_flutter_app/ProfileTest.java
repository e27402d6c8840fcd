/*
 * Checks the patch app's profile screen and the editor screens it opens, reading results back from
 * app.backend. One test enters from the Mine tab, where each editor saves straight to the server;
 * one goes through a first login, where editors only hand values back and Save sends them all; one
 * checks what the editors refuse. The helpers work together: open taps a row and takes the started
 * editor, edit runs the work, taps tv_right and passes the editor's result back to the profile
 * screen by hand, and refused checks the toast while the editor stays open.
 */
package com.brisania.bracelet_flutter_app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.activity.AllergyActivity;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.EmergencyContactActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.UserHeightActivity;
import com.obvifen.ui.activity.UserLifeStyleActivity;
import com.obvifen.ui.activity.UserMessageActivity;
import com.obvifen.ui.activity.UserNameActivity;
import com.obvifen.ui.activity.UserSexActivity;
import com.obvifen.ui.activity.UserWeightActivity;
import com.obvifen.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (UserMessageActivity) and its editors, from the Mine tab and after a first login. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String PHONE = "13800138000";
    /**
     * Used for the accounts the first-login tests create; the Mine-tab test logs in with
     * AppConfig.defaultPassword instead.
     */
    private static final String PASSWORD = "abc123";

    @Test
    public void fromTheMineTabEachEditorSavesItsFieldAtOnce() throws Exception {
        AppDriver app = new AppDriver();
        // The bracelet app logs its user into the patch app with the partner's default password.
        app.backend.addAccount(PHONE, AppConfig.defaultPassword).addProperty("fullName", "Li Lei");
        com.obvifen.ui.activity.MainActivity main = app.openPatchApp(PHONE);
        main.findViewById(R.id.navigation_mine).performClick();
        // Waits for the Mine tab to settle before its profile row is tapped.
        AppDriver.idle(500);
        main.findViewById(R.id.user_msg_layout).performClick();
        UserMessageActivity me = AppDriver.next(main, UserMessageActivity.class);
        assertEquals("Li Lei", text(me, R.id.user_name_msg));

        // Each field is read from the server right after its editor closes, so on this path every
        // editor saves on its own, without the profile's Save button.
        edit(me, R.id.user_name_layout, UserNameActivity.class, name -> type(name, R.id.name, "Han Meimei"));
        assertEquals("Han Meimei", field(app, "fullName"));
        edit(me, R.id.user_sex_layout, UserSexActivity.class, sex -> sex.findViewById(R.id.girl_layout).performClick());
        // The girl row is stored as "2"; the first-login test shows the boy row stored as "1".
        assertEquals("2", field(app, "gender"));
        edit(me, R.id.fl_emergency_number, EmergencyContactActivity.class, contact -> {
            type(contact, R.id.et_emergency_name, "Li Ming");
            type(contact, R.id.et_emergency_number, "13900139000");
        });
        assertEquals("Li Ming", field(app, "emergencyContacts"));
        assertEquals("13900139000", field(app, "emergencyContactsPhone"));
        edit(me, R.id.user_height_layout, UserHeightActivity.class, height -> type(height, R.id.name, "172"));
        assertEquals("172", field(app, "height"));
        edit(me, R.id.user_weight_layout, UserWeightActivity.class, weight -> type(weight, R.id.name, "58"));
        assertEquals("58", field(app, "weight"));
        edit(me, R.id.user_life_style_layout, UserLifeStyleActivity.class, life -> {
            life.findViewById(R.id.smoke_true_layout).performClick();
            life.findViewById(R.id.sport2_layout).performClick();
        });
        assertEquals("true", field(app, "smoke"));
        assertEquals("sports-occasionally", field(app, "sport"));
        edit(me, R.id.user_allergy_layout, AllergyActivity.class, allergy -> {
            ListView list = allergy.findViewById(R.id.allergy_list);
            AppDriver.until(() -> list.getAdapter().getCount() > 0);
            // The row can be found only once the adapter has items, hence the wait above.
            shadowOf(list).clickFirstItemContainingText("青霉素");
        });
        assertEquals("allergy-penicillin", field(app, "allergy"));
        // The screen shows the label while the server keeps the code allergy-penicillin.
        assertEquals("青霉素", text(me, R.id.user_allergy_msg));

        // Birthday: drag the year wheel up three rows, then confirm.
        me.findViewById(R.id.user_birthday_layout).performClick();
        AppDriver.idle(100);
        PopupWindow birthday = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View year = birthday.getContentView().findViewById(R.id.picker_year);
        // A fifth of the wheel's height is one row when the picker has its five-row default height
        // (unitHeight * SHOW_COUNT), so this drags the year wheel three rows up.
        drag(year, -3 * year.getHeight() / 5);
        // A short drag back (under half a row), released, then two taps while it settles: it settles once, on the same year.
        long t = SystemClock.uptimeMillis();
        // back lies 9 % of the height below the centre, under half a row: with a 50 px row the
        // wheel is 250 px, back is 22 px away, and onScrollEnd's Math.round(22 / 50) gives 0, so
        // the wheel settles back on the same year.
        int x = year.getWidth() / 2, y = year.getHeight() / 2, back = y + 9 * year.getHeight() / 100;
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, back, 0));
        // The extra DOWN/UP pairs have no MOVE, so each UP commits a zero move and starts another
        // settle thread; onScrollEnd is synchronized, so they wait for the first settle, find the
        // item already centred and only report the selection again.
        for (int action : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, back, 0));
        }
        // Lets the settle threads end before the date is confirmed.
        AppDriver.idle(500);
        birthday.getContentView().findViewById(R.id.txt_sure).performClick();
        AppDriver.until(() -> field(app, "dateOfBirth") != null);
        // Only the three-row drag shows in the date; a settle that moved the wheel again would
        // change the year.
        assertEquals("1973-01-01", field(app, "dateOfBirth"));

        // Address: the picker opens on Beijing, Chaoyang; confirm it.
        me.findViewById(R.id.user_address_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> field(app, "address") != null);
        assertEquals("北京市", field(app, "province"));
        assertEquals("朝阳区", field(app, "address"));
        // The row joins the province and the district with a single space.
        assertEquals("北京市 朝阳区", text(me, R.id.user_address_msg));

        // Pacemaker: "worn", confirm.
        me.findViewById(R.id.user_pace_maker_layout).performClick();
        Dialog pace = ShadowDialog.getLatestDialog();
        pace.findViewById(R.id.tv_has_pace).performClick();
        pace.findViewById(R.id.bt_confirm).performClick();
        AppDriver.until(() -> field(app, "isPaceMaker") != null);
        // The server keeps the flag as a boolean, which field returns as the text "true".
        assertEquals("true", field(app, "isPaceMaker"));

        // Avatar (the phone's storage is mounted): allow the camera, choose the gallery, pick a photo,
        // crop it: the crop is uploaded, saved in the profile and shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Tapping the avatar row first asks for the camera permission.
        me.findViewById(R.id.user_head_layout).performClick();
        // Robolectric does not answer the request itself: the permission is granted on the
        // application and the result is fed back by hand with the recorded request code, after
        // which the source dialog is shown.
        ShadowActivity.PermissionsRequest ask = shadowOf(me).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        me.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_txt).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The photo is written under the mounted external storage so the Uri handed back points at
        // a real file.
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"));
        shadowOf(me).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(me);
        AppDriver.until(() -> field(app, "imagepath") != null);
        // imagepath holds a URL whose filename query parameter names the uploaded file in the
        // backend.
        byte[] file = app.backend.file(Uri.parse(field(app, "imagepath")).getQueryParameter("filename"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(file, 0, file.length);
        // A width of 200 shows the crop was uploaded, not the 400x300 original; the colour check
        // leaves room for JPEG loss in the red.
        assertEquals(200, uploaded.getWidth());
        assertTrue(Color.red(uploaded.getPixel(100, 100)) > 240 && Color.green(uploaded.getPixel(100, 100)) < 16);
        ImageView head = me.findViewById(R.id.user_head_img);
        // The avatar is drawn later by the image loader's rounded displayer, hence the wait before
        // the check.
        AppDriver.until(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertTrue("the uploaded avatar is not shown", head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void afterAFirstLoginWithoutANameSaveSendsAllAndOpensMain() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, PASSWORD);
        UserMessageActivity me = firstLogin(app);
        // Before any edit the screen already holds values (female here, 170 as height) that Save
        // will send.
        assertEquals("女", text(me, R.id.user_sex_msg));
        me.findViewById(R.id.save).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(me.isFinishing());

        // The editors hand their values back; only Save sends them.
        edit(me, R.id.user_name_layout, UserNameActivity.class, name -> type(name, R.id.name, "Li Lei"));
        edit(me, R.id.user_sex_layout, UserSexActivity.class, sex -> sex.findViewById(R.id.boy_layout).performClick());
        assertEquals("170", text(me, R.id.user_height_msg));
        // Still null: the editors only handed their values back and nothing has reached the server
        // yet.
        assertNull(field(app, "fullName"));

        me.findViewById(R.id.save).performClick();
        // With a name set, Save sends the whole profile, the untouched defaults included (weight
        // 65, no allergy, no pacemaker), and starts the main screen.
        AppDriver.next(me, com.obvifen.ui.activity.MainActivity.class);
        assertTrue(me.isFinishing());
        assertEquals("Li Lei", field(app, "fullName"));
        assertEquals("1", field(app, "gender"));
        assertEquals("170", field(app, "height"));
        assertEquals("65", field(app, "weight"));
        assertEquals("allergy-none", field(app, "allergy"));
        assertEquals("false", field(app, "isPaceMaker"));
    }

    @Test
    public void editorsRefuseAnEmptyNameAnOutOfRangeHeightOrWeightABadPhoneAndNoHistory() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, PASSWORD);
        UserMessageActivity me = firstLogin(app);

        // A single space counts as no name.
        refused(open(me, R.id.user_name_layout, UserNameActivity.class), activity -> type(activity, R.id.name, " "), "请输入姓名");
        UserHeightActivity height = open(me, R.id.user_height_layout, UserHeightActivity.class);
        // Typed one character at a time, the third one is rejected with a toast and the field
        // keeps 25, so the limit is checked as each character arrives.
        type(height, R.id.name, "251");
        assertEquals("身高不能超过250cm", ShadowToast.getTextOfLatestToast());
        assertEquals("25", text(height, R.id.name));
        ((EditText) height.findViewById(R.id.name)).getText().insert(0, "1");
        // An insert at the front giving 125 is kept, so the limit is on the value, not on how the
        // text was entered.
        assertEquals("125", text(height, R.id.name));
        UserWeightActivity weight = open(me, R.id.user_weight_layout, UserWeightActivity.class);
        type(weight, R.id.name, "201");
        assertEquals("体重不能超过200kg", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(weight, R.id.name));
        refused(open(me, R.id.fl_emergency_number, EmergencyContactActivity.class), contact -> {
            type(contact, R.id.et_emergency_name, "Li Ming");
            // Seven digits are refused as a phone number.
            type(contact, R.id.et_emergency_number, "1390013");
        }, "请输入正确的手机号");
        // "无" comes preselected from the profile: saved as it is, it is kept; cleared, nothing is left to save.
        AllergyActivity allergy = open(me, R.id.user_allergy_layout, AllergyActivity.class);
        ListView histories = allergy.findViewById(R.id.allergy_list);
        AppDriver.until(() -> histories.getCount() > 0);
        // Saving with the preselected entry untouched closes the editor and hands the entry back
        // as result.
        allergy.findViewById(R.id.tv_right).performClick();
        assertTrue("the preselected history was refused", allergy.isFinishing());
        assertEquals("无", shadowOf(allergy).getResultIntent().getStringExtra("result"));
        refused(open(me, R.id.user_allergy_layout, AllergyActivity.class), history -> {
            ListView list = history.findViewById(R.id.allergy_list);
            AppDriver.until(() -> list.getCount() > 0);
            shadowOf(list).clickFirstItemContainingText("无");
        }, "请输入既往病史");
        // No editor here reached the server's save endpoint: the refused ones stayed open and the
        // accepted ones only handed values back.
        assertEquals(0, app.backend.calls().stream().filter(c -> c.contains("saveJson")).count());
    }

    /**
     * The first login of an account without a name: the device screen starts the patch app (and its
     * service, whose notification opens the splash); the splash shows the guide, then login.
     */
    private static UserMessageActivity firstLogin(AppDriver app) {
        app.call("openSelectBindingDevice", null);
        AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        // The splash is taken from AppDriver.splash, not from the select screen's started intents.
        AppStartActivity splash = AppDriver.splash();
        WelcomeActivity welcome = AppDriver.next(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.enter).performClick();
        LoginActivity login = AppDriver.next(welcome, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_user)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
        // The account has no name, so the login leads to the profile screen rather than to the
        // main one.
        login.findViewById(R.id.bt_login).performClick();
        return AppDriver.next(login, UserMessageActivity.class);
    }

    /** Opens an editor from its row, lets the user work in it, taps its save, and hands its result back when it closes. */
    private static <T extends Activity> void edit(UserMessageActivity me, int row, Class<T> cls, Consumer<T> work) {
        T editor = open(me, row, cls);
        work.accept(editor);
        editor.findViewById(R.id.tv_right).performClick();
        // Waits in case the editor closes only some time after the tap; the assert then names the
        // editor that stayed open.
        AppDriver.until(editor::isFinishing);
        assertTrue(cls.getSimpleName() + " did not close", editor.isFinishing());
        // Robolectric does not deliver an activity result to its caller, so the editor's code and
        // intent are passed to the profile screen by hand, keyed by the intent that started the
        // editor.
        shadowOf(me).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static <T extends Activity> T open(UserMessageActivity me, int row, Class<T> cls) {
        me.findViewById(row).performClick();
        return AppDriver.next(me, cls);
    }

    /** The user works in the editor and taps save: it shows the message and stays open. */
    private static <T extends Activity> void refused(T editor, Consumer<T> work, String message) {
        work.accept(editor);
        editor.findViewById(R.id.tv_right).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** Clears the field (its delete button where it has one) and types as on the keyboard, one character at a time. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Looked up on every editor; where the editor has no such button it is null and the new
        // text is appended to what the field holds.
        View delete = activity.findViewById(R.id.delete_name_btn);
        if (delete != null) {
            delete.performClick();
        }
        for (char c : text.toCharArray()) {
            // Appending one character at a time lets the field's watchers see each step, which the
            // height and weight limits rely on (251 stops at 25).
            field.getText().append(String.valueOf(c));
        }
    }

    /** A finger drag on a view by dy pixels, released slowly (no fling). */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move and the release are stamped 100 and 600 ms after the touch, with waits in
        // between, so the release is not a quick flick.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        AppDriver.idle(500);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.idle(500);
    }

    /** The system's cropper: reads the picture it was given, writes a 200x200 crop where it was asked to and answers OK. */
    private static void crop(UserMessageActivity me) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Read through the app's FileProvider as the cropper would (left open: closing a provider's
        // descriptor needs java.io opened to Robolectric, which this JVM does not do).
        Bitmap source = BitmapFactory.decodeStream(me.getContentResolver().openInputStream(crop.intent.getData()));
        // The app names the place for the crop in EXTRA_OUTPUT; the test writes a 200x200 JPEG at
        // that file path itself.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createScaledBitmap(source, 200, 200, false).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // OK comes with no data, so the crop can reach the app only through the output file.
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** A red 400x300 photo, as a camera would have left it in the gallery. */
    private static File photo(File file) throws Exception {
        // DCIM is created first so the file stream can open.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A profile field as the server keeps it, as text; null when unset. */
    private static String field(AppDriver app, String name) {
        JsonObject profile = app.backend.profile(PHONE);
        synchronized (app.backend) {
            // Read while holding the backend's monitor; a JSON null counts as unset, the same as a
            // missing key.
            return profile.has(name) && !profile.get(name).isJsonNull() ? profile.get(name).getAsString() : null;
        }
    }
}
