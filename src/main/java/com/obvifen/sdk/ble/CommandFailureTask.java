/*
 * Runs on BleDevice's callback executor when a reply of the pending command's type is unsuccessful
 * or has another sequence. It fails that command's listener with the response text, and any
 * throwable is printed.
 */
package com.obvifen.sdk.ble;

import com.obvifen.sdk.packet.Packet;

class CommandFailureTask implements Runnable {
    final BleDevice owner;
    final Packet command;
    final Response response;

    CommandFailureTask(BleDevice owner, Packet command, Response response) {
        this.owner = owner;
        this.command = command;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            command.listeners.onFailure(new Exception("Invalid data."+response.toString()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
