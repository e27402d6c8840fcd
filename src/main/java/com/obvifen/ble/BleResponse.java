package com.obvifen.ble;

/**
 * One reply frame of the charging base (layout in BleCommand).
 */
public class BleResponse {

    final byte[] raw;
    private byte[] data = new byte[0];

    BleResponse(byte[] raw) {
        this.raw = raw == null ? new byte[0] : raw;
        // Only frames longer than 5 bytes carry a payload; a 5-byte frame gives empty data.
        if (this.raw.length > 5) {
            data = new byte[this.raw.length - 5];
            System.arraycopy(this.raw, 4, data, 0, data.length);
        }
    }

    /**
     * Header and checksum right.
     */
    boolean isValid() {
        // Both sides are signed bytes wrapped the same way, so the comparison matches the
        // modulo-256 sum.
        return raw.length >= 5 && raw[0] == BleCommand.HEAD
                && BleCommand.checksum(raw, raw.length - 1) == raw[raw.length - 1];
    }

    /**
     * The command this reply answers, without the failure flag.
     */
    int getCmd() {
        // The mask clears FAIL_FLAG, so 0x82 gives 2.
        return raw[1] & 0x7F;
    }

    boolean isSuccess() {
        return (raw[1] & BleCommand.FAIL_FLAG) == 0;
    }

    int getIndex() {
        return raw[2] & 0xFF;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Number of packets of this reply.
     */
    public int getPackLen() {
        return raw.length > 3 ? raw[3] & 0xFF : 0;
    }
}
