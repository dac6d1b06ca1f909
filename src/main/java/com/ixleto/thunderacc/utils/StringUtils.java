/*
 * Generates random printable text and the lowercase hex MD5 digest of a string.
 */
package com.ixleto.thunderacc.utils;

import java.security.MessageDigest;
import java.util.Random;

public class StringUtils {

    public static String random(int length) {
        Random rand = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // character codes 32..127, starting at the space character
            int n = rand.nextInt(96) + ' ';
            stringBuilder.append((char) n);
        }
        return stringBuilder.toString();
    }

    public static String md5(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under another charset.
            byte[] digest = md5.digest(content.getBytes());
            StringBuilder hexStr = new StringBuilder();

            for (byte b : digest) {
                // Masking turns a negative byte into 0..255, e.g. -1 becomes 255, "ff". A value
                // like 10 gives "a" and is padded to "0a", so each byte adds exactly two
                // characters.
                int integer = b & 0xFF;

                String hexInteger = Integer.toHexString(integer);

                if (hexInteger.length() < 2) {
                    hexStr.append(0);
                }

                hexStr.append(hexInteger);
            }
            return hexStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
