package com.talvivex.android.libtc.network.delegate.simple;

import com.talvivex.android.libtc.common.ErLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject built in one call.
 */
public class ErJsonObject extends JSONObject {

    /**
     * Returns {key: value}. A null value leaves the key out.
     */
    public static ErJsonObject simpleObj(String key, Object value) {
        ErJsonObject json = new ErJsonObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ErLog.exception(e);
        }
        return json;
    }
}
