/*
 * Defines packets that all use category 0x21 (CODE_ONE_X) and differ by type code, payload and
 * flags; each subclass only supplies values that Packet.encode writes. Every class here except Raw
 * and Reset sets the encrypted flag, so the Packet constructor gives it the next shared sequence
 * number. Raw and Reset leave that flag clear and encode with sequence 0. Payload classes keep the
 * caller's array and return it from getPayload, while the Empty and command classes pass a
 * zero-length array and encode with length byte 0. Heartbeat ignores construction and always sends
 * a single zero byte.
 */
package com.obvifen.sdk.packet;

public class Control {

    public static class Data extends Packet {

        /**
         * Holds the same array reference given to the superclass, with no copy, so changes the
         * caller makes to the array after construction appear in the encoded frame.
         */
        private byte[] payload12;

        public Data(byte[] payload) {
            super(payload);
            payload12 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload12;
        }

        @Override
        public byte getType() {
            // Data shares type 0x01 with EmptyData; Data also sets the compressed flag and carries
            // a payload.
            return CODE_ONE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            // With both flags set, the encoded category byte becomes 0x21 | 0x80 | 0x40 = 0xE1.
            return true;
        }

    }

    public static class EmptyData extends Packet {

        public EmptyData() {
            // A zero-length payload encodes as length byte 0 followed directly by the type and
            // checksum. The compressed flag stays clear, so the category byte is 0x21 | 0x80 =
            // 0xA1.
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return CODE_ONE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Ack extends Packet {

        public Ack() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Ack and EmptyAck both carry no payload and differ only in type code, 0x02 here
            // against 0x03. The other Empty pairs instead share their partner's type.
            return INDEX_TWO;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class EmptyAck extends Packet {

        public EmptyAck() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return INDEX_THREE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Key extends Packet {

        /**
         * Same reference as the superclass payload; getPayload returns it unchanged.
         */
        private byte[] payload14;

        public Key(byte[] payload) {
            super(payload);
            payload14 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload14;
        }

        @Override
        public byte getType() {
            return INDEX_FOUR;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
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

    public static class EmptyKey extends Packet {

        public EmptyKey() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Same type 0x04 as Key; only the empty payload and the clear compressed flag set this
            // frame apart.
            return INDEX_FOUR;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Token extends Packet {

        private byte[] payload13;

        public Token(byte[] payload) {
            super(payload);
            payload13 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload13;
        }

        @Override
        public byte getType() {
            return INDEX_FIVE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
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

    public static class EmptyToken extends Packet {

        public EmptyToken() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Same type 0x05 as Token; the frame differs by its zero length byte and category 0xA1
            // instead of 0xE1.
            return INDEX_FIVE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Address extends Packet {

        /**
         * The six-byte array assigned here is replaced by the constructor argument, so the payload
         * length is whatever the caller passes.
         */
        byte[] address = new byte[6];

        public Address(byte[] payload) {
            super(payload);
            address = payload;
        }

        @Override
        public byte[] getPayload() {
            return address;
        }

        @Override
        public byte getType() {
            return INDEX_SIX;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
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

    public static class Unlock extends Packet {

        public Unlock() {
            // Unlock and Lock carry no data, so the command is carried only by the type byte: 0x07
            // here and 0x08 for Lock.
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return INDEX_SEVEN;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Lock extends Packet {

        public Lock() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            return INDEX_EIGHT;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Sync extends Packet {

        public Sync() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Sync is another empty command, told apart from Unlock and Lock only by type 0x09.
            return INDEX_NINE;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

    }

    public static class Heartbeat extends Packet {

        public Heartbeat() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // The 0x31 constant serves here as a type code, while LegacyFrames and SecureFrames
            // use the same value as their category.
            return CODE_SESSION;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }

        @Override
        public boolean isCompressed() {
            return true;
        }

        /**
         * Returns a fresh one-byte zero array whatever was passed at construction. For sequence 1
         * the frame starts FF 01 E1 01 31 00, and its checksum is 531 mod 256 = 0x13.
         */
        @Override
        public byte[] getPayload() {
            return new byte[1];
        }
    }

    public static class Raw extends Packet {

        private byte[] payload15;

        public Raw(byte[] payload) {
            super(payload);
            payload15 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload15;
        }

        /**
         * Raw sets neither flag, so construction takes no sequence number, and the frame carries
         * sequence 0 with category byte 0x21 unchanged.
         */
        @Override
        public byte getType() {
            return CODE_RAW;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

    }

    public static class Status extends Packet {

        private byte[] payload16;

        public Status(byte[] payload) {
            super(payload);
            payload16 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload16;
        }

        @Override
        public byte getType() {
            // Type 0x32 sits next to Heartbeat's 0x31, and unlike Heartbeat this packet carries
            // the caller's bytes.
            return CODE_SESSION_REPLY;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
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

    public static class Reset extends Packet {

        public Reset() {
            super(new byte[0]);
        }

        @Override
        public byte getType() {
            // Like Raw, Reset is not encrypted, so it leaves the shared counter untouched. Its
            // frame is FF 00 21 00 00, then checksum 0x20, since 0xFF + 0x21 = 0x120 wraps to
            // 0x20.
            return CODE_ZERO;
        }

        @Override
        public byte getCategory() {
            return CODE_ONE_X;
        }

    }

}
