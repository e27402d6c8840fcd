/*
 * Converts between Java primitives and raw bytes, mostly big-endian, with little-endian variants
 * suffixed 2. BytesReader and BytesWriter use the big-endian int, long and short pairs, so each
 * encode and decode pair must stay exact mirrors. When too few bytes remain after index, the
 * readers return 0 rather than throwing, and callers cannot tell that from a stored zero.
 */
package utils;

public final class ByteConverter {
    /**
     * Big-endian: {0x12,0x34,0x56,0x78} gives 0x12345678. Each byte is masked with 0xFF because a
     * negative byte such as 0x80 would otherwise sign-extend to 0xFFFFFF80 and overwrite the
     * higher bytes.
     */
    public static int bytesToInt(byte[] data, int index) {
        if (data.length < index + 4)
            return 0;

        return (data[index] & 0xFF) << 24 |
                (data[index + 1] & 0xFF) << 16 |
                (data[index + 2] & 0xFF) << 8 |
                (data[index + 3] & 0xFF);

    }

    public static long bytesToLong(byte[] data, int index) {
        if (data.length < index + 8)
            return 0;

        // Each byte is widened to long before shifting, because an int shifted by 56 moves by only
        // 24: int shift counts are taken mod 32.
        return (long) (data[index] & 0xFF) << 56 |
                (long) (data[index + 1] & 0xFF) << 48 |
                (long) (data[index + 2] & 0xFF) << 40 |
                (long) (data[index + 3] & 0xFF) << 32 |
                (long) (data[index + 4] & 0xFF) << 24 |
                (long) (data[index + 5] & 0xFF) << 16 |
                (long) (data[index + 6] & 0xFF) << 8 |
                (long) (data[index + 7] & 0xFF);

    }

    public static short bytesToShort(byte[] data, int index) {
        if (data.length < index + 2)
            return 0;

        return (short) ((data[index] & 0xFF) << 8 |
                (data[index + 1] & 0xFF));

    }

    public static short bytesToShort2(byte[] data, int index) {
        if (data.length < index + 2)
            return 0;

        return (short) ((data[index + 1] & 0xFF) << 8 |
                (data[index] & 0xFF));

    }


    public static int bytesToInt2(byte[] data, int index) {
        if (data.length < index + 4)
            return 0;
        // Little-endian. The mask after each shift removes sign-extension bits: byte 0xFF shifted
        // by 8 is 0xFFFFFF00, and the 0xff00 mask keeps only 0xFF00.
        return (int) (((data[index]) & 0xff) | ((data[index + 1] << 8) & 0xff00) |
                ((data[index + 2] << 16) & 0xff0000) |
                ((data[index + 3] << 24) & 0xff000000));

    }


    public static String byteToBitString(byte data) {
        // The leading empty string makes every + a string concatenation instead of byte addition.
        // Bits come out most significant first, so 5 becomes 00000101.
        return "" + (byte) ((data >> 7) & 0x1) + (byte) ((data >> 6) & 0x1) + (byte) ((data >> 5) & 0x1)
                + (byte) ((data >> 4) & 0x1) + (byte) ((data >> 3) & 0x1) + (byte) ((data >> 2) & 0x1)
                + (byte) ((data >> 1) & 0x1) + (byte) ((data >> 0) & 0x1);
    }

    public static boolean ByteToBoolean(byte data) {
        // Only exactly 1 is true; any other nonzero value, such as 2, is false.
        return data == 0x1;
    }

    public static byte booleanToByte(boolean data) {
        return (byte) (data ? 0x1 : 0x0);
    }

    public static byte byteToBit(byte data, int bitPos) {
        // bitPos 0 is the least significant bit. The byte is sign-extended before the shift, so
        // positions 8 and above return the sign bit.
        byte bit = (byte) (data >> bitPos & 0x1);
        return bit;
    }

    public static short bytesToUByte(byte data) {
        return (short) (data & 0xFF);
    }

    public static byte[] intToBytes(final int i) {
        byte[] result = new byte[4];
        result[0] = (byte) (i >> 24 & 0xFF);
        result[1] = (byte) (i >> 16 & 0xFF);
        result[2] = (byte) (i >> 8 & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }


    /**
     * Little-endian, the reverse of intToBytes: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToBytes2(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xFF);
        b[2] = (byte) (n >> 16 & 0xFF);
        b[1] = (byte) (n >> 8 & 0xFF);
        b[0] = (byte) (n & 0xFF);
        return b;
    }

    public static byte[] longToBytes(long longValue) {
        byte[] result = new byte[8];
        result[0] = (byte) ((longValue >> 56) & 0xFF);
        result[1] = (byte) ((longValue >> 48) & 0xFF);
        result[2] = (byte) ((longValue >> 40) & 0xFF);
        result[3] = (byte) ((longValue >> 32) & 0xFF);
        result[4] = (byte) ((longValue >> 24) & 0xFF);
        result[5] = (byte) ((longValue >> 16) & 0xFF);
        result[6] = (byte) ((longValue >> 8) & 0xFF);
        result[7] = (byte) (longValue & 0xFF);
        return result;
    }

    public static byte[] shortToBytes(short shortValue) {
        byte[] result = new byte[2];
        result[0] = (byte) ((shortValue >> 8) & 0xFF);
        result[1] = (byte) (shortValue & 0xFF);
        return result;
    }


}
