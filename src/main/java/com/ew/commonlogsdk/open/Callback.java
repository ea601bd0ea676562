package com.ew.commonlogsdk.open;

public interface Callback<T> {

    void onSuccess(T data);

    void onError(ExError error);
}
