/*
 * Defines two category 0x31 packets that carry the caller's payload with the compressed flag set.
 * Unsecured, type 0x00, leaves encryption off and encodes sequence 0 with category byte 0x71.
 * Secured, type 0x01, takes the next shared sequence number and encodes category 0xF1. Type,
 * category and flags match LegacyFrames.Standard and Compact, so for the same payload and sequence
 * the frames are identical byte for byte.
 */
package com.obvifen.sdk.packet;

public class SecureFrames {

    public static class Unsecured extends Packet {

        private byte[] payload8;

        public Unsecured(byte[] payload) {
            // Unsecured does not set the encrypted flag, so this super call leaves the shared
            // sequence counter unchanged.
            super(payload);
            payload8 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload8;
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

    public static class Secured extends Packet {

        private byte[] payload9;

        public Secured(byte[] payload) {
            super(payload);
            payload9 = payload;
        }

        @Override
        public byte[] getPayload() {
            return payload9;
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
