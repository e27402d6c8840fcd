/*
 * Scans a QR code from the live camera, or from one picture chosen in a photo picker. The decoded
 * text is posted on EventBus under the tag "QRCodeActivity", then the screen closes. Camera
 * preview starts only when permissions are held: initView requests the PermissionConstants.QR_Code
 * group, and onStart and onActivityResult check camera and storage-read access. onStop releases
 * the camera. The scanner delegate also adds or removes a low-light tip on the scan box as ambient
 * brightness changes.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.IBaseActivity;
import com.brisania.bracelet_flutter_app.ui.dialog.PermissionDialog;
import com.brisania.bracelet_flutter_app.utils.constant.PermissionConstants;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.simple.eventbus.EventBus;

public class QRCodeActivity extends IBaseActivity {
    /**
     * Ties the picker's result back to the gallery-decoding branch in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @BindView(R.id.top_view)
    View top_view;

    @BindView(R.id.zxingview)
    ZXingView mZXingView;
    /**
     * Created on the first permanent denial and reused after that.
     */
    private PermissionDialog permissionDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        //设置共同沉浸式样式
        mImmersionBar.statusBarView(top_view);
        initWhiteStatusBar();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // The delegate is set before requestPermission, so the first scan started from the grant
        // callback reports here.
        mZXingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {

                //震动提示
                vibrate();
                // Recognition is stopped so that no second result is posted while the activity
                // finishes.
                mZXingView.stopSpot();
                Logger.d("扫描结果----" + result);
                EventBus.getDefault().post(result, "QRCodeActivity");
                finish();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
                // The tip is appended only if it is absent, so repeated dark notifications don't
                // stack it. In light, the text is cut at the tip's first occurrence, so "Scan"
                // plus the tip becomes "Scan" again.
                String tipText = mZXingView.getScanBoxView().getTipText();
                if (isDark) {
                    if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                        mZXingView.getScanBoxView().setTipText(tipText + "\n环境过暗，请打开闪光灯");
                    }
                } else {
                    if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                        String s1 = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"));
                        mZXingView.getScanBoxView().setTipText(s1);
                    }
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                Logger.d("打开相机出错----");
            }
        });

        requestPermission();
    }

    @OnClick({R.id.iv_back, R.id.ll_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_right:
                Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                        .cameraFileDir(null) // 拍照后照片的存放目录，为null时没有拍照功能
                        .maxChooseCount(1) // 图片选择张数的最大值
                        .selectedPhotos(null) // 当前已选中的图片路径集合
                        .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                        .build();
                // The chosen path comes back to onActivityResult, which decodes it.
                startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;
        }
    }

    private void requestPermission() {

        XXPermissions.with(this)
                .permission(PermissionConstants.QR_Code)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some permissions were granted. The camera stays
                        // off in that case.
                        if (all) {  //开启权限成功
                            // 打开后置摄像头开始预览，并开始识别
                            mZXingView.startCamera();
                            mZXingView.startSpotAndShowRect();
                        } else {
                            Logger.d("扫码获取权限-----------1");
                            Toast.makeText(mContext, "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When permissions are permanently denied, the dialog's confirm action
                        // opens the system settings page for the denied permissions.
                        if (never) {   //权限被永久拒绝，弹窗引导去设置页开启
                            Logger.d("扫码获取权限-----------2");
                            if (permissionDialog == null) {
                                permissionDialog = new PermissionDialog(mContext, R.style.Custom_Dialog);
                            }
                            // The listener is replaced on every denial, so it always carries the
                            // latest denied list.
                            permissionDialog.setDialogInterface(new PermissionDialog.DialogInterface() {
                                @Override
                                public void sure() {

                                    XXPermissions.startPermissionActivity((Context) mContext, permissions);

                                }
                            });
                            permissionDialog.show();
                        } else {
                            Logger.d("扫码获取权限-----------3");
                            Toast.makeText(mContext, "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 震动一下
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts preview each time the activity becomes visible, but only if both permissions
        // are already held. A first launch without them waits for the request callback.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)
                && XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 打开后置摄像头开始预览，并开始识别
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    protected void onStop() {
        // Camera is released before the activity stops, and restarted in onStart when the
        // permissions are granted.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner view is torn down before the base activity's own destroy handling.
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branch does not check resultCode, because only the current permission state decides
        // whether preview starts.
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)
                    && XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 打开后置摄像头开始预览，并开始识别
                mZXingView.startCamera();
                mZXingView.startSpotAndShowRect();
            } else {
                Toast.makeText(mContext, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Only the first selected path is used, which matches the picker's limit of one photo. The
        // decoded text reaches the delegate's success callback, the same path as a camera scan.
        if (resultCode ==RESULT_OK &&  requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            mZXingView.startSpotAndShowRect(); // 显示扫描框
            // 解析从相册选取的二维码图片
            String picturePath = BGAPhotoPickerActivity.getSelectedPhotos(data).get(0);
            mZXingView.decodeQRCode(picturePath);
        }



    }
}
