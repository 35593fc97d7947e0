/*
 * Keeps ScanQrCodeActivity's mdmService in step with the binding: set from the binder on connect
 * and cleared on disconnect. A check made while unbound therefore returns -1 and shows the network
 * error.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

class ScanQrCodeServiceConnection implements ServiceConnection {

  final ScanQrCodeActivity activity;

  ScanQrCodeServiceConnection(ScanQrCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    activity.mdmService = MdmManagerStub.asInterface(service);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.mdmService = null;
  }
}
