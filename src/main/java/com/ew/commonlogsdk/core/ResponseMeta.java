/*
 * Carries a tid value, protected so that subclasses can set it, with a readable toString.
 */
package com.ew.commonlogsdk.core;

public class ResponseMeta {
    protected String tid;

    public String getTid() {
        return tid;
    }

    @Override
    public String toString() {
        return "ResponseMeta{" +
                "tid='" + tid + '\'' +
                '}';
    }
}
