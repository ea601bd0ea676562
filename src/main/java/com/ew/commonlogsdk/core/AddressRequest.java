/*
 * Fetches an address document with a GET to the URL from getUrl. It returns the "data" field of
 * the JSON reply inside a ResponseData. The domain type comes from a stored preference at
 * construction, and SDK-side errors are retried.
 */
package com.ew.commonlogsdk.core;

import android.util.Log;

import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.PrefsHelper;
import com.ew.commonlogsdk.util.net.RequestConfig;
import com.ew.commonlogsdk.util.net.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

class AddressRequest extends BaseRequest {

    private int domainType;

    AddressRequest() {
        this.domainType = loadDomainType();
    }

    private int loadDomainType() {
        // Any stored value other than 0, including a missing one (default 1), becomes 1.
        int domain = PrefsHelper.getInt(Constants.PreferenceKeys.DOMAIN_TYPE_KEY, 1);
        return domain == 0 ? 0 : 1;
    }

    @Override
    protected String getErrorTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void applyConfig(RequestConfig config) {
        // Sets the URL before the base configuration is applied to the request config.
        config.setUrl(getUrl());
        super.applyConfig(config);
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

    @Override
    protected RequestConfig configureRequest(RequestConfig config) {
        RequestConfig rc = super.configureRequest(config);
        rc.setMethod(RequestMethod.GET);
        return rc;
    }

    protected void handleResult(ResponseData object) {
        super.notifySuccess(object);
    }

    protected ResponseData parseAddress(String str) {
        ResponseData responseData = new ResponseData();
        try {
            JSONObject responseJsonObject = new JSONObject(str);
            String jsonStr = responseJsonObject.optString("data");
            responseData.setData(jsonStr);
        } catch (JSONException e) {
            Log.d(getErrorTag(), "getAddress error" + e);
        }
        return responseData;
    }

    @Override
    protected Object parseResult(String str) throws Exception {
        return parseAddress(str);
    }

    @Override
    protected void notifySuccess(Object object) {
        // Casts the parsed object back to ResponseData and forwards it unchanged to the base
        // success path.
        handleResult((ResponseData) object);
    }

}
