/*
 * Builds big-endian values in an in-memory buffer, the inverse of BytesReader. toBytes returns the
 * bytes written so far, and writing may continue afterwards.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BytesWriter {
    private ByteArrayOutputStream out;

    public BytesWriter() {
        super();
        out = new ByteArrayOutputStream();
    }

    public void writeInt(final int data) {
        // The try is required because write(byte[]) is declared to throw IOException. writeBoolean
        // and writeByte use write(int), which declares none, so they need no try.
        try {
            out.write(ByteConverter.intToBytes(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeInt3(final int data) {
        try {
            // Only the low 24 bits are kept: 0x01ABCDEF is written as AB CD EF.
            byte[] value = new byte[3];
            value[0] = (byte) (data >> 16 & 0xFF);
            value[1] = (byte) (data >> 8 & 0xFF);
            value[2] = (byte) (data & 0xFF);
            out.write(value);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void writeBoolean(final boolean data) {
        out.write(ByteConverter.booleanToByte(data));
    }

    public void writeLong(long data) {
        try {
            out.write(ByteConverter.longToBytes(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeByte(byte b) {
        out.write(b);
    }

    public void writeShort(final short data) {
        try {
            out.write(ByteConverter.shortToBytes(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeBytes(byte[] buffer) {
        try {
            out.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void writeString(final String value) {
        // The length prefix counts encoded bytes, not characters, and getBytes uses the platform
        // default charset.
        byte[] temp = value.getBytes();
        writeInt(temp.length);
        writeBytes(temp);
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }
}
