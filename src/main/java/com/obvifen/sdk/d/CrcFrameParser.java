/*
 * Turns Intel HEX text into a flat image and fills header with values that describe it.
 * parseHexRecords decodes hex digit pairs into a buffer that holds one record, copies the data
 * bytes of each data record one after another into an array filled with 0xFF, and rounds the
 * length up at the end-of-file record. It then runs updateCrc16 over the image to set header.crc.
 * Each call overwrites the public header field.
 */
package com.obvifen.sdk.d;

import java.nio.ByteBuffer;

public class CrcFrameParser {
    private static final int RECORD_DATA = 0;
    private static final int RECORD_EOF = 1;

    public FrameHeader header = new FrameHeader();

    public byte[] parseHexRecords(byte[] buffer) {

        // Fixed 128000-byte image; every byte past the last record keeps 0xFF.
        byte[] frame = new byte[1024 * 125];
        // Holds the decoded bytes of one record (count, two address bytes, type, data) until the
        // newline clears it.
        ByteBuffer data = ByteBuffer.allocate(25 * 4);
        for(int index = 0; index < 125 * 1024; index ++){
            frame[index] = (byte)0xff;
        }
        int frameBytes = 0;
        boolean skipped = false;
        boolean had_high = false;
        int high = 0, low;

        // Intel HEX text: ':' and '\r' are skipped, each '\n' ends one record
        for (int i = 0, l = buffer.length; i < l; i++) {
            if (buffer[i] == ':' || buffer[i] == '\r') {
                continue;
            } else if (buffer[i] == '\n') {
                if (data.get(3) == RECORD_DATA) {
                    if (!skipped){
                        // Only the first data record sets pageCount, from its address divided by
                        // 4: address bytes 0x10 0x00 give 4096 / 4 = 1024. Later addresses are
                        // ignored.
                        header.pageCount = ((data.get(1) << 8) + data.get(2))/4;
                        skipped = true;
                    }
                    for (int j = 0, k = data.get(0); j < k; j++) {
                        byte b = data.get(j + 4);
                        frame[frameBytes++] = b;
                    }
                } else if (data.get(3) == RECORD_EOF) {
                    // round up to a multiple of 12 bytes
                    frameBytes += 11;
                    // 100 bytes become (111 / 12) * 12 = 108.
                    frameBytes = (frameBytes / 12) * 12;
                }
                data.clear();
            } else if (!had_high) {
                // Any digit other than 0-9 is read as uppercase A-F.
                high = buffer[i] >= '0' && buffer[i] <= '9' ? buffer[i] - '0' : buffer[i] - 'A' + 10;
                had_high = true;
            } else {
                low = buffer[i] >= '0' && buffer[i] <= '9' ? buffer[i] - '0' : buffer[i] - 'A' + 10;
                had_high = false;
                int pos = (high << 4) + low;
                data.put((byte) pos);
            }
        }

        header.dataWords = frameBytes / 4;

        // calculate crc
        short crc = 0x0000;
        // The CRC starts at 0 and covers the image from byte 4 up to the rounded length.
        for (int i = 4, l = frameBytes; i < l; i++) {
            crc = updateCrc16(crc, frame[i]); // update crc
        }
        // Two zero bytes push the last message bits out through the register.
        crc = updateCrc16(crc, (byte) 0x00); // MSB
        crc = updateCrc16(crc, (byte) 0x00); // LSB

        // The short is sign-extended into the int field, so results above 0x7FFF arrive negative.
        header.crc = crc;
        header.crcInit = 0xFFFF;
        header.fillByte = 0xFF;
        header.magic = 0x45454545;
        header.mode = 0;
        header.version = 1;

        return frame;
    }

    /**
     * Feeds one byte in bit by bit. With crc 0 and byte 0x80 the result is 0x0080, because message
     * bits meet the polynomial only after they reach the top bit.
     */
    static short updateCrc16(short crc, byte byteSeed) {
        // shifts the byte's bits into the CRC, MSB first, polynomial 0x1021
        for (int i = 0; i < 8; i++) {
            boolean bit = (crc & 0x8000) != 0;

            crc <<= 1;

            if ((byteSeed & 0x80) != 0) {
                crc |= 1;
            }
            if ( bit ) {
                crc ^= (short) 0x1021;
            }
            byteSeed <<= 1;
        }
        return crc;
    }


    public class FrameHeader {
        public int magic;
        public int version;
        public int fillByte;
        public int crc;
        public int crcInit;
        public int dataWords;
        public int pageCount;
        public int mode;
        // Image type and state bytes of the OAD header sent to the patch; left 0 (application image, no state).
        public int imageType;
        public int imageState;
    }
}
