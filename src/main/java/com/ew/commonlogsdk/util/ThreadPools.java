/*
 * The one shared pool that requests and their callbacks run on.
 */
package com.ew.commonlogsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {

    private ThreadPools() {
    }

    public static final class Holder {

        private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

        public static ExecutorService getExecutor() {
            return EXECUTOR;
        }
    }
}
