/*
 * Signs text by appending the key and taking the UTF-8 MD5 as lowercase hex.
 */
package com.dalvarex.gp.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /** 签名: md5(text + key) */
    public static String createSign(String text, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as non-negative, and %032x pads it back to
            // 32 hex digits, because leading zero bytes would otherwise be dropped.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
