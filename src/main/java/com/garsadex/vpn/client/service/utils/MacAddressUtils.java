/*
 * Finds the Wi-Fi MAC address by trying three sources in order and returning the first usable one.
 * The sources are WifiManager connection info, then the NetworkInterface hardware address of the
 * Wi-Fi interface, then the first line of that interface's address file under /sys/class/net. The
 * interface name comes from the wifi.interface system property, with wlan0 as the default. Null is
 * returned after all three fail.
 */
package com.garsadex.vpn.client.service.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 获取mac的工具类
 */

public class MacAddressUtils {

    private static final String TAG = "MacAddressUtils";

    /**
     * 获取MAC地址
     *
     * @param context 上下文
     * @return mac地址
     */
    @Nullable
    public static String getMacAddress(@NonNull Context context) {
        // 先用Android API来尝试获取
        String mac = null;
        {
            Log.logInfo(TAG, "trying Android API...");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                    // An empty value or 02:00:00:00:00:00 falls through to the interface lookups.
                    if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
                        // 02:00:00:00:00:00 视为无效值
                        Log.logInfo(TAG, "mac address got");
                        return mac;
                    }
                }
            }
        }

        // Android API没获取到，找wlan接口名字，默认为wlan0
        String wlan = "wlan0";
        {
            // Read once and reused for both the NetworkInterface lookup and the sysfs path.
            wlan = SystemProperties.get("wifi.interface", "wlan0");
            Log.logInfo(TAG, "wifi.interface=" + wlan);
        }

        // 用Java API尝试获取
        {
            Log.logInfo(TAG, "trying Java API...");
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(wlan);
                if (networkInterface != null) {
                    // getHardwareAddress can return null, which formatMacBytes turns into null, so
                    // this step is skipped.
                    mac = formatMacBytes(networkInterface.getHardwareAddress());
                    if (!TextUtils.isEmpty(mac)) {
                        Log.logWarn(TAG, "mac address got");
                        return mac;
                    }
                }
            } catch (SocketException e) {
                Log.logError(TAG, "can not get mac address");
            }
        }


        // 还没获取到的话尝试从文件中读出来
        {
            Log.logInfo(TAG, "trying Read File...");
            BufferedReader bufferedReader = null;

            try {
                // Only the first line is read, and it is trimmed before return. A missing file
                // lands in the IOException branch.
                bufferedReader = new BufferedReader(new FileReader("/sys/class/net/" + wlan + "/address"));
                mac = bufferedReader.readLine();

                if (!TextUtils.isEmpty(mac)) {
                    Log.logInfo(TAG, "mac address got");
                    return mac.trim();
                }
            } catch (IOException e) {
                Log.logError(TAG, "read file failed");
            } finally {
                CommonUtils.closeQuietly(bufferedReader);
            }
        }

        Log.logError(TAG, "Tried all method, but still can not get a valid mac address");

        return null;
    }

    /**
     * 将byte的数组，格式化成xx:xx:xx:xx:xx:xx的形式
     */
    private static String formatMacBytes(byte[] macBytes) {
        // Formats each byte as two lowercase hex digits followed by a colon, then drops the last
        // colon. Formatter treats a negative byte as unsigned, so {0x0a, -1} gives "0a:ff". Null
        // or empty input gives null.
        if (null != macBytes && 0 != macBytes.length) {
            StringBuilder macSb = new StringBuilder();
            for (byte m : macBytes) {
                macSb.append(String.format("%02x:", m));
            }
            return macSb.substring(0, macSb.length() - 1);
        }

        return null;
    }

}
