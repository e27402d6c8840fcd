/*
 * Moves every item of a ScrollerNumberPicker one unit at a time in the direction of the sign of
 * steps. After each step it posts a redraw message and pauses 2 ms. When the steps are done it
 * reports the first selected item to the picker's listener.
 */
package com.obvifen.utils;

import android.os.Message;

class FlingScrollTask implements Runnable {
    final ScrollerNumberPicker picker;
    final int steps;

    FlingScrollTask(ScrollerNumberPicker picker, int steps) {
        this.picker = picker;
        this.steps = steps;
    }

    @Override
    public void run() {
        int run = steps <= 0 ? -1 * steps : steps;
        int dir = steps > 0 ? 1 : -1;
        // The pre-decrement makes the loop run |steps| minus 1 times, so steps of 5 gives four
        // moves.
        while (--run > 0) {
            for (ScrollerNumberPicker.ScrollItem item : picker.itemList) {
                item.move(1 * dir);
            }
            Message msg = new Message();
            // RedrawHandler answers what = 1 by invalidating the picker.
            msg.what = 1;
            picker.handler.sendMessage(msg);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        for (ScrollerNumberPicker.ScrollItem item : picker.itemList) {
            item.move(run * dir);
        }
        Message msg = new Message();
        msg.what = 1;
        picker.handler.sendMessage(msg);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (ScrollerNumberPicker.ScrollItem item : picker.itemList) {
            // Only the first selected item is reported, and nothing is reported when no listener
            // is set.
            if (item.isSelected()) {
                if (picker.selectListener != null) {
                    picker.selectListener.onItemSelected(item.index, item.value);
                }
                break;
            }
        }
    }
}
