/*
 * Builds prefixed log tags and forwards messages to android.util.Log, but only once initLogging
 * has turned logging on. Logging is enabled when a specific marker file exists in the app's log
 * directory; until then every call is a no-op.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 日志操作工具类
 */
public final class LogUtils {

    /**
     * Tags are kept within 23 characters; with the 7-character prefix, 16 remain for the caller's
     * tag.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private static final String LOG_TAG_PREFIX = "adjust_";

    private static final int LOG_TAG_PREFIX_LENGTH = LOG_TAG_PREFIX.length();

    private static boolean logEnabled = false;

    public static String buildTag(String tag) {
        // Tags over 16 characters are cut to their first 15, so a 20-character tag yields 7 + 15 =
        // 22 characters; "device" yields "adjust_device".
        if (tag.length() > MAX_TAG_LENGTH - LOG_TAG_PREFIX_LENGTH) {
            return LOG_TAG_PREFIX + tag.substring(0, MAX_TAG_LENGTH - LOG_TAG_PREFIX_LENGTH - 1);
        } else {
            return LOG_TAG_PREFIX + tag;
        }
    }

    /**
     * Uses the simple class name, so DeviceUtils becomes "adjust_DeviceUtils".
     */
    public static String buildTag(Class<?> cls) {
        return buildTag(cls.getSimpleName());
    }

    /**
     * 输出debug级别的调试信息
     */
    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Formatting happens only when logging is enabled, so disabled calls skip the String.format
     * cost.
     */
    public static void debug(String tag, String format, Object... args) {
        if (logEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (logEnabled) {
            Log.i(tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (logEnabled) {
            Log.w(tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String message, Throwable cause) {
        if (logEnabled) {
            Log.w(tag, message, cause);
        }
    }

    public static void error(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (logEnabled) {
            Log.e(tag, String.format(format, args));
        }
    }

    public static void error(String tag, String message, Throwable cause) {
        if (logEnabled) {
            Log.e(tag, message, cause);
        }
    }

    /**
     * Must run before any message can appear; logEnabled stays false otherwise.
     */
    public static void initLogging(Context ctx) {
        logEnabled = isLoggingEnabled(ctx);
    }

    /**
     * Looks in the Log folder under FileUtils.getAppDir, takes the first listed file, drops the
     * last four characters of its name and compares their MD5 with a fixed digest. File.listFiles
     * has no guaranteed order, so only a lone file there is checked reliably. A missing or empty
     * folder, names under four characters or any other error give false.
     */
    private static boolean isLoggingEnabled(Context ctx) {
        try {
            //日志目录
            String LogFilesDir = "/samplesdkv200/Log/";

            File writeFlagFile = new File(FileUtils.getAppDir(ctx), LogFilesDir);
            if (!writeFlagFile.exists() || !writeFlagFile.isDirectory()) {
                return false;
            }

            //文件夹下所有文件
            File[] files = writeFlagFile.listFiles();
            if (files == null || files.length <= 0) {
                return false;
            }

            // 解析文件名（去掉4位扩展名），哈希匹配时开启日志
            return HashUtils.hashMd5(files[0].getName().substring(0, files[0].getName().length() - 4))
                    .equals("490fadf94938a334b6823235fefb5d6c");
        }
        catch (Exception e) {
            return false;
        }
    }
}
