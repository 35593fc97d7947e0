/*
 * Handles message codes on the looper it is given. Code 1 starts a query on the service. Code 2
 * switches the online state to offline, but only when ticket auth is enabled. Codes 3 and 4 push
 * online or offline login state to the VPN session, and any other code is ignored.
 */
package com.garsadex.vpn.client.service.timeqry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.manager.OnLineState;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.LoginState;

import java.lang.ref.WeakReference;

class TimeQryHandler extends Handler {

    /**
     * Held weakly so queued messages do not keep the service reachable; once it is collected, code
     * 1 does nothing, while codes 2 to 4 still run because they use only singletons.
     */
    private WeakReference<TimeQryService> serviceRef;

    public TimeQryHandler(Looper looper, TimeQryService service){
        super(looper);
        serviceRef = new WeakReference<TimeQryService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        TimeQryService sharedService = serviceRef.get();
        switch (msg.what) {
            // start query
            case 1:
                if(sharedService != null)
                    sharedService.startQuery();
                break;

            // rdp updated
            case 2:
                // With ticket auth disabled, an RDP update message is dropped without logging or
                // changing state.
                if(TicketAuthManager.getInstance().isTicketEnabled()) {
                    Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_event_rdp_update));
                    OnLineManager.getInstance().changeState(OnLineState.OFF_LINE_STATE);
                }
                break;

            // notify online
            case 3:
                AWorkAppState.getInstance().getSvpnSession()
                        .updateVpnServiceState(LoginState.LOGIN_STATE_ONLINE);
                break;
            // notify offline
            case 4:
                AWorkAppState.getInstance().getSvpnSession()
                        .updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
                break;

            default:
                break;
        }

    }
}
