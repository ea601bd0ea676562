/*
 * MD5, SHA-1 and SHA-256 digests of a string's UTF-8 bytes as lower-case hex.
 */
package com.ew.commonlogsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HashUtils {

    private HashUtils() {
    }

    public static String hashMd5(String text) {
        return hash("MD5", text);
    }

    public static String hashSha1(String text) {
        return hash("SHA-1", text);
    }

    public static String hashSha256(String text) {
        return hash("SHA-256", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
