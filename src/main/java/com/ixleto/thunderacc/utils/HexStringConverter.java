/*
 * Turns text into the hex of its UTF-8 bytes, so the output is twice as long as the byte count.
 */
package com.ixleto.thunderacc.utils;

import java.nio.charset.StandardCharsets;

public class HexStringConverter {

    /**
     * The UTF-8 bytes of the text as lowercase hex, two digits a byte.
     */
    public static String stringToHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask turns the signed byte -61 into 195, so "é" (bytes c3 a9) prints as "c3a9"
            // instead of a sign-extended value.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
