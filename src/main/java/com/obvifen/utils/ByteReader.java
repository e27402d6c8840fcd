/*
 * Reads big-endian values in sequence from a byte array through a cursor that each read advances
 * by the value's width. It mirrors ByteWriter's layout, including the 4-byte length prefix of
 * strings. hasRemaining checks whether the next value fits, and reset rewinds to the start.
 */
package com.obvifen.utils;

public class ByteReader {
    protected byte[] data;
    protected int position = 0;

    public ByteReader(byte[] data) {
        this.data = data;
    }


    /**
     * ByteUtils.bytesToInt returns 0 when fewer than 4 bytes remain, yet the cursor still moves 4.
     */
    public int readInt() {
        int i = ByteUtils.bytesToInt(data, position);
        position += 4;
        return i;
    }

    /**
     * Three bytes, high byte first: 0x12 0x34 0x56 gives 0x123456. Reading past the end throws.
     */
    public int readMedium() {
        int i = ((data[position] & 0xff) << 16) | ((data[position + 1] & 0xff) << 8) | (data[position + 2] & 0xff);
        position += 3;
        return i;
    }

    public long readLong() {
        long i = ByteUtils.bytesToLong(data, position);
        position += 8;
        return i;
    }

    public byte readByte() {
        byte b = data[position];
        position++;
        return b;
    }

    public short readShort() {
        short i = ByteUtils.bytesToShort(data, position);
        position += 2;
        return i;
    }

    /**
     * Copies from the given start rather than from the cursor, but still advances the cursor by
     * length.
     */
    public byte[] readBytes(int start, int length) {
        byte[] datas = new byte[length];
        System.arraycopy(data, start, datas, 0, length);
        position += length;
        return datas;
    }

    /**
     * Decodes with the platform default charset, matching ByteWriter.writeString.
     */
    public String readString() {
        int length = readInt();
        byte[] bytes = new byte[length];
        System.arraycopy(data, position, bytes, 0, length);
        position += length;
        return new String(bytes);
    }
    public boolean hasRemaining(Class objectClass){
        if(objectClass.equals(Short.class)){
            // Inclusive comparison, so a value ending exactly at the last byte reports true; e.g. 6
            // bytes with position 4 gives true for Short.
            return (this.position<=data.length-2);
        }else if(objectClass.equals(Integer.class)){
            return (this.position<=data.length-4);
        }else if(objectClass.equals(Long.class)){
            return (this.position<=data.length-8);
        }else {
            return (this.position<=data.length-1);
        }
    }
    public void reset(){
        this.position = 0;
    }

    public int length(){
        return data.length;
    }


}
