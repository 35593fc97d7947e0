package com.garsadex.vpn.client.phone.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.vpn.VpnState;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Records state and error from connectivity broadcasts and notifies the listener on change.
 */
class StateReceiver extends BroadcastReceiver {
	final VpnWrapper owner;

	StateReceiver(VpnWrapper owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String profileName = intent.getStringExtra("profile_name");
		// Broadcasts must carry profile_name and connection_state, because both are dereferenced
		// below.
		VpnState state = (VpnState) intent.getSerializableExtra("connection_state");
		int err = intent.getIntExtra("err", 0);
		Log.logDebug("VpnWrapper", String.format("[BROADCAST] profileName=%s; state=%s; error=%d", profileName, state.toString(),
				err));

		// update current state
		if (profileName.equals(owner.profile.getName())) {
			// Runs under the owner's lock so setListener cannot swap the listener mid-call. The
			// listener gets the error carried by this broadcast. Broadcasts for other profile
			// names are ignored.
			synchronized (owner) {
				if (owner.listener != null && owner.state != state) {
					Log.logDebug("VpnWrapper", "Processing listener: " + owner.listener.toString());
					owner.listener.onStateChanged(state, err);
				}
			}

			owner.state = state;
			owner.error = err;
		}
	}
}
