/*
 * Runs the same acknowledgement handshake as the block transfer, but with fixed 12-byte records.
 * Each reply names the record index the patch wants next. This callback writes that index plus 12
 * image bytes into the shared packet, queues it, and reports progress, completion or errors to the
 * UpdateCallback.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.sdk.packet.SecureFrames.Secured;
import com.obvifen.sdk.d.CrcFrameParser;
import com.obvifen.service.FitPatchService;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.LogUtil;

class OtaRecordCallback implements ResultCallback {
    final BleManager manager;
    /**
     * Shared across records; it must hold at least 14 bytes.
     */
    final byte[] packet;
    final byte[] image;
    final CrcFrameParser imageInfo;
    final BleManager.UpdateCallback progressListener;

    OtaRecordCallback(BleManager manager, BleManager.UpdateCallback progressListener, byte[] packet,
                      byte[] image, CrcFrameParser imageInfo) {
        this.manager = manager;
        this.progressListener = progressListener;
        this.packet = packet;
        this.image = image;
        this.imageInfo = imageInfo;
    }

    @Override
    public void onSuccess(Object data) {
        Response response = (Response) data;
        onBlockAck(response);
    }



    public void onBlockAck(Response response) {
        int status;
        byte[] payload = response.getPayload();
        if (response.getStatus() == 0) {
            status = 0;
        } else {
            // The index is the first two payload bytes read big-endian; a zero response status
            // means index 0.
            status = (0xFF & payload[1]) + ((0xFF & payload[0]) << 8);
        }
        int progress;
        switch (status) {
            // 0xFFFD and 0xFFFE end the update with error code 2; 0xFFFF completes it.
            case 0xFFFD:
                progressListener.onError(2);
                break;
            case 0xFFFE:
                progressListener.onError(2);
                break;
            case 0xFFFF:
                progressListener.onComplete();
                break;
            default:
                /* Next page */
                long offset = (long) status * 12;
                if (offset < 0 || offset + 12 > image.length) {
                    progressListener.onError(2);
                    break;
                }
                try {
                    packet[0] = (byte) (status >> 8);
                    packet[1] = (byte) (status);
                    System.arraycopy(image, (int) offset, packet, 2, 12);
                    manager.device.queueCommand(new Secured(packet));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Progress is (index+1)*100 divided by header.dataWords/3 blocks, using integer
                // division.
                progress = ((status + 1) * 100 / (imageInfo.header.dataWords / 3));
                progressListener.onProgress(progress);
                break;
        }
        Log.e("AskOADImage onSuccess ", EcgUtil.bytesToHex(response.getPayload()));
    }

    @Override
    public void onFailure(Throwable error) {
        final String msg = error.getMessage();
        LogUtil.saveLog(FitPatchService.class, null, "update firmware", "fail because of: " + msg);
        Log.e("AskOADImage onFailure ", error.toString());
        // A transport failure reports code 1.
        progressListener.onError(1);
    }
}
