/*
 * Compares two dotted version strings and reports whether the second is higher, lower or the same.
 * Null and empty inputs are settled first, with a present or non-empty value ranking above a
 * missing or empty one. Otherwise the strings are split on dots and compared segment by segment as
 * integers. If every shared segment is equal, the one with more segments counts as higher.
 */
package com.garsadex.vpn.client.service.mdm;

import android.text.TextUtils;

public class VersionComparer
{
    public static VersionCompareResult compareVersions(String strA, String strB)
    {
        if ((strA == null) || (strB == null))
        {
            // Both null counts as the same; otherwise exactly one is null, and the non-null side
            // wins.
            if (TextUtils.equals(strA, strB)) {
                return VersionCompareResult.SAME_VERSION;
            }

            if (strB != null)
            {
                return VersionCompareResult.HIGH_VERSION;
            }

            return VersionCompareResult.LOW_VERSION;
        }

        int aLen = strA.length();
        int bLen = strB.length();
        // Both empty counts as the same; otherwise the non-empty side wins, so "" against "1"
        // gives HIGH_VERSION.
        if ((aLen == 0) || (bLen == 0)) {
            if (aLen == bLen)
            {
                return VersionCompareResult.SAME_VERSION;
            }

            if (bLen > aLen)
            {
                return VersionCompareResult.HIGH_VERSION;
            }

            return VersionCompareResult.LOW_VERSION;
        }

        // split takes a regular expression, so the dot must be escaped.
        String[] verA = strA.split("\\.");
        String[] verB = strB.split("\\.");
        int len = verA.length;
        int relA = verB.length;
        for (int i = 0; (i < len) && (i < relA); i++)
        {
            // Segments are compared numerically, not as text: "2.10" against "2.9" finds 10 > 9
            // and returns LOW_VERSION. A segment that is not an integer, such as "3a", counts as
            // 0.
            int aI = parseIntOrDefault(verA[i], 0);
            int bI = parseIntOrDefault(verB[i], 0);
            if (aI < bI) {
                return VersionCompareResult.HIGH_VERSION;
            }
            if (aI > bI) {
                return VersionCompareResult.LOW_VERSION;
            }
        }

        // All shared segments were equal, so segment count decides: "1.2" against "1.2.0" gives
        // HIGH_VERSION, even though the extra segment is 0.
        if (len == relA)
        {
            return VersionCompareResult.SAME_VERSION;
        }

        if (relA > len)
        {
            return VersionCompareResult.HIGH_VERSION;
        }

        return VersionCompareResult.LOW_VERSION;
    }

    public static int parseIntOrDefault(String text, int defaultValue)
    {
        int result = defaultValue;

        try
        {
            // Any parse failure, including null or empty text, leaves the default in place.
            result = Integer.parseInt(text);
        }
        catch (Exception e)
        {
        }

        return result;
    }
}
