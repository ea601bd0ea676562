/*
 * Posts a configuration request to the "conf" path under a base URL given at execute time. The
 * body is compressed, encrypted and Base64-encoded, and only the "data" field of the JSON reply is
 * kept. BaseRequest drives the flow, while this subclass supplies the URL, body encoding, parsing
 * and retry policy.
 */
package com.ew.commonlogsdk.core;

import android.util.Log;

import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.StringUtil;
import com.ew.commonlogsdk.util.net.RequestConfig;
import com.ew.commonlogsdk.util.net.RequestMethod;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class ConfRequest extends BaseRequest {

    /**
     * Set by execute before the base request runs and returned by getBaseUrl, so getBaseUrl is
     * empty until execute has been called.
     */
    String confUrl = "";

    @Override
    protected String getPath() {
        return "conf";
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
        // Adds a slash only when needed: both "base" and "base/" become "base/conf".
        if (baseUrl.endsWith("/")) {
            url = baseUrl + getPath();
        } else {
            url = baseUrl + "/" + getPath();
        }
        confUrl = url;
        super.execute(confUrl);
    }

    @Override
    protected String getBaseUrl() {
        return confUrl;
    }

    @Override
    protected String encryptPayload(String payload) {
        // Order matters: the UTF-8 bytes are compressed before encryption, and Base64 encoding
        // comes last.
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

    protected ResponseData parseConf(String str) throws Exception {
        ResponseData responseData = new ResponseData();
        try {
            JSONObject responseJsonObject = new JSONObject(str);
            String jsonStr = responseJsonObject.optString("data");
            responseData.setData(jsonStr);
        } catch (JSONException e) {
            Log.d(getErrorTag(), "get conf error" + e);
        }
        return responseData;
    }

    @Override
    protected boolean shouldRetry(ExError error) {
        // Retries only SDK-side failures such as TIME_OUT; server errors with positive codes are
        // not retried.
        return ErrorCodes.isSdkError(error);
    }
    @Override
    protected int getRetryDelay() {
        return 10;
    }

    @Override
    protected int getMaxRetry() {
        return 3;
    }

    @Override
    protected Object parseResult(String str) throws Exception {
        return parseConf(str);
    }

}
