package com.garsadex.vpn.client.service.utils.plist;

/**
 * A plist number: an integer, a real or a boolean.
 */
public class PlistNumber extends ConfigItem {

    static final int INTEGER = 0;
    static final int REAL = 1;
    static final int BOOLEAN = 2;

    private final int kind;
    private final long longValue;
    private final double doubleValue;

    public PlistNumber(int value) {
        this(INTEGER, value, value);
    }

    public PlistNumber(long value) {
        this(INTEGER, value, value);
    }

    PlistNumber(int kind, long longValue, double doubleValue) {
        this.kind = kind;
        this.longValue = longValue;
        this.doubleValue = doubleValue;
    }

    public static PlistNumber valueOf(long value) {
        return NSNumber.fromLong(value);
    }

    public int intValue() {
        return (int) longValue;
    }

    public long longValue() {
        return longValue;
    }

    public double doubleValue() {
        return doubleValue;
    }

    public boolean boolValue() {
        return kind == REAL ? doubleValue != 0 : longValue != 0;
    }

    public boolean isBoolean() {
        return kind == BOOLEAN;
    }

    public boolean isReal() {
        return kind == REAL;
    }

    @Override
    void appendXml(StringBuilder out, int level) {
        indent(out, level);
        if (kind == BOOLEAN) {
            out.append(longValue != 0 ? "<true/>\n" : "<false/>\n");
        } else if (kind == REAL) {
            out.append("<real>").append(doubleValue).append("</real>\n");
        } else {
            out.append("<integer>").append(longValue).append("</integer>\n");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlistNumber)) {
            return false;
        }
        PlistNumber other = (PlistNumber) obj;
        return kind == other.kind && longValue == other.longValue
                && Double.compare(doubleValue, other.doubleValue) == 0;
    }

    @Override
    public int hashCode() {
        return (int) (longValue ^ (longValue >>> 32)) * 31 + kind;
    }

    @Override
    public String toString() {
        if (kind == BOOLEAN) {
            return longValue != 0 ? "true" : "false";
        }
        if (kind == REAL) {
            return String.valueOf(doubleValue);
        }
        return String.valueOf(longValue);
    }
}
