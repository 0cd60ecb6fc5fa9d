/*
 * Hashes bytes with MD5 into lowercase hex, returning null if the digest cannot be created.
 */
package com.bratetia.xjlisten.utils;

import java.security.MessageDigest;

public class MD5 {

    public static String getMessageDigest(byte[] buffer) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(buffer));
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff avoids negative bytes, and %02x pads to two digits, so 0x0a
            // becomes "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
