/*
 * Converts between org.json types, Java maps and lists, and strings, with lenient accessors that
 * return defaults instead of throwing. toMap and fillMap recurse through nested objects, and
 * fillList turns arrays into lists of maps. Failures are mostly swallowed, yielding null, an empty
 * string, a default or a partly filled map.
 */
package com.ew.commonlogsdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 向jsonobject添加数据
     */
    public static JSONObject putJsonValue(JSONObject json, String key, Object value) {
        // Defaults to skipping null or empty values.
        return putJsonValue(json, key, value, true);
    }

    /**
     * Works on the given object, or a new one when json is null, and returns it for chaining. An
     * empty key returns it unchanged; with ignoreNullOrEmpty, so does a value StringUtil.isEmpty
     * rejects. Errors from put are swallowed.
     */
    public static JSONObject putJsonValue(JSONObject json, String key, Object value, boolean ignoreNullOrEmpty) {
        JSONObject jsonObject = null;
        if (json == null) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = json;
        }

        if (TextUtils.isEmpty(key)) {
            return jsonObject;
        }

        if (ignoreNullOrEmpty && StringUtil.isEmpty(value)) {
            return jsonObject;
        }

        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * 获取json对象中的标签对应的值（int类型）
     */
    public static int getInt(JSONObject jsonObj, String key) {
        // Parses the string form of the value, so both 5 and "5" give 5, while 3.5, a missing key
        // or a null object give 0.
        int temp = 0;
        try {
            temp = Integer.parseInt(jsonObj.getString(key));
        } catch (Exception e) {
            temp = 0;
        }
        return temp;
    }

    /**
     * Same parsing as above, but failures give defaultInt; e.g. "abc" with a default of 7 returns
     * 7.
     */
    public static int getInt(JSONObject jsonObj, String key, int defaultInt) {
        int temp = 0;
        try {
            temp = Integer.parseInt(jsonObj.getString(key));
        } catch (Exception e) {
            temp = defaultInt;
        }
        return temp;
    }

    public static String getString(JSONObject jsonObj, String key) {
        return getString(jsonObj, key, null);
    }

    /**
     * Returns the string form of any present value; a missing key or null object gives defValue.
     * The two-argument form passes null as the default.
     */
    public static String getString(JSONObject jsonObj, String key, String defValue) {
        String temp = null;
        try {
            temp = jsonObj.getString(key);
        } catch (Exception e) {
            temp = defValue;
        }
        return temp;
    }

    /**
     * 从json string 中获取指定key的值（String类型），出错返回null
     */
    public static String getString(String jsonStr, String key) {
        return getString(jsonStr, key, null);
    }

    /**
     * Unparseable text gives defValue; the two-argument form passes null.
     */
    public static String getString(String jsonStr, String key, String defValue) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return getString(jsonObject, key, defValue);
        } catch (JSONException e) {
            return defValue;
        }
    }

    /**
     * 将List转为JSONArray
     */
    public static JSONArray toJsonArray(List<?> list) {
        // Null or empty lists return null, not an empty array; toJsonArrayString turns that into
        // "".
        if (null == list || list.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(list);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 将List转为JSONArray（输出String类型）
     */
    public static String toJsonArrayString(List<?> list) {
        if (null == list || list.isEmpty()) {
            return "";
        }
        JSONArray json = toJsonArray(list);
        return null == json ? "" : json.toString();
    }

    /**
     * 将Map转为JSONObject
     */
    public static JSONObject toJsonObject(Map<String, Object> map) {
        // Null or empty maps return null; toJsonString turns that into "".
        if (null == map || map.isEmpty()) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (Exception ignore) {

        }
        return json;
    }

    /**
     * 将Map转为Json String
     */
    public static String toJsonString(Map<String, Object> map) {
        JSONObject json = toJsonObject(map);
        return null == json ? "" : json.toString();
    }

    /**
     * 将json String转为Map
     */
    public static Map<String, Object> toMap(String json) {
        // Returns null for empty or unparseable text; valid text yields a new HashMap filled by
        // fillMap.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            fillMap(jo, map);
            return map;
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * 将jsonObject转化成map
     */
    public static void fillMap(JSONObject jsonData, Map<String, Object> map) {
        // Nested objects become nested maps, arrays become lists built by fillList, and all other
        // values go in as they are. A JSONException stops the walk and leaves the map partly
        // filled.
        try {
            Iterator<String> keyStr = jsonData.keys();
            while (keyStr.hasNext()) {
                String key = keyStr.next();
                if (jsonData.get(key) instanceof org.json.JSONObject) {
                    Map<String, Object> jsonObj = new HashMap<String, Object>();
                    fillMap((JSONObject) jsonData.get(key), jsonObj);
                    map.put(key, jsonObj);
                } else if (jsonData.get(key) instanceof org.json.JSONArray) {
                    List<Map<String, Object>> jsonArr = new ArrayList<Map<String, Object>>();
                    fillList((JSONArray) jsonData.get(key), jsonArr);
                    map.put(key, jsonArr);
                } else {
                    putValue(key, jsonData.get(key), map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only object elements, each as a map, and appends them to the caller's list; other
     * elements are dropped, so [1, {"a":2}] becomes a single map {a=2}.
     */
    public static void fillList(JSONArray jsonArray, List<Map<String, Object>> map, String... params) {
        try {
            for (int i = 0; i < jsonArray.length(); i++){
                if (jsonArray.get(i) instanceof org.json.JSONObject) {
                    Map<String, Object> jsonObj = new HashMap<String, Object>();
                    fillMap((JSONObject) jsonArray.get(i), jsonObj);
                    map.add(jsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value under key as is; a JSON null arrives here as JSONObject.NULL.
     */
    public static void putValue(String key, Object value, Map<String, Object> map) {
        map.put(key, value);
    }
}
