/*
 * Fails the listener of the owner's currentCommand for a category-49 reply that failed or missed
 * the sequence. The command is read when the task runs.
 */
package com.obvifen.sdk.ble;

class ReadFailureTask implements Runnable {
    final BleDevice owner;
    final Response response;

    ReadFailureTask(BleDevice owner, Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            owner.currentCommand.listeners.onFailure(
                    new Exception("Invalid data."+response.toString()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
