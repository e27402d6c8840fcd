package com.brisania.bracelet_flutter_app.utils.constant;

import android.Manifest;
import android.os.Build;

/**
 * The arrays are fixed when the class loads. From API 31 on, Binding_Device has four entries;
 * below that it has two.
 */
public class PermissionConstants {

    /**
     * Scanning for the watch: location, plus the Bluetooth scan and connect permissions from
     * Android 12 (API 31) on.
     */
    public static final String[] Binding_Device = Build.VERSION.SDK_INT >= 31
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * QR scan: the camera, and reading a picked gallery image.
     */
    public static final String[] QR_Code = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
}
