/*
 * Logs the user in when needed, fetches user info, and then opens the requested SDK screen,
 * reporting the outcome to the caller's callback. getUserAccountID checks for a stored account id;
 * when there is none, it runs doGetAllInfo first. Either way it continues to getUserInfo, which on
 * success picks the screen by ACTIVITY_TYPE and on failure erases the stored account id. The
 * static mIsRuning flag spans this whole chain: it is set on entry and cleared only in the final
 * callbacks, so overlapping requests are dropped.
 */
package com.norvotix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norvotix.sdk.interfaces.NorvoTixRequestCallback;
import com.norvotix.sdk.login.NorvoTixLoginService;
import com.norvotix.sdk.status.NorvoTixRequestStatus;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LienUserInformationUtils {

    /**
     * Shared by all four request methods. While it is true, a new request returns at once and its
     * callback is never called.
     */
    public static boolean mIsRuning = false;

    public static void getUserAccountID(final Context context, String productKey, String userKey, String skip
            , final JumpToActivityUtils.ACTIVITY_TYPE type, final String jumpClassName, final NorvoTixRequestCallback<String> callback) {
        if (mIsRuning) {
            return;
        }
        mIsRuning = true;
        final String accountId = AppPrefs.getAccountId(context);
        // No stored id means the user is not logged in. The login fetch runs first, and user info
        // follows only if it succeeds.
        if (TextUtils.isEmpty(accountId)) {
            NorvoTixLoginService.doGetAllInfo(context, productKey, userKey, skip, new NorvoTixRequestCallback<String>() {
                @Override
                public void onFailure(String s, NorvoTixRequestStatus status) {
                    callback.onFailure(s, status);
                    // A login failure ends the chain, so the flag is released here.
                    mIsRuning = false;
                }

                @Override
                public void onSuccess(String s) {
                    // The flag stays set; getUserInfo's callbacks release it.
                    getUserInfo(context, type, jumpClassName, callback);
                }
            });
        } else {
            getUserInfo(context, type, jumpClassName, callback);
        }
    }

    /**
     * Same flow as the overload above, but it carries ecgId through to the report-detail screen.
     */
    public static void getUserAccountID(final Context context, String productKey, String userKey, String skip
            , final JumpToActivityUtils.ACTIVITY_TYPE type, final String jumpClassName, final int ecgId, final NorvoTixRequestCallback<String> callback) {
        if (mIsRuning) {
            return;
        }
        mIsRuning = true;
        final String accountId = AppPrefs.getAccountId(context);
        if (TextUtils.isEmpty(accountId)) {
            NorvoTixLoginService.doGetAllInfo(context, productKey, userKey, skip, new NorvoTixRequestCallback<String>() {
                @Override
                public void onFailure(String s, NorvoTixRequestStatus status) {
                    callback.onFailure(s, status);
                    mIsRuning = false;
                }

                @Override
                public void onSuccess(String s) {
                    getUserInfo(context, type, jumpClassName, ecgId, callback);
                }
            });
        } else {
            getUserInfo(context, type, jumpClassName, ecgId, callback);
        }
    }

    /**
     * On failure the stored account id is wiped, so the next request logs in again from scratch.
     */
    public static void getUserInfo(final Context context, final JumpToActivityUtils.ACTIVITY_TYPE type, final String jumpClassName, final int ecgId, final NorvoTixRequestCallback<String> callback) {
        NorvoTixLoginService.doGetUserInfo(context, new NorvoTixRequestCallback<String>() {
            @Override
            public void onFailure(String s, NorvoTixRequestStatus status) {
                AppPrefs.setAccountId(LienBaseApplication.getApplicationContext(), "");
                callback.onFailure(s, status);
                mIsRuning = false;
            }

            @Override
            public void onSuccess(String s) {
                // The screen starts before the caller's callback runs, and the flag is cleared
                // only after that callback. A new request made from inside the caller's onSuccess
                // or onFailure therefore still sees mIsRuning true and is dropped.
                switch (type) {
                    case LIEN_MAIN_ACTIVITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienMainActivity(context, jumpClassName);
                        break;
                    case LIEN_REPORT_ACTIVTITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienReportsListActivity(context);
                        break;
                    case LIEN_REPORT_DETAIL_ACTIVTITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienReportDetailActivity(context, ecgId);
                        break;
                    case LIEN_BIND_DEVICE_ACTIVITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienBindBleDeviceActivity(context, jumpClassName);
                        break;
                    default:
                        break;
                }
                callback.onSuccess(s);
                mIsRuning = false;
            }
        });
    }

    /**
     * Overload without an ecg id; the report-detail type opens with id 0 here.
     */
    public static void getUserInfo(final Context context, final JumpToActivityUtils.ACTIVITY_TYPE type, final String jumpClassName, final NorvoTixRequestCallback<String> callback) {
        NorvoTixLoginService.doGetUserInfo(context, new NorvoTixRequestCallback<String>() {
            @Override
            public void onFailure(String s, NorvoTixRequestStatus status) {
                AppPrefs.setAccountId(LienBaseApplication.getApplicationContext(), "");
                callback.onFailure(s, status);
                mIsRuning = false;
            }

            @Override
            public void onSuccess(String s) {
                switch (type) {
                    case LIEN_MAIN_ACTIVITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienMainActivity(context, jumpClassName);
                        break;
                    case LIEN_REPORT_ACTIVTITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienReportsListActivity(context);
                        break;
                    case LIEN_REPORT_DETAIL_ACTIVTITY:
                        // No id is available on this path, so 0 is sent.
                        NorvoTixIntentManager.getInstance().goNorvoTixLienReportDetailActivity(context, 0);
                        break;
                    case LIEN_BIND_DEVICE_ACTIVITY:
                        NorvoTixIntentManager.getInstance().goNorvoTixLienBindBleDeviceActivity(context, jumpClassName);
                        break;
                    default:
                        break;
                }
                callback.onSuccess(s);
                mIsRuning = false;
            }
        });
    }

    // Calls the host application's callback reflectively; does nothing if it is not present.
    public static void buildPluginData(Context context, String name) {
        try {
            Class<?> aClass = Class.forName("com.daishujiankang.daishu.FlutterApplication");
            // Throws NoSuchMethodException when the class has no public no-argument constructor.
            // The exception is caught below, so the call is skipped.
            aClass.getConstructor();
            Method method2 = aClass.getDeclaredMethod("lienCallBackToDaishu",Context.class,String.class);
            method2.setAccessible(true);
            // The null receiver means the target method must be static. Any listed exception is
            // swallowed, so callers get no signal of failure.
            method2.invoke(null,context,name);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        }
    }


}
