/*
 * Computes the great-circle distance in metres between two points with the haversine formula on a
 * sphere of radius 6378.137 km, rounded to two decimals. Arguments come longitude first, then
 * latitude, for each point.
 */
package com.garsadex.vpn.client.service.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 地理距离工具类。
 */
public class GeoUtils {

    public static float[] THRESHOLDS = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * 计算两地的球面距离。
     *
     * @param longitude_s 起始点经度
     * @param latitude_s 起始点纬度
     * @param longitude_e 终点经度
     * @param latitude_e 终点纬度
     * @return 起始点至终点的距离，单位为米，保留两位小数
     */
    public static double distanceMeters(double longitude_s, double latitude_s, double longitude_e, double latitude_e) {

        final double a1 = toRadians(latitude_s);
        final double a2 = toRadians(latitude_e);

        double longitudeDiff = toRadians(longitude_s) - toRadians(longitude_e);
        double latitudeDiff = a1 - a2;

        // Example: from (0,0) to (1,0), m equals sin squared of 0.5 degrees, so s = 6378.137 ×
        // π/180 ≈ 111.319 km, returned as about 111319.49.
        double m = Math.pow(Math.sin(latitudeDiff / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(longitudeDiff / 2), 2);

        final double r = 6378.137;
        double s = 2 * r * Math.asin(Math.sqrt(m));// 单位为千米

        final double toMeters = 1000;
        // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the formatted
        // text whatever the default locale. DecimalFormat's default half-even rounding applies.
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(df.format(s * toMeters));

    }
}
