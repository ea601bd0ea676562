/*
 * Settings for init: channels, version, device code, app id and biz, and the extra parameters
 * added to every event's data and envinfo.
 */
package com.ew.commonlogsdk.open;

public class EEventInitConfig {
    private String mainChannel;
    private String secondChannel;
    private String extendChannel;
    private String version;
    private String devicecode;
    private String appid;
    private String biz;
    private EEventExtend globalDataParam;
    private EEventExtend envinfoParam;

    public String getMainChannel() {
        return mainChannel;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public String getSecondChannel() {
        return secondChannel;
    }

    public void setSecondChannel(String secondChannel) {
        this.secondChannel = secondChannel;
    }

    public String getExtendChannel() {
        return extendChannel;
    }

    public void setExtendChannel(String extendChannel) {
        this.extendChannel = extendChannel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public EEventExtend getGlobalDataParam() {
        return globalDataParam;
    }

    public void setGlobalDataParam(EEventExtend globalDataParam) {
        this.globalDataParam = globalDataParam;
    }

    public EEventExtend getEnvinfoParam() {
        return envinfoParam;
    }

    public void setEnvinfoParam(EEventExtend envinfoParam) {
        this.envinfoParam = envinfoParam;
    }
}
