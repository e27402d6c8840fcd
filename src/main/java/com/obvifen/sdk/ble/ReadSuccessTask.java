/*
 * Passes a matched category-49 reply to the listener of the owner's currentCommand, read when the
 * task runs. Throwables are printed.
 */
package com.obvifen.sdk.ble;

class ReadSuccessTask implements Runnable {
    final BleDevice owner;
    final Response response;

    ReadSuccessTask(BleDevice owner, Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            owner.currentCommand.listeners.onSuccess(response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
