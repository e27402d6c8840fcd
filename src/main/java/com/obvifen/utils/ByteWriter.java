/*
 * Builds a byte array by appending big-endian values to an in-memory buffer, in the layout
 * ByteReader reads back. toByteArray returns a copy of what has been written so far, and reset
 * empties the buffer for reuse.
 */
package com.obvifen.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteWriter {

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();


    public void writeInt(int i) {
        try {
            buffer.write(ByteUtils.intToBytes(i));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the low 24 bits, high byte first: 0x01234567 becomes 23 45 67 and the top byte is
     * dropped.
     */
    public void writeMedium(int i) {
        try {
            byte[] result = new byte[3];
            result[0]  = (byte) ((i>> 16)&0xff);
            result[1 ]= (byte) ((i>> 8)&0xff);
            result[2] = (byte) (i&0xff);
            buffer.write(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void reset(){
        buffer.reset();
    }

    /**
     * Writes 1 for true and 0 for false.
     */
    public void writeBoolean(boolean b) {
        buffer.write(ByteUtils.booleanToByte(b));
    }

    public void writeLong(long l) {
        try {
            buffer.write(ByteUtils.longToBytes(l));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeByte(byte b) {
        buffer.write(b);
    }

    public void writeShort(short i) {
        try {
            buffer.write(ByteUtils.shortToBytes(i));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeBytes(byte[] b) {
        try {
            buffer.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a 4-byte length and then the bytes in the platform default charset. The length counts
     * bytes, not characters.
     */
    public void writeString(String string) {
        byte[] b = string.getBytes();
        writeInt(b.length);
        writeBytes(b);
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

}
