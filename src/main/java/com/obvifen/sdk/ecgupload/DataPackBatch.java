/*
 * Splits a stream of raw bytes into fixed-size packs and hands each pack to a PackListener, along
 * with the batch's device id, uid, record id and a running index. start() opens a batch and resets
 * the index, write() only emits packs while a batch is open, and finish() flushes the remaining
 * tail and closes the batch. Packs are delivered on one static single-thread executor, so listener
 * calls run off the caller's thread and in the order they were queued.
 */
package com.obvifen.sdk.ecgupload;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataPackBatch {
    PackListener listener;
    long recordId;
    long uid;
    String deviceId;
    private ByteArrayOutputStream buffer;
    private int streamIndex = 0;
    private int packSize;

    /**
     * Shared by every instance, so packs from all batches are delivered one at a time in the order
     * they were queued.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public String getDeviceId() {
        return deviceId;
    }

    public long getUid() {
        return uid;
    }

    public long getRecordId() {
        return recordId;
    }

    public DataPackBatch(int packSize, PackListener l) {
        this.buffer = new ByteArrayOutputStream();
        this.packSize = packSize;
        this.listener = l;
    }

    private boolean started = false;

    /**
     * 传入原始数据流，若满足限定的字节，则发送数据包
     *
     * @param originalData 原始数据流
     */
    public synchronized boolean write(byte[] originalData) {
        // Before start() or after finish(), the input is dropped and false is returned.
        if (!this.started) {
            return false;
        }

        for (int i = 0; i < originalData.length; i++) {
            this.buffer.write(originalData[i]);
            //每 packSize 字节触发一次回调
            if (this.buffer.size() >= this.packSize) {
                Log.e("DataPackBatch", "MQBgService recordId--" + recordId + "streamIndex--" + streamIndex);
                byte[] pack = buffer.toByteArray();

                // Captured because streamIndex is incremented before the queued task runs; pack is
                // a copy, so buffer.reset() below does not change it.
                int index = streamIndex;
                if (this.listener != null) {
                    executor.execute(() -> {
                        listener.onPackComplete(deviceId, uid, recordId, index, pack);
                    });
                }
                buffer.reset();
                streamIndex++;
            }
        }
        return true;
    }

    public void start(String deviceId, Long uid, Long recordId) {
        this.started = true;
        this.deviceId = deviceId;
        // uid and recordId are unboxed here, so null arguments throw NullPointerException.
        this.uid = uid;
        this.recordId = recordId;
        streamIndex = 0;
        Log.i(getClass().getSimpleName(), "start uid=" + this.uid + ",recordId=" + this.recordId);
    }

    /**
     * Any partial tail shorter than packSize is delivered through the same executor, so it runs
     * after packs still queued from write(), and finish waits for it, so the tail is in the file
     * when the caller's upload reads it. When there is no listener, the tail is discarded.
     */
    public synchronized void finish(Context context) {
        if (this.listener != null) {
            byte[] pack = buffer.toByteArray();
            if (pack.length > 0) {
                try {
                    executor.submit(() -> listener.onPackComplete(deviceId, uid, recordId, streamIndex, pack)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clears the state so the next start() begins with an empty buffer at index 0, and write()
        // is rejected until then.
        streamIndex = 0;
        this.buffer.reset();
        this.buffer = new ByteArrayOutputStream();
        this.started = false;
    }
}
