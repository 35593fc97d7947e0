/*
 * Runs on the looper given at construction, which LocalMdmManager sets to the main looper.
 * Dispatches each message code sent by the callback classes to its listener list: 1 status, 2 and
 * 3 dual-int, 4 action, 6 code, 7 state. The manager is held weakly, and a message is dropped once
 * the manager is gone. Codes with no case, such as 5, are ignored.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class MdmHandler extends Handler {

    private WeakReference<LocalMdmManager> manager;

    public MdmHandler(Looper looper, LocalMdmManager manager) {
        super(looper);
        this.manager = new WeakReference<>(manager);
    }

    @Override
    public void handleMessage(Message message) {
        final LocalMdmManager manager = this.manager.get();
        if (manager == null) {
            return;
        }
        switch (message.what){
            case 1: {
                // Stores the new status before notifying, so listeners that call getStatus see it.
                manager.status = (PolicyStatus) message.obj;
                for (Iterator iterator = manager.statusListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<StatusListener> reference = (WeakReference) iterator.next();
                    final StatusListener listener = reference.get();
                    if (listener != null) {
                        listener.onStatusChanged();
                    }
                }
            }
            break;
            case 2: {
                // Messages 2 and 3 carry the same state and reason args and differ only in which
                // DualIntListener method they call.
                for (Iterator iterator = manager.dualIntListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<DualIntListener> reference = (WeakReference) iterator.next();
                    final DualIntListener listener = reference.get();
                    if (listener != null) {
                        listener.onDualIntA(message.arg1, message.arg2);
                    }
                }
            }
            break;
            case 3: {
                for (Iterator iterator = manager.dualIntListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<DualIntListener> reference = (WeakReference) iterator.next();
                    final DualIntListener listener = reference.get();
                    if (listener != null) {
                        listener.onDualIntB(message.arg1, message.arg2);
                    }
                }
            }
            break;
            case 4: {
                for (Iterator iterator = manager.actionListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<ActionListener> reference = (WeakReference) iterator.next();
                    final ActionListener listener = reference.get();
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            }
            break;
            case 6: {
                for (Iterator iterator = manager.codeListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<CodeListener> reference = (WeakReference) iterator.next();
                    final CodeListener listener = reference.get();
                    if (listener != null) {
                        listener.onCode(message.arg1);
                    }
                }
            } break;
            case 7: {
                // State listeners hear the result first.
                for (Iterator iterator = manager.stateListeners.iterator(); iterator.hasNext(); ) {
                    final WeakReference<StateListener> reference = (WeakReference) iterator.next();
                    final StateListener listener = reference.get();
                    if (listener != null) {
                        listener.onState(message.arg1);
                    }
                }
                // A state of 2 then also logs out and resets the settings through deleteDevice.
                if(2 == message.arg1){
                    // delete device.
                    manager.deleteDevice();
                }
                break;
            }

        }
    }

}
