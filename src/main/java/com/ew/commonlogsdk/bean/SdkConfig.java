/*
 * Mutable holder for the SDK settings: credentials, host, channels, global parameters, resolved
 * server IPs and JIT upload tuning. It derives database table names from the appkey and a fixed
 * schema version, and builds IP lookup URLs by rewriting the host. The IP and device-code getters
 * turn null into "" so callers can write the values straight into JSON.
 */
package com.ew.commonlogsdk.bean;

import com.ew.commonlogsdk.open.EEventExtend;

import java.util.Map;

/**
 * Sdk Configuration Information
 *
 */
public class SdkConfig {

    private String appkey;
    private String appsec;
    private String host;
    private String mainChannel;
    private String secondChannel;
    private String extendChannel;
    private String version;
    private Map<String, Object> globalDataParam;
    private Map<String, Object> globalEnvinfoParam;
    private String devicecode;
    private String appid;
    private String biz;
    private String traceId;
    private String aesKey;
    private String ipv4ForServer;
    private String ipv6ForServer;

    // JIT Upload period
    private int jitUploadTime = 2000;
    // JIT Upload quantity
    private int jitUploadCount = 10;

    /**
     * Both table names and getSchemaVersion use this value, so changing it points every table name
     * at a new table, for example "_v5" becoming "_v6".
     */
    private static final int DB_VERSION = 5; // database version


    public int getUploadCount() {
        return jitUploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.jitUploadCount = uploadCount;
    }

    public int getUploadInterval() {
        return jitUploadTime;
    }

    public void setUploadInterval(int uploadInterval) {
        // Values below 1000 ms are raised to 1000, so 500 becomes 1000 and 3000 is kept. The 2000
        // default bypasses this clamp but already satisfies it.
        this.jitUploadTime = Math.max(uploadInterval, 1000);
    }

    public String getDbTableName() {
        String dbVersion = "_v" + DB_VERSION;
        // For appkey "k" this gives "k_v5"; a null appkey gives "null_v5".
        return this.appkey + dbVersion;
    }

    public String getJnDbTableName() {
        String dbVersion = "_v" + DB_VERSION;
        // Same scheme with a "_JN" marker: appkey "k" gives "k_JN_v5".
        return this.appkey + "_JN" + dbVersion;
    }

    public int getSchemaVersion() {
        return DB_VERSION;
    }

    public String getIpv4ForServer() {
        return ipv4ForServer == null ? "" : ipv4ForServer;
    }

    public void setIpv4ForServer(String ipv4ForServer) {
        this.ipv4ForServer = ipv4ForServer;
    }

    public String getIpv6ForServer() {
        return ipv6ForServer == null ? "" : ipv6ForServer;
    }

    public void setIpv6ForServer(String ipv6ForServer) {
        this.ipv6ForServer = ipv6ForServer;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceid) {
        this.traceId = traceid;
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

    public String getDevicecode() {
        return devicecode == null ? "" : devicecode;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public Map<String, Object> getGlobalEnvinfoParam() {
        return globalEnvinfoParam;
    }

    public void setGlobalEnvinfoParam(EEventExtend moreParam) {
        // A null argument keeps the previous map instead of clearing it.
        if (moreParam != null)
            this.globalEnvinfoParam = moreParam.getExtentMap();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, Object> getGlobalDataParam() {
        return globalDataParam;
    }

    public void setGlobalDataParam(EEventExtend globalParam) {
        // A null argument keeps the previous map instead of clearing it.
        if (globalParam != null)
            this.globalDataParam = globalParam.getExtentMap();
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppsec() {
        return appsec;
    }

    public void setAppsec(String appsec) {
        this.appsec = appsec;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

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

    public String getIpv4Url()
    {
        // This adds a trailing slash so "ip" is appended as its own path segment. A null host
        // throws NullPointerException here.
        String hostUrl = getHost().endsWith("/")
                ? getHost()
                : getHost() + "/";
        String ipUrl = "";
        // The test check must come first, because a "logs-test" host in the plain branch would
        // turn into "logs-v4-test".
        if(hostUrl.contains("logs-test"))
        {
            ipUrl = hostUrl.replace("logs-test","logs-test-v4")+"ip";
        }
        else{

            // replace rewrites every "logs", not just the first, so a host ending in "logs"
            // becomes "...logs-v4/ip". A host with no "logs" in it just gets "ip" appended after
            // the slash.
            ipUrl = hostUrl.replace("logs","logs-v4")+"ip";
        }
        return ipUrl;
    }

    public String getIpv6Url()
    {
        String hostUrl = getHost().endsWith("/")
                ? getHost()
                : getHost() + "/";

        String ipUrl = "";
        // Same order as getIpv4Url, with "-v6" in place of "-v4".
        if(hostUrl.contains("logs-test"))
        {
            ipUrl = hostUrl.replace("logs-test","logs-test-v6")+"ip";
        }
        else{

            ipUrl = hostUrl.replace("logs","logs-v6")+"ip";
        }
        return ipUrl;
    }
}
