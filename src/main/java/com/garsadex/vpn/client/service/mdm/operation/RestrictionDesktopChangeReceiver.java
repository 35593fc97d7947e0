/*
 * On any broadcast it receives, refreshes six DPMSafety policies in a fixed order: camera, call,
 * SMS, network, location and screen capture. The intent is never inspected, so the filter used at
 * registration alone decides what triggers a refresh.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class RestrictionDesktopChangeReceiver extends BroadcastReceiver {
    final DPMSafety safety;

    RestrictionDesktopChangeReceiver(DPMSafety polocySafety) {
        this.safety = polocySafety;
    }

    @Override
    public void onReceive(Context mContext, Intent mIntent) {
        Log.logInfo("DPMSafety", "recv desktop change broadcast");
        this.safety.updateCameraPolicy();
        this.safety.updateCallPolicy();
        this.safety.updateSmsPolicy();
        this.safety.updateNetworkPolicy();
        this.safety.updateLocationPolicy();
        this.safety.updateScreenCapturePolicy();
    }
}
