// Host stand-in: the 16-byte frame cipher of native-lib (utils.DataCoder's natives s/ds), shared by the
// app's side (ShadowDataCoder) and the patch stand-in (FakePatch). The real cipher and key are unknown;
// this is a plain keyed transform: each byte is XORed with a key byte, the block is shifted by five
// places and each byte rotated left by three bits. decode undoes encode.
package com.brisania.bracelet_flutter_app;

public final class PatchCipher {

    private static final byte[] KEY = {0x5A, 0x3C, (byte) 0x96, 0x0F, 0x71, (byte) 0xE2, 0x48, (byte) 0xB3,
            0x1D, (byte) 0xC4, 0x67, 0x2B, (byte) 0x8E, 0x53, (byte) 0xF0, 0x39};
    private static final int SHIFT = 5;

    private PatchCipher() {
    }

    public static byte[] encode(byte[] block) {
        int n = block.length;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            int b = (block[(i + SHIFT) % n] ^ KEY[i % KEY.length]) & 0xFF;
            out[i] = (byte) ((b << 3) | (b >>> 5));
        }
        return out;
    }

    public static byte[] decode(byte[] block) {
        int n = block.length;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            int b = block[i] & 0xFF;
            b = ((b >>> 3) | (b << 5)) & 0xFF;
            out[(i + SHIFT) % n] = (byte) (b ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
