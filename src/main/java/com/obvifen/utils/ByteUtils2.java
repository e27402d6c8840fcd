package com.obvifen.utils;

/**
 * Byte conversions for arrays of any length.
 */
public class ByteUtils2 {

    /**
     * Reads the bytes as one unsigned big-endian number; e.g. {0x00, 0x00, 0x01, 0x02} gives 258.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // An empty array gives 0; beyond 8 bytes the earlier bytes are shifted out of the
            // long.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
