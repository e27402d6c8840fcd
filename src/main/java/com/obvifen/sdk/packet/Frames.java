/*
 * Defines packets in category 0x01 (CODE_ONE); each subclass's overrides supply the type code,
 * payload and flags that Packet.encode writes. Every class here except Pong is encrypted and takes
 * the next shared sequence number at construction; Pong clears that flag and is sent with sequence
 * 0. Type codes repeat across files, so the category byte is what separates, for example, Login
 * here from Control.Data, both type 0x01. Timestamp is the only class here that builds its payload
 * on each call, appending a timestamp and two zero bytes to the stored bytes.
 */
package com.obvifen.sdk.packet;

import com.obvifen.utils.ByteWriter;

public class Frames {

    public static class Login extends Packet {

        private byte[] payload2;

        public Login(byte[] payload) {
            super(payload);
            payload2 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload2;
        }

        @Override
        public byte getType() {
            // Type and category are both 0x01. Login is encrypted but not compressed, so its
            // category byte encodes as 0x81.
            return CODE_ONE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Probe extends Packet {

        public Probe() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Probe carries no data, so its frame is identified by type 0x11 alone.
            return CODE_PROBE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Notify extends Packet {

        private byte[] payload4;

        public Notify(byte[] payload) {
            super(payload);
            payload4 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload4;
        }

        @Override
        public byte getType() {
            // Type 0x21 has the same value as Control's category constant CODE_ONE_X, but here it
            // fills the type byte, not the category byte.
            return CODE_DATA_BASE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            return true;
        }

    }

    public static class EmptyNotify extends Packet {

        public EmptyNotify() {
            // Shares type 0x21 with Notify, but has a zero length byte and category 0x81 instead
            // of 0xC1.
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return CODE_DATA_BASE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Response extends Packet {

        private byte[] payload3;

        public Response(byte[] payload) {
            super(payload);
            payload3 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload3;
        }

        @Override
        public byte getType() {
            // Response uses type 0x22, one above Notify's 0x21, with both flags set so the
            // category byte is 0xC1.
            return CODE_REPLY;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            return true;
        }

    }

    /**
     * Empty form of Response, with the compressed flag clear.
     */
    public static class EmptyResponse extends Packet {

        public EmptyResponse() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return CODE_REPLY;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Timestamp extends Packet {

        private byte[] payload5;
        /**
         * Kept apart from the stored bytes and appended only when getPayload builds the payload.
         */
        private long timestamp;

        public Timestamp(byte[] payload, long timestamp) {
            super(payload);
            payload5  = payload;
            this.timestamp = timestamp;
        }

        @Override
        public byte[] getPayload() {
            // Builds a new array on each call: the stored bytes, then the timestamp as written by
            // writeLong, then two zero bytes. Packet.encode calls getPayload several times, and
            // each call yields the same content as long as the stored array is unchanged.
            ByteWriter writer = new ByteWriter();
            writer.writeBytes(payload5);
            writer.writeLong(timestamp);
            writer.writeByte((byte) 0x00);
            writer.writeByte((byte) 0x00);
            return writer.toByteArray();
        }

        @Override
        public byte getType() {
            return CODE_EVENT;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            return true;
        }

    }

    public static class EmptyTimestamp extends Packet {

        public EmptyTimestamp() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Shares type 0x23 with Timestamp but sends no payload at all, not even the timestamp
            // or trailing zeros.
            return CODE_EVENT;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Ping extends Packet {

        public Ping() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Type 0x05 is the same code Control.Token uses; the category byte 0x81 against
            // Token's 0xE1 separates the two frames.
            return INDEX_FIVE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        /**
         * Returns the same value as the Packet default, so the category byte is 0x81.
         */
        @Override
        public boolean isCompressed() {
            return false;
        }

    }

    public static class Pong extends Packet {

        /**
         * getPayload is not overridden, so encode reads the array kept by Packet, which is the
         * same reference stored here.
         */
        private byte[] payload6;

        public Pong(byte[] payload) {
            super(payload);
            payload6  = payload;
        }

        @Override
        public byte getType() {
            return INDEX_FOUR;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        /**
         * With the encrypted flag clear, constructing a Pong takes no sequence number, and its
         * category byte encodes as plain 0x01 with sequence 0.
         */
        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public boolean isCompressed() {
            return false;
        }

    }

    public static class Request2 extends Packet {

        private byte[] payload7;

        public Request2(byte[] payload) {
            super(payload);
            payload7 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload7;
        }

        @Override
        public byte getType() {
            // Request2 uses type 0x02 and is encrypted but not compressed, giving category byte
            // 0x81.
            return INDEX_TWO;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            return false;
        }

    }

}
