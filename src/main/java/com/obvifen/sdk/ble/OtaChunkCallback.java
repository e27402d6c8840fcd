/*
 * Drives a firmware image transfer block by block. Each acknowledgement from the patch names the
 * block it wants next. This callback fills the shared packet buffer with that block, queues it,
 * and reports progress, completion or errors to the UpdateCallback. A block is a two-byte index
 * followed by blockSize - 2 image bytes.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.sdk.packet.SecureFrames.Secured;
import com.obvifen.sdk.d.CrcFrameParser;
import com.obvifen.service.FitPatchService;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.LogUtil;

class OtaChunkCallback implements ResultCallback {
    final BleManager manager;
    /**
     * Reused for every block; it must hold at least blockSize bytes.
     */
    final byte[] packet;
    final byte[] image;
    final int blockSize;
    final CrcFrameParser imageInfo;
    final BleManager.UpdateCallback progressListener;

    OtaChunkCallback(BleManager manager, BleManager.UpdateCallback progressListener, byte[] packet,
                     byte[] image, int blockSize, CrcFrameParser imageInfo) {
        this.manager = manager;
        this.progressListener = progressListener;
        this.packet = packet;
        this.image = image;
        this.blockSize = blockSize;
        this.imageInfo = imageInfo;
    }

    @Override
    public void onSuccess(Object data) {
        Response response = (Response) data;
        onChunkAck(response);
    }



    public void onChunkAck(Response response) {
        int status;
        byte[] payload = response.getPayload();
        // A zero response status is read as a request for block 0; otherwise the index is the
        // first two payload bytes read big-endian, e.g. 0x01 0x2C gives 300.
        if (response.getStatus() == 0) {
            status = 0;
        } else {
            status = (0xFF & payload[1]) + ((0xFF & payload[0]) << 8);
        }
        int progress;
        switch (status) {
            // 0xFFFD and 0xFFFE both end the update with error code 2, 0xFFFF reports completion,
            // and in all three cases no block is sent.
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
                long offset = (long) (blockSize - 2) * status;
                // The offset is computed as a long so the product cannot overflow an int. For
                // example, blockSize 18 and index 3 give offset 48, which copies image bytes 48 to
                // 63. A block that would run past the image end reports error code 2 instead.
                if (offset < 0 || offset + (blockSize - 2) > image.length) {
                    progressListener.onError(2);
                    break;
                }
                try {
                    packet[0] = (byte) (status >> 8);
                    packet[1] = (byte) (status);
                    System.arraycopy(image, (int) offset, packet, 2,
                            blockSize - 2);
                    manager.device.queueCommand(new Secured(packet));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Progress assumes header.dataWords/3 blocks in total. With 300 header bytes, block
                // 49 gives 50%.
                progress = ((status + 1) * 100 / (this.imageInfo.header.dataWords / 3));
                Log.e("BleManagement", " ------------------data length = " + image.length + "  state = " + status + " progress = " + progress +" len = " + this.imageInfo.header.dataWords);
                progressListener.onProgress(progress);
                break;
        }
        Log.e("AskOADImage onSuccess ", "------------" + EcgUtil.bytesToHex(response.getPayload()));
    }

    @Override
    public void onFailure(Throwable error) {
        final String msg = error.getMessage();
        LogUtil.saveLog(FitPatchService.class, null, "update firmware", "fail because of: " + msg);
        Log.e("AskOADImage onFailure ", "------------" + error.toString());
        // Transport failures use error code 1, unlike the code 2 sent for errors the patch
        // reports.
        progressListener.onError(1);
    }
}
