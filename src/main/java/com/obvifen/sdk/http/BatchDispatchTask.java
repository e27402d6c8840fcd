package com.obvifen.sdk.http;

/**
 * Reads packKey, startTime and recordId from the batcher when it runs, not when queued, so a later
 * start call changes what earlier batches report.
 */
class BatchDispatchTask implements Runnable
    {
        final int streamIndex;
        final byte[] payload;
        final PackBatcher batcher;

        BatchDispatchTask(PackBatcher batcher, final int streamIndex, final byte[] payload)
        {
            this.batcher = batcher;
            this.streamIndex = streamIndex;
            this.payload = payload;
        }

        @Override
        public void run()
        {
            batcher.listener.onBatch(batcher.packKey, batcher.startTime, batcher.recordId, streamIndex, payload);
        }
    }
