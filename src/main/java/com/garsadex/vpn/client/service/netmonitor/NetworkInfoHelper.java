/*
 * Static queries of the device's current network, each made through the application context's
 * system services: ConnectivityManager for the active network's type, connection and subtype,
 * WifiManager for SSID, IP address and DHCP gateway, and TelephonyManager for the mobile operator.
 * Each query returns a fallback (-1, false, "" or null) when a service or info object is missing.
 * getNetworkIdentity ties these together into one key per network: the operator code on mobile, or
 * "ssid@gateway" on Wi-Fi.
 */
package com.garsadex.vpn.client.service.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.util.Locale;

public class NetworkInfoHelper
{
      public static int getNetworkType(Context ctx)
      {
            // -1 is returned when there is no active network, when it is unavailable, or when its
            // type is neither Wi-Fi nor mobile, such as Ethernet.
            int ret = -1;
            @SuppressWarnings("deprecation") NetworkInfo info = getActiveNetworkInfo(ctx);
            // isAvailable is checked rather than isConnected, so a type can be reported while the
            // connection is still being set up.
            if (info != null && info.isAvailable())
            {
                  if (info.getType() == ConnectivityManager.TYPE_WIFI)
                  {
                        ret = ConnectivityManager.TYPE_WIFI;
                  }
                  else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                  {
                        ret = ConnectivityManager.TYPE_MOBILE;
                  }
            }

            return ret;
      }

      @SuppressWarnings("deprecation")
      private static NetworkInfo getActiveNetworkInfo(Context context)
      {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                  return null;
            }
            // ConnectivityManager returns null here when there is no default network, and callers
            // treat that the same as a missing manager.
            return manager.getActiveNetworkInfo();
      }

      @SuppressWarnings("deprecation")
      public static boolean isNetworkConnected(Context ctx)
      {
            boolean ret = false;
            NetworkInfo info = getActiveNetworkInfo(ctx);
            if (info != null && info.isConnected())
            {
                  ret = true;
            }

            return ret;
      }

      public static boolean isWifiConnected(Context context)
      {
            boolean ret = false;
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

            // True only when the active network is Wi-Fi and reports connected; while mobile is
            // the active network this gives false.
            if (manager != null && manager.getActiveNetworkInfo() != null
                        && manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
            {
                  if (manager.getActiveNetworkInfo().isConnected())
                  {
                        ret = true;
                  }
            }
            return ret;
      }

      public static String getWifiSsid(Context context)
      {
            // "" is the fallback when the Wi-Fi service or its connection info is missing.
            // WifiInfo.getSSID wraps a UTF-8 name in double quotes, and those quotes are kept here
            // and in getWifiIdentity.
            String SSID = "";

            WifiManager wifi_service = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            if (wifi_service != null)
            {
                  WifiInfo wifiinfo = wifi_service.getConnectionInfo();
                  if (wifiinfo != null)
                  {
                        SSID = wifiinfo.getSSID();
                  }
            }
            return SSID;
      }

      public static String getWifiIpAddress(Context context)
      {
            String ret = null;

            WifiManager wifi_service = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            if (wifi_service != null)
            {
                  WifiInfo wifiinfo = wifi_service.getConnectionInfo();
                  if (wifiinfo != null)
                  {
                        ret = formatIpAddress(wifiinfo.getIpAddress());
                  }
            }
            return ret;
      }

      public static String getWifiGateway(Context context)
      {
            // Unlike getWifiIpAddress, the fallback here is "" rather than null.
            String ret = "";

            WifiManager wifi_service = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            if (wifi_service != null)
            {
                  DhcpInfo dhcpinfo = wifi_service.getDhcpInfo();
                  if (dhcpinfo != null)
                  {
                        ret = formatIpAddress(dhcpinfo.gateway);
                  }
            }
            return ret;
      }

      private static String formatIpAddress(int ipAddress)
      {
            return String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
      }

      public static String getOperatorName(Context context)
      {
            String ret = "";

            TelephonyManager tManager = (TelephonyManager) context.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null)
            {
                  ret = tManager.getNetworkOperatorName();
            }

            return ret;
      }

      public static String getOperatorCode(Context context)
      {
            String ret = "";

            TelephonyManager tManager = (TelephonyManager) context.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null)
            {
                  // getNetworkOperator gives the registered network's MCC and MNC digits;
                  // getCarrierCode returns this same value.
                  ret = tManager.getNetworkOperator();
            }

            return ret;
      }

      public static String getWifiIdentity(Context context)
      {
            String ret = "";

            String ssid = getWifiSsid(context);
            String gateway = getWifiGateway(context);

            AppLog.debug("NetworkInfoHelper", "ssid:" + ssid + ", gateway:" + gateway);

            if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(gateway) && !TextUtils.equals(ssid, "0.0.0.0")
                        && !TextUtils.equals(gateway, "0.0.0.0"))
            {
                  ret = String.format(Locale.getDefault(), "%s@%s", ssid, gateway);
            }

            return ret;
      }

      public static String getCarrierCode(Context context)
      {
            return getOperatorCode(context);
      }

      public static String getNetworkIdentity(Context context, int networkType)
      {
            String ret = "";

            // networkType is compared with the ConnectivityManager constants that getNetworkType
            // returns; any other value, including its -1, gives "".
            if (ConnectivityManager.TYPE_MOBILE == networkType)
            {
                  ret = getCarrierCode(context);
            }
            else if (ConnectivityManager.TYPE_WIFI == networkType)
            {
                  ret = getWifiIdentity(context);
            }

            return ret;
      }

      public static String getNetworkSubtypeName(Context context)
      {
            String ret = "";
            NetworkInfo info = getActiveNetworkInfo(context);
            // Uses the same isAvailable test as getNetworkType, and returns "" when there is no
            // available active network.
            if (info != null && info.isAvailable())
            {
                  ret = info.getSubtypeName();
            }
            return ret;
      }
}
