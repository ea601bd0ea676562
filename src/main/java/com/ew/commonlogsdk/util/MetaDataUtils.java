/*
 * Reads values from the application's manifest meta-data, returning null or a caller default when
 * the entry or the bundle cannot be read.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * MetaData工具类
 */
public class MetaDataUtils {
    // ==========================================================================
    // 一、metaData
    // ==========================================================================

    /**
     * 尝试获取指定键名的metadata值，获取失败返回默认整数值。
     * 
     * @param context 上下文
     * @param metaDataName meteData的key名称
     * @param def 默认值
     * @return int类型的metaData value值，获取失败返回默认数值
     */
    public static int getIntMetaData(Context context, String metaDataName, int def) {
        // Converts via toString, so both an integer entry and a numeric string such as "5" give 5;
        // a missing key gives null, whose toString throws, so def is returned.
        try {
            return Integer.parseInt(getMetaData(context, metaDataName).toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 尝试获取指定键名的metadata值
     *
     * @param context 上下文
     * @param metaDataName meteData的key名称
     * @return metaData value值，获取失败返回null
     */
    public static Object getMetaData(Context context, String metaDataName) {
        // Any failure, such as an unknown package or an app without meta-data (a null bundle),
        // returns null.
        try {
            return getAppMetaData(context).get(metaDataName);
        } catch (Exception e) {

        }
        return null;
    }

    /** 获取app的meta data数据 */
    private static Bundle getAppMetaData(Context context) throws Exception {
        ApplicationInfo appInfo =
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return appInfo.metaData;
    }
}
