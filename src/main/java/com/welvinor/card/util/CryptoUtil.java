package com.welvinor.card.util;

import org.apache.commons.codec.binary.Hex;

/**
 * decrypt and decodeString give back their input unchanged: no decoder for the app's hidden data
 * and strings is written here.
 */
public class CryptoUtil {

    public static byte[] decrypt(byte[] data, String key) {
        return data;
    }

    public static String bytesToHex(byte[] data) {
        return Hex.encodeHexString(data);
    }

    public static String decodeString(String str) {
        return str;
    }
}
