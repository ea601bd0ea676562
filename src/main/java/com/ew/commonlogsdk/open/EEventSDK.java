/*
 * Entry point for a host app: returns the logging client kept for the config's appkey.
 */
package com.ew.commonlogsdk.open;

import android.content.Context;

import com.ew.commonlogsdk.core.CoreLogSdk;

public class EEventSDK {

    public static ICommonLogSDK getInstance(Context context, EEventInstanceConfig config) {
        return CoreLogSdk.getInstance(context, config);
    }
}
