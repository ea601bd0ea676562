/*
 * Request whose reply carries an update flag. It keeps BaseRequest's flow but uses an empty path,
 * so the base url is used as is. It forces GET, turns retries off, and has parseResult turn the
 * reply's data string into a ResponseData holding isnew and last.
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

class UpdateCheckRequest extends BaseRequest<ResponseData> {

    private int domainType = readDomainType();

    private int readDomainType() {
        // Any stored value other than 0 normalises to 1, including the default 1 when the key is
        // missing.
        int type = PrefsHelper.getInt(Constants.PreferenceKeys.DOMAIN_TYPE_KEY, 1);
        if (type == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 错误日志标签
     *
     * @return
     */
    @Override
    protected String getErrorTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected boolean isPlainTextBody() {
        return false;
    }

    @Override
    protected boolean shouldRetry(ExError error) {
        return false;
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
    protected RequestConfig configureRequest(RequestConfig requestConfig) {
        RequestConfig config = super.configureRequest(requestConfig);
        config.setMethod(RequestMethod.GET);
        return config;
    }

    protected void deliverResult(final ResponseData result) {
        // Goes through notifySuccess, so a cancelled request delivers nothing.
        super.notifySuccess(result);
    }

    protected ResponseData parseUpdate(String response) throws JSONException {
        JSONObject respJSON = null;
        ResponseData responseData = new ResponseData();
        try {
            respJSON = new JSONObject(response);
            // data arrives as a JSON string because BaseRequest copies it with JsonUtils.getString,
            // so it is parsed a second time here.
            String dataStr = respJSON.getString("data");
            JSONObject jsonObject = new JSONObject(dataStr);
            responseData.setIsNew(jsonObject.getInt("isnew"));
            responseData.setLast(jsonObject.getString("last"));
        } catch (JSONException e) {
            // A JSON error is rethrown, so a reply without a readable data field is an error
            // (-100008) rather than a success with default values.
            Log.d("eevent", "check update error" + e);
            throw e;
        }
        return responseData;
    }

    @Override
    protected ResponseData parseResult(String json) throws Exception {
        return parseUpdate(json);
    }
}
