package com.obvifen.sdk.ble;

/**
 * Receives the ECG frames passed on by EcgDataReceiver.
 */
public interface PacketHandler {

    /**
     * Called for each frame EcgDataReceiver passes on.
     */
    void onPacket(Response packet);

    /**
     * A new stream starts; state kept from earlier frames no longer applies.
     */
    void onReset();
}
