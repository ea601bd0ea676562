/*
 * Extra parameters for an event: the custom data map and the envinfo map, both empty at first.
 */
package com.ew.commonlogsdk.open;

import java.util.HashMap;
import java.util.Map;

public class EEventExtend {

    private final Map<String, Object> extentMap = new HashMap<>();
    private final Map<String, Object> envinfoParam = new HashMap<>();

    public EEventExtend putExtent(String key, Object value) {
        extentMap.put(key, value);
        return this;
    }

    public EEventExtend putEnvinfoParam(String key, Object value) {
        envinfoParam.put(key, value);
        return this;
    }

    public Map<String, Object> getExtentMap() {
        return extentMap;
    }

    public Map<String, Object> getEnvinfoParam() {
        return envinfoParam;
    }
}
