/*
 * Asks the server for its timestamp and turns it into an offset from the local clock. Before each
 * request configuration, updateDomainType may switch the domain type, and then the URL is set from
 * getUrl. SDK-side failures are retried, and the body is not sent as plain text.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.PrefsHelper;
import com.ew.commonlogsdk.util.net.NetworkUtil;
import com.ew.commonlogsdk.util.net.RequestConfig;

import org.json.JSONObject;

class ServerTimeRequest extends BaseRequest {

    private int domainType;

    ServerTimeRequest() {
        this.domainType = loadDomainType();
    }

    private int loadDomainType() {
        int domain = PrefsHelper.getInt(Constants.PreferenceKeys.DOMAIN_TYPE_KEY, 1);
        return domain == 0 ? 0 : 1;
    }

    @Override
    protected String getErrorTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void applyConfig(RequestConfig config) {
        // Runs on every configuration, so a retry can see a changed domain type before the URL is
        // built.
        updateDomainType();
        config.setUrl(getUrl());
        super.applyConfig(config);
    }

    @Override
    protected boolean isPlainTextBody() {
        return false;
    }

    @Override
    protected boolean shouldRetry(ExError error) {
        return ErrorCodes.isSdkError(error);
    }

    @Override
    protected int getRetryDelay() {
        return 10;
    }

    @Override
    protected String getPath() {
        return "";
    }

    private void updateDomainType() {
        // A value of 0 is kept for only one configuration round before it goes back to 1.
        if (domainType == 0) {
            domainType = 1;
        } else if (this.retryCount >= 2) {
            boolean conn = NetworkUtil.checkConnection(getBaseUrl(), 5000);
            if (!conn) {
                domainType = 0;
            }
        }
    }

    @Override
    protected RequestConfig configureRequest(RequestConfig config) {
        RequestConfig rc = super.configureRequest(config);
        rc.addHeader("m", "0");
        return rc;
    }

    protected void handleResult(ResponseData object) {
        super.notifySuccess(object);
    }

    protected ResponseData parseServerTime(String str) throws Exception {
        JSONObject responseJsonObject = new JSONObject(str);
        ResponseData responseData = new ResponseData();
        long localTime = System.currentTimeMillis();
        long serverTime = responseJsonObject.getLong("timestamp");
        // Offset is server time minus local time: a server timestamp of 1000500 read at local
        // 1000000 gives 500. A missing "timestamp" field makes getLong throw, and that exception
        // propagates.
        responseData.setTmp(serverTime - localTime);
        return responseData;
    }

    @Override
    protected Object parseResult(String str) throws Exception {
        return parseServerTime(str);
    }

    @Override
    protected void notifySuccess(Object object) {
        handleResult((ResponseData) object);
    }
}
