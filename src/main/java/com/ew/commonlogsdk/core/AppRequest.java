/*
 * Posts to the "app" path under a base URL given to execute, with the same compressed, encrypted,
 * Base64 body as the config request. It reads a server timestamp from the reply and returns the
 * server-minus-local time offset. It keeps the base retry policy.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.util.StringUtil;
import com.ew.commonlogsdk.util.net.RequestConfig;
import com.ew.commonlogsdk.util.net.RequestMethod;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

class AppRequest extends BaseRequest {
    /**
     * Filled by execute and returned by getBaseUrl, so it stays empty until execute runs.
     */
    String fullUrl = "";

    @Override
    protected String getPath() {
        return "app";
    }

    @Override
    protected RequestConfig configureRequest(RequestConfig config) {
        RequestConfig rc = super.configureRequest(config);
        rc.setMethod(RequestMethod.POST);
        rc.addHeader("Content-Encoding", "gzip");
        return rc;
    }

    @Override
    public void execute(String baseUrl) {
        String url = "";
        // Both "base" and "base/" become "base/app".
        if (baseUrl.endsWith("/")) {
            url = baseUrl + getPath();
        } else {
            url = baseUrl + "/" + getPath();
        }
        fullUrl = url;
        super.execute(fullUrl);
    }

    @Override
    protected String getBaseUrl() {
        return fullUrl;
    }

    @Override
    protected String encryptPayload(String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        bytes = StringUtil.compress(bytes);
        bytes = encryptBytes(bytes, getKey()).getBytes(StandardCharsets.UTF_8);
        return StringUtil.encodeBase64(bytes);
    }

    @Override
    public int getMethod() {
        return 3;
    }

    @Override
    protected String getErrorTag() {
        return getClass().getSimpleName();
    }


    protected ResponseData parseServerTime(String str) throws Exception {
        JSONObject responseJsonObject = new JSONObject(str);
        ResponseData responseData = new ResponseData();
        long localTime = System.currentTimeMillis();
        long serverTime = responseJsonObject.getLong("timestamp");
        // For example, server time 2000 read at local time 1500 gives an offset of 500. A missing
        // "timestamp" field throws out of parseResponse.
        responseData.setTmp(serverTime - localTime);
        return responseData;
    }

    @Override
    protected Object parseResult(String str) throws Exception {
        return parseServerTime(str);
    }

}
