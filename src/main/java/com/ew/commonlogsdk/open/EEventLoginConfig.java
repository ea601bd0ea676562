/*
 * Settings for the login event: a user id, a register flag and a register time, each set and read
 * through plain accessors.
 */
package com.ew.commonlogsdk.open;

/**
 * Landing login event configuration information
 *
 */
public class EEventLoginConfig {

    private String userId;
    private int register;
    private long registerTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // The setter turns null into "", but the field starts as null, so getUserId returns null
        // until this setter runs.
        if (userId == null) userId = "";
        this.userId = userId;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int isRegister) {
        this.register = isRegister;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }
}
