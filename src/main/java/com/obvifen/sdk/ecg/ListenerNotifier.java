/*
 * Each flushed sample batch goes to every StreamListener in the dispatcher's list, in list order.
 */
package com.obvifen.sdk.ecg;

/**
 * Data sink that notifies the dispatcher's listeners.
 */
class ListenerNotifier implements ArrayCallback {

    StreamDispatcher dispatcher;

    ListenerNotifier(StreamDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void accept(Object[] data) {
        for(Object item: dispatcher.listeners) {
            // A listener of another type throws ClassCastException here.
            StreamListener listener = (StreamListener) item;
            listener.onStreamData(data);
        }
    }
}
