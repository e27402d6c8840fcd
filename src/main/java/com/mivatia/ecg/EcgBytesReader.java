/*
 * Decodes packed ECG samples: readEcgPoint turns two bytes per channel into one OutPointsInfo.
 * readAvailable reports whether a whole frame remains, so callers check it before each read.
 */
package com.mivatia.ecg;

import utils.BytesReader;

public class EcgBytesReader extends BytesReader {
    private int mChannels = 1;

    public EcgBytesReader(byte[] data, int channels) {
        super(data);
        mChannels = channels;
    }

    public OutPointsInfo readEcgPoint() {
        OutPointsInfo info = new OutPointsInfo();
        info.ecgPoint = new short[mChannels];
        info.pnSQA = new byte[mChannels];
        for (int i = 0; i < mChannels; i++) {
            // 每个采样两字节：高字节最高位为信号质量标志，次高位为起搏标志，其余12位为带符号采样值
            final byte high = readByte();
            final byte low = readByte();
            if (0x80 == (high & 0x80))
                info.pnSQA[i] = 1;
            else
                info.pnSQA[i] = 0;
            // Reassigned for each channel, so the returned pace flag is that of the last channel.
            info.nIsPACE = ((byte) (high & 0x40)) > 0;

            // For example, high 0x0F and low 0xFF give 0xFFF = 4095; bit 3 of high is set, so the
            // value becomes 4095 - 4096 = -1.
            short p = (short) (((high & 0x0f) << 8) + (low & 0xFF));
            if ((high & 0x08) == 0x08) {
                p -= 0x1000;
            }
            info.ecgPoint[i] = p;
        }
        return info;
    }

    @Override
    public boolean readAvailable(Class cls) {
        if (cls.equals(OutPointsInfo.class)) {
            // A frame needs two bytes per channel, so three channels need at least 6 unread bytes.
            return index <= mBytes.length - 2 * mChannels;
        }
        return super.readAvailable(cls);
    }
}
