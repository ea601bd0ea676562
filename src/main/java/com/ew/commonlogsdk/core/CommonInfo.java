/*
 * Process-wide holder, created lazily through a nested holder class, for a time correction value
 * (starting at 0) and a did string (starting empty) that other code sets and reads.
 */
package com.ew.commonlogsdk.core;

public class CommonInfo {
    private long fixTime = 0;

    private String did = "";

    private CommonInfo() {
    }

    private static final class SingletonHolder {
        static final CommonInfo instance = new CommonInfo();
    }

    public static CommonInfo getInstance() {
        return SingletonHolder.instance;
    }

    public void setFixTime(long fixTime){
        this.fixTime = fixTime;
    }

    public long getFixTime(){
        return this.fixTime;
    }

    public void setDid(String did){
        this.did = did;
    }

    public String getDid(){
        return did;
    }

}
