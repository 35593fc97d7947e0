/*
 * Coordinates the L3VPN tunnel between the Android VpnService and a native library loaded with the
 * class. TunnelService feeds lifecycle calls in. onServiceStart records mode and login state,
 * pushes the network policy, stores the gateway IP and starts the native proxy with a runtime-info
 * text block. openTunnel builds a tunnel config from the current isolation setting, and the
 * dispatch methods pass status and packet events to weakly held listeners. The service counts as
 * running only while a tunnel is set and the mode is not LAUNCH_TYPE_LAST; onUpdateNetPolicy,
 * onRestartTun and closeTunnel return early otherwise. Packet capture keeps its own native handle
 * under a separate lock.
 */
package com.garsadex.vpn.l3vpn.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.ServerAddress;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.networkInfo.PacketInfo;
import com.garsadex.vpn.l3vpn.service.networkInfo.PacketListener;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VpnServiceManager {

    public native void nativeExit();

    private static final String TAG = "VpnServiceManager";

    /**
     * TunnelService reads the launch mode and login state from these extras, so senders must use
     * these same keys.
     */
    public static final String LAUNCH_TYPE_KEY = "vpnservice.launch.nettype";
    public static final String LOGIN_STATE_KEY = "vpnservice.launch.loginstate";

    static {
        // Loading in a static block binds the native methods before any instance exists; if the
        // library is missing, loading this class throws.
        System.loadLibrary("svpnservice");
    }

    public static final VpnServiceManager getInstance() {
        return VpnServiceManagerHolder.INSTANCE;
    }

    /**
     * Listeners are held weakly, so a listener with no other reference stops receiving events;
     * cleared entries remain in the list and are skipped during dispatch.
     */
    private ArrayList<WeakReference<VpnEventListener>> mList = new ArrayList<WeakReference<VpnEventListener>>();
    private ArrayList<WeakReference<PacketListener>> mPacketList = new ArrayList<WeakReference<PacketListener>>();

    /**
     * Last status reported through dispatchVpnStatusChangedEvent; closeTunnel and onServiceStop
     * reset it to NONE.
     */
    private VpnStatus mVpnStatus = VpnStatus.VPN_STATUS_NONE;

    /**
     * Native capture handle, where 0 means no capture is running; it is read and written only
     * under mCaptureLock.
     */
    private long mCapturePtr = 0;
    private Object mCaptureLock = new Object();

    private VpnTunnel mTunManager;
    private NetType mMode;

    /**
     * Mode of the previous start; onUpdateNetPolicy restarts the tunnel on isolation turning off
     * only when this holds a real mode.
     */
    private NetType mLastMode;
    /**
     * Isolation flag seen at the last policy update, compared with the new one to detect isolation
     * being switched off.
     */
    private boolean mIsolated = false;
    private LoginState mState;
    private VpnConfigFactory mConfigUtil;

    /**
     * constructor.
     */
    VpnServiceManager() {
        mTunManager = null;
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        // LAUNCH_TYPE_LAST is the "not started" marker that checkServiceRunning tests.
        mMode = NetType.LAUNCH_TYPE_LAST;
        mLastMode = NetType.LAUNCH_TYPE_LAST;

        mConfigUtil = new VpnConfigFactory(this);
    }

    public void updateLoginState(LoginState state) {
        // mState's name is logged, so mState must have been set by onServiceStart before this is
        // called.
        Log.logInfo(TAG, "current mode is " + mMode.name() + "; current state is "
                         + mState.name() + "; new state is " + state.name());

        // LOGIN_STATE_LAST leaves mState unchanged; going online pushes fresh runtime info to
        // native code before the new state itself.
        if (state == LoginState.LOGIN_STATE_LAST) {
            Log.logInfo(TAG, "update launch mode failed, invalid launch mode.");
            return;
        } else if (LoginState.LOGIN_STATE_ONLINE == state) {
            updateRunTimeInfo();
        }

        mState = state;
        nativeUpdateState(state.getValue());
    }


    /**
     * Isolation turned off since the last update: restart the started tunnel. Isolation on with
     * internet allowed: the ACL is disabled. Isolation on with internet forbidden: the ACL is
     * enabled and the whitelist is pushed. The resource list is pushed in every case that reaches
     * the end.
     */
    public void  onUpdateNetPolicy() {
        Log.logInfo(TAG, "onUpdateNetPolicy");
        if (!checkServiceRunning()) {
            Log.logInfo(TAG, "service is not running");
            return;
        }

        // The old value is kept so a switch from isolated to not isolated can be told apart from
        // staying not isolated.
        boolean wasIsolated = mIsolated;
        mIsolated = isIsolationEnable();
        if (!mIsolated) {
            // 取消网络隔离需要重启vpn
            if (mLastMode != NetType.LAUNCH_TYPE_LAST && wasIsolated) {
                onRestartTun();
            }
        } else if (!SystemConfiguration.getInstance().isNetworkForbidInternet()) {
            nativeUpdateAclEnable(AclState.ACL_STATE_DISABLE.getValue());
        } else {
            nativeUpdateAclEnable(AclState.ACL_STATE_ENABLE.getValue());
            // A null whitelist skips both the global host and the list push, while the ACL has
            // already been enabled.
            List<AllowType> list = NetworkWhiteList.getInstance().loadWhiteList();
            if (list != null) {
                String global_host = (String)SettingManager.getInstance().getGlobal("global_host");
                try {
                    // Adds the configured global host as an allowed entry; a null or malformed
                    // URL, or a host AllowType rejects, throws and is swallowed, leaving the
                    // whitelist without that host.
                    URL url = new URL(global_host);
                    String host = url.getHost();
                    AllowType allowType = new AllowType(host);
                    list.add(allowType);
                } catch (Exception e) {
                }

                Log.logInfo(TAG, "UPDATE ACLIST");
                nativeUpdateAclist(list);
                Log.logInfo(TAG, "white network list  size = " + list.size());
            }

        }

        // A null resource list sends nothing.
        List<ResType> list = RouteManager.getInstance().getResTypes();
        if (list != null) {
            nativeUpdateRclist(list);
        }
    }

    public void  onRestartTun() {
        if (!checkServiceRunning()) {
            Log.logInfo(TAG, "service is not running");
            return;
        }

        Log.logVerbose(TAG, "[VpnService]\u91cd\u542f\u865a\u62df\u7f51\u5361");

        Log.logInfo(TAG, "restart tun!!");
        nativeRestartTun();
    }

    private void updateRunTimeInfo() {
        Log.logInfo(TAG, "update runtime info");
        nativeUpdateRuntimeInfo(getRuntimeInfo());
    }

    public void onServiceStart(VpnTunnel tunnel, NetType mode, LoginState state) {
        // The tunnel is stored before the running check, so a repeated start replaces it even when
        // a mode mismatch is rejected.
        mTunManager = tunnel;

        // Already running: a start with the same mode only updates the login state, and a
        // different mode is logged and ignored, so changing modes takes a stop first.
        if (checkServiceRunning()) {
            if (mMode != mode) {
                Log.logError(TAG, "invalid mode!!");
            } else {
                updateLoginState(state);
            }
            return;
        }
        Log.logInfo(TAG, "start service mode is " + mode.name() + "; state is " + state.name() + ";");
        Log.logAssert(TAG, "[Vpnservice]" + ResourceStrings.getString(R.string.vpn_launchMode) + mode.name());
        Log.logVerbose(TAG, "[Vpnservice]" + ResourceStrings.getString(R.string.vpn_launchMode) + mode.name());

        // This path is reached only when mMode is LAUNCH_TYPE_LAST, so mLastMode is
        // LAUNCH_TYPE_LAST here and the policy update below never restarts the tunnel during a
        // start; it is set to the real mode after the proxy starts.
        mLastMode = mMode;
        mMode = mode;
        mState = state;

        // The policy is pushed before the proxy starts; its running check passes here once mMode
        // and a non-null tunnel are set.
        onUpdateNetPolicy();

        // The gateway's address is the L3VPN host that the tunnel config keeps out of the tunnel's routes.
        ServerAddress l3vpnServer = SystemConfiguration.getInstance().getRealLine();
        if (l3vpnServer != null) {
            EMMPrefs.putString(SFApplication.getContext(), "key.string.L3VPN_HOST", l3vpnServer.getIp());
        }

        String path = SFApplication.getContext().getFilesDir().getAbsolutePath();
        // Native side receives mode and state values, the runtime-info text and the app files
        // directory path.
        nativeStartProxy(mMode.getValue(), mState.getValue(), getRuntimeInfo(), path);
        mLastMode = mMode;
    }

    public void onServiceRevoke(VpnTunnel tunnel) {
        Log.logInfo(TAG, "Tunnel service revoke");
        // Tunnel close and proxy stop happen before listeners get onClosed.
        if (mTunManager != null) {
            mTunManager.close();
        }

        stopService();

        synchronized (mList) {
            for (WeakReference<VpnEventListener> courrent : mList) {
                if (courrent == null) {
                    continue;
                }
                VpnEventListener l = courrent.get();
                if (l != null) {
                    l.onClosed();
                }
            }
        }
    }

    public void onServiceStop() {
        // Resets Java state only; unlike stopService it does not call nativeStopProxy.
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        mTunManager = null;
        mMode = NetType.LAUNCH_TYPE_LAST;
    }

    public NetType getLaunchMode() {
        return mMode;
    }


    public void registerListener(VpnEventListener l) {
        if (l == null) {
            throw new IllegalArgumentException("registerListener is null, invalid arugment.");
        }

        synchronized (mList) {
            WeakReference<VpnEventListener> wr = new WeakReference<VpnEventListener>(l);
            // Duplicates are accepted, so a listener registered twice gets each event twice;
            // unregisterListener stops at the first match and removes one entry per call.
            mList.add(wr);
        }
    }

    public void unregisterListener(VpnEventListener l) {
        if (l == null) {
            throw new IllegalArgumentException("unregisterListener is null, invalid arugment.");
        }

        synchronized (mList) {
            Iterator<WeakReference<VpnEventListener>> it = mList.iterator();
            while (it.hasNext()) {
                WeakReference<VpnEventListener> invl = it.next();
                if (invl.get() == l) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public void registerListener(PacketListener l) {
        if (l == null) {
            // A null listener is only logged and still added, as a reference whose get is null,
            // which dispatch skips.
            Log.logInfo(TAG, "register IPacketInfoListener is null, invalid arugment.");
        }

        synchronized (mPacketList) {
            WeakReference<PacketListener> wr = new WeakReference<PacketListener>(l);
            mPacketList.add(wr);
        }
    }

    public void unregisterListener(PacketListener l) {
        if (l == null) {
            Log.logInfo(TAG, "unregister IPacketInfoListener is null, invalid arugment.");
        }

        synchronized (mPacketList) {
            Iterator<WeakReference<PacketListener>> it = mPacketList.iterator();
            while (it.hasNext()) {
                WeakReference<PacketListener> invl = it.next();
                // Without a break every matching entry is removed; passing null removes all
                // cleared references, since their get returns null.
                if (invl.get() == l) {
                    it.remove();
                }

            }
        }
    }

    public void stopService() {
        Log.logInfo(TAG, "stop service!");
        Log.logAssert(TAG, "[VpnService]" + ResourceStrings.getString(R.string.opt_l3vpn_stop));

        // Clearing mode and tunnel makes checkServiceRunning false; mVpnStatus is left as it was.
        nativeStopProxy();
        mTunManager = null;
        mMode = NetType.LAUNCH_TYPE_LAST;
    }

    public void closeTunnel() {
        if (!checkServiceRunning()) {
            Log.logInfo(TAG, "service is not running,cannot stop");
            return;
        }
        Log.logInfo(TAG, "close tunnel!");

        // The running check above guarantees mTunManager is non-null; mode and tunnel stay set, so
        // the service still counts as running after this close.
        mTunManager.close();
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
    }

    public String getSession() {
        return SystemConfiguration.getInstance().getTwfid();
    }

    public void protect(int socketfd) {
        if (mTunManager != null) {
            // With no tunnel set the descriptor is dropped.
            mTunManager.notifyState(socketfd);
        }
    }

    /**
     * open tunnel.
     * @param host : tunnel ip.
     * @return : -1: failed. others: successed.
     */
    public int openTunnel(String host) {
        // Returns -1 for an empty host or any failure while building the config or establishing,
        // including a missing tunnel or a null establish result, because the exception is caught
        // and fd keeps its initial value.
        int fd = -1;
        if (!TextUtils.isEmpty(host)) {
            Log.logInfo(TAG, "open tunnel, host =  " + host);

            try {
                VpnConfig cfg;
                if (isIsolationEnable()) {
                    cfg = mConfigUtil.createIsolationConfig(host);
                } else {
                    cfg = mConfigUtil.createVpnConfig(host);
                }

                fd = mTunManager.establish(cfg).getFd();
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "open Tunnel Fail, ", e);
            }

            if (fd >= 0) {
                Log.logAssert(TAG, "[VpnService]" + ResourceStrings.getString(R.string.opt_l3vpn_open_tunnel_success));
                Log.logVerbose(TAG, "[VpnService]" + ResourceStrings.getString(R.string.opt_l3vpn_open_tunnel_success));
            } else {
                Log.logAssert(TAG, "[VpnService]" + ResourceStrings.getString(R.string.opt_l3vpn_open_tunnel_failed));
                Log.logVerbose(TAG, "[VpnService]" + ResourceStrings.getString(R.string.opt_l3vpn_open_tunnel_failed));
            }

            Log.logInfo(TAG, "open tunnel finish, fd = " + fd);
        }

        return fd;
    }

    public void dispatchPacketEvent(int eType, PacketInfo packetInfo) {
        // packetInfo must not be null, because its fields are read for this log before any check.
        Log.logInfo(TAG, "PacketInfo : source: " + packetInfo.srcHost + ":" + packetInfo.srcPort + ";dest :" + packetInfo.host + ":" + packetInfo.port + ";uid is " +packetInfo.uid);

        // Only PACKET_EVENT_GET_APPINFO reaches the packet listeners; every other code is only
        // logged.
        if (eType == PacketEvent.PACKET_EVENT_NONE.getValue()) {
            Log.logInfo(TAG, "eType is invalid arugment.");
        } else if (eType == PacketEvent.PACKET_EVENT_GET_APPINFO.getValue()) {
            showAndSaveNetinfo(packetInfo);
        } else {
            Log.logInfo(TAG, "not supported.");
        }
    }

    private void showAndSaveNetinfo(PacketInfo packetInfo) {
        synchronized (mPacketList) {
            for (WeakReference<PacketListener> courrent : mPacketList) {
                // A null destination host drops the event for every listener, since the test
                // repeats inside the loop.
                if (courrent == null
                        || packetInfo.host == null) {
                    continue;
                }
                PacketListener l = courrent.get();
                if (l != null) {
                    l.onPacket(packetInfo);
                }
            }
        }
    }

    public void dispatchVpnStatusChangedEvent(int status, int errcode) {
        Log.logInfo(TAG, "current states is " + status);

        VpnStatus st = VpnStatus.fromCode(status);
        // The status is stored before listeners run, so a listener calling getmVpnStatus sees the
        // new value.
        mVpnStatus = st;
        switch (st) {
            case VPN_STATUS_INIT:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_init));
                break;
            case VPN_STATUS_CONNECTED:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_event_tunnel_connect));
                break;
            case VPN_STATUS_RECONNECTING:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_event_tunnel_reconnecting));
                break;
            case VPN_STATUS_DISCONNECTED:
                handleDisconnectedErrcode(errcode);
                break;
            default:
                break;
        }

        // A listener must not register or unregister from inside onEvent on this thread, since
        // changing mList during this for-each throws ConcurrentModificationException.
        synchronized (mList) {
            for (WeakReference<VpnEventListener> courrent : mList) {
                if (courrent == null) {
                    continue;
                }
                VpnEventListener l = courrent.get();
                if (l != null) {
                    l.onEvent(st, errcode);
                }
            }
        }
    }

    private void handleDisconnectedErrcode(int errcode) {
        // Codes 8 and 12 get their own log text; any other code is appended to the generic error
        // text.
        switch (errcode) {
            case 8:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_event_timeout));
                break;
            case 12:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_tunnel_stop));
                break;
            default:
                Log.logAssert(TAG, ResourceStrings.getString(R.string.opt_l3vpn_event_error) + errcode);
                break;
        }
    }

    public boolean checkServiceRunning() {
        // Both tests are needed: stopService and onServiceStop reset the mode, while closeTunnel
        // leaves mode and tunnel set.
        return (mMode != NetType.LAUNCH_TYPE_LAST) && (mTunManager != null);
    }

    public VpnStatus getmVpnStatus() {
        return mVpnStatus;
    }

    public Intent prepare(Context context) {
        // Returns the system consent Intent when the user has not yet approved this app as a VPN,
        // or null when approval already exists.
        return VpnService.prepare(context);
    }

    /**
     * if the EmmL3vpn is enable.
     * @return boolean.
     */
    private boolean isEMMLineEnable() {
        return EMMPrefs.getBooleanOrFalse(SFApplication.getContext(), "key.boolean.L3VPN_ENABLE");
    }

    /**
     * if VPNLine is Enable.
     * @return boolean.
     */
    final boolean isVpnLineEnable() {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        boolean enable = false;
        if (systemConfiguration.isSddnEnabled()) {
            enable = true;
        }
        return enable;
    }

    private boolean isIsolationEnable() {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        // Isolation here is the intranet-forbid flag; onUpdateNetPolicy checks the internet-forbid
        // flag separately.
        return systemConfiguration.isNetworkForbidIntranet();
    }
    
    /**
     * Builds CRLF-separated key:value text for native code; e.g. domain d, host h and port 443
     * give "Domain:d\r\nHost:h\r\nPort:443\r\n", followed by DNS, cipher, SSL, EMMLine and
     * Candidate lines, and the last line has no trailing CRLF.
     */
    private String getRuntimeInfo() {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        ServerAddress l3vpnServer = systemConfiguration.getRealLine();
        StringBuffer str = new StringBuffer();
        str.append("Domain:").append(systemConfiguration.getVpnDomain()).append("\r\n");
        if (l3vpnServer != null) {
            str.append("Host:").append(l3vpnServer.getHost()).append("\r\n");
            str.append("Port:" + l3vpnServer.getPort() + "\r\n");
        }
        ResourceManager resourceManager = ResourceManager.getInstance();
        Map<String, String> dnsMap = resourceManager.getDns();
        if (dnsMap != null) {
            String id = dnsMap.get("filter");
            if (id != null) {
                str.append("filter:").append(id).append("\r\n");
            }
            String data = dnsMap.get("data");
            if (data != null) {
                // Colons in the DNS data become underscores, matching the underscore-joined
                // whitelist entries appended below.
                data = data.replace(':', '_');
                str.append("data:"  + data);
            }
            NetworkWhiteList networkWhiteList = NetworkWhiteList.getInstance();
            List<Map<String, Object>> domainIpMaps = networkWhiteList.getDomainIpMaps();
            for (int i = 0; i < domainIpMaps.size(); i++) {
                Map<String, Object> m = domainIpMaps.get(i);
                for (String domain : m.keySet()) {
                    // Values are cast unchecked to List<String>; a value of another type throws
                    // ClassCastException at the first get.
                    List<String> ips = (List<String>) m.get(domain);
                    for (int j = 0; j < ips.size(); j++) {
                        String ip = ips.get(j);
                        if (data == null) {
                            str.append("data:-1_" + domain + "_" + ip);
                            data = "";
                        } else {
                            str.append(";-1_" + domain + "_" + ip);
                        }
                    }
                }
            }
            // Appended whenever the DNS map exists, so the data line closes here even when nothing
            // was written to it.
            str.append("\r\n");
            String dnsServer = dnsMap.get("dnsserver");
            if (dnsServer != null) {
                str.append("dnsserver:").append(dnsServer).append("\r\n");
            }
        }
        String sslCipher = systemConfiguration.getSslCipher("L3VPN");
        if (sslCipher != null) {
            str.append("L3VPN:").append(sslCipher).append("\r\n");
        }
        String sslEigenvalue = systemConfiguration.getSslEigenvalue("L3VPN");
        if (sslEigenvalue != null) {
            str.append("L3VPNENG:").append(sslEigenvalue).append("\r\n");
        }
        String GMVersion = systemConfiguration.getGmVersionName();
        if (GMVersion != null) {
            str.append("GMVERSION:").append(GMVersion).append("\r\n");
        }
        str.append("SSL:").append(systemConfiguration.isSupported() ? "1" : "0").append("\r\n");
        str.append("EMMLine:").append(isEMMLineEnable() ? "1" : "0").append("\r\n");
        LineSelector lineSelector = LineSelector.getInstance();
        str.append("Candidate:").append(lineSelector.getCandidate());
        Log.logInfo(TAG, str.toString());
        return str.toString();
    }

    // ---------------抓包部分------------------------------
    public boolean startCapturePacket(String path,
            int fileSize, long millSeconds, long pktCnt, boolean dumpRouteTable) {
        // An empty path fails at once; non-positive limits are replaced, so fileSize 0 becomes
        // 262,144 bytes and a duration or packet count of 0 becomes Long.MAX_VALUE, which is
        // effectively no limit.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        //------------合法性校验
        if (fileSize <= 0) {
            fileSize = 256 * 1024; //256KB
        }
        if (millSeconds <= 0) {
            millSeconds = Long.MAX_VALUE;
        }
        if (pktCnt <= 0) {
            pktCnt = Long.MAX_VALUE;
        }

        //------------捕包
        synchronized (mCaptureLock) {
            // Only one capture runs at a time, and a running one makes this return false without
            // touching it; a failed native start leaves the handle at 0.
            if (mCapturePtr != 0) { // 已有正在执行的捕包任务
                return false;
            }
            mCapturePtr = nativeStartCapturePacket(path, fileSize,
                    millSeconds, pktCnt, dumpRouteTable);
            return mCapturePtr != 0;
        }
    }

    public boolean isCapturing() {
        synchronized (mCaptureLock) {
            return mCapturePtr != 0;
        }
    }

    public boolean isCaptureComplete() {
        synchronized (mCaptureLock) {
            if (mCapturePtr == 0) {
                return true;
            }
            // No handle counts as complete, so polling ends after stopCapturePacket or a failed
            // start.
            return nativeIsCaptureComplete(mCapturePtr);
        }
    }

    public void stopCapturePacket() {
        synchronized (mCaptureLock) {
            if (mCapturePtr != 0) {
                nativeStopCapturePacket(mCapturePtr);
                // The handle is cleared after the native stop, so isCapturing and a new start see
                // no capture.
                mCapturePtr = 0;
            }
        }
    }


    //--------------Native接口部分---------------
    // start l3vpn service.
    private native void nativeStartProxy(int net_mode, int domain_state,
                                         String info_path, String config_file_path);

    // stop l3vpn service.
    private native void nativeStopProxy();

    // update account state.
    private native void nativeUpdateState(int state);

    // update access control list enable or disable.
    private native void nativeUpdateAclEnable(int enable);

    // update allowed host list.
    private native void nativeUpdateAclist(List<AllowType> aclist);

    // update rec list.
    private native void nativeUpdateRclist(List<ResType> reclist);

    // update runtime info.
    private native void nativeUpdateRuntimeInfo(String data);

    private native int nativeRestartTun();

    /**
     * private capture pcket method.
     * @param path : path.
     * @param max_size : max_size.
     * @param duration : duration.
     * @param max_packets : max_packets.
     * @param dumpRouteTable :boolean dumpRouteTable.
     * @return : capture handle, 0 if failed.
     */
    private native long nativeStartCapturePacket(String path,
            int max_size, long duration, long max_packets, boolean dumpRouteTable);

    private native boolean nativeIsCaptureComplete(long ptr);

    private native int nativeStopCapturePacket(long ptr);
    //--------------Native接口部分---------------

}
