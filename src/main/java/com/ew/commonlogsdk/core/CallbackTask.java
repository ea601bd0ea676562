/*
 * Wraps a Callable so that running it never throws: call returns the wrapped result, or logs the
 * exception and returns null. postResult is a separate step that the caller invokes with that
 * result. It hands the result to the callback on an executor rather than on the calling thread.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.SimpleCallback;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.StringUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class CallbackTask<T> implements Callable<T> {
    private static final String TAG = LogUtils.buildTag("EventTask");
    private final Callable<T> callable;
    private final SimpleCallback<T> callback;
    private final Executor callbackExecutor;
    private final String requestId;
    private final String taskName;

    public CallbackTask(Callable<T> task, SimpleCallback<T> callback) {
        this(null, task, callback);
    }

    public CallbackTask(String taskName, Callable<T> task, SimpleCallback<T> callback) {
        this(taskName, task, callback, null);
    }

    public CallbackTask(String taskName, Callable<T> task, SimpleCallback<T> callback, Executor executor) {
        this.taskName = taskName;
        this.callable = task;
        this.callback = callback;
        // When no executor is given, callbacks run on EventTaskManager's cached executor.
        this.callbackExecutor = executor != null ? executor : EventTaskManager.getInstance().getCachedExecutor();
        // Each task gets its own random eight-character id.
        this.requestId = StringUtil.randomString(8);
    }

    @Override
    public T call() throws Exception {
        try {
            return callable.call();
        } catch (Exception e) {
            LogUtils.warn(TAG, "call: err: " + e);
        }
        return null;
    }

    public void postResult(final T result) {
        // Without a callback, the result is dropped without any notice.
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.callback(result);
                }
            });
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
