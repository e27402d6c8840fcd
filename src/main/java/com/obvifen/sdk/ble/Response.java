package com.obvifen.sdk.ble;

import com.obvifen.utils.EcgUtil;

/**
 * One incoming frame of the patch (also known as BleResponse), laid out like
 * Packet.encode(): [0]=0xFF [1]=len [2]=category|0x80(encrypted)|0x40(compressed) [3]=sequence
 * [4]=type [5..5+len)=payload [5+len]=sum of bytes 0..4+len modulo 256; zero-padded to 20 bytes.
 */
public class Response {

    private final byte[] raw;
    private byte[] payload = new byte[0];

    public Response(byte[] raw) {
        // Null becomes an empty frame, so every getter returns 0 or an empty payload.
        this.raw = raw == null ? new byte[0] : raw;
        if (this.raw.length > 5) {
            // Capped to the bytes present: length 16 in a 20-byte frame copies 15.
            int len = Math.min(this.raw[1] & 0xFF, this.raw.length - 5);
            payload = new byte[len];
            System.arraycopy(this.raw, 5, payload, 0, len);
        }
    }

    private byte at(int index) {
        return index < raw.length ? raw[index] : 0;
    }

    /**
     * Category without the encrypted/compressed flag bits, e.g. 0x01, 0x21 or 0x31.
     */
    public byte getCategory() {
        // Clears flags 0x80 and 0x40: raw 0xC1 gives 0x01.
        return (byte) (at(2) & 0x3F);
    }

    public byte getSequence() {
        return at(3);
    }

    public byte getType() {
        return at(4);
    }

    public byte getCmd() {
        return getType();
    }

    public byte getSubCmd() {
        return getCategory();
    }

    /**
     * The length byte; 0 means an empty payload.
     */
    public int getStatus() {
        return at(1) & 0xFF;
    }

    public byte[] getData() {
        return payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Header 0xFF, the whole payload present and the checksum right.
     */
    public boolean isSuccess() {
        int len = at(1) & 0xFF;
        // The length check comes first, so the loop and raw[5 + len] stay in range.
        if (at(0) != (byte) 0xFF || raw.length < 6 + len) {
            return false;
        }
        byte checksum = 0;
        for (int i = 0; i < 5 + len; i++) {
            // Byte addition wraps, giving the sum modulo 256.
            checksum += raw[i];
        }
        return checksum == raw[5 + len];
    }

    @Override
    public String toString() {
        return "Response{category=" + getCategory() + ", type=" + getType() + ", sequence=" + getSequence()
                + ", data=" + EcgUtil.bytesToHex(payload) + "}";
    }
}
