package com.garsadex.vpn.client.service.appstore;

import android.os.RemoteException;

import com.garsadex.vpn.client.service.mdm.NewAppPushCallbackStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.List;

/**
 * Told by the MDM service that a new app list was pushed: the pushed entries are merged into the
 * store list, and the hub then prefetches on Wi-Fi.
 */
class AppPushCallbackImpl extends NewAppPushCallbackStub {

  final AppServiceHub owner;

  AppPushCallbackImpl(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onNewAppPush() {
    Log.logInfo("AppStore", "Get new app push");
    try {
      List<StoreAppInfo> pushed = owner.mdmService.getAppEntries();
      if (pushed != null) {
        owner.appList.replaceAppList(pushed);
      }
      owner.onAppListPushed();
    } catch (RemoteException e) {
      Log.logErrorThrowable("AppStore", "Catch remote exception.", e);
    }
  }
}
