/*
 * Snapshots the device's network state when constructed: wifi and mobile data switches, the active
 * network, two stored EMM preference flags, whether the L3VPN service is running and connected,
 * and the AC heartbeat settings from MdmInfo. The constructor does not fill the connections set or
 * internetReachable; whatever they hold when clear() runs is what gets reported. clear() rebuilds
 * two result groups registered in the constructor. The network group gets one row per collected
 * flag or AC setting; the connection group gets a single entry holding every ConnectionInfo's
 * result rows. Collected values are not refreshed later; only a new instance gathers them again.
 */
package com.garsadex.vpn.client.detect.vo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.detect.DetectResultEntry;
import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.DetectResultItem;
import com.garsadex.vpn.client.detect.DetectUtils;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @ClassName NetworkDetectInfo
 * @Description 网络相关的信息
 */
public class NetworkDetectInfo extends DetectInfoBase {
    private Context context;
    // 是否打开wifi
    public boolean wifiEnabled = false;
    // 是否打开移动数据
    public boolean mobileDataEnabled = false;
    // 是否允许外网
    public boolean internetAllowed = false;
    // 是否能够访问外网
    public boolean internetReachable = false;
    // 是否能够建立vpn连接
    public boolean vpnEnabled = false;
    // l3vpn当前的状态是否正常（即是否能正常连接上）
    public boolean l3vpnNormal = false;
    // ac访问控制是否开启
    public boolean acControlEnabled = false;
    // 当前活动网络
    public NetworkInfo activeNetwork;
    // ac控制器的IP
    public String acIp;
    // ac控制器端口
    public int acPort;
    // ac控制器的心跳密钥
    public String acKey;
    // ac控制器的心跳发送间隔
    public int acInterval;
    // 与本地资源进行连接 可能含有 local与外网的资源
    public HashSet<ConnectionInfo> connections = new HashSet<ConnectionInfo>();

    // 网络信息
    private DetectResultGroup networkGroup = new DetectResultGroup("网络信息");
    // 网络连接信息
    private DetectResultGroup connectionGroup = new DetectResultGroup("网络连接信息");

    public NetworkDetectInfo(Context context, MdmInfo mdmInfo) {
        this.context = context;
        collectNetworkState(this.context, mdmInfo);
        addItem(networkGroup);
        addItem(connectionGroup);
    }

    private boolean isL3vpnRunning() {
        // True only when the service is running and its status is VPN_STATUS_CONNECTED; a running
        // but disconnected service reports false.
        return VpnServiceManager.getInstance().checkServiceRunning()
                && VpnServiceManager.getInstance().getmVpnStatus() == VpnStatus.VPN_STATUS_CONNECTED;
    }

