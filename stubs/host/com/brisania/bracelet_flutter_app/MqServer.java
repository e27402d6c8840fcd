// Host stand-in: the ECG WebSocket ("MQ", BasicService.mqUrl), served by the backend stand-in: Backend's
// dispatcher checks the query (?username=U:<accountId>&token=<token>, the account's live token) and hands
// the upgrade here. Binary frames are WebCommand's: [0xFF needs an ack | 0][pack index][command][payload];
// a stream pack (command -13, or -10 for a patch) carries recordId (8 bytes) and time index (4 bytes, both
// big-endian) before its ECG bytes. Each pack of one of the account's records is kept by time index and
// acked with [0xFF][the same pack index][-11 answer], as MessageClient waits for; a pack of another record
// gets no ack (the client times out). Other commands that ask for an ack are acked.
package com.brisania.bracelet_flutter_app;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiPredicate;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

public class MqServer {

    public static final String PATH = "/api/message/room/chat";
    private static final byte ACK = -1, STREAM = -13, STREAM_PATCH = -10, ANSWER = -11;

    /** Whether a record is the account's: (accountId, recordId). */
    private final BiPredicate<Long, Long> owns;
    private final Map<Long, TreeMap<Integer, byte[]>> streams = new HashMap<>();

    public MqServer(BiPredicate<Long, Long> owns) {
        this.owns = owns;
    }

    public synchronized void reset() {
        streams.clear();
    }

    /** The ECG bytes received for a record, in time-index order (empty when none). */
    public synchronized byte[] streamed(long recordId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TreeMap<Integer, byte[]> packs = streams.get(recordId);
        if (packs != null) {
            for (byte[] pack : packs.values()) {
                out.write(pack, 0, pack.length);
            }
        }
        return out.toByteArray();
    }

    /** The upgrade for an account whose username and token Backend has checked. */
    public MockResponse upgrade(long accountId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                byte[] frame = bytes.toByteArray();
                if (frame.length < 3) {
                    return;
                }
                boolean needsAck = frame[0] == ACK;
                if (frame[2] == STREAM || frame[2] == STREAM_PATCH) {
                    if (frame.length < 15) {
                        return;
                    }
                    ByteBuffer in = ByteBuffer.wrap(frame, 3, 12);
                    long recordId = in.getLong();
                    int timeIndex = in.getInt();
                    if (!owns.test(accountId, recordId)) {
                        return;
                    }
                    byte[] data = new byte[frame.length - 15];
                    System.arraycopy(frame, 15, data, 0, data.length);
                    synchronized (MqServer.this) {
                        streams.computeIfAbsent(recordId, k -> new TreeMap<>()).put(timeIndex, data);
                    }
                }
                if (needsAck) {
                    webSocket.send(ByteString.of(ACK, frame[1], ANSWER));
                }
            }
        });
    }
}
