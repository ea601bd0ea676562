/*
 * Holds release and debug URL constants and a resolver keyed by domain and a debug flag.
 */
package com.ew.commonlogsdk.core;

public final class UrlProvider {

    private static final String releaseUrl = "";

    private static final String debugUrl = "";

    static String resolveUrl(int domain, boolean useDebugUrl) {
        return "";
    }

}
