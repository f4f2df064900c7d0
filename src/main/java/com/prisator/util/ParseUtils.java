package com.prisator.util;

import org.json.JSONObject;

/**
 * Converts values taken from org.json (JSONObject.get, keys) to plain types. JSON null
 * (JSONObject.NULL) counts as no value: null, 0 or false.
 */
public class ParseUtils {

    private static boolean isNull(Object obj) {
        return obj == null || obj == JSONObject.NULL;
    }

    public static String objToStr(Object obj) {
        return isNull(obj) ? null : obj.toString();
    }

    /**
     * Numbers are truncated to int; strings are parsed ("12", "12.7"), and a string that is no
     * number throws NumberFormatException.
     */
    public static int objToInt(Object obj) {
        if (isNull(obj)) return 0;
        if (obj instanceof Number) return ((Number) obj).intValue();
        if (obj instanceof Boolean) return (Boolean) obj ? 1 : 0;
        String s = obj.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(s);
        }
    }

    /**
     * Booleans as they are, numbers true when non-zero, strings true for "true" (any case) or a
     * non-zero number.
     */
    public static boolean objToBoolean(Object obj) {
        if (isNull(obj)) return false;
        if (obj instanceof Boolean) return (Boolean) obj;
        if (obj instanceof Number) return ((Number) obj).doubleValue() != 0;
        String s = obj.toString().trim();
        if (s.equalsIgnoreCase("true")) return true;
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
