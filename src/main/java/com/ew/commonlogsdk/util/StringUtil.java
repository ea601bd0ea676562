/*
 * String helpers for requests and stored files: random ids, emptiness, URL-encoding, gzip and
 * Base64.
 */
package com.ew.commonlogsdk.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class StringUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtil() {
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Null, an empty string, or an empty collection or map.
     */
    public static boolean isEmptyValue(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return isEmpty(value);
    }

    public static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String encodeBase64(byte[] data) {
        return CryptoUtils.encodeBase64(data);
    }

    public static String encodeCipherText(String cipherText) {
        try {
            return encode(cipherText);
        } catch (Exception e) {
            return "";
        }
    }
}
