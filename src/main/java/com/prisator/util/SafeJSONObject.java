package com.prisator.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose put(String, Object) throws no checked exception, for building request bodies
 * inline. A value JSONObject rejects (null name, NaN or infinite number) is logged and left out.
 */
public class SafeJSONObject extends JSONObject {

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            Log.e("Cannot put " + name + " into json", e);
            return this;
        }
    }
}
