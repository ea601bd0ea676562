package com.ew.commonlogsdk.open;

public interface DidCallback {

    void success(String did);
}
