/*
 * Base for every frame type: subclasses supply type, category, payload and flags, and encode turns
 * them into a fixed 20-byte frame. The constructor fixes the sequence byte once, drawing from a
 * counter shared by all instances only when isEncrypted is true, so the order in which encrypted
 * packets are created sets their numbers. encode reads the overridable getters each time it runs,
 * so a subclass whose getPayload computes bytes is encoded from that result, not from the
 * constructor argument. getType and getCategory return bytes, and subclasses return int constants
 * that Java narrows because each is a compile-time constant within byte range.
 */
package com.obvifen.sdk.packet;

import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;

import utils.BytesWriter;

public abstract class Packet {

    public ResultCallback<Response> listeners;

    public static final int TYPE_CONNECT = 0x01;
    public static final int TYPE_ACK = 0x02;
    public static final int TYPE_NOTIFY = 0x03;

    public static final int KIND_RESPONSE = 0x02;

    public static final int VERSION_ONE = 0x01;

    public static final int FLAG_NONE = 0x00;
    public static final int LEVEL_ONE = 0x01;
    public static final int STATE_IDLE = 0x00;
    public static final int STATE_ACTIVE = 0x01;
    public static final int MODE_DEFAULT = 0x00;
    public static final int CHANNEL_ZERO = 0x00;
    public static final int CHANNEL_ONE = 0x01;
    public static final int PRIORITY_ONE = 0x01;
    public static final int OPTION_NONE = 0x00;

    /**
     * Shared by every Packet of every subclass. It cycles through 1 to 126 and never holds 0, so
     * sequence 0 appears only on frames without the encrypted flag.
     */
    private static byte sequenceCounter = 1;

    private byte sequence;
    private byte[] payload;

    public static final int CODE_ONE = 0x01;
    public static final int CODE_ONE_X = 0x21;
    public static final int CODE_THREE = 0x31;

    public static final int CODE_HELLO = 0x01;
    public static final int CODE_PROBE = 0x11;
    public static final int CODE_DATA_BASE = 0x21;
    public static final int CODE_REPLY = 0x22;
    public static final int CODE_EVENT = 0x23;

    public static final int INDEX_ONE = 0x01;
    public static final int INDEX_TWO = 0x02;
    public static final int INDEX_THREE = 0x03;
    public static final int INDEX_FOUR = 0x04;
    public static final int INDEX_FIVE = 0x05;
    public static final int INDEX_SIX = 0x06;
    public static final int INDEX_SEVEN = 0x07;
    public static final int INDEX_EIGHT = 0x08;
    public static final int INDEX_NINE = 0x09;

    public static final int CODE_SESSION = 0x31;
    public static final int CODE_SESSION_REPLY = 0x32;

    public static final int CODE_ZERO = 0x00;
    public static final int CODE_NULL = 0x00;
    public static final int CODE_CLIENT_BASE = 0x01;
    public static final int CODE_SERVER_BASE = 0x03;

    public static final int CODE_NONE = 0x00;
    public static final int CODE_RAW = 0x61;

    public Packet(byte[] payload) {
        this.sequence = 0x00;
        if (payload == new byte[0]) {
            this.payload = null;
        } else {
            this.payload = payload;
        }
        // isEncrypted runs here before subclass constructors assign their fields, so overrides
        // must answer from constants, as the ones here do.
        if (isEncrypted()) {
            this.sequence = sequenceCounter;
            // The post-increment compares the old value. At 125 this packet gets 125 and the
            // counter moves to 126; the next packet gets 126, and 126 > 0x7D resets the counter to
            // 1.
            if (sequenceCounter++ > 0x7D) sequenceCounter = 0x01;
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte getSequence() {
        return sequence;
    }

    public abstract byte getType();

    public abstract byte getCategory();

    public boolean isEncrypted() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    // Frame: 0xFF, payload length, category with encrypted/compressed flags, sequence, type,
    // payload, additive checksum; zero-padded to 20 bytes.
    public byte[] encode() {
        BytesWriter writer = new BytesWriter();
        byte checksum, type, category;

        writer.writeByte((byte) 0xFF);
        // The cast keeps only the low 8 bits of the payload length.
        writer.writeByte((byte) getPayload().length);
        byte[] packet = new byte[] { (byte) 0xFF, (byte) getPayload().length };

        // The checksum is a byte, so every addition wraps modulo 256. It sums all bytes written
        // before it: marker, length, category, sequence, type and payload.
        checksum = packet[0];
        checksum += packet[1];

        category = getCategory();
        // The flags go into the top two bits, so categories must stay below 0x40 to remain
        // distinct. For example, 0x31 with both flags becomes 0xF1.
        if (isEncrypted()) category |= 0x80;
        if (isCompressed()) category |= 0x40;

        writer.writeByte(category);
        writer.writeByte(sequence);
        packet = new byte[] { category, sequence };

        for (byte aPacket : packet) {
            checksum += aPacket;
        }

        type = getType();

        writer.writeByte(type);

        checksum += type;

        writer.writeBytes(getPayload());

        for (byte byt : getPayload()) {
            checksum += byt;
        }

        writer.writeByte(checksum);
        byte[] tmpArray = writer.toBytes();
        // Six framing bytes plus the payload are copied into a 20-byte array, and the remainder
        // stays zero. A payload over 14 bytes makes the copy exceed 20, and System.arraycopy
        // throws.
        byte[] finalArray = new byte[20];
        System.arraycopy(tmpArray, 0, finalArray, 0, tmpArray.length);
        return finalArray;
    }

}
