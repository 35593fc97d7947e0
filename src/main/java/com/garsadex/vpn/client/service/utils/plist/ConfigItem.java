package com.garsadex.vpn.client.service.utils.plist;

import java.util.Collection;
import java.util.Map;

/**
 * Base type of every value of an XML property list (dict, array, string, number, data).
 */
public abstract class ConfigItem {

    static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
            + "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">\n";

    static final String XML_FOOTER = "</plist>\n";

    /**
     * Writes this value as plist XML elements, indented by the given level.
     */
    abstract void appendXml(StringBuilder out, int level);

    /**
     * Returns the whole property list document with this value as its root.
     */
    public String toXml() {
        StringBuilder out = new StringBuilder(XML_HEADER);
        appendXml(out, 0);
        out.append(XML_FOOTER);
        return out.toString();
    }

    /**
     * Same as toXml().
     */
    public String toPlistString() {
        return toXml();
    }

    /**
     * Converts a Java value into a plist value. Strings become PlistString, integral numbers and
     * booleans become NSNumber, other numbers become real NSNumbers, byte arrays become PlistData,
     * arrays and collections become PlistArray and maps become PlistDict. Null becomes an empty
     * string.
     */
    @SuppressWarnings("unchecked")
    public static ConfigItem wrap(Object value) {
        if (value == null) {
            return new PlistString("");
        }
        if (value instanceof ConfigItem) {
            return (ConfigItem) value;
        }
        if (value instanceof String) {
            return new PlistString((String) value);
        }
        if (value instanceof Boolean) {
            return NSNumber.fromBoolean(((Boolean) value).booleanValue());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return NSNumber.fromLong(((Number) value).longValue());
        }
        if (value instanceof Number) {
            return NSNumber.fromDouble(((Number) value).doubleValue());
        }
        if (value instanceof byte[]) {
            return new PlistData((byte[]) value);
        }
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            ConfigItem[] items = new ConfigItem[values.length];
            for (int i = 0; i < values.length; i++) {
                items[i] = wrap(values[i]);
            }
            return new PlistArray(items);
        }
        if (value instanceof Collection) {
            return wrap(((Collection<Object>) value).toArray());
        }
        if (value instanceof Map) {
            PlistDict dict = new PlistDict();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                dict.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return dict;
        }
        return new PlistString(value.toString());
    }

    static void indent(StringBuilder out, int level) {
        for (int i = 0; i < level; i++) {
            out.append('\t');
        }
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
