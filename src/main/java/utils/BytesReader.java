/*
 * Walks a byte array with a cursor and decodes big-endian values through ByteConverter in the
 * layout BytesWriter produces. Reads move index forward; readAvailable checks for room before a
 * read, and reset rewinds to the start.
 */
package utils;

public class BytesReader {
    protected final byte[] mBytes;
    protected int index = 0;

    public BytesReader(byte[] data) {
        mBytes = data;
    }

    public int readInt() {
        // If fewer than 4 bytes remain, ByteConverter yields 0, yet the cursor still advances by
        // 4.
        int value = ByteConverter.bytesToInt(mBytes, index);
        index += 4;
        return value;
    }


    public int readInt3() {
        // Unsigned 24-bit big-endian value from 0 to 16777215. It indexes the array directly, so
        // reading past the end throws instead of returning 0.
        int value = ((mBytes[index] & 0xFF) << 16) |
                (mBytes[index + 1] & 0xFF) << 8 |
                (mBytes[index + 2] & 0xFF);

        index += 3;
        return value;
    }


    public long readLong() {
        long value = ByteConverter.bytesToLong(mBytes, index);
        index += 8;
        return value;
    }

    public byte readByte() {
        byte value = mBytes[index];
        index += 1;
        return value;
    }

    public short readShort() {
        short value = ByteConverter.bytesToShort(mBytes, index);
        index += 2;
        return value;
    }

    /**
     * The index parameter shadows the field. Bytes are copied from the given offset, but the
     * cursor advances by length from wherever it was.
     */
    public byte[] readBytes(int index, int length) {
        byte[] value = new byte[length];
        System.arraycopy(mBytes, index, value, 0, length);
        this.index += length;
        return value;
    }

    /**
     * Expects a 4-byte length prefix, as written by BytesWriter.writeString, and decodes the bytes
     * with the platform default charset.
     */
    public String readString() {
        int length = readInt();

        byte[] value = new byte[length];
        System.arraycopy(mBytes, this.index, value, 0, length);
        this.index += length;
        return new String(value);
    }

    public  boolean readAvailable(Class cl){
        // With 10 bytes and index 6, Integer gives true and Long gives false. Any other class is
        // checked as one byte.
        if(cl.equals(Short.class)){
            return (this.index <= mBytes.length - 2);
        }else if(cl.equals(Integer.class)){
            return (this.index <= mBytes.length - 4);
        }else if(cl.equals(Long.class)){
            return (this.index <= mBytes.length - 8);
        }else //byte
            return (this.index <= mBytes.length - 1);
    }

    public void reset() {
        this.index = 0;
    }

    public int getBytesLenght() {
        return mBytes.length;
    }

    public int getIndex() {
        return this.index;
    }

}
