package com.galtenex.saml.amutil.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers for flat String maps read from properties files.
 */
public class MapUtil {
    private MapUtil() {
    }

    /**
     * Copies every property into map and returns map
     */
    public static Map<String, String> toMap(Properties props, Map<String, String> map) {
        for (String name : props.stringPropertyNames())
            map.put(name, props.getProperty(name));
        return map;
    }

    /**
     * The value of key, or defaultValue when key is absent
     */
    public static String getProperty(Map<String, String> map, String key, String defaultValue) {
        String value = map.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * The value of key read as a long, or defaultValue when key is absent
     *
     * @throws NumberFormatException when the value is not a number
     */
    public static long getPropertyAsLong(Map<String, String> map, String key, long defaultValue) {
        String value = map.get(key);
        return value != null ? Long.parseLong(value.trim()) : defaultValue;
    }

    /**
     * The entries whose key starts with prefix
     *
     * @param removePrefix the returned keys lose the prefix
     * @param ignoreCase the prefix is matched ignoring case
     */
    public static Map<String, String> filterByPrefix(Map<String, String> map, String prefix, boolean removePrefix,
            boolean ignoreCase) {
        Map<String, String> filtered = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.regionMatches(ignoreCase, 0, prefix, 0, prefix.length()))
                filtered.put(removePrefix ? key.substring(prefix.length()) : key, entry.getValue());
        }
        return filtered;
    }

    /**
     * Splits each key at the first match of separatorRegex: "a.b.c" lands at [a][b.c]. Keys with
     * no separator are left out.
     *
     * @param ignoreCase the outer and inner keys are looked up ignoring case
     */
    public static Map<String, Map<String, String>> generateNestedMap(Map<String, String> map, String separatorRegex,
            boolean ignoreCase) {
        Map<String, Map<String, String>> nested = ignoreCase ? new CaseInsensitiveHashMap<Map<String, String>>()
                : new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String[] parts = entry.getKey().split(separatorRegex, 2);
            if (parts.length < 2)
                continue;
            Map<String, String> inner = nested.get(parts[0]);
            if (inner == null) {
                inner = ignoreCase ? new CaseInsensitiveHashMap<String>() : new HashMap<String, String>();
                nested.put(parts[0], inner);
            }
            inner.put(parts[1], entry.getValue());
        }
        return nested;
    }
}
