/*
 * The host app's package name and version, the current thread, and one trace id per process.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.UUID;

public final class AppInfo {

    private static final String TRACE_ID = UUID.randomUUID().toString().replace("-", "");

    private AppInfo() {
    }

    public static String getTraceId() {
        return TRACE_ID;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
