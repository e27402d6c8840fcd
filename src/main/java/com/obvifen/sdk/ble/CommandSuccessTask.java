/*
 * Gives a reply with a matching type and sequence and a success flag to the pending command's
 * listener on BleDevice's callback executor. Throwables are printed.
 */
package com.obvifen.sdk.ble;

import com.obvifen.sdk.packet.Packet;

class CommandSuccessTask implements Runnable {
    final BleDevice owner;
    final Packet command;
    final Response response;

    CommandSuccessTask(BleDevice owner, Packet command, Response response) {
        this.owner = owner;
        this.command = command;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            command.listeners.onSuccess(response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
