/*
 * Holds the application context and a main-thread Handler as static state. initSdk stores the
 * context before it sets up logging and creates SdkConfigs, which looks the context up here. If
 * init was never called, getContext falls back to reflecting on ActivityThread.currentApplication.
 */
package com.ew.commonlogsdk.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ew.commonlogsdk.util.AppInfo;
import com.ew.commonlogsdk.util.LogUtils;

public class SdkContext {
    private static Context appContext;
    private static Handler mainHandler;

    private SdkContext() {
    }

    public static void initSdk(Context context) {
        init(context);
        LogUtils.initLogging(context);
        SdkConfigs.getInstance();
    }

    public static void init(Context context) {
        // Keeps the application context rather than the context passed in, so a shorter-lived
        // context is not held.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            appContext = ApplicationHolder.getInstance().getApplication();
        }
        return appContext;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        // On the main thread the task runs at once; on any other thread it is posted and runs
        // later.
        if (AppInfo.isMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    static class ApplicationHolder {

        private static final ApplicationHolder INSTANCE = new ApplicationHolder();
        private Application application;

        private ApplicationHolder() {
        }

        public static ApplicationHolder getInstance() {
            return INSTANCE;
        }

        @SuppressLint("PrivateApi")
        public Application getApplication() {
            try {
                if (application == null) {
                    application = (Application) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null, (Object[]) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return application;
        }
    }

}
