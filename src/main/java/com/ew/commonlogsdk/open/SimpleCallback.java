package com.ew.commonlogsdk.open;

public interface SimpleCallback<T> {

    void callback(T result);
}
