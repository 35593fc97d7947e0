/*
 * Receives the binding to the MDM service for ApplyActivity. On connect it stores the interface in
 * activity.mdmClient and, when a monitor name is saved in preferences, starts an ApplyRightsTask
 * kept in activity.cancelTask. On disconnect it clears mdmClient, so later request calls are
 * skipped.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.EMMPrefs;

class ApplyServiceConnection implements ServiceConnection {

  final ApplyActivity activity;

  ApplyServiceConnection(ApplyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    activity.mdmClient = MdmManagerStub.asInterface(service);
    String monitorName = EMMPrefs.getString2(activity, "key.String.MONITOR_NAME", "");
    if(!TextUtils.isEmpty(monitorName)) {
      activity.cancelTask = new ApplyRightsTask(activity, monitorName);
      activity.cancelTask.execute();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.mdmClient = null;
  }
}
