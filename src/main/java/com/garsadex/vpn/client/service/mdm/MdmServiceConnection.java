/*
 * Links the bound service to LocalMdmManager. On connect it stores the remote interface and
 * registers all five callback objects. On disconnect it clears the reference, so sendCommand and
 * RefreshTask skip remote calls.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garsadex.vpn.client.service.utils.logger.Log;

class MdmServiceConnection implements ServiceConnection {

    final LocalMdmManager manager;

    MdmServiceConnection(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.remoteService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        manager.remoteService = MdmManagerStub.asInterface(service);
        if (manager.remoteService != null) {
            // A RemoteException stops the remaining registrations, but remoteService stays set.
            try {
                manager.remoteService.registerMdmEventListener(manager.statusCallback);
                manager.remoteService.registerAppListener(manager.dualIntCallback);
                manager.remoteService.registerGlobalPolicyListener(manager.eventCallback);
                manager.remoteService.registerAcListener(manager.codeCallback);
                manager.remoteService.registerCommandCallback(manager.stateCallback);
            } catch (RemoteException e) {
                Log.logErrorThrowable("LocalMdmManager", "Service connected fail.", e);
            }
        }
    }
}
