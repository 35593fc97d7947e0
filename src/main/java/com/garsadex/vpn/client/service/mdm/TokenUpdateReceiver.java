/*
 * On the token-update broadcast, copies the new token from the intent's password extra into
 * MqttService and MdmManager, re-runs MdmManager.init, and passes the token to the service's token
 * holder when there is one.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.mdm.mqtt.MqttService;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 当token改变时更新token
 * 
 */
class TokenUpdateReceiver extends BroadcastReceiver {
    final MdmService service;

    /**
     * Constructor
     * 
     * @param service mdm service
     */
    TokenUpdateReceiver(MdmService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, with no side effects.
        if (!TextUtils.equals("com.garsadex.action.ACTION_UPDATE_TOKEN", intent.getAction())) {
            return;
        }

        // This is null when the extra is absent, and that null is then stored as it is.
        String token = intent.getStringExtra("password");
        MqttService.getInstance().setValueForKey("password", token);

        Log.logError("MdmService", "Now Token in Remote is updated");
        MdmManager.put("token", token);
        MdmManager.init(context);

        // Without a token holder, only the stored copies change.
        if (service.tokenHolder != null) {
            Log.logDebug("MdmService", "updateMdmSessionToken in Remote");
            service.tokenHolder.updateToken(token);
        }
    }
}
