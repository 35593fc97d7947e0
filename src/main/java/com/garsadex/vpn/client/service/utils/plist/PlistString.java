package com.garsadex.vpn.client.service.utils.plist;

/**
 * A plist string value.
 */
public class PlistString extends ConfigItem {

    /** An empty string, used as the default of lookups. */
    public static final PlistString EMPTY = new PlistString("");

    /** An empty string, used as the default of lookups. */
    public static final PlistString DEFAULT = EMPTY;

    /** An empty string, used as the default of lookups. */
    public static final PlistString TYPE = EMPTY;

    private final String value;

    public PlistString(String value) {
        this.value = value == null ? "" : value;
    }

    public static PlistString of(String value) {
        return new PlistString(value);
    }

    public static PlistString valueOf(String value) {
        return new PlistString(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    void appendXml(StringBuilder out, int level) {
        indent(out, level);
        out.append("<string>").append(escape(value)).append("</string>\n");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlistString && value.equals(((PlistString) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
