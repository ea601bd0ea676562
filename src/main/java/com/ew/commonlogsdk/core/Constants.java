/*
 * Groups fixed keys and values shared by the SDK: preference names, an app-mode key, an encoding
 * name, a cache lifetime, a retry cap and small integer flags.
 */
package com.ew.commonlogsdk.core;

import java.util.concurrent.TimeUnit;

/**
 * 常量定义集合
 */
public final class Constants {
    
    /**
     * SharedPreferences相关的键名定义
     */
    public static final class PreferenceKeys {
        /** 是否首次打开应用的标记键 */
        public static final String FIRST_OPEN_KEY = "FirstOpen";
        /** 上次使用方法的记录键 */
        public static final String LAST_METHOD_KEY = "LastMethod";
        /** 激活状态标记键 */
        public static final String IS_ACT_KEY = "isAct";
        /** 域名类型配置键 */
        public static final String DOMAIN_TYPE_KEY = "init_domain_type";
        /** oaid配置键 */
        public static final String OAID_KEY = "OAID";
    }
    
    /**
     * 应用模式标识键名定义
     */
    public static final class AppModeKeys {
        /** 应用模式标识键 */
        public static final String APP_MODE_KEY = "MR_SDK_APP_MODE";
    }
    
    /**
     * 通用常量
     */
    public static final class CommonValues {
        public static final String ENCODING = "UTF-8";
        /**
         * 14 days: 14 × 86,400,000 = 1,209,600,000 ms.
         */
        public static final long CACHE_DURATION_MS = TimeUnit.DAYS.toMillis(14); // 14天的毫秒数
        /**
         * BaseRequest's default getMaxRetry.
         */
        public static final int MAX_RETRY = 10; // 最大重试次数
    }
    
    public static final class TypeFlags {
        public static final int TYPE_A = 1;
        public static final int TYPE_B = 3;
    }
    
    public static final class ModeFlags {
        public static final int MODE_A = 0;
        public static final int MODE_B = 1;
    }
    
    public static final class DefaultFlags {
        public static final int DEFAULT_FLAG = 0;
    }
}
