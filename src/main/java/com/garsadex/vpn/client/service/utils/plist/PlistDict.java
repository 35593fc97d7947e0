package com.garsadex.vpn.client.service.utils.plist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A plist dictionary. Keys keep their insertion order, so toXml() writes them in that order.
 */
public class PlistDict extends ConfigItem {

    private final LinkedHashMap<String, ConfigItem> entries = new LinkedHashMap<String, ConfigItem>();

    /**
     * Stores a value, converting plain Java values with ConfigItem.wrap.
     */
    public void put(String key, Object value) {
        entries.put(key, wrap(value));
    }

    public void putInt(String key, int value) {
        entries.put(key, NSNumber.fromInt(value));
    }

    public void putLong(String key, long value) {
        entries.put(key, NSNumber.fromLong(value));
    }

    public ConfigItem get(String key) {
        return entries.get(key);
    }

    /**
     * Returns the value for key, or the first of the defaults when the key is absent, or null when
     * no default is given.
     */
    public ConfigItem get(String key, ConfigItem... defaults) {
        ConfigItem value = entries.get(key);
        if (value == null && defaults != null && defaults.length > 0) {
            return defaults[0];
        }
        return value;
    }

    public ConfigItem getValue(String key, ConfigItem... defaults) {
        return get(key, defaults);
    }

    public ConfigItem objectForKey(String key) {
        return entries.get(key);
    }

    public ConfigItem objectForKeyOrDefault(String key, ConfigItem... defaults) {
        return get(key, defaults);
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public ConfigItem remove(String key) {
        return entries.remove(key);
    }

    public Set<String> keySet() {
        return entries.keySet();
    }

    public int size() {
        return entries.size();
    }

    @Override
    void appendXml(StringBuilder out, int level) {
        indent(out, level);
        if (entries.isEmpty()) {
            out.append("<dict/>\n");
            return;
        }
        out.append("<dict>\n");
        for (Map.Entry<String, ConfigItem> entry : entries.entrySet()) {
            indent(out, level + 1);
            out.append("<key>").append(escape(entry.getKey())).append("</key>\n");
            entry.getValue().appendXml(out, level + 1);
        }
        indent(out, level);
        out.append("</dict>\n");
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
