package utils;

public final class StringUtil {
    /**
     * Two hex digits per byte, e.g. "0AFF" gives {0x0A, (byte) 0xFF}; a trailing odd digit is
     * dropped.
     */
    public static byte[] hex2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not a hex number throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
