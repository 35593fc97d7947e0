/*
 * Runnable that forwards one app-list command to the hub's MDM service. Action type 1 sends a list
 * of StoreAppInfo with setAppList; otherwise mode 0 removes package names with removeAppList. It
 * returns early when the service is null, and a RemoteException is logged, not thrown.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.RemoteException;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.List;

class MdmCommandTask implements Runnable{

  final AppServiceHub owner;

  private List<String> packageNames;
  private int mode;

  private int actionType;
  private List<StoreAppInfo> apps;

  /**
   * Leaves actionType at 0, so run takes the removal branch for tasks built here.
   */
  MdmCommandTask(AppServiceHub owner, List packages, int mode) {
    this.owner = owner;
    this.packageNames = packages;
    this.mode = mode;
  }

  MdmCommandTask(AppServiceHub owner, int actionType, List appInfoList) {
    this.owner = owner;
    this.actionType = actionType;
    this.apps = appInfoList;
  }

  @Override
  public void run() {
    if (owner.mdmService == null) {
      Log.logError("AppStore", "The MdmManager is null.");
      return;
    }
    try {
      // action type 1: send the app list
      if (1 == actionType) {
        owner.mdmService.setAppList(apps);
      } else {
        if (mode == 0) {
          owner.mdmService.removeAppList(packageNames);
        }
      }
    } catch (RemoteException e) {
      Log.logErrorThrowable("AppStore", "Catch a remote exception", e);
    }
  }
}
