/*
 * Holds the config that the last init bound.
 */
package com.ew.commonlogsdk.util;

import com.ew.commonlogsdk.bean.SdkConfig;

public final class SdkTracker {

    private static final SdkTracker INSTANCE = new SdkTracker();
    private volatile SdkConfig config;

    private SdkTracker() {
    }

    public static SdkTracker getInstance() {
        return INSTANCE;
    }

    public void bind(SdkConfig config) {
        this.config = config;
    }
}
