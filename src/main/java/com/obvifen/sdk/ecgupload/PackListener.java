/*
 * Callback that receives each finished pack with its batch identifiers and index.
 */
package com.obvifen.sdk.ecgupload;

public interface PackListener {

    /**
     * 收数据包完成
     */
    void onPackComplete(String deviceId, long uid, long recordId, int streamIndex, byte[] pack);
}
