/*
 * Turns strings into uppercase hex of their AES/ECB/PKCS5 ciphertext and back, and builds a
 * lowercase MD5 hex signature over a fixed salt, the local date and the request data. encryptHex
 * and decryptHex pass through keyBytes and the cipher helpers, with bytesToHex and hexToBytes as
 * the text form. signRequest passes through buildDateStamp, md5Hex, digestToHex and byteToHex.
 * Only constants are shared, so calls need no order, and a signature matches only one computed on
 * the same local calendar day.
 */
package com.obvifen.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * The default-charset bytes of this string become the AES key, so their count must be 16, 24
     * or 32, or cipher init throws InvalidKeyException.
     */
    private final static String aesKey = "YOUR_AES_KEY_16B";
    private static final String cipherTransform = "AES/ECB/PKCS5Padding";
    private final static String signSalt = "YOUR_SIGN_SALT";

    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };


    /**
     * Plaintext is UTF-8 encoded and encrypted, and each ciphertext byte becomes two hex digits,
     * so the output length is twice a multiple of 16; a null from encryptAes makes bytesToHex
     * throw on bytes.length.
     */
    public static String encryptHex(String origin){
        byte[] decrypt = encryptAes(origin, aesKey);

        return bytesToHex(decrypt);
    }

    /**
     * If decryption fails, decryptAes returns null and the String constructor then throws;
     * otherwise the plaintext bytes are decoded with the platform default charset.
     */
    public static String decryptHex(String hex){
        byte[] bytes = hexToBytes(hex);
        byte[] decrypt = decryptAes(bytes, aesKey);
        String result = new String(decrypt);
        return result;
    }


    /**
     * Every checked crypto or encoding exception is printed and turned into a null result, and a
     * fresh Cipher is built per call, so no cipher state is shared between calls.
     */
    private static byte[] encryptAes(String data, String key){
        try {
            byte[] keys = keyBytes(key);
            SecretKeySpec secretKey= new SecretKeySpec(keys, "AES");
            Cipher cipher = Cipher.getInstance(cipherTransform);
            byte[] dataBytes = data.getBytes("utf-8");

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] result = cipher.doFinal(dataBytes);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] decryptAes(byte[] data, String key){
        try {
            byte[] keys = keyBytes(key);
            SecretKeySpec secretKey= new SecretKeySpec(keys, "AES");
            Cipher cipher = Cipher.getInstance(cipherTransform);
            cipher.init(Cipher.DECRYPT_MODE,secretKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The key's default-charset bytes are returned as they are, with no padding or cutting, so
     * their count alone decides the AES key size.
     */
    private static byte[] keyBytes(String key) {
        byte[] keyBytes= new byte[24];
        if (key != null) {
            keyBytes = key.getBytes();
        }
        return keyBytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte into 0..255, so -1 becomes 255 and prints as
            // "ff"; single digits get a leading zero, so 5 gives "05".
            String tmp = (Integer.toHexString(bytes[i] & 0xFF));
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            md5str.append(tmp.toUpperCase());

        }

        return md5str.toString();
    }

    /**
     * Each character pair becomes one byte: "A1" gives high 10 and low 1, so 10*16+1 = 161, stored
     * as byte -95. An odd last character is ignored, a non-hex character makes parseInt throw
     * NumberFormatException, and an empty string returns null.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length()/2];
        for (int i = 0;i< hexString.length()/2; i++) {
            int high = Integer.parseInt(hexString.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexString.substring(i*2+1, i*2+2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }



    /**
     * The digest input is salt, then yyyyMMdd, then data, so the same data signs differently on
     * each local day; a null data is appended as the text "null".
     */
    public static String signRequest(String data){
        String dateStamp = buildDateStamp();
        String finalString = new StringBuffer().append(signSalt).append(dateStamp).append(data).toString();
        String md5 = md5Hex(finalString);
        return md5;
    }

    private static String buildDateStamp(){
        StringBuffer buffer = new StringBuffer();
        Calendar cal = Calendar.getInstance();//使用日历类
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so index 2 becomes 3; month and day are padded to two
        // digits, so day 5 becomes "05".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String _month = month < 10 ? "0"+String.valueOf(month) : String.valueOf(month);
        String _day = day < 10 ? "0"+String.valueOf(day) : String.valueOf(day);
        buffer.append(year).append(_month).append(_day);
        return buffer.toString();
    }

    private static String md5Hex(String origin){
        if (origin == null || origin.length() == 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(origin.getBytes());

            return digestToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String digestToHex(byte[] bytes){
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i)
            hex.append(byteToHex(bytes[i]));
        return hex.toString();
    }

    /**
     * Adding 256 lifts negative bytes into 0..255 before splitting into two base-16 digits: -1
     * gives 255, then d1 15 and d2 15, so "ff".
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

}
