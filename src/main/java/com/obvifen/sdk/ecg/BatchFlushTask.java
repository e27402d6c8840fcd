/*
 * Timer job that moves one batch from the front of a SampleBuffer's item list, in arrival order,
 * and passes it to the buffer's callback as an array.
 */
package com.obvifen.sdk.ecg;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

class BatchFlushTask extends TimerTask {

    SampleBuffer owner;

    BatchFlushTask(SampleBuffer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // At 125 Hz, batchSize is 30 / (1000 / 125) = 30 / 8 = 3, so a run waits for three queued
        // items; the timer retries every 8 ms.
        if (owner.items.size() >= owner.batchSize) {
            List list = new ArrayList();

            Class componentType = null;
            synchronized (owner.items) {
                for (int i = 0; i < owner.batchSize; i++) {
                    Object item = owner.items.get(0);
                    componentType = (componentType == null && item != null) ? item.getClass() : componentType;
                    list.add(item);

                    owner.items.remove(0);
                }
            }
            try {
                // array typed after the first non-null element
                Object[] arr = (Object[])list.toArray((Object[])(Array.newInstance(componentType, list.size())));
                owner.callback.accept(arr);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
