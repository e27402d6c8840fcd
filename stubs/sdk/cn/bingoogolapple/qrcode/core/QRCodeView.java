// Stand-in for BGA QRCode's scanner view (cn.bingoogolapple.qrcode.core), which no reachable registry serves:
// a RelativeLayout over a zxing-android-embedded BarcodeView that scans from the camera (reporting
// onScanQRCodeOpenCameraError when the device has no camera or it fails to open), with a scan box on top;
// decodeQRCode decodes an image file with zxing core and reports its text (nothing when no code is found).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        /**
         * This stub never calls it, unlike BGA QRCode, which calls it from its check of camera
         * preview frames to report whether the scene has turned dark or light again.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int MAX_DECODE_SIDE = 1024;

    private final BarcodeView barcodeView;
    private final ScanBoxView scanBoxView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeView = new BarcodeView(context);
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        int side = (int) (240 * context.getResources().getDisplayMetrics().density);
        LayoutParams boxParams = new LayoutParams(side, side);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(scanBoxView, boxParams);
        scanBoxView.setVisibility(View.GONE);
        barcodeView.addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
                cameraOn = false;
                if (delegate != null) {
                    delegate.onScanQRCodeOpenCameraError();
                }
            }

            @Override
            public void cameraClosed() {
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (cameraOn) {
            return;
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOn = true;
        barcodeView.resume();
    }

    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(View.VISIBLE);
        if (!cameraOn) {
            return;
        }
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result.getText());
                }
            }
        });
    }

    public void stopSpot() {
        barcodeView.stopDecoding();
    }

    public void stopCamera() {
        stopSpot();
        scanBoxView.setVisibility(View.GONE);
        if (cameraOn) {
            cameraOn = false;
            barcodeView.pause();
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public void decodeQRCode(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decodeFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null && text != null) {
                            delegate.onScanQRCodeSuccess(text);
                        }
                    }
                });
            }
        }).start();
    }

    private static String decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
