/*
 * Encodes text as a QR code with ZXing and converts it to a black-on-white Bitmap. generateQrCode
 * picks UTF-8 only when the text holds a character above 0xFF, then encodes the text. It trims the
 * empty margin with trimMatrix and copies each module to one ARGB pixel.
 */
package com.obvifen.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * @describe :二维码生成
 */
public class QrCodeUtils {

    public static Bitmap generateQrCode(String text, int width, int height) throws WriterException {
        // Null text yields a null bitmap instead of an exception.
        if (text == null) {
            return null;
        }
        // Gives "UTF-8" if any char exceeds 0xFF; otherwise null, so no hint is passed and ZXing
        // uses its default character set.
        String characterSet = getCharacterSet(text);
        Map<EncodeHintType, Object> hints = null;
        if (characterSet != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        BitMatrix result;
        try {
            // An IllegalArgumentException from encode becomes a null return, while WriterException
            // still propagates to the caller.
            result = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // Trimming drops the blank border, so the bitmap can be smaller than the requested width
        // and height.
        result = trimMatrix(result);
        int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();
        int[] pixels = new int[resultWidth * resultHeight];
        for (int y = 0; y < resultHeight; y++) {
            int offset = y * resultWidth;
            for (int x = 0; x < resultWidth; x++) {
                // Set modules become opaque black and the rest opaque white; pixels are laid out
                // row by row with a stride of resultWidth.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
        return bitmap;
    }

    private static String getCharacterSet(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            char ch = contents.charAt(i);
            // Any char beyond the Latin-1 range forces UTF-8; for "abc" the loop finds none and
            // the method returns null.
            if (ch > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Returns a new bit matrix with all of the empty rows and columns
     * removed
     */
    private static BitMatrix trimMatrix(BitMatrix inputMatrix) {
        // rec holds the left, top, width and height of the smallest box that contains all set
        // bits.
        int[] rec = inputMatrix.getEnclosingRectangle();
        // Copies a window one column and one row larger than that box. For rec {16,16,368,368},
        // the result is 369×369, read from x and y 16..384 of the input.
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        // clear() leaves every bit unset before the set bits are copied over.
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (inputMatrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }
}
