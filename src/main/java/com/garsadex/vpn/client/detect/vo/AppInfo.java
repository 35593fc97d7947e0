/*
 * Collects the installed packages that are disabled, flagged hidden, or hidden by device policy.
 * When the package-installer policy flag is on, it also records the name of the first app rule
 * matching each such package's label. The constructor gathers this data once and attaches the
 * report group, and clear rebuilds that group's entries from the gathered packages.
 */
package com.garsadex.vpn.client.detect.vo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garsadex.vpn.client.detect.DetectResultEntry;
import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.detect.DetectUtils;
import com.garsadex.vpn.client.provider.AppAccessProvider;
import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class AppInfo extends DetectInfoBase{
    private static final String TAG                 = AppInfo.class.getSimpleName();
    /**
     * Holds only the disabled or hidden packages selected in collectPackages, not every installed
     * one.
     */
    public List<PackageInfo> packages   = new ArrayList<PackageInfo>();
    public boolean policyEnabled        = false;
    /**
     * Holds rule names, not app names, with at most one entry per package; two packages that match
     * the same rule add that name twice.
     */
    public List<String> disabledApps    = new ArrayList<String>();
    /**
     * Attached to the base once in the constructor; clear empties and refills it.
     */
    private DetectResultGroup reporter = new DetectResultGroup("应用信息");
    private Context context;

    /**
     * Set only on Lollipop or later when the app is device owner; otherwise it stays null and
     * isHidden answers false.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Collects the disabled and hidden applications in the system.
     */
    public AppInfo(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (EMMUtils.isDeviceOwner(this.context)) {
                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                adminComponent = AdminReceiver.getComponentName(context);
            }
        }
        collectPackages(this.context);
        addItem(reporter);
    }

    /**
     * Asks the device policy manager whether the package is hidden. It returns false below
     * Lollipop, when the app is not device owner, or when no admin component was resolved.
     */
    public boolean isHidden(String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (EMMUtils.isDeviceOwner(this.context) && adminComponent != null) {
                boolean hidden = devicePolicyManager.isApplicationHidden(adminComponent, pkgName);
                if (hidden) {
                    Log.logDebug(TAG, "hidden app:" + pkgName);
                    return true;
                }
            }
        }
        return false;
    }

    private void collectPackages(Context context) {
        List<AppRule> appRules = new ArrayList<AppRule>();
        PackageManager pm = context.getPackageManager();
        // App rules are loaded only when this preference is true; otherwise the list stays empty
        // and no names are recorded.
        policyEnabled = EMMPrefs.getBoolean2(context, "key.boolean.PACKAGE_INSTALLER_POLICY_ENABLE", false);
        if (policyEnabled) {
            appRules = AppAccessProvider.getInstance().getAppRules();
        }
        // These flags also include packages that are uninstalled but still have data kept, and
        // packages with disabled components.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES |
                PackageManager.GET_DISABLED_COMPONENTS);
        for (PackageInfo pkgInfo : packageInfos) {
            // A package that meets any of the three conditions is added once.
            if (!pkgInfo.applicationInfo.enabled || DetectUtils.isHidden
                    (pkgInfo.applicationInfo.flags) || isHidden(pkgInfo.packageName)) {
                packages.add(pkgInfo);
            }
        }

        for (PackageInfo pkgInfo : packages) {
            String appName = (String)pm.getApplicationLabel(pkgInfo.applicationInfo);
            if (policyEnabled) {
                // The first matching rule wins; for example, a label that matches two rules
                // records only the earlier rule's name.
                for (AppRule rule: appRules) {
                    if (rule.matches(appName)) {
                        Log.logDebug(TAG, "appRuleDisableApp:" + appName + " package:" +
                                pkgInfo.packageName);
                        disabledApps.add(rule.getName());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void clear() {
        reporter.clear();
        if (packages != null) {
            PackageManager pm = SFApplication.getContext().getPackageManager();
            // Adds one normal-level entry per collected package, showing its label and package
            // name, with labels resolved through the application context.
            for (PackageInfo pkgInfo : packages) {
                String appName = (String) pm.getApplicationLabel(pkgInfo.applicationInfo);
                DetectResultEntry entry = new DetectResultEntry("被禁用APP:" + appName, "包名:" +
                        pkgInfo.packageName, DetectLevel.LEVEL_NORMAL);
                reporter.addItem(entry);
            }
        }

        // reporter was cleared above, so the size counts only this pass; with no packages, a
        // single fallback entry is added.
        if (reporter.size() == 0) {
            DetectResultEntry entry = new DetectResultEntry("没有被禁用的应用信息",
                    DetectLevel.LEVEL_NORMAL);
            reporter.addItem(entry);
        }
    }
}
