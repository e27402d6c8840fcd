package com.obvifen.sdk.http;

/**
 * Takes packKey, startTime and recordId from the batcher when queued, so a later start call does
 * not change what earlier batches report.
 */
class BatchDispatchTask implements Runnable
    {
        final int streamIndex;
        final byte[] payload;
        final PackBatcher batcher;
        final String packKey;
        final long startTime;
        final long recordId;

        BatchDispatchTask(PackBatcher batcher, final int streamIndex, final byte[] payload)
        {
            this.batcher = batcher;
            this.streamIndex = streamIndex;
            this.payload = payload;
            this.packKey = batcher.packKey;
            this.startTime = batcher.startTime;
            this.recordId = batcher.recordId;
        }

        @Override
        public void run()
        {
            batcher.listener.onBatch(packKey, startTime, recordId, streamIndex, payload);
        }
    }
