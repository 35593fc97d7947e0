/*
 * Captures a snapshot of the client's state once, in the constructor: app version, cached config
 * objects, MDM support and registration status, server hosts, login and register users, device
 * identifiers, device-owner flags, local and server time, and requested permissions. clear turns
 * that snapshot into report entries. Missing required values get the error level, advisory gaps
 * get the warn level, and everything else is normal. Nothing is re-read in clear, so the report
 * shows values as they were at construction.
 */
package com.garsadex.vpn.client.detect.vo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.detect.DetectResultEntry;
import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.detect.DetectUtils;
import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.mdm.PolicyStatus;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.mdm.register.MdmRegistrar;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;

import java.util.Locale;

public class BaseInfo extends DetectInfoBase {
    /**
     * Holds VpnConfigLoader's cached config object, not read by clear.
     */
    public Object sessionId;
    /**
     * Holds VpnConfigLoader's cached rc list, not read by clear.
     */
    public Object sessionToken;
    public String vpnHost;
    public String mdmHost;
    public String appStoreHost;
    public String hardwareCode;
    public String loginUser;
    public String registerUser;
    public String imei;
    public String authCode;
    public boolean isMdm;
    public boolean isActivated;
    public boolean isOwner;
    public String sysTime;
    public String serverTime;
    public String appVersion;
    public PackageInfo packageInfo;
    /**
     * -9 is the fallback passed to parseIntOr for the stored last register status.
     */
    public int registerStatus;

    private Context context;
    private DetectResultGroup reporter = new DetectResultGroup("基本信息");

    public BaseInfo(Context context) {
        this.context = context;
        collect(this.context);
        addItem(reporter);
    }

