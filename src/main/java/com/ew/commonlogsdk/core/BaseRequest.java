/*
 * Base for one HTTP call with retry. Callers add query and body parameters, set a callback and
 * call execute. On requestExecutor, execute builds a RequestConfig once by encoding and optionally
 * encrypting the query string and serialising the body, then sends it. The reply is checked for
 * network, HTTP and empty-body errors, decrypted when its content type is text/plain, wrapped in
 * an ApiResponse and handed to the subclass's parseResult. Every failure goes through handleError,
 * which either sleeps and calls doRequest again on the same thread or posts onError on
 * callbackExecutor. Subclasses choose the path, key, retry policy and parsing.
 */
package com.ew.commonlogsdk.core;

import android.content.Context;
import android.util.Log;

import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.CryptoUtils;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.MapUtils;
import com.ew.commonlogsdk.util.JsonUtils;
import com.ew.commonlogsdk.util.NetworkUtils;
import com.ew.commonlogsdk.util.StringUtil;
import com.ew.commonlogsdk.util.ThreadUtils;
import com.ew.commonlogsdk.util.log.LogRecorder;
import com.ew.commonlogsdk.util.net.HttpResponse;
import com.ew.commonlogsdk.util.net.NetworkUtil;
import com.ew.commonlogsdk.util.net.RequestConfig;
import com.ew.commonlogsdk.util.net.RequestMethod;
import com.ew.commonlogsdk.util.thread.ExecutorProvider;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

abstract class BaseRequest<T> {
    protected Context context;
    // 请求参数
    // 网络请求参数
    protected TreeMap<String, Object> params;
    // 负载参数
    protected TreeMap<String, Object> bodyParams;
    // 存放完整的 body 明文数据
    protected String rawBody;

    public String getRawBody() {
        return rawBody;
    }

