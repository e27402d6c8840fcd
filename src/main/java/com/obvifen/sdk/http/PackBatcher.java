/*
 * Cuts a byte stream into fixed-size batches and hands each to a BatchListener on a background
 * thread, tagged with an index counting up from 0. start sets the identifiers and enables writing.
 * write queues a batch each time the buffer reaches batchSize. flush sends any remainder, waits
 * for it, and disables writing until the next start. The executor is static, so batches from every
 * batcher are delivered one at a time in queue order.
 */
package com.obvifen.sdk.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackBatcher {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private BatchUploader uploader;
    private int streamIndex = 0;


    public interface BatchListener {
        void onBatch(String packKey, long startTime, long recordId, int streamIndx, byte[] batch);
    }

    public interface BatchUploader {
        void upload(String packKey, long startTime, long recordId, int streamIndx, byte[] batch);
    }

    private int batchSize;
    BatchListener listener;
    private boolean active = false;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    String packKey;
    long startTime;
    long recordId;

    public PackBatcher(int batchSize, BatchListener listener, BatchUploader uploader) {
        this.batchSize = batchSize;
        this.listener = listener;
        this.uploader = uploader;
    }

    /**
     * Returns false and drops the bytes unless start has run since the last flush. With batchSize
     * 4 and 10 bytes written, batches 0 and 1 get four bytes each, and the last two bytes wait for
     * flush, which sends them as batch 2.
     */
    public synchronized boolean write(byte[] bytes) {
        if (!active)
            return false;
        for (int i = 0; i < bytes.length; i++) {
            buffer.write(bytes[i]);
            // The check runs after each byte, so a batchSize of 1 or less makes every byte its own
            // batch.
            if (buffer.size() >= batchSize) {
                Log.e("DataPackBatch", "MQBgService recordId--" + recordId + "streamIndex--" + streamIndex);
                byte[] b = buffer.toByteArray();
                final int f = streamIndex;
                if (listener != null) {
                    executor.execute(new BatchDispatchTask(this, f, b));
                }
                // toByteArray has already copied the contents, so resetting the buffer for reuse
                // leaves the queued batch unchanged.
                buffer.reset();
                streamIndex++;
            }
        }
        return true;
    }

    /**
     * Synchronized with write, and the final partial batch goes through the same executor after
     * queued full batches; flush waits for it.
     */
    public synchronized void flush(Context context) {
        if (listener != null) {
            byte[] b = buffer.toByteArray();
            if (b.length > 0) {
                try {
                    // get blocks the caller until this batch, and every batch queued before it,
                    // has been delivered. A listener exception is printed, and the reset below
                    // still happens.
                    executor.submit(new BatchDispatchTask(this, streamIndex, b)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        streamIndex = 0;
        buffer.reset();
        buffer = new ByteArrayOutputStream();
        active = false;
    }

    /**
     * The Long arguments are unboxed, so a null startTime or recordId throws NullPointerException.
     */
    public void start(String packKey, Long startTime, Long recordId) {
        active = true;
        this.packKey = packKey;
        this.startTime = startTime;
        this.recordId = recordId;
        streamIndex = 0;
    }

    public String getPackKey() {
        return packKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getRecordId() {
        return recordId;
    }
}
