/*
 * Null-tolerant emptiness checks for collections and maps, plus helpers that put a single entry or
 * merge one map into another, optionally skipping empty values. The target map is changed in place
 * and returned.
 */
package com.ew.commonlogsdk.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

public class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 直接在 map 中添加 key,value
     */
    public static Map<String, Object> put(Map<String, Object> map, String key, Object value) {
        // Never drops a value, even null, but still ignores a null or empty key.
        return putValue(map, key, value, false);
    }

    /**
     * 在 map 中添加 key,value
     *
     * @param trimEmpty true 则 value 不能为空（null、空字符串）
     */
    public static Map<String, Object> putValue(Map<String, Object> map, String key,
                                               Object value, boolean trimEmpty) {
        // TextUtils.isEmpty treats null and "" as empty; a key of " " is still accepted.
        if (TextUtils.isEmpty(key)) {
            return map;// 不能没有键

        }
        if (trimEmpty && value == null) {
            return map;// 不能为空

        }
        if (trimEmpty && value instanceof String && TextUtils.isEmpty((String) value)) {
            return map;// 不能为空字符串

        }
        // A null map reaches this line and throws NullPointerException.
        map.put(key, value);
        return map;
    }


    public static Map<String, Object> mergeInto(Map<String, Object> from, Map<String, Object> to,
                                                boolean trimEmpty) {
        // A null or empty source returns to unchanged, even when to is null. Otherwise duplicate
        // keys are replaced, and with trimEmpty any entry that StringUtil.isEmptyValue flags is
        // skipped.
        if (from == null || from.isEmpty()) {
            return to;
        }
        for (Map.Entry<String, Object> e : from.entrySet()) {
            if (trimEmpty && StringUtil.isEmptyValue(e.getValue())) {
                continue;
            }
            to.put(e.getKey(), e.getValue());
        }
        return to;
    }
}
