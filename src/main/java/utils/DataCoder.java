/*
 * Passes the first 16 bytes of a message through routines from the native-lib library: static
 * Encode and Decode use s and ds, and the instance methods encode and decode use s1 and ds1 on a
 * coder built from a client UUID. All four wrappers frame data the same way. Null or empty input
 * gives an empty array, input of 16 bytes or fewer is zero-padded to a 16-byte result, and longer
 * input keeps its length with the native result written over its start.
 */
package utils;

import java.util.UUID;

public class DataCoder {
    static {
        // A load failure is only logged, so the class still initialises, and the first native call
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("native-lib");
        }
        catch (Throwable ex) {
            System.out.println(System.getProperty("java.library.path"));
            ex.printStackTrace();
        }
    }

    /**
     * 16 bytes: the UUID's most significant 64 bits, then its least significant 64 bits, both
     * big-endian.
     */
    private byte[] token;


    public static byte[] Encode(byte[] data){

        if(data == null || data.length == 0)
            return new byte[0];

        byte[] temp = new byte[16];
        byte[] request = null;

        if(data.length > 16){
            System.arraycopy(data, 0, temp, 0, 16);
            request = new byte[data.length];
        }else {
            System.arraycopy(data, 0, temp, 0, data.length);
            request = new byte[16];
        }

        // only the first 16-byte block is transformed, the rest is copied as is
        byte[] encBytes = s(temp);

        // The data is copied first and the native output is written over its start, so bytes past
        // the returned block keep their input values; a 20-byte input keeps bytes 16 to 19
        // unchanged.
        System.arraycopy(data, 0, request, 0, data.length);
        System.arraycopy(encBytes, 0, request, 0, encBytes.length);

        return request;
    }

    public static byte[] Decode(byte[] data) {
        if(data == null || data.length == 0)
            return new byte[0];

        byte[] temp = new byte[16];
        byte[] request = null;

        if(data.length > 16){
            System.arraycopy(data, 0, temp, 0, 16);
            request = new byte[data.length];
        }else {
            System.arraycopy(data, 0, temp, 0, data.length);
            request = new byte[16];
        }

        // Padding is not stripped: a 5-byte input yields 16 bytes here, just as in Encode, so any
        // original length must be tracked elsewhere.
        byte[] decBytes = ds(temp);

        System.arraycopy(data, 0, request, 0, data.length);
        System.arraycopy(decBytes, 0, request, 0, decBytes.length);

        return request;
    }

    public DataCoder(UUID clientID) {
        BytesWriter writer = new BytesWriter();
        writer.writeLong(clientID.getMostSignificantBits());
        writer.writeLong(clientID.getLeastSignificantBits());
        token = writer.toBytes();
    }

    public byte[] encode(byte[] data) {

        if (data == null || data.length == 0)
            return new byte[0];


        byte[] temp = new byte[16];
        byte[] request = null;
        if (data.length > 16) {
            System.arraycopy(data, 0, temp, 0, 16);
            request = new byte[data.length];
        } else {
            System.arraycopy(data, 0, temp, 0, data.length);
            request = new byte[16];
        }

        // Same framing as Encode, but through the instance method s1.
        byte[] encBytes = s1(temp);

        System.arraycopy(data, 0, request, 0, data.length);
        System.arraycopy(encBytes, 0, request, 0, encBytes.length);

        return request;
    }

    public byte[] decode(byte[] data) {
        if (data == null || data.length == 0)
            return new byte[0];
        byte[] temp = new byte[16];
        byte[] request = null;
        if (data.length > 16) {
            System.arraycopy(data, 0, temp, 0, 16);
            request = new byte[data.length];
        } else {
            System.arraycopy(data, 0, temp, 0, data.length);
            request = new byte[16];
        }

        byte[] decBytes = ds1(temp);

        System.arraycopy(data, 0, request, 0, data.length);
        System.arraycopy(decBytes, 0, request, 0, decBytes.length);

        return request;
    }

    private static native byte[] ds(byte[] BLOCK);

    private native byte[] ds1(byte[] BLOCK);

    private static native byte[] s(byte[] BLOCK);

    private native byte[] s1(byte[] BLOCK);

}
