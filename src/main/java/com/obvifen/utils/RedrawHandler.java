/*
 * Invalidates the picker when a message with what equal to 1 arrives; any other message causes no
 * redraw.
 */
package com.obvifen.utils;

import android.os.Handler;
import android.os.Message;

class RedrawHandler extends Handler {
  final ScrollerNumberPicker picker;

  RedrawHandler(ScrollerNumberPicker picker) {
    this.picker = picker;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg.what == 1) {
      picker.invalidate();
    }
  }
}
