/*
 * Handles package added, replaced and fully-removed broadcasts for the hub. Each action updates
 * install marks, and removal also updates app settings. Every non-null action then refreshes the
 * hub's app list. Unless the change is part of a replacement, the package is then reported with an
 * operation code.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garsadex.vpn.client.phone.setting.AppSettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

class PackageChangeReceiver extends BroadcastReceiver {

  final AppServiceHub owner;

  PackageChangeReceiver(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }
    String packageName = "";
    int op_type = -1; // 1 add, 0 remove, -1 nothing
    if (intent.getData() != null) {
      // The data URI of a package broadcast is "package:<name>", so its scheme-specific part is
      // the package name; with no data the name stays empty.
      packageName = intent.getData().getSchemeSpecificPart();
    }
    boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

    Log.logInfo("AppStore", "Package Change Action: " + action + ", replacing:" + isReplacing);

    PackageManager pm = context.getPackageManager();

    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      op_type = 1;
      owner.saveInstallMark(context, packageName);
      if (!isReplacing && AppInfoUtils.isVpnApp(pm, packageName)) {
        VpnServiceManager.getInstance().onRestartTun();
      }
    } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
      owner.saveInstallMark(context, packageName);
    } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
      op_type = 0;
      if (!isReplacing) {
        owner.clearInstallMarks(packageName);
        AppSettingManager.getInstance().onAppRemoved(packageName);
      }
    }

    owner.appList.onPackageChanged(packageName);

    // Replacement steps stop here unreported; a replaced or unrecognised action reaches reportApp
    // with op_type -1 only when the replacing extra is false.
    if (isReplacing) {
      return;
    }
    owner.reportApp(packageName, op_type);
  }
}
