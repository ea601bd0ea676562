/*
 * The OS release and the device brand from android.os.Build.
 */
package com.ew.commonlogsdk.util;

import android.os.Build;

public final class OsInfo {

    private OsInfo() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsBrand() {
        return Build.BRAND;
    }
}