    private void collect(Context context) {
        String brand   = "release";
        int    code    = 160;
        // Built from fixed values; with brand "release" and code 160 it becomes
        // "BYOD:7.6.3.4.88790-release(versioncode:160)", although the default locale decides how
        // %d renders the digits.
        appVersion     = String.format(
                Locale.getDefault(), "%s:%s-%s(versioncode:%d)",
                "BYOD", "7.6.3.4.88790", brand, code);
        sessionId      = VpnConfigLoader.getInstance().getCachedConfig();
        sessionToken   = VpnConfigLoader.getInstance().getCachedRcList();
        isMdm          = MdmRegistrar.isMdmSupported();
        registerStatus = DetectUtils.parseIntOr(MdmManager.getValue("mdm_last_register_status"), -9);
        try {
            // GET_PERMISSIONS fills the requestedPermissions and requestedPermissionsFlags arrays
            // that clear walks; if the lookup fails, packageInfo stays null and no permission
            // entries are made.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SettingManager sm = SettingManager.getInstance();
        PolicyStatus policyStatus = CaptureStateHelper.getPolicyStatus(context);
        vpnHost = (String)sm.getGlobal("global_host");
        mdmHost = MdmManager.getServerUrl();
        appStoreHost = (String)sm.getGlobal("global_appstore_host");
        hardwareCode = EMMUtils.getHardwareId(context);
        loginUser = (String)sm.lookupSetting("settings.userName");
        // The register user comes from the policy status's backupUrl and falls back to an empty
        // string, so registerUser is never null.
        if (policyStatus != null && !TextUtils.isEmpty(policyStatus.backupUrl)) {
            registerUser = policyStatus.backupUrl;
        } else {
            registerUser = "";
        }

        DeviceIdManager devId = DeviceIdManager.getInstance();
        // Initialized before the identifiers are read from it.
        devId.init(context);
        authCode = devId.getAuthorMobileId();
        imei = devId.getEmmMobileId();
        // When the EMM mobile id is empty, the MDM-stored device_id is used instead.
        if (TextUtils.isEmpty(imei)) {
            imei = MdmManager.getValue("device_id");
        }
        isOwner = EMMUtils.isDeviceOwner(context);
        isActivated = EMMUtils.isDeviceOwnerAndAdminActive(context);
        sysTime = TimeUtils.formatDateTime(System.currentTimeMillis());
        serverTime = TimeUtils.formatDateTime(TimeUtils.getServerTime(context));
    }

    @Override
    public void clear() {
        reporter.clear();
        String value = "";
        Object iconResId = DetectResultEntry.ICON_RES;
        boolean booleanValue = isActivated;
        // Activated device owner gives normal level, otherwise warn; the two entries after this
        // follow the same pattern.
        DetectLevel detectLevel = isActivated ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
        DetectResultEntry entry = new DetectResultEntry("是否是已经激活的设备拥有者",
                booleanValue, detectLevel);
        reporter.addItem(entry);
        booleanValue = isOwner;
        detectLevel = isOwner ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
        entry = new DetectResultEntry("是否是设备拥有者", booleanValue, detectLevel);
        reporter.addItem(entry);
        booleanValue = isMdm;
        detectLevel = isMdm ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
        entry = new DetectResultEntry("是否支持MDM", booleanValue, detectLevel);
        reporter.addItem(entry);
        value = appVersion;
        detectLevel = DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("aWork版本", value, detectLevel);
        reporter.addItem(entry);
        // Registration counts as fine when MDM is unsupported or the status is 0 or 3. For
        // example, isMdm true with the fallback -9 yields error level, while isMdm false yields
        // normal whatever the status.
        boolean registerOk = !isMdm || registerStatus == 0 || registerStatus == 3;
        value = MdmRegistrar.describeResult(registerStatus);
        detectLevel = registerOk ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR;
        entry = new DetectResultEntry("aWork注册状态", value, detectLevel);
        reporter.addItem(entry);
        // vpn login host
        value = vpnHost;
        // An empty login, MDM or app store host, or an empty hardware code, is reported at error
        // level.
        detectLevel = TextUtils.isEmpty(vpnHost) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("VPN 登录地址", value, detectLevel);
        reporter.addItem(entry);
        // mdm server host
        value = mdmHost;
        detectLevel = TextUtils.isEmpty(mdmHost) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("MDM 地址", value, detectLevel);
        reporter.addItem(entry);
        //app store host
        value = appStoreHost;
        detectLevel = TextUtils.isEmpty(appStoreHost) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("应用商店地址", value, detectLevel);
        reporter.addItem(entry);
        // hardware code
        value = hardwareCode;
        detectLevel = TextUtils.isEmpty(hardwareCode) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("硬件特征码", value, detectLevel);
        reporter.addItem(entry);
        // register user name
        value = registerUser;
        // Missing user names only warn.
        detectLevel = TextUtils.isEmpty(registerUser) ? DetectLevel.LEVEL_WARN : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("注册用户", value, detectLevel);
        reporter.addItem(entry);
        value = loginUser;
        detectLevel = TextUtils.isEmpty(loginUser) ? DetectLevel.LEVEL_WARN : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("登录用户", value, detectLevel);
        reporter.addItem(entry);
        // registerUser is never null, so a null loginUser makes this false and gives a warning; an
        // empty backupUrl with an empty user name compares equal.
        booleanValue = TextUtils.equals(registerUser, loginUser);
        detectLevel = booleanValue ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
        entry = new DetectResultEntry("当前登录注册一致?", booleanValue, detectLevel);
        reporter.addItem(entry);
        value = imei;
        // The identifiers and both times are required, so an empty value gives error level.
        detectLevel = TextUtils.isEmpty(imei) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("IMEI/UDID", value, detectLevel);
        reporter.addItem(entry);
        value = authCode;
        detectLevel = TextUtils.isEmpty(authCode) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("授权特征码", value, detectLevel);
        reporter.addItem(entry);
        value = sysTime;
        detectLevel = TextUtils.isEmpty(sysTime) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("系统时间", value, detectLevel);
        reporter.addItem(entry);
        value = serverTime;
        detectLevel = TextUtils.isEmpty(serverTime) ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL;
        entry = new DetectResultEntry("服务器时间", value, detectLevel);
        reporter.addItem(entry);
        // requestedPermissions is null when the app requests no permissions.
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (int i = 0; i < packageInfo.requestedPermissions.length; ++i) {
                // The flags array runs parallel to requestedPermissions; the entry is normal only
                // when the granted bit is set at the same index, and warn otherwise.
                boolean granted = (packageInfo.requestedPermissionsFlags[i] &
                        PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                value = "权限:" + packageInfo.requestedPermissions[i];
                detectLevel = granted ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
                entry = new DetectResultEntry(value, granted, detectLevel);
                reporter.addItem(entry);
            }
        }
    }
}
