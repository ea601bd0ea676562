/*
 * Holds one parsed server reply: status code, message, typed data, optional metadata and
 * timestamp. BaseRequest fills it from the response JSON and asks isSuccess to choose between the
 * success and error callbacks.
 */
package com.ew.commonlogsdk.core;

class ApiResponse<T> {
    // 成功的状态码
    private static final int SUCCESS_CODE = 200;
    // 失败的状态码
    private static final int FAILURE_CODE = -2;
    // 状态码
    private int code = -1;
    // 结果描述
    private String message;
    // 结果内容
    private T data;
    // 响应元数据
    private ResponseMeta meta;
    // api返回的时间戳
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ResponseMeta getMeta() {
        return meta;
    }

    public void setMeta(ResponseMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 是否成功了
     *
     * @return
     */
    public boolean isSuccess() {
        // Only the exact value 200 counts. Any other status, such as -2 or the default -1, is
        // failure.
        return code == SUCCESS_CODE;
    }

    /**
     * 获取服务端id
     *
     * @return
     */
    public String getServerTid() {
        // Returns an empty string rather than null when no metadata was attached.
        return meta == null ? "" : meta.getTid();
    }
}
