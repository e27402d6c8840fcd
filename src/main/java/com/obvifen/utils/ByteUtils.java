package com.obvifen.utils;

/**
 * Bit and byte conversions. Names without LE are big-endian (most significant byte first); the LE
 * ones are little-endian.
 */
public class ByteUtils {

    /**
     * 8位取出第bit位
     *
     * @param b   byte
     * @param bit 索引
     * @return 0或1
     */
    public static byte getBit(byte b, int bit) {
        // bit counts from 0 at the least significant bit; e.g. b=0b0100, bit=2 gives 1.
        return (byte) ((b >> bit) & 1);
    }

    /**
     * boolean 转换 byte
     * @param value
     * @return
     */
    public static byte booleanToByte(boolean value){
        return (byte) (value?1:0);
    }

    public static boolean byteToBoolean(byte b){
        // Only the value 1 counts as true; 2 or -1 give false.
        return b == 1;
    }

    /**
     * 无符号byte转short
     */
    public static short unsignedByte(byte b) {
        // Masks out sign extension, so byte -1 gives 255 rather than -1.
        return (short) (b & 0x00ff);
    }

    /**
     * Byte 转 String
     *
     * @param b Byte to String
     * @return
     */
    public static String byteToBitString(byte b) {
        // Always eight characters, most significant bit first; e.g. 5 gives "00000101".
        StringBuilder sb = new StringBuilder();
        sb.append((byte) ((b >> 7) & 0x1));
        sb.append((byte) ((b >> 6) & 0x1));
        sb.append((byte) ((b >> 5) & 0x1));
        sb.append((byte) ((b >> 4) & 0x1));
        sb.append((byte) ((b >> 3) & 0x1));
        sb.append((byte) ((b >> 2) & 0x1));
        sb.append((byte) ((b >> 1) & 0x1));
        sb.append((byte) ((b >> 0) & 0x1));
        return sb.toString();
    }

    /**
     * bytes 转换为 int (b4大端 b3/b2 中段 b1小端)
     *
     * @param b bytes
     * @param i startIndex
     * @return int
     */
    public static int bytesToInt(byte[] b, int i) {
        // Too short an array returns 0, which cannot be told apart from a real zero.
        if (b.length < i + 4) {
            return 0;
        }
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);

    }

    /**
     * bytes 转换为 long（b8大端 b7/b6...中段 b1小端)
     *
     * @param b bytes
     * @param i startIndex
     * @return long
     */
    public static long bytesToLong(byte[] b, int i) {
        if (b.length < i + 8) {
            return 0;
        }
        // The last three terms are int shifts; when b[i+5] is 0x80 or more, bit 31 sets and
        // sign-extends across the upper 32 bits during the OR.
        return ((long) (b[i] & 0xff) << 56) |
                ((long) (b[i + 1] & 0xff) << 48) |
                ((long) (b[i + 2] & 0xff) << 40) |
                ((long) (b[i + 3] & 0xff) << 32) |
                ((long) (b[i + 4] & 0xff) << 24) |
                ((b[i + 5] & 0xff) << 16) |
                ((b[i + 6] & 0xff) << 8) |
                (b[i + 7] & 0xff);
    }

    /**
     * bytes 转换为 short (b2 大端 b1 小端)
     *
     * @param b bytes
     * @param i startIndex
     * @return short
     */
    public static short bytesToShort(byte[] b, int i) {
        if (b.length < i + 2) {
            return 0;
        }
        // The cast to short keeps the 16-bit signed value; e.g. bytes FF FE give -2.
        return (short) (((b[i] & 0xff) << 8) | (b[i + 1] & 0xff));
    }

    /**
     * bytes 转换为 short (b1 大端 b2 小端)
     *
     * @param b bytes
     * @param i startIndex
     * @return short
     */
    public static short bytesToShortLE(byte[] b, int i) {
        if (b.length < i + 2) {
            return 0;
        }
        return (short) (((b[i + 1] & 0xff) << 8) | (b[i] & 0xff));
    }

    /**
     * bytes 转换为 int (b1 大端 b4 小端)
     *
     * @param b bytes
     * @param i startIndex
     * @return int
     */
    public static int bytesToIntLE(byte[] b, int i) {
        if (b.length < i + 4) {
            return 0;
        }
        // The first byte is least significant; e.g. 01 00 00 00 gives 1.
        return (b[i] & 0xff) | (b[i + 1] << 8 & 0xff00) | (b[i + 2] << 16 & 0xff0000)
                | (b[i + 3] << 24 & 0xff000000);

    }

    /**
     * int 转换 byte
     * @param value
     * @return
     */
    public static byte[] intToBytes(int value){
        byte[] bs = new byte[4];
        bs[0 ]= (byte) ((value>> 24)&0xff);
        bs[1 ]= (byte) ((value>> 16)&0xff);
        bs[2 ]= (byte) ((value>> 8)&0xff);
        bs[3] = (byte) (value&0xff);
        return bs;
    }

    /**
     * long 转换 byte
     * @param value
     * @return
     */
    public static byte[] longToBytes(long value){
        byte[] bs = new byte[8];
        bs[0 ]= (byte) ((value>> 56)&0xff);
        bs[1 ]= (byte) ((value>> 48)&0xff);
        bs[2 ]= (byte) ((value>> 40)&0xff);
        bs[3 ]= (byte) ((value>> 32)&0xff);
        bs[4 ]= (byte) ((value>> 24)&0xff);
        bs[5 ]= (byte) ((value>> 16)&0xff);
        bs[6 ]= (byte) ((value>> 8)&0xff);
        bs[7] = (byte) (value&0xff);
        return bs;
    }

    /**
     * short 转换 byte
     * @param value
     * @return
     */
    public static byte[] shortToBytes(short value){
        byte[] bs = new byte[2];
        bs[0 ]= (byte) ((value>> 8)&0xff);
        bs[1] = (byte) (value&0xff);
        return bs;
    }

    /**
     * int 转换 小尾 byte
     * @param value
     * @return
     */
    public static byte[] intToBytesLE(int value){
        byte[] bs = new byte[4];
        bs[3 ]= (byte) ((value>> 24)&0xff);
        bs[2 ]= (byte) ((value>> 16)&0xff);
        bs[1 ]= (byte) ((value>> 8)&0xff);
        bs[0] = (byte) (value&0xff);
        return bs;
    }


}
