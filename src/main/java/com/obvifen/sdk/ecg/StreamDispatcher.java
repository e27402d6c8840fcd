package com.obvifen.sdk.ecg;

import com.obvifen.sdk.ble.PacketHandler;
import com.obvifen.sdk.ble.EcgDataReceiver;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.WriteCallback;
import com.obvifen.sdk.ecgupload.EcgUploader;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to dispatch incoming ECG samples.
 */
public class StreamDispatcher<T> {

    /**
     * A BLE notification flows through EventCallback, then EcgDataReceiver, then
     * OutPointsCallback, then SampleBuffer, then ListenerNotifier, and finally to the listeners.
     */
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ArrayCallback dataSink = new ListenerNotifier(this);
    protected final List<StreamListener<T>> listeners = new LinkedList<StreamListener<T>>();
    EcgMeasure host;
    SampleBuffer sampleBuffer;
    EcgUploader sdk;
    EcgDataReceiver sender;
    private PacketHandler outPointsHandler = new OutPointsCallback(this);

    /**
     * Construct a dispatcher.
     *
     * @param host ECG measurement.
     */
    public StreamDispatcher(EcgMeasure host) {
        this.host = host;
        setup();
    }

    public StreamDispatcher(EcgUploader sdk, EcgMeasure host) {
        this.host = host;
        this.sdk = sdk;
        setup();
    }


    private void setup() {
        // The receiver is set up with 125 Hz and packet size 7. The callback is registered on the
        // host's BLE client, which is null until a patch has connected.
        sender = new EcgDataReceiver(outPointsHandler, getSampleRate(), getPacketSize());
        if (host.bleClient != null) host.bleClient.addWriteCallback(eventCallback);
        // The buffer's timer starts at once and runs until shutdown.
        sampleBuffer = new SampleBuffer<>(getSampleRate(), dataSink, 2);
    }

    /**
     * Add a new listener.
     *
     * @param listener Listener to be added.
     */
    public void addListener(StreamListener<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener.
     *
     * @param listener Listener to be removed.
     */
    public void removeListener(StreamListener<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * ECG sample rate.
     *
     * @return Sample rate. By default 125.
     */
    protected int getSampleRate() {
        return 125;
    }

    protected int getPacketSize() {
        return 7;
    }


    public WriteCallback<Response> eventCallback = new EventCallback(this);


    /**
     * EventCallback forwards data only while the sender is working, so packets arriving before
     * this call are dropped.
     */
    public void sendCommand(String token, Long userid, Long ecgId) {
        this.sender.start(token, userid, ecgId);
    }

    public void shutdown() {
        this.sender.stop();
        this.sampleBuffer.stop();
    }
}
