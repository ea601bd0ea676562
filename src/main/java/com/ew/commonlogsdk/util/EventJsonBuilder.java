/*
 * Builds the JSON event the SDK sends. buildPayload fills a "data" object from the SdkConfig
 * channels, selected keys of the event map, its "ev_extend" entries and the global data
 * parameters. wrapEvent then places it under "context" next to an "envinfo" object from
 * buildEnvInfo, alongside the when, who, platform and what fields. Both time values add
 * CommonInfo's fix time as an offset. Exceptions are caught and printed rather than thrown, so a
 * failure partway through returns a partly filled object.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ew.commonlogsdk.bean.SdkConfig;
import com.ew.commonlogsdk.core.CommonInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Construct event JSON data format
 *
 */
public class EventJsonBuilder {

    /**
     * The device getters of DeviceUtils, DeviceInfoUtils and NetworkUtils read this switch; when
     * it is false they give empty values, so the "gaid" field, for one, is always "".
     */
    public static boolean deviceInfoEnabled = true;

    /**
     * Constructing the data part of an event
     */
    public static JSONObject buildPayload(Context mCtx, SdkConfig config, Map<String, Object> map) {

        JSONObject dataObject = new JSONObject();

        // One try covers every field, so an exception, such as one from a non-numeric "time",
        // stops filling here, but wrapEvent still runs with what was put so far.
        try {
            // Channel parameters
            dataObject.put("mc", config.getMainChannel() == null ? "" : config.getMainChannel());
            dataObject.put("sc", config.getSecondChannel() == null ? "" : config.getSecondChannel());
            dataObject.put("extc", config.getExtendChannel() == null ? "" : config.getExtendChannel());

            if (map != null) {

                if (map.get("time") != null) {
                    // The stored value is parsed from its string form and shifted by the fix
                    // offset: a time of 1000 with an offset of 50 is sent as 1050.
                    long curTime = Long.parseLong(map.get("time").toString()); // current time
                    long fixTime = curTime + CommonInfo.getInstance().getFixTime(); // Corrected time
                    dataObject.put("time", fixTime);
                }

                if (map.get("uid") != null) { // 用户ID
                    dataObject.put("uid", map.get("uid"));
                }

                if (map.get("lg_is_new") != null) {
                    // Map keys are renamed on output: "lg_is_new" is sent as "new" and
                    // "lg_register_time" as "artime".
                    dataObject.put("new", map.get("lg_is_new"));
                }

                if (map.get("lg_register_time") != null) {
                    dataObject.put("artime", map.get("lg_register_time"));
                }

                if (map.get("action") != null) {
                    dataObject.put("action", map.get("action"));
                }

                if (map.get("ev_extend") != null) {
                    // This cast is unchecked; a value that is not a Map throws ClassCastException,
                    // which the catch absorbs.
                    Map<String, Object> extendMap = (Map<String, Object>) map.get("ev_extend"); // Current event custom parameters Map<String, Object>
                    if (extendMap.size() > 0) {
                        for (Map.Entry<String, Object> entry : extendMap.entrySet()) {
                            // Blank keys such as "  " are dropped. Other keys are written as they
                            // are and can overwrite any fixed field above with the same name.
                            if (!entry.getKey().trim().equals("")) {
                                dataObject.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            }

            dataObject.put("appv", config.getVersion() == null ? "" : config.getVersion());

            if (config.getBiz() != null) {
                dataObject.put("biz", config.getBiz());
            }

            if (config.getAppid() != null) {
                dataObject.put("appid", config.getAppid());
            }

            // Global data
            if (config.getGlobalDataParam() != null) {
                // Global data is written last, so a global key replaces an event or fixed field
                // with the same name.
                for (Map.Entry<String, Object> entry : config.getGlobalDataParam().entrySet()) {
                    if (!entry.getKey().trim().equals("")) {
                        dataObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Put in a formatting method and return
         */
        return wrapEvent(mCtx, config, dataObject, map);

    }

    /**
     * Data packaging
     */
    private static JSONObject wrapEvent(Context mCtx, SdkConfig config, JSONObject dataObject, Map<String, Object> map) {

        JSONObject eventObject = new JSONObject(); // Returns the overall top level object
        JSONObject contextObject = new JSONObject(); // envinfo and data objects

        try {
            // "when" is the build time plus the offset, not the event's own "time" value.
            long fixTime = System.currentTimeMillis() + CommonInfo.getInstance().getFixTime();
            eventObject.put("when", fixTime);
            eventObject.put("who", config.getAppkey());
            eventObject.put("platform", "app");
            // A null map gives no "what".
            eventObject.put("what", map == null ? null : map.get("what"));
            // buildEnvInfo returns null on failure, and JSONObject.put with a null value removes
            // the key, so "envinfo" is then absent.
            contextObject.put("envinfo", buildEnvInfo(mCtx, config, map));
            contextObject.put("data", dataObject);

            eventObject.put("context", contextObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventObject;
    }


    /**
     * Stitching EnvInfo data
     */
    public static JSONObject buildEnvInfo(Context mCtx, SdkConfig config, Map<String, Object> map) {

        JSONObject envinfoObject = new JSONObject();
        try {
            envinfoObject.put("ipv4", config.getIpv4ForServer());
            envinfoObject.put("ipv6", config.getIpv6ForServer());
            envinfoObject.put("carrier", DeviceUtils.getImsi(mCtx));
            envinfoObject.put("jbk", DeviceUtils.isEmulator() ? 1 : 0);
            envinfoObject.put("did", DeviceUtils.getDid(mCtx));
            envinfoObject.put("tz", DeviceUtils.getTimeZoneOffset());
            envinfoObject.put("lang", DeviceUtils.getLanguage(mCtx));
            envinfoObject.put("width", DeviceInfoUtils.getWidth(mCtx));
            envinfoObject.put("height", DeviceInfoUtils.getHeight(mCtx));
            // 0 when no network is available; otherwise 2 if DeviceUtils.isNetworkConnected
            // reports true, and 1 if not.
            envinfoObject.put("net", (NetworkUtils.isNetworkAvailable(mCtx) ? (DeviceUtils.isNetworkConnected(mCtx) ? 2 : 1) : 0));
            envinfoObject.put("model", DeviceInfoUtils.getModel());
            envinfoObject.put("os", "android");
            envinfoObject.put("osver", OsInfo.getOsVersion());
            envinfoObject.put("osbrand", OsInfo.getOsBrand());
            envinfoObject.put("vercode", AppInfo.getVersionCode(mCtx));
            envinfoObject.put("vername", AppInfo.getVersionName(mCtx));
            envinfoObject.put("apil", DeviceUtils.getSdkVersion());
            envinfoObject.put("imei", DeviceUtils.getImei(mCtx));
            envinfoObject.put("idfa", DeviceUtils.getOaid());
            envinfoObject.put("idfv", DeviceUtils.getVendorId(mCtx));
            envinfoObject.put("gaid", DeviceInfoUtils.getAdvertisingId(mCtx));
            String ipAddress = DeviceInfoUtils.getIpAddress(mCtx);
            envinfoObject.put("ip", ipAddress == null ? "" : ipAddress);
            envinfoObject.put("wifi", NetworkUtils.getNetworkName(mCtx));
            envinfoObject.put("device_code", config.getDevicecode());
            envinfoObject.put("hostname", "");
            envinfoObject.put("pkg", AppInfo.getPackageName(mCtx));


            try {
                // Reads the SDK version from the app's manifest meta-data; if the package lookup
                // fails, the field falls back to "".
                ApplicationInfo applicationInfo = mCtx.getPackageManager().getApplicationInfo(mCtx.getPackageName(), PackageManager.GET_META_DATA);
                envinfoObject.put("sdkv", applicationInfo.metaData.getString("EEvent_SDK_VERSION"));
            } catch (PackageManager.NameNotFoundException e) {
                envinfoObject.put("sdkv", "");
                Log.d("EEventSDK", e.getMessage());
            }

            envinfoObject.put("brand", DeviceUtils.getManufacturer());
            envinfoObject.put("factory", DeviceInfoUtils.getFactory());

            if (config.getGlobalEnvinfoParam() != null && config.getGlobalEnvinfoParam().size() > 0) {
                // Global envinfo parameters are sent as one JSON string in "mores", or as "" when
                // the map is null or empty.
                envinfoObject.put("mores", JsonUtils.toJsonObject(config.getGlobalEnvinfoParam()).toString());
            } else {
                envinfoObject.put("mores", "");
            }


            // Per-event envinfo extras are written last, so they can replace any field above, such
            // as "ip".
            if (map != null && map.get("ev_envinfo_extend") != null) {
                Map<String, Object> envinfoExtendMap = (Map<String, Object>) map.get("ev_envinfo_extend");
                if (envinfoExtendMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : envinfoExtendMap.entrySet()) {
                        if (!entry.getKey().trim().equals("")) {
                            envinfoObject.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure discards every field collected so far and returns null.
            Log.d("envinfoObject", e.toString());
            return null;
        }

        return envinfoObject;
    }
}