    /**
     * Must be called before execute. prepareRequest sends this value as the request body, not the
     * output of buildBodyString.
     */
    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }

    /**
     * When non-null, this list wins over bodyParams in buildBodyString, and the body becomes a
     * JSON array.
     */
    protected LinkedList<Map<String, Object>> bodyList;
    // 回调
    protected Callback<T> callback;
    // 请求线程池
    protected Executor requestExecutor = ExecutorProvider.getExecutor();
    // 回调线程池
    protected Executor callbackExecutor = ExecutorProvider.getExecutor();
    // 请求次数
    protected int retryCount = 0;
    // 请求配置
    protected RequestConfig requestConfig;
    // 请求id
    protected String traceId;

    // 取消
    protected boolean cancelled;

    /**
     * Each request gets its own trace id from StringUtil.randomString(8). It is copied into the
     * RequestConfig and shown in every log line as tid[...].
     */
    public BaseRequest() {
        this.context = SdkContext.getContext();
        this.traceId = StringUtil.randomString(8);
    }

    /**
     * 添加参数（网络请求）
     *
     * @param key
     * @param value
     */
    public void addParam(String key, Object value) {
        addParamTrimmed(key, value, true);
    }

    public void addParamTrimmed(String key, Object value, boolean trim) {
        // Empty keys are dropped silently. The map is only created once a valid key arrives.
        if (StringUtil.isEmpty(key)) {
            return;
        }
        if (params == null) {
            params = new TreeMap<>();
        }
        MapUtils.putValue(params, key, value, trim);
    }

    /**
     * 添加参数（网络请求）
     *
     * @param data
     */
    public void addParams(Map<String, Object> data) {
        addParamsTrimmed(data, true);
    }

    public void addParamsTrimmed(Map<String, Object> data, boolean trim) {
        // A null or empty map returns before params is created, so params can stay null.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (params == null) {
            params = new TreeMap<>();
        }
        MapUtils.mergeInto(data, params, trim);
    }

    /**
     * 添加参数（请求负载）
     *
     * @param key
     * @param value
     */
    public void addBodyParam(String key, Object value) {
        addBodyParamTrimmed(key, value, true);
    }

    public void addBodyParamTrimmed(String key, Object value, boolean trim) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        if (bodyParams == null) {
            bodyParams = new TreeMap<>();
        }
        MapUtils.putValue(bodyParams, key, value, trim);
    }

    /**
     * 添加参数（请求负载）
     *
     * @param data
     */
    public void addBodyParams(Map<String, Object> data) {
        addBodyParamsTrimmed(data, true);
    }

    public void addBodyParamsTrimmed(Map<String, Object> data, boolean trim) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (bodyParams == null) {
            bodyParams = new TreeMap<>();
        }
        MapUtils.mergeInto(data, bodyParams, trim);
    }

    /**
     * 添加参数（请求负载Map列表）
     *
     * @param data
     */
    public void addBodyList(List<Map<String, Object>> data) {
        // The list is created even when data is empty, which is enough to switch buildBodyString
        // to the array form.
        if (bodyList == null) {
            bodyList = new LinkedList<>();
        }
        if (MapUtils.isNotEmpty(data)) {
            bodyList.addAll(data);
        }
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public BaseRequest<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置请求线程池
     *
     * @param executor
     */
    public BaseRequest<T> setRequestExecutor(Executor executor) {
        // A null executor is ignored, and the default from ExecutorProvider stays in place.
        if (executor != null) {
            this.requestExecutor = executor;
        }
        return this;
    }

    /**
     * 设置回调线程池
     *
     * @param executor
     */
    public BaseRequest<T> setCallbackExecutor(Executor executor) {
        if (executor != null) {
            this.callbackExecutor = executor;
        }
        return this;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Only suppresses callbacks: notifySuccess and handleError check this flag, but a request
        // already running is not stopped.
        this.cancelled = true;
    }

    /**
     * 执行
     */
    public void execute(final String baseUrl) {
        // Stored so that getBaseUrl, which retries use, returns the same address.
        this.baseUrl = baseUrl;
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The first attempt uses the url passed in, and so do later retries. doRequest
                // prepares the request config itself.
                doRequest(baseUrl);
            }
        });
    }

    /**
     * 请求
     *
     * @param baseUrl
     */
    protected void doRequest(String baseUrl) {
        // 上来就增加次数
        retryCount += 1;
        // 检查
        ExError error = checkPreconditions();
        // 如果有错误返回
        if (error != null) {
            // 返回错误
            handleError(error);
            // A precondition failure still counts as an attempt, because retryCount was already
            // increased. handleError may retry it like any other error.
            return;
        }
        // 网络检查
        if (!isNetworkAvailable()) {
            // 返回错误
            failWithCode(ErrorCodes.NETWORK_UNAVAILABLE_CODE);
            return;
        }
        // 判断是否已经请求相关数据了
        if (requestConfig == null) {
            // requestConfig is built once and reused by every retry. Parameters added after the
            // first attempt are therefore not sent.
            prepareRequest(baseUrl);
            // A failed preparation has already gone through handleError.
            if (requestConfig == null) {
                return;
            }
        }
        // 执行请求
        HttpResponse response;
        // Exceptions from NetworkUtil.request are mapped to error codes by mapException instead of
        // escaping the executor thread.
        try {
            // 请求
            applyConfig(requestConfig);
            response = NetworkUtil.request(requestConfig);
        } catch (Exception e) {
            // 打印异常
            Log.d(getTag(), getLogPrefix() + "requestInner: Exception: " + e);
            handleError(mapException(e));
            return;
        }
        // 空判断,返回通用错误
        if (response == null) {
            failWithCode(ErrorCodes.REQUEST_PARAM_INVALID_CODE);
            return;
        }
        try {
            // 打印请求日志
            String log = "requestUrl: " + baseUrl +
                    "\nBody: " + rawBody +
                    "\nsign: " + (params == null ? null : params.get("sign")) +
                    "\nResponseCode: " + response.getResponseCode() +
                    "\nResponseMsg: " + response.getBody() + "\n";
            // Failures while building or recording this log line are caught and only printed, so
            // logging never stops the status checks below.
            LogRecorder.getInstance().record(log);
        } catch (Exception ignored) {
            Log.d("ELogUtils", "data error: " + ignored);
        }

        // 结果判断
        if (response.getResponseCode() != 200) {
            // The HTTP status is appended to the generic message. For example, a 503 reply yields
            // the name of -100009 followed by (503).
            handleError(new ExError(ErrorCodes.RESPONSE_NOT_OK_CODE, ErrorCodes.getErrorName(ErrorCodes.RESPONSE_NOT_OK_CODE) + "(" + response.getResponseCode() + ")"));
            return;
        }
        if (StringUtil.isEmpty(response.getBody())) {
            failWithCode(ErrorCodes.RESPONSE_NULL_DATA_CODE);
            return;
        }
        // 结果解析,并通知成功
        parseResponse(response);
    }

    /**
     * 解析异常
     *
     * @param e
     * @return
     */
    protected ExError mapException(Exception e) {
        // Socket timeouts map to -100010 and unknown hosts to -100017. Every other exception
        // becomes -100001.
        if (e instanceof SocketTimeoutException) {
            return new ExError(ErrorCodes.TIME_OUT, ErrorCodes.getErrorName(ErrorCodes.TIME_OUT));
        } else if (e instanceof UnknownHostException) {
            return new ExError(ErrorCodes.UNKNOWN_HOST_CODE, ErrorCodes.getErrorName(ErrorCodes.UNKNOWN_HOST_CODE));
        }
        return new ExError(ErrorCodes.REQUEST_EXCEPTION_CODE, ErrorCodes.getErrorName(ErrorCodes.REQUEST_EXCEPTION_CODE));
    }

    /**
     * Hook run at the start of every attempt. Returning a non-null error fails that attempt before
     * any network work.
     */
    protected ExError checkPreconditions() {
        return null;
    }

    /**
     * 准备数据
     *
     * @param baseUrl
     */
    private void prepareRequest(String baseUrl) {
        // Each failure below reports an error and returns without setting requestConfig, so
        // a retry's doRequest will call this method again on its own.
        String urlParams = "";
        // 构造url
        try {
            // 请求参数
            urlParams = StringUtil.encode(buildUrlParams());
        } catch (Exception e) {
            // 返回错误
            failWithCode(ErrorCodes.PARAMS_ENCODE_ERROR_CODE);
            return;
        }
        // Non-empty params that encode to an empty string are treated like an encoding exception
        // (-100004).
        if (params != null && !params.isEmpty() && StringUtil.isEmpty(urlParams)) {
            failWithCode(ErrorCodes.PARAMS_ENCODE_ERROR_CODE);
            return;
        }
        String encryptedUrlParams = "";
        try {
            // 加密请求参数
            encryptedUrlParams = encryptParams(urlParams);
        } catch (Exception e) {
            // An exception from encryptParams gives -100005, while an empty result for non-empty
            // input gives -100003.
            failWithCode(ErrorCodes.PARAMS_ENCRYPT_ERROR_CODE);
            return;
        }
        // 判断是否加密成功
        if (!StringUtil.isEmpty(urlParams) && StringUtil.isEmpty(encryptedUrlParams)) {
            failWithCode(ErrorCodes.PARAMS_ENCRYPT_EMPTY_CODE);
            return;
        }
        // 构建 body
        String encryptedBodyParams = "";
        try {
            // The serialised body is encoded only to check that it can be produced. Its value is
            // replaced by rawBody just below.
            encryptedBodyParams = StringUtil.encode(buildBodyString());
        } catch (Exception e) {
            failWithCode(ErrorCodes.BODY_BUILD_ERROR_CODE);
            return;
        }
        if (StringUtil.isEmpty(encryptedBodyParams)) {
            // An empty serialised body is accepted only when no body list exists and bodyParams is
            // null or empty.
            if (bodyList != null || (bodyParams != null && !bodyParams.isEmpty())) {
                failWithCode(ErrorCodes.BODY_BUILD_ERROR_CODE);
                return;
            }
        }
        // 使用预计算好的原始 body（JSON 明文）
        encryptedBodyParams = rawBody;

        // 生成请求
        requestConfig = configureRequest(
                buildConfig(
                        baseUrl,
                        encryptedUrlParams,
                        encryptedBodyParams
                )
        );
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void parseResponse(HttpResponse response) {
        // 构造错误
        ExError error = new ExError(ErrorCodes.ERROR_CODE_16, ErrorCodes.getErrorName(ErrorCodes.ERROR_CODE_16), traceId, null);
        // The error is prepared with -100016 and the trace id up front. It is then overwritten
        // with the code that actually applies before reaching handleError.
        try {
            // 结果
            String allJsonStr = response.getBody();
            LogUtils.debug("response", "allJsonStr: " + allJsonStr);
            if (!StringUtil.isEmpty(response.getContentType())) {
                // 如果是 text/plain,就解密,并进行相关处理
                if (response.getContentType().toLowerCase().contains("text/plain")) {
                    // Only text/plain replies are decrypted with getKey(). An empty result, which
                    // decryptString returns on failure, ends the attempt with -100006.
                    allJsonStr = decryptString(allJsonStr, getKey());
                    if (StringUtil.isEmpty(allJsonStr)) {
                        error.setCode(ErrorCodes.RESPONSE_DECRYPT_ERROR_CODE);
                        error.setMsg(ErrorCodes.getErrorName(ErrorCodes.RESPONSE_DECRYPT_ERROR_CODE));
                        handleError(error);
                        return;
                    }
                }
            }
            ApiResponse<T> resp = new ApiResponse<>();
            // Any JSON or parsing exception from here on falls to the catch and becomes -100008.
            JSONObject jsonObject = new JSONObject(allJsonStr);
            resp.setCode(JsonUtils.getInt(jsonObject, "status"));
            resp.setMsg(JsonUtils.getString(jsonObject, "msg"));
            resp.setTimestamp(JsonUtils.getString(jsonObject, "timestamp"));
            // A fresh object is built whose four fields are all copied as strings through
            // JsonUtils.getString. parseResult therefore sees data as a string value rather than
            // nested JSON.
            JSONObject json = new JSONObject();
            json.put("timestamp", JsonUtils.getString(jsonObject, "timestamp"));
            json.put("status", JsonUtils.getString(jsonObject, "status"));
            json.put("msg", JsonUtils.getString(jsonObject, "msg"));
            json.put("data", JsonUtils.getString(jsonObject, "data"));
            resp.setData(parseResult(json.toString()));

            // 校验
            ApiResponse<T> checkResp = checkResponse(resp);
            // 判断是否需要通知结果还是发生错误了
            if (checkResp.isSuccess()) {
                // Success is decided on checkResponse's result, but the error below copies code
                // and message from the original resp.
                notifySuccess(checkResp.getData());
            } else {
                Log.d(getTag(), getLogPrefix() + "check resp: " + checkResp);
                error.setCode(resp.getCode());
                error.setMsg(resp.getMsg());
                error.setServerTid(resp.getServerTid());
                handleError(error);
            }
        } catch (Exception e) {
            // 打印一下
            Log.d(getErrorTag(), getLogPrefix() + "parseResponse: error: ", e);
            error.setCode(ErrorCodes.RESPONSE_PARSE_ERROR_CODE);
            error.setMsg(ErrorCodes.getErrorName(ErrorCodes.RESPONSE_PARSE_ERROR_CODE));
            handleError(error);
        }
    }

    /**
     * 检查结果
     *
     * @param resp
     * @return
     */
    protected ApiResponse<T> checkResponse(ApiResponse<T> resp) {
        // 默认不特殊处理
        return resp;
    }

    /**
     * 生成请求配置
     *
     * @param baseUrl
     * @param encryptedUrlParams
     * @param encryptedBodyParams
     * @return
     */
    private RequestConfig buildConfig(String baseUrl, String encryptedUrlParams, String encryptedBodyParams) {
        // Content type follows isPlainTextBody, and the method is set to GET here. configureRequest
        // can change either afterwards.
        RequestConfig config = new RequestConfig();
        config.setUrl(baseUrl);
        config.setUrlParams(encryptedUrlParams);
        config.setBody(encryptedBodyParams);
        config.setContentType(isPlainTextBody() ? "text/plain" : "application/json;charset=UTF-8");
        config.setMethod(RequestMethod.GET);
        config.setTraceId(traceId);
        return config;
    }

    /**
     * 配置定制
     *
     * @param requestConfig
     * @return
     */
    protected RequestConfig configureRequest(RequestConfig requestConfig) {
        return requestConfig;
    }

    /**
     * Runs on each attempt's config just before it is sent.
     */
    protected void applyConfig(RequestConfig config) {
    }

    /**
     * 生成请求参数
     *
     * @return
     */
    protected String buildUrlParams() throws Exception {
        // The default renders the key-sorted TreeMap with toString. For example, entries b=2 and
        // a=1 give {a=1, b=2}. Without any parameter the query is empty.
        return params == null ? "" : params.toString();
    }

    /**
     * 加密内容
     *
     * @param params
     * @return
     */
    protected String encryptParams(String params) {
        // 默认不加密
        return params;
    }

    /**
     * 生成请求体明文
     *
     * @return
     */
    protected String buildBodyString() {
        String str;
        if (bodyList != null) {
            // bodyList takes priority. With neither a list nor params set, the body text is empty.
            str = JsonUtils.toJsonArrayString(bodyList);
        } else {
            str = bodyParams == null ? "" : JsonUtils.toJsonString(bodyParams);
        }
        return str;
    }

    /**
     * 以 text/plain 发送时加密请求体内容，否则原样返回
     */
    protected String buildSignedBody(String bodyText) {
        // Outside plain-text mode the text is returned unchanged. Otherwise it is encrypted with
        // getKey() and passed through StringUtil.encodeCipherText.
        if (!isPlainTextBody()) {
            return bodyText;
        }
        String encrypted = encryptPayload(bodyText);
        return StringUtil.encodeCipherText(encrypted);
    }

    protected String encryptPayload(String bodyText) {
        return encryptString(bodyText, getKey());
    }

    /**
     * 通知结果
     *
     * @param result
     */
    protected void notifySuccess(final T result) {
        // 取消后不调用
        if (cancelled) {
            // A cancelled request drops its result. Otherwise onSuccess runs on callbackExecutor,
            // and a null callback is skipped.
            return;
        }
        // 回调到对应的线程
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    protected void failWithCode(int errorCode) {
        handleError(new ExError(errorCode, ErrorCodes.getErrorName(errorCode)));
    }

    //region 错误处理
    // 一定要注意不能有无限重试
    protected int getMaxRetry() {
        // Caps total attempts: handleError retries only while retryCount is below this value, so
        // with 10 at most ten sends happen.
        return Constants.CommonValues.MAX_RETRY;
    }

    /**
     * 处理错误
     *
     * @param error
     */
    protected void handleError(final ExError error) {
        // 取消后不调用
        if (cancelled) {
            return;
        }
        // 是否重试
        if (shouldRetry(error) && retryCount < getMaxRetry()) {
            // Retries run synchronously on the current thread: it sleeps and then re-enters
            // doRequest. Each retry adds stack frames and blocks the request executor thread for
            // the delay.
            retry(requestConfig);
            return;
        }
        // Reached when retries are off or used up, for example after the tenth attempt with the
        // default cap.
        Log.d(getTag(), String.format(getLogPrefix() + "第%d次请求失败, 不再重试, code=%d, msg=%s, tid=%s", retryCount, error.getCode(), error.getMsg(), error.getServerTid()));
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 重试(原地重试)
     *
     * @param requestConfig
     */
    protected void retry(RequestConfig requestConfig) {
        // 休眠
        ThreadUtils.sleep(getRetryDelay() * 1000);
        // The delay is getRetryDelay() seconds, so the default 5 gives a 5000 ms sleep. The url is
        // the one the first attempt used, which already holds any path.
        doRequest(getBaseUrl());
    }
    //endregion

    //region 解析
    protected abstract T parseResult(String json) throws Exception;
    //endregion

    //region 各种需要重写的方法
    protected abstract String getPath();

    String baseUrl = "";

    /**
     * 获取链接
     *
     * @return
     */
    protected String getUrl() {
        String baseUrl = getBaseUrl();
        String path = getPath();
        // An empty path returns the base url unchanged. Otherwise exactly one slash joins them, so
        // base x or x/ with path y both give x/y.
        if (path.equals("")) {
            return baseUrl;
        }
        return (baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/")) + path;
    }


    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 获取key
     *
     * @return
     */
    protected String getKey() {
        // Default key used both to encrypt outgoing content and to decrypt text/plain replies.
        return "key";
    }

    protected int getMethod() {
        return 0;
    }

    /**
     * 是否以 text/plain 发送加密内容
     *
     * @return
     */
    protected boolean isPlainTextBody() {
        return false;
    }

    /**
     * 是否解密
     *
     * @return
     */
    protected boolean isDecryptEnabled() {
        return true;
    }

    /**
     * 加密
     *
     * @param data 明文
     * @param key  秘钥
     * @return
     */
    protected String encryptString(String data, String key) {
        // Returns an empty string for empty input or any encryption exception, so callers must
        // treat an empty result as failure.
        if (StringUtil.isEmpty(data)) {
            return "";
        }
        try {
            return CryptoUtils.encrypt(data, key);
        } catch (Exception e) {
            return "";
        }
    }

    protected String encryptBytes(byte[] data, String key) {
        if (data == null) {
            return "";
        }
        try {
            // The bytes are turned into text with the platform default charset before encryption.
            return CryptoUtils.encrypt(new String(data), key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密
     *
     * @param data 密文
     * @param key  秘钥
     * @return
     */
    protected String decryptString(String data, String key) {
        // With decryption disabled, the input is returned as is. A failed decrypt returns an empty
        // string, which parseResponse reports as -100006.
        if (!isDecryptEnabled()) {
            return data;
        }
        try {
            return CryptoUtils.decrypt(data, key);
        } catch (Exception e) {
            return "";
        }
    }

    protected abstract String getErrorTag();

    /**
     * The default is never to retry, so getMaxRetry and getRetryDelay matter only when a subclass
     * overrides this.
     */
    protected boolean shouldRetry(ExError error) {
        return false;
    }

    protected int getRetryDelay() {
        return 5;
    }

    /**
     * 判断是否有网络
     *
     * @return
     */
    protected boolean isNetworkAvailable() {
        // Checked before every send, including retries. A false result fails the attempt with
        // -100000.
        return NetworkUtils.isNetworkAvailable(context);
    }
    //endregion

    /**
     * 日志前缀
     *
     * @return
     */
    protected String getLogPrefix() {
        // Without a trace id there is no prefix. Otherwise lines start like tid[abcd1234], .
        if (StringUtil.isEmpty(traceId)) {
            return "";
        }
        return "tid[" + traceId + "], ";
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }
}
