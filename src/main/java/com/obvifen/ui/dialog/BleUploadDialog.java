package com.obvifen.ui.dialog;

/**
 * Tag class of the BLE offline-data upload: its class is what the upload steps pass to
 * LogUtil.saveLog, so the upload log lines share one source name.
 */
public class BleUploadDialog {
}
