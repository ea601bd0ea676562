package com.ew.commonlogsdk.util;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Sleeps, keeping the interrupt flag set if the sleep is interrupted.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
