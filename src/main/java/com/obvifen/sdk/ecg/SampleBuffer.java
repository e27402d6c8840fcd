package com.obvifen.sdk.ecg;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SampleBuffer<T> {


    /**
     * add() does not lock, while BatchFlushTask removes under a lock on this list, so add and
     * flush can race.
     */
    final List<T> items = new ArrayList<>(100);

    /** Timer to flush out batches. */
    private final Timer timer = new Timer();

    /** Size of batch, when full will be dispatched to listeners. */
    int batchSize;

    /** Handler to dispatch batches. */
    ArrayCallback<T> callback;

    /** Level value, 2 by default. */
    private int level = 2;

    /**
     * Setup.
     *
     * @param sampleRate Sample rate data will be received at.
     * @param callback Callback to receive array of batches.
     * @param level Level value.
     */
    public SampleBuffer(int sampleRate, ArrayCallback<T> callback, int level) {
        this.callback = callback;
        // Level is only stored and exposed; nothing shown here reads it.
        this.level = level;
        // With integer division, 125 Hz gives 1000/125 = 8 ms per sample, so 30/8 = 3 samples per
        // batch. A rate above 1000 divides by zero.
        this.batchSize = 30 / (1000 / sampleRate);
        // Polls every 8 ms, matching one sample period at 125 Hz.
        this.timer.schedule(new BatchFlushTask(this), 0, 8);
    }

    /**
     * Setup.
     *
     * @param sampleRate Sample rate data will be received at.
     * @param callback Callback to receive array of batches.
     */
    public SampleBuffer(int sampleRate, ArrayCallback<T> callback) {
        this(sampleRate, callback, 2);
    }

    /**
     * Add a new sample to the buffer.
     *
     * @param item Item to be added.
     */
    public void add(T item) {
        items.add(item);
    }

    /**
     * Stops the flush timer and its thread once the measurement's stream is shut down.
     */
    public void stop() {
        timer.cancel();
    }

    /**
     * Level value.
     *
     * @return Level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Set the level value.
     *
     * @param level New level.
     */
    public void setLevel(int level) {
        this.level = level;
    }

}
