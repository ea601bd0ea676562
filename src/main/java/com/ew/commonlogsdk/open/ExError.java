/*
 * An error handed to Callback.onError: an ErrorCodes code or the server's status, its message,
 * the request's trace id and the server's trace id.
 */
package com.ew.commonlogsdk.open;

public class ExError {

    private int code;
    private String msg;
    private String traceId;
    private String serverTid;

    public ExError(int code, String msg) {
        this(code, msg, null, null);
    }

    public ExError(int code, String msg, String traceId, String serverTid) {
        this.code = code;
        this.msg = msg;
        this.traceId = traceId;
        this.serverTid = serverTid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getServerTid() {
        return serverTid;
    }

    public void setServerTid(String serverTid) {
        this.serverTid = serverTid;
    }

    @Override
    public String toString() {
        return "ExError{code=" + code + ", msg=" + msg + ", traceId=" + traceId + ", serverTid=" + serverTid + "}";
    }
}
