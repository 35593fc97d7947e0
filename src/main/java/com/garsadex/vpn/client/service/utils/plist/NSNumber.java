package com.garsadex.vpn.client.service.utils.plist;

/**
 * The number type that PlistParser creates and that put() stores, so that parsed numbers are
 * both NSNumber and PlistNumber for the callers that cast to either.
 */
public class NSNumber extends PlistNumber {

    public NSNumber(int value) {
        super(value);
    }

    public NSNumber(long value) {
        super(value);
    }

    NSNumber(int kind, long longValue, double doubleValue) {
        super(kind, longValue, doubleValue);
    }

    public static NSNumber fromInt(int value) {
        return new NSNumber(value);
    }

    public static NSNumber fromLong(long value) {
        return new NSNumber(value);
    }

    public static NSNumber fromDouble(double value) {
        return new NSNumber(REAL, (long) value, value);
    }

    public static NSNumber fromBoolean(boolean value) {
        return new NSNumber(BOOLEAN, value ? 1 : 0, value ? 1 : 0);
    }
}
