/*
 * Typed getters over a PlistDict. Each one looks up a key and returns the value only when it has
 * the expected plist type; otherwise it returns a default, and a null dictionary also yields the
 * default. toBytes serializes a dictionary to UTF-8 XML bytes, with null standing for failure.
 */
package com.garsadex.vpn.client.service.utils;

import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.NSNumber;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * NsUtils.java : Key-Value辅助工具类
 */
public class NsUtils {
    /**
     * PlistString类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return 键对应的字符串值。
     */
    public static String getString(PlistDict nsDictionary, String key) {
        if (null == nsDictionary) {
            return "";
        }
        // PlistString.EMPTY is passed as the lookup default, so a missing key yields its text. A
        // value of another type, such as an NSNumber, returns "".
        ConfigItem object = nsDictionary.get(key, PlistString.EMPTY);

        if (!(object instanceof PlistString)) {
            return "";
        }

        return ((PlistString) object).toString();
    }

    /**
     * NSInteger类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return int值。
     */
    public static int getInt(PlistDict nsDictionary, String key, int defaultValue) {
        if (null != nsDictionary) {
            // The default is wrapped as an NSNumber for the lookup. A value of any other type,
            // such as a PlistString holding "5", leaves defaultValue unchanged.
            ConfigItem object = nsDictionary.get(key, NSNumber.fromInt(defaultValue));
            if (object instanceof NSNumber) {
                defaultValue = ((NSNumber) object).intValue();
            }
        }
        return defaultValue;
    }

    /**
     * NSInteger类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return int值。
     */
    public static int getInt(PlistDict nsDictionary, String key) {
        return getInt(nsDictionary, key, 0);
    }

    /**
     * NSLong类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return long值。
     */
    public static long getLong(PlistDict nsDictionary, String key, long defaultValue) {
        if (null != nsDictionary) {
            // Same rules as getInt, reading through longValue.
            ConfigItem object = nsDictionary.get(key, NSNumber.fromLong(defaultValue));
            if (object instanceof NSNumber) {
                defaultValue = ((NSNumber) object).longValue();
            }
        }
        return defaultValue;
    }

    /**
     * NSLong类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return long值。
     */
    public static long getLong(PlistDict nsDictionary, String key) {
        return getLong(nsDictionary, key, 0L);
    }

    /**
     * NSArray类型的键值转换操作封装。
     *
     * @param nsDictionary 根字典对象
     * @param key          键名
     * @return 键对应的NSArray对象，失败为null。
     */
    public static PlistArray getArray(PlistDict nsDictionary, String key) {
        if (null == nsDictionary) {
            return null;
        }
        ConfigItem object = nsDictionary.get(key);

        // Returns null both for a missing key and for a value of any other type, so callers must
        // null-check before using the array.
        if (null != object && object instanceof PlistArray) {
            return (PlistArray) object;
        }

        return null;
    }

    /**
     * 将字典对象转换为UTF-8编码的字节序列。
     *
     * @param nsDictionary 字典对象
     * @return 所转换成的字节序列。失败为null。
     */
    public static byte[] toBytes(PlistDict nsDictionary) {
        // Returns null for a null dictionary, and also when toXml or encoding throws, after
        // logging; callers cannot tell these cases apart.
        byte[] data = null;
        if (null == nsDictionary) {
            return null;
        }
        try {
            String xml = nsDictionary.toXml();
            data = xml.getBytes("UTF-8");
        } catch (Exception e) {
            Log.logErrorThrowable("NSUtils", "convert NSDictionary to bytes fail", e);
        }
        return data;
    }
}
