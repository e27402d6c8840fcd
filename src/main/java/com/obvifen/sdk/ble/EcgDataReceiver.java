package com.obvifen.sdk.ble;

import android.util.Log;

/**
 * Gate for the live ECG frames (7 samples at 125 Hz each): passes them to the handler while a
 * measure is running, between start and stop.
 */
public class EcgDataReceiver {
    private static final String TAG = "EcgDataReceiver";

    final PacketHandler handler;
    final int sampleRate;
    final int packetSize;
    /**
     * volatile, so a stop on one thread is seen by receive running on another.
     */
    private volatile boolean working;
    String token;
    Long userId;
    Long ecgId;

    public EcgDataReceiver(PacketHandler handler, int sampleRate, int packetSize) {
        this.handler = handler;
        this.sampleRate = sampleRate;
        this.packetSize = packetSize;
    }

    public void start(String token, Long userId, Long ecgId) {
        this.token = token;
        this.userId = userId;
        this.ecgId = ecgId;
        // The handler is reset before working is set, so no frame of the new measure reaches
        // leftover state.
        handler.onReset();
        working = true;
        Log.i(TAG, "start ecgId=" + ecgId + " userId=" + userId + " rate=" + sampleRate + " samples/frame=" + packetSize);
    }

    public void stop() {
        // Frames that arrive after this are dropped. The handler is not reset until the next
        // start.
        working = false;
        Log.i(TAG, "stop ecgId=" + ecgId);
    }

    public boolean isWorking() {
        return working;
    }

    /**
     * Packets outside start and stop are dropped without notice.
     */
    public void receive(Response packet) {
        if (working) {
            handler.onPacket(packet);
        }
    }
}
