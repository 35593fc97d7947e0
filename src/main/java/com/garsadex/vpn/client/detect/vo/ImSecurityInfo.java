/*
 * Gathers the device's IM security state once, at construction: whether the audit policy is on,
 * whether access control is on, and the AC address and ports. It also records which of two watched
 * packages are built into the system, disabled, or present in hidden form. clear() turns these
 * flags into entries of a single result group that the constructor registered with the base class,
 * so each call rebuilds the visible rows. The connectInfo field is set from outside and must be
 * assigned before clear() for its canConnect flag to be reported.
 */
package com.garsadex.vpn.client.detect.vo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.detect.DetectResultEntry;
import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.DetectUtils;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;

import java.util.List;

/**
 * im的安全信息项
 */
public class ImSecurityInfo extends DetectInfoBase {
    private static String TAG = ImSecurityInfo.class.getSimpleName();
    private Context context;
    /**
     * Copied from the listener's isEnableAudit in scanPackages; when false, nothing else is
     * scanned and clear() emits a single row.
     */
    public boolean imSecurityEnabled = false;
    // 是否开启访问控制
    public boolean acEnabled = false;
    // 是否有系统qq
    public boolean hasSystemQQ = false;
    // 是否禁用qq
    public boolean qqDisabled = false;
    // 是否安装安全qq
    public boolean safeQQInstalled = false;
    // 是否有系统微信
    public boolean hasSystemWeChat = false;
    // 是否禁用微信
    public boolean weChatDisabled = false;
    // 是否安装安全微信
    public boolean safeWeChatInstalled = false;
    // ac的地址
    public String acIp;
    // ac的im端口
    public int acImPort;
    // ac的关键词过滤端口
    public int acKeywordPort;
    public ConnectionInfo connectInfo;

    private DetectResultGroup itemGroup = new DetectResultGroup("AC IM 信息");

    public ImSecurityInfo(Context context, MdmListener mdmListener, MdmInfo mdmInfo) {
        this.context = context;
        // Must be set before scanPackages, which copies the AC address and ports only when
        // acEnabled is already true; a null mdmInfo leaves it false.
        acEnabled = mdmInfo != null ? mdmInfo.isOpenAcAccessCtl : false;
        scanPackages(mdmListener);
        addItem(itemGroup);
    }

    private static boolean isQQPackage(String pkgName) {
        return "com.tencent.mobileqq".equals(pkgName);
    }

    private static boolean isWeChatPackage(String pkgName) {
        return "com.tencent.mm".equals(pkgName);
    }

    private void scanPackages(MdmListener mdmListener) {
        boolean isSystem = false;

        if (mdmListener != null) {
            imSecurityEnabled = mdmListener.isEnableAudit;
        }

        // A null listener or disabled audit returns here, leaving every package flag false and the
        // AC fields at their defaults.
        if (!imSecurityEnabled) {
            return;
        }

        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packageInfos) {
            // A package counts as system if it carries FLAG_SYSTEM or its APK lives under
            // /system/. isSystem is recomputed for every package, so one package's result cannot
            // carry over to the next.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || packageInfo.applicationInfo.sourceDir.startsWith("/system/")) {
                isSystem = true;
            } else {
                isSystem = false;
            }

            if (isQQPackage(packageInfo.packageName)) {
                // The safe-install flag is set whenever DetectUtils.isHiddenPackage accepts the
                // matching package, independently of the system check, so both flags can be true
                // for the same package.
                if (DetectUtils.isHiddenPackage(packageInfo)) {
                    safeQQInstalled = true;
                }

                if (isSystem) {
                    hasSystemQQ = true;
                }
            }

            if (isWeChatPackage(packageInfo.packageName)) {
                if (DetectUtils.isHiddenPackage(packageInfo)) {
                    safeWeChatInstalled = true;
                }

                if (isSystem) {
                    hasSystemWeChat = true;
                }
            }
        }

        // Any package in AppInfo's packages list with one of the two watched names sets the
        // matching disabled flag; other names are ignored.
        AppInfo appInfo = new AppInfo(context);
        List<PackageInfo> disabledPkgList = appInfo.packages;
        for (PackageInfo packageInfo : disabledPkgList) {
            if (isWeChatPackage(packageInfo.packageName)) {
                weChatDisabled = true;
            } else if (isQQPackage(packageInfo.packageName)) {
                qqDisabled = true;
            }
        }


        // AC address and ports come from the listener, not from mdmInfo, and are copied only when
        // access control is on.
        if (acEnabled && mdmListener != null) {
            this.acIp = mdmListener.acAuditIp;
            acImPort = mdmListener.acAuditPort;
            acKeywordPort = mdmListener.acKeywordPort;
        }
    }

    @Override
    public void clear() {
        // Emptied first so repeated calls replace rows instead of duplicating them.
        itemGroup.clear();
        DetectResultEntry entry = new DetectResultEntry("是否打开IM安全策略", imSecurityEnabled,
                imSecurityEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN);
        itemGroup.addItem(entry);
        // Levels encode the expected state: access control on and safe installs present are
        // NORMAL, while a built-in system package or a disabled package is an error; for example,
        // hasSystemQQ true gives LEVEL_ERROR.
        if (imSecurityEnabled) {
            entry = new DetectResultEntry("是否开启AC", acEnabled,
                    acEnabled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否有系统内置QQ", hasSystemQQ,
                    hasSystemQQ ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否禁用QQ", qqDisabled,
                    qqDisabled ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否安装安全QQ", safeQQInstalled,
                    safeQQInstalled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否有系统内置微信", hasSystemWeChat,
                    hasSystemWeChat ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否禁用微信", weChatDisabled,
                    weChatDisabled ? DetectLevel.LEVEL_ERROR : DetectLevel.LEVEL_NORMAL);
            itemGroup.addItem(entry);

            entry = new DetectResultEntry("是否安装安全微信", safeWeChatInstalled,
                    safeWeChatInstalled ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
            itemGroup.addItem(entry);

            if (acEnabled) {
                // An AC IP that DetectUtils.isIpv4 rejects is reported as LEVEL_ERROR; the two
                // port rows below need a value above zero to count as NORMAL.
                entry = new DetectResultEntry("AC IP", acIp,
                        DetectUtils.isIpv4(acIp)
                                ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
                itemGroup.addItem(entry);

                entry = new DetectResultEntry("AC IM 端口", String.valueOf(acImPort),
                        acImPort > 0 ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
                itemGroup.addItem(entry);

                entry = new DetectResultEntry("AC IM keyword端口", String.valueOf(acKeywordPort),
                        acKeywordPort > 0 ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_ERROR);
                itemGroup.addItem(entry);

                // A null connectInfo reads as unreachable; this row uses LEVEL_OK rather than
                // LEVEL_NORMAL for success.
                boolean isCanConnect = connectInfo != null && connectInfo.canConnect;
                entry = new DetectResultEntry("AC IM连接是否正常", isCanConnect, isCanConnect ? DetectLevel.LEVEL_OK : DetectLevel.LEVEL_ERROR);
                itemGroup.addItem(entry);
            }
        }
    }
}
