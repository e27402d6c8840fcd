/*
 * Slides the picker's items by growing offsets in steps of 10 up to five unit heights, pausing 5
 * ms per step. It then settles the items and signals that scrolling has ended.
 */
package com.obvifen.utils;

class SmoothScrollTask implements Runnable {
    final ScrollerNumberPicker picker;
    final int direction;

    SmoothScrollTask(ScrollerNumberPicker picker, int direction) {
        this.picker = picker;
        this.direction = direction;
    }

    @Override
    public void run() {
        int i;
        for (i = 0; i < picker.unitHeight * 5; i += 10) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (direction > 0) {
                picker.moveItems(i);
            } else {
                picker.moveItems(i * (-1));
            }
        }
        // i has passed the limit here, so i - 10 is the last offset moved; a unitHeight of 20
        // gives 90.
        if (direction > 0) {
            picker.finishMove(i - 10);
        } else {
            picker.finishMove(10 + i * (-1));
        }
        picker.onScrollEnd();
    }
}
