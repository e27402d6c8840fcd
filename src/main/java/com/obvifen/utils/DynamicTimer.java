/*
 * Runs a task repeatedly through a Handler. start queues the first tick, and TimerHandler then
 * posts the task on every tick and queues the next tick interval milliseconds later while running
 * stays true.
 */
package com.obvifen.utils;

import android.os.Handler;

/**
 *
 * 计时器
 */

public class DynamicTimer {

    public static final int MSG_TICK = 1;

    /**
     * It is created with the timer, so it binds to the Looper of the thread that constructs the
     * timer, and ticks and the task run there.
     */
    Handler handler = new TimerHandler(this);

    Runnable task = null;

    long interval = -1;
    private long initialDelay = -1;
    boolean running = true;

    private boolean scheduled = false;


    public void startWithDelay(Runnable task, long initialDelay, long interval) {

        this.initialDelay = initialDelay;

        start(task, interval);

    }


    public void start(Runnable task, long interval) {
        this.task = task;
        this.interval = interval;

        // A second start only swaps task and interval, which the next tick picks up, and queues no
        // extra tick.
        if (!this.scheduled) {

            if (initialDelay > 0) {
                handler.sendEmptyMessageDelayed(MSG_TICK, initialDelay);
            } else {
                handler.sendEmptyMessage(MSG_TICK);
            }
            this.scheduled = true;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * A tick that is already queued still posts the task once, and after it no further tick is
     * queued.
     */
    public void stop() {
        running = false;
        this.scheduled = false;
    }

}
