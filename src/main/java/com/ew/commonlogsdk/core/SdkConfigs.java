/*
 * Singleton created on first use. Its testMode flag is true only when the app's MR_SDK_APP_MODE
 * meta-data equals 0 (default 1).
 */
package com.ew.commonlogsdk.core;

import android.content.Context;

import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.MetaDataUtils;

public class SdkConfigs {
    private static final String TAG = LogUtils.buildTag("SDKConfigs");
    private static SdkConfigs instance;
    private boolean testMode = false;

    private SdkConfigs() {
    }

    public static SdkConfigs getInstance() {
        return initInstance(SdkContext.getContext());
    }

    public static SdkConfigs initInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfigs.class) {
                if (instance == null) {
                    instance = new SdkConfigs();
                }
            }
            // The meta-data is read only on the call that finds no instance, and a null context
            // falls back to the SDK context.
            if (context == null) {
                context = SdkContext.getContext();
            }
            instance.testMode = MetaDataUtils.getIntMetaData(context, Constants.AppModeKeys.APP_MODE_KEY, 1) == 0;
        }
        return instance;
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
