/*
 * Drives DynamicTimer's repetition. Each tick message posts the timer's task to the same handler
 * and, while the timer is running, queues the next tick after the current interval.
 */
package com.obvifen.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class TimerHandler extends Handler {
    final DynamicTimer timer;
    TimerHandler(DynamicTimer timer){
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == DynamicTimer.MSG_TICK) {

            if (timer.task != null) {
                Log.i("DynamicTimer", "runnable");
                // The task is posted rather than run inline, so it runs after this message has
                // been handled.
                timer.handler.post(timer.task);
            }
            if (timer.running) {
                Log.i("DynamicTimer", "send msg");
                // interval is read on every tick, so setInterval takes effect from the next one.
                timer.handler.sendEmptyMessageDelayed(DynamicTimer.MSG_TICK, timer.interval);
            }
        }
    }
}
