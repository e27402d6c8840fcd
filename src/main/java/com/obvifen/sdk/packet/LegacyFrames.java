/*
 * Defines two category 0x31 (CODE_SESSION) packets that carry a caller-supplied payload with the
 * compressed flag set. Standard, type 0x00, leaves encryption off, so it gets sequence 0 and
 * category byte 0x71. Compact, type 0x01, is encrypted, takes the next shared sequence number and
 * encodes category 0xF1.
 */
package com.obvifen.sdk.packet;

public class LegacyFrames {

    public static class Standard extends Packet {

        /**
         * Same reference as the superclass payload, returned as is by getPayload.
         */
        private byte[] payload10;

        public Standard(byte[] payload) {
            super(payload);
            payload10 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload10;
        }

        @Override
        public byte getType() {
            return CODE_ZERO;
        }

        @Override
        public byte getCategory() {
            return CODE_SESSION;
        }

        @Override
        public boolean isCompressed() {
            return true;
        }

    }

    public static class Compact extends Packet {

        private byte[] payload11;

        public Compact(byte[] payload) {
            super(payload);
            payload11 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload11;
        }

        @Override
        public byte getType() {
            return CODE_ONE;
        }

        @Override
        public byte getCategory() {
            return CODE_SESSION;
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

}
