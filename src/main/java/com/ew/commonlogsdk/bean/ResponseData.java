/*
 * Mutable holder for the fields of a server response. It has getters and setters for method, tmp,
 * last, isNew and data, and toString prints every field.
 */
package com.ew.commonlogsdk.bean;

/**
 * Get footprint response parameters
 */
public class ResponseData {
    /**
     * Method 1 and duration 30 stay in effect until changed. Duration and counts have no accessors
     * here, so inside this class only toString reads them.
     */
    private int method = 1;
    private int duration = 30;
    private int counts;
    private long tmp;
    private String last;
    private int isNew;
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public long getTmp() {
        return tmp;
    }

    public void setTmp(long tmp) {
        this.tmp = tmp;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "method=" + method +
                ", duration=" + duration +
                ", counts=" + counts +
                ", tmp=" + tmp +
                ", last='" + last + '\'' +
                ", isNew=" + isNew +
                ", data='" + data + '\'' +
                '}';
    }
}
