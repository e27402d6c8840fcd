/*
 * Filters BLE notifications for a StreamDispatcher: frames on the notify characteristic with
 * command 0x01 and sub-command 0x01 go to the dispatcher's receiver, and a 0x61/0x21 frame is only
 * logged.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.BleUuids;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.WriteCallback;

class EventCallback implements WriteCallback<Response> {
    StreamDispatcher owner;

     EventCallback(StreamDispatcher owner){
         this.owner = owner;
     }

    @Override
    public void onData(String uuid, Response data) {
        if (BleUuids.NOTIFY.toString().equals(uuid)) {
            if (data.getCmd() == (byte) 0x01 && data.getSubCmd() == (byte) 0x01) {
                // Data frames arriving while the receiver is not working are dropped.
                if(owner.sender.isWorking()) {
                    owner.sender.receive(data);
                }
            }
            else if(data.getCmd() == (byte) 0x61 && data.getSubCmd()==(byte) 0x21){
                Log.e("BgService","紧急事件标记！");
            }
        }
    }

    /**
     * Errors are ignored.
     */
    @Override
    public void onError(Throwable error) {
    }
}
