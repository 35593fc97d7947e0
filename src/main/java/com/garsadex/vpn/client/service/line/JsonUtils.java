/*
 * Null-tolerant readers for org.json data: each overload returns a string or nested object for a
 * key, or falls back (to defVal for strings, null for objects) when the input or key is empty, the
 * key is absent or unusable, or the text does not parse. The String overloads parse the text and
 * delegate to the JSONObject overloads. Any JSONException is logged instead of thrown.
 */
package com.garsadex.vpn.client.service.line;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * A null key returns defVal here, while an empty key is caught by the JSONObject overload;
     * malformed text logs and falls back to defVal.
     */
    public static String getString(String jsonStr, String key, String defVal) {
        if (TextUtils.isEmpty(jsonStr) || key == null) {
            return defVal;
        }

        try {
            return getString(new JSONObject(jsonStr), key, defVal);
        } catch (JSONException e) {
            AppLog.errorWithThrowable(TAG, "Error,", e);
        }
        return defVal;
    }

    public static String getString(JSONObject json, String key, String defVal) {
        if (json == null || TextUtils.isEmpty(key)) {
            return defVal;
        }

        try {
            return json.getString(key);
        } catch (JSONException e) {
            AppLog.errorWithThrowable(TAG, "Error,", e);
        }
        return defVal;
    }

    public static JSONObject getJsonObject(String jsonStr, String key) {
        if (TextUtils.isEmpty(jsonStr) || key == null) {
            return null;
        }

        try {
            return getJsonObject(new JSONObject(jsonStr), key);
        } catch (JSONException e) {
            AppLog.errorWithThrowable(TAG, "Error,", e);
        }
        return null;
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            AppLog.errorWithThrowable(TAG, "Error,", e);
        }
        return null;
    }

}
