/*
 * BaseRequest's default executor: the shared pool of ThreadPools.
 */
package com.ew.commonlogsdk.util.thread;

import com.ew.commonlogsdk.util.ThreadPools;

import java.util.concurrent.Executor;

public final class ExecutorProvider {

    private ExecutorProvider() {
    }

    public static Executor getExecutor() {
        return ThreadPools.Holder.getExecutor();
    }
}
