/*
 * The digest used to sign uploads: SHA-256 as lower-case hex.
 */
package com.ew.commonlogsdk.util;

public final class CryptoHelper {

    private CryptoHelper() {
    }

    public static String hash(String text) {
        return HashUtils.hashSha256(text);
    }
}
