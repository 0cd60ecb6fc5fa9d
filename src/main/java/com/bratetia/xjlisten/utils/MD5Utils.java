/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 and renders them
 * through MD5.hex.
 */
package com.bratetia.xjlisten.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    // 32 位小写 MD5
    public static String md5(String text) throws NoSuchAlgorithmException {
        return MD5.hex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }
}
