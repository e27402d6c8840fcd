/*
 * Runs the owner's endless write loop on the thread the gatt constructor starts.
 */
package com.obvifen.sdk.ble;

class WriteLoopTask implements Runnable {
    final BleDevice owner;

    WriteLoopTask(BleDevice owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.writeLoop();
    }
}
