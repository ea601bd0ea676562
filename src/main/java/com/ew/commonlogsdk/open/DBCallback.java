package com.ew.commonlogsdk.open;

public interface DBCallback {

    void finish(int result);
}
