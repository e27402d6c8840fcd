/*
 * Abstract base for measurement-module fragments nested under a NorvoTixHomeFragment. On every
 * resume it refreshes its references to the host activity and the parent fragment. stopTest
 * releases the application-wide lock through LienBaseApplication, then calls the subclass's
 * stopTimer and resetUI in that order. It also offers two dialogs. One sends the user to this
 * app's system details page to grant permissions. The other appears only when GPS is off and opens
 * the location settings with REQUEST_OPEN_GPS, so that the return can be handled in
 * onActivityResult.
 */
package com.norvotix.sdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.ui.fragment.BaseFragment;

/**
 * 检测模块基类
 */
public abstract class NorvoTixBaseTestFragment extends BaseFragment {

    public static final int SLEEP_QUALITY_REQUEST_CODE = 1;
    /**
     * Request code given to startActivityForResult in checkGPSState, so onActivityResult can tell
     * a return from the location settings screen apart from other results.
     */
    public static final int REQUEST_OPEN_GPS = 4;
    /**
     * Assigned only in onResume, so both this and activity are null until the fragment first
     * resumes.
     */
    public NorvoTixHomeFragment homeFragment;
    public Activity activity;
    public static final String TAG = "NorvoTixBaseTestFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLazyLoad() {
        Log.i(TAG, "测量模块onLazyLoad");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Reassigned on each resume, so the field follows the activity the fragment is currently
        // attached to.
        activity = getActivity();
        // The cast fails with ClassCastException if this fragment is nested under anything other
        // than a NorvoTixHomeFragment, and gives null when it has no parent.
        homeFragment = (NorvoTixHomeFragment) getParentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses that run a test override it.
     */
    public void startTest(){

    };

    public abstract void startTimer();

    public abstract void stopTimer();

    public abstract void resetUI();

    /**
     * The application-wide lock is released before the timer stops and the UI resets, so subclass
     * code in stopTimer or resetUI already sees it unlocked.
     */
    public void stopTest(){
        LienBaseApplication.getInstance().setLock(false);
        stopTimer();
        resetUI();
    }


    /**
     * Needs an attached activity, since the builder and the resources both come from it; Cancel
     * only closes the dialog, and Confirm opens the app settings page.
     */
    public void showTipsDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.remind_str))
                .setMessage(getResources().getString(R.string.need_authority))
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do cancel
                    }
                })
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();

    }

    /**
     * 启动应用，设置权限
     */
    final void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page, where the user can grant the
        // missing permission.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * 判断gps状态
     */
    public boolean isGPSEnable() {
        // The location service is taken from the application context rather than the fragment's
        // activity, so this check works even while the fragment is detached.
        LocationManager locationManager =
                (LocationManager) LienBaseApplication.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "GPS 开？" + enable);
        return enable;
    }

    public void checkGPSState() {
        // When GPS is already on, nothing is shown and no result follows.
        if (!isGPSEnable()) {
            new BottomDialog.Builder(getActivity())
                    .setTitle(R.string.remind)
                    .setTipMessage(R.string.open_gps_dialog_msg)
                    .setConfirmClickListener(R.string.set_button_text, new BottomDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick(BottomDialog bottomDialog) {
                            // The dialog is dismissed before the settings screen starts, so it is
                            // not left open when the user comes back.
                            bottomDialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_OPEN_GPS); // 此为设置完成后返回到获取界面
                        }
                    })
                    .setCancelClickListener(R.string.cancel, new BottomDialog.OnCancelClickListener() {
                        @Override
                        public void onClick(BottomDialog bottomDialog) {
                            bottomDialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Returns no view by default; subclasses supply their own layout.
        return null;
    }
}
