package com.obvifen.ble;

import java.util.UUID;

/**
 * One command to the "FitPatch-H1" charging base over BLE.
 *
 * <p>Link: the base advertises the exact name "FitPatch-H1" and offers the service
 * {@link #SERVICE_UUID} with a write characteristic {@link #WRITE_UUID} (commands) and a notify
 * characteristic {@link #NOTIFY_UUID} (replies, CCCD {@link #CCCD_UUID}).
 *
 * <p>Frame (both directions, one frame per write or notification, at most 20 bytes):
 * <pre>
 * [0] 0xA5
 * [1] cmd          replies: the command's cmd; with bit 0x80 set when the base reports a failure
 * [2] index        packet number, 0..count-1
 * [3] count        number of packets of this command or reply
 * [4..n-2] payload 0..15 bytes; its length is the frame length minus 5
 * [n-1] checksum   sum of bytes 0..n-2 modulo 256
 * </pre>
 * Commands:
 * <ul>
 * <li>0x01 init (handshake), no payload. Reply: one packet, payload free (e.g. the base version).</li>
 * <li>0x02 Wi-Fi list, no payload. Reply: count packets; their payloads joined are the SSIDs the
 * base sees, each followed by 0x00 (a name may span packets).</li>
 * <li>0x03 parameters, sent as count packets of 15 bytes (the last zero-padded) whose payloads
 * joined are the text "SSID:&lt;ssid&gt;,KEY:&lt;password&gt;,DOMAIN:&lt;host&gt;,PORT:&lt;port&gt;". Reply:
 * one packet after the last packet (or at once on an error).</li>
 * <li>0x04 connect the network with the parameters, no payload. Reply: one packet.</li>
 * </ul>
 * A failure reply (cmd | 0x80) carries the error code as payload byte 0: 1 hardware error,
 * 2 wrong password, 3 Wi-Fi not found, 4 no IP, 5 server unreachable, 6 backend refused.
 */
public class BleCommand {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte HEAD = (byte) 0xA5;
    public static final int CMD_INIT = 0x01;
    public static final int CMD_WIFI_LIST = 0x02;
    public static final int CMD_SET_PARAM = 0x03;
    public static final int CMD_CONNECT = 0x04;
    public static final int FAIL_FLAG = 0x80;
    public static final int MAX_PAYLOAD = 15;

    /**
     * BleManager keys reply callbacks by this value, so only one command per cmd can await replies
     * at a time.
     */
    int cmd;
    int index;
    int count = 1;
    byte[] payload = new byte[0];

    public BleCommand() {
    }

    public void buildInitCommand() {
        set(CMD_INIT, 0, 1, new byte[0]);
    }

    public void buildWifiListCommand() {
        set(CMD_WIFI_LIST, 0, 1, new byte[0]);
    }

    /**
     * One packet of the parameter text.
     *
     * @param packNum number of packets
     * @param data    this packet's bytes, at most 15
     * @param index   this packet's number, from 0
     */
    public void setPacket(int packNum, byte[] data, int index) {
        set(CMD_SET_PARAM, index, packNum, data);
    }

    public void connectNetwork() {
        set(CMD_CONNECT, 0, 1, new byte[0]);
    }

    private void set(int cmd, int index, int count, byte[] data) {
        this.cmd = cmd;
        this.index = index;
        this.count = count;
        // Data over 15 bytes is cut off without notice. Callers split longer text into packets
        // themselves.
        int len = Math.min(data.length, MAX_PAYLOAD);
        this.payload = new byte[len];
        // The payload is copied, so later changes to the caller's array do not alter this command.
        System.arraycopy(data, 0, this.payload, 0, len);
    }

    /**
     * The sum wraps in a byte, which gives the sum modulo 256. For the init frame A5 01 00 01 it
     * is 0xA5+0x01+0x00+0x01 = 0xA7.
     */
    static byte checksum(byte[] frame, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i];
        }
        return sum;
    }

    byte[] toBytes() {
        // Header (4 bytes) and checksum (1 byte) wrap the payload, so a full 15-byte payload makes
        // a 20-byte frame.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = HEAD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) index;
        // Index and count are cast to byte, so values above 255 wrap; a command may have at most
        // 255 packets.
        frame[3] = (byte) count;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }
}
