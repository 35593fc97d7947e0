package com.garsadex.vpn.client.service.appstore;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

class MdmServiceConnection implements ServiceConnection{

  final AppServiceHub owner;

  MdmServiceConnection(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // The binder is wrapped and stored first. Both callback registrations then repeat on
    // every connection.
    owner.mdmService = MdmManagerStub.asInterface(service);
    owner.registerReportCallback();
    owner.registerPushCallback();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Once disconnected, mdmService is null, and MdmCommandTask checks for that before each call.
    if (owner.mdmService != null) {
      owner.mdmService = null;
    }
  }
}
