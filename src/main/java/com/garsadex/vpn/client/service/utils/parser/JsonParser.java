package com.garsadex.vpn.client.service.utils.parser;

import com.garsadex.vpn.client.service.utils.ConfigParser;
import com.garsadex.vpn.client.service.utils.logger.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a JSON object into nested maps of the same shape that ConfigParser gives for XML:
 * objects become HashMaps, arrays become ArrayLists, and every other value becomes its text
 * (JSON null becomes null). Callers read the values as Strings. A document that starts with '<'
 * (CloudFM hands its XML responses here) is passed to ConfigParser.
 */
public final class JsonParser {

    private static final String TAG = "JsonParser";

    private JsonParser() {
    }

    /**
     * Returns null when the text is empty or is not a JSON object.
     */
    public static Map<String, Object> parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        if (trimmed.charAt(0) == '<') {
            return ConfigParser.parse(trimmed);
        }
        try {
            Object value = new JSONTokener(trimmed).nextValue();
            if (!(value instanceof JSONObject)) {
                Log.logWarn(TAG, "json root is not an object");
                return null;
            }
            return convertObject((JSONObject) value);
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "parse json fail", e);
            return null;
        }
    }

    private static HashMap<String, Object> convertObject(JSONObject object) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return convertObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        return value.toString();
    }
}
