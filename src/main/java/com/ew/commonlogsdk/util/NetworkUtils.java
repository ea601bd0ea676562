/*
 * Reports network availability from the active NetworkInfo, looked up on every call; the network
 * name lookup returns an empty string.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    private static String cachedNetworkType = null;

    public static String getNetworkName(Context context) {
        return "";
    }

    /**
     * Returns true while deviceInfoEnabled is false or if the lookup throws, so callers assume a
     * network. The NetworkInfo is a snapshot, so it is looked up again on every call.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return true;
        }

        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);

            return networkInfo != null && networkInfo.isAvailable();
        }
        catch (Exception e) {
            return true;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager service = (ConnectivityManager) ctx.getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == service) {
            return null;
        } else {
            return service.getActiveNetworkInfo();
        }
    }
}