    @SuppressWarnings("all")
    private static boolean isMobileDataEnabled(Context context) {
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // Reads the switch through reflection: getMobileDataEnabled on ConnectivityManager
            // before Lollipop, getDataEnabled on TelephonyManager from Lollipop on. Any exception,
            // including unboxing a null result, is swallowed and leaves the result false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                mobileDataEnabled = (Boolean) DetectUtils.invokeMethod(ConnectivityManager.class.getName(),
                        "getMobileDataEnabled", (Class<?>[]) null, cm, (Object[]) null);

            } else {
                // android 5.0以上
                TelephonyManager telManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                mobileDataEnabled = (boolean) DetectUtils.invokeMethod(TelephonyManager.class.getName(),
                        "getDataEnabled", (Class<?>[]) null, telManager, (Object[]) null);
            }
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    /**
     * 收集网络相关的信息
     */
    private void collectNetworkState(Context context, MdmInfo mdmInfo) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 是否打开wifi
        wifiEnabled = wifiManager.isWifiEnabled();

        // 是否打开移动数据
        mobileDataEnabled = isMobileDataEnabled(context);

        activeNetwork = connectivityManager.getActiveNetworkInfo();//获取当前活动的网络连接信息(如移动网络wifi等)
        // 是否允许外网访问
        internetAllowed = EMMPrefs.getBoolean2(context, "key.boolean.ENABLE_NETWORK_RIGHT_NOW", true);
        // 是否能够建立vpn连接
        vpnEnabled = EMMPrefs.getBoolean2(context, "key.boolean.L3VPN_ENABLE", false);
        // l3vnp当前这个连接的状态是否正常
        l3vpnNormal = isL3vpnRunning();
        // ac访问控制是否开启
        acControlEnabled = mdmInfo != null ? mdmInfo.isOpenAcAccessCtl : false;
        // acControlEnabled can only be true when mdmInfo is non-null, so these reads cannot hit a
        // null. When it is false, the AC fields keep their defaults and are not reported.
        if (acControlEnabled) {
            acIp = mdmInfo.acIp;
            acPort = mdmInfo.acHeartPort;
            acKey = mdmInfo.acPasswd;
            acInterval = mdmInfo.acInterval;
        }

    }

    /**
     * Rebuilds both groups from the current field values, network rows first and then connection
     * rows. Fields and connections changed after construction therefore show up on the next call.
     */
    @Override
    public void clear() {
        // 先添加网络信息项
        buildNetworkItems();
        // 添加连接信息项
        buildConnectionItems();
    }

    private void buildNetworkItems() {
        // Emptied first so repeated calls replace rows rather than append them.
        networkGroup.clear();

        DetectResultEntry entry = new DetectResultEntry("是否打开wifi", wifiEnabled,
                wifiEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_NOTIFY);
        networkGroup.addItem(entry);

        entry = new DetectResultEntry("是否打开移动网络", mobileDataEnabled,
                mobileDataEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_NOTIFY);
        networkGroup.addItem(entry);

        String tmpNetworkTypeName = "";
        boolean tmpAvailable = false;
        // A null active network reports an empty type name and LEVEL_ERROR, and so does a network
        // that is not available.
        if (activeNetwork != null) {
            tmpNetworkTypeName = activeNetwork.getTypeName();
            tmpAvailable = activeNetwork.isAvailable();
        }
        entry = new DetectResultEntry("活动网络", tmpNetworkTypeName,
                tmpAvailable ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
        networkGroup.addItem(entry);

        entry = new DetectResultEntry("当前是否允许访问外网", internetAllowed,
                internetAllowed ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN);
        networkGroup.addItem(entry);

        // Reachability is judged against the policy, not on its own: it is NORMAL when it matches
        // internetAllowed. So allowed true with reachable false is ERROR, while both false is
        // NORMAL.
        entry = new DetectResultEntry("当前是否能访问外网", internetReachable,
                internetReachable == internetAllowed ? DetectLevel.LEVEL_NORMAL
                        : DetectLevel.LEVEL_ERROR);
        networkGroup.addItem(entry);

        entry = new DetectResultEntry("是否开启虚拟专线", vpnEnabled,
                vpnEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_NOTIFY);
        networkGroup.addItem(entry);

        entry = new DetectResultEntry("L3VPN状态是否正常", l3vpnNormal,
                l3vpnNormal ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
        networkGroup.addItem(entry);

        entry = new DetectResultEntry("是否开启AC控制", acControlEnabled,
                acControlEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_NOTIFY);
        networkGroup.addItem(entry);

        // AC rows appear only when access control is on. A port or interval of zero or less is
        // flagged, the interval only as a warning.
        if (acControlEnabled) {
            entry = new DetectResultEntry("AC IP", acIp,
                    DetectUtils.isIpv4(acIp)
                            ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
            networkGroup.addItem(entry);

            entry = new DetectResultEntry("AC心跳端口", String.valueOf(acPort),
                    acPort > 0 ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
            networkGroup.addItem(entry);

            entry = new DetectResultEntry("AC心跳间隔", String.valueOf(acInterval),
                    acInterval > 0 ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN);
            networkGroup.addItem(entry);

            // The key itself is never displayed: a non-empty key is shown as its DetectUtils.md5
            // digest, and an empty or null one as "" with LEVEL_ERROR.
            entry = new DetectResultEntry("AC 密钥(md5)", TextUtils.isEmpty(acKey) ? "" : DetectUtils.md5(acKey),
                    !TextUtils.isEmpty(acKey) ? DetectLevel.LEVEL_NORMAL
                            : DetectLevel.LEVEL_ERROR);
            networkGroup.addItem(entry);
        }
    }

    private void buildConnectionItems() {
        connectionGroup.clear();

        // All rows from every connection are flattened into one list and wrapped in a single
        // entry; a null or empty set yields an entry with no children.
        List<DetectResultItem> children = new ArrayList<>();
        if (connections != null) {
            for (ConnectionInfo connect : connections) {
                children.addAll(connect.toDetectItems());
            }
        }

        DetectResultEntry entry = new DetectResultEntry(children);
        connectionGroup.addItem(entry);
    }
}
