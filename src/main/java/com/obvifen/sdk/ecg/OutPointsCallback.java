/*
 * Handles each packet the receiver delivers. When any listener is registered, the host parses the
 * whole payload into OutPointsInfo points, which are queued in the sample buffer for batched
 * delivery.
 */
package com.obvifen.sdk.ecg;

import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.PacketHandler;
import com.obvifen.utils.ByteReader;

import java.util.List;

class OutPointsCallback implements PacketHandler {

    StreamDispatcher owner;

    OutPointsCallback(StreamDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onPacket(Response data) {
        ByteReader reader = new ByteReader(data.getPayload());
        byte[] bs = reader.readBytes(0, reader.length());

        // With no listeners nothing is parsed or queued; a null parse result also queues nothing.
        if(owner.listeners.size()>0) {
            List<OutPointsInfo> infos = owner.host.parseEcgData(bs);
            if (infos != null) {
                for (OutPointsInfo info : infos) {
                    owner.sampleBuffer.add(info);
                }
            }
        }

        // Only a measurement reporting test type 1 appends the raw payload to the uploader's
        // batch.
        if(EcgMeasureManager.getInstance().measure.getTestType()== 1){
            owner.sdk.dataPackBatch.write(data.getPayload());
        }
    }

    @Override
    public void onReset() {
    }

}
