/*
 * Evaluates SIM rules when SIM broadcasts arrive and reports two booleans to its listener: whether
 * the modify rule passed and whether the SIM count stays under the limit. The config-changed
 * action instead reloads the SIM data held by its SimInfoCheck. setSimRules supplies the rules
 * that checkSimState reads.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class DPMSafety$SIMChangeReceiver extends
		BroadcastReceiver {
	private int simMaxCount;
	private SimInfoCheck simInfoCheck = null;
	private PolicyChangeListener listener;
	private boolean modifyRulePassed;
	final DPMSafety safety;

	public DPMSafety$SIMChangeReceiver(DPMSafety safety) {
		this.safety = safety;
	}

	public void setListener(PolicyChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * ok only picks the log message. The sum result is queried again on its own, so the listener
	 * gets both rule results even when the first one fails.
	 */
	private void checkSimState() {
		boolean simModifyRulePassed = true;
		boolean simSumRulePassed = false;
		boolean ok = false;
		// Short-circuit: checkSimModified2 is only called when modifyRulePassed is true, and the
		// rule fails only when that call also returns true.
		if (modifyRulePassed && simInfoCheck.checkSimModified2()) {
			simModifyRulePassed = false;
		}
		if (simModifyRulePassed && simInfoCheck.hasFewerSims(simMaxCount)) {
			ok = true;
		}

		Log.logErrorFormat("SIMChangeReciver", ok ? "sim, sim is ok." : !simModifyRulePassed ? "sim, Locked by changed sim card." : "sim, Locked by lots of sim card");	
		simSumRulePassed = simInfoCheck.hasFewerSims(simMaxCount);
		Log.logError("SIMChangeReciver", "sim, simModifyRulePassed = " + simModifyRulePassed + "; simSumRulePassed = " + simSumRulePassed);	
		if (listener != null)
			listener.onStateChanged(simModifyRulePassed, simSumRulePassed);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.logError("SIMChangeReciver", "sim, onReceive");
		// Created lazily from the first broadcast's context. checkSimState is only reached through
		// onReceive, so simInfoCheck is set whenever it runs.
		if (simInfoCheck == null)
			simInfoCheck = new SimInfoCheck(context);
		String action = intent.getAction();
		if ("com.garsadex.vpn.client.action.SIMChangeReciver.CONFIGCHANGED".equals(action)) {
			simInfoCheck.reload();
		} else if ("android.intent.action.SIM_STATE_CHANGED".equals(action) || "action.SIM_CHANGED".equals(action)) {
			checkSimState();
		} else {
			Log.logInfoFormat("SIMChangeReciver", "sim, unknown action:%s", action);
		}
	}

	public void setSimRules(boolean modifyRulePassed, int simMaxCount) {
		this.modifyRulePassed = modifyRulePassed;
		this.simMaxCount = simMaxCount;
	}
}
