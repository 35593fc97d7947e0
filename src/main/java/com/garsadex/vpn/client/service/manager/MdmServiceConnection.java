/*
 * Keeps the MDM service alive: connecting needs no work, and when the service's process dies the
 * loss is logged and the service is started again through the owning application.
 */
package com.garsadex.vpn.client.service.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.utils.logger.Log;

class MdmServiceConnection implements ServiceConnection {

  /**
   * Application used as the context to start the service again.
   */
  final SFApplication app;

  MdmServiceConnection(SFApplication app) {
    this.app = app;
  }
  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    Log.logError("SFApplication", "mdm process is killed");
    // restart the mdm service when its process goes away
    app.startService(new Intent(app, MdmService.class));
  }
}
