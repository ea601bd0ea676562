/*
 * Records a request's log line through LogUtils.
 */
package com.ew.commonlogsdk.util.log;

import com.ew.commonlogsdk.util.LogUtils;

public final class LogRecorder {

    private static final LogRecorder INSTANCE = new LogRecorder();
    private static final String TAG = LogUtils.buildTag("request");

    private LogRecorder() {
    }

    public static LogRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String log) {
        LogUtils.debug(TAG, log);
    }
}
