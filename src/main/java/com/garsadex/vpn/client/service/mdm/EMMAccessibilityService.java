package com.garsadex.vpn.client.service.mdm;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class EMMAccessibilityService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events from any package other than the one EMMUtils reports are dropped here.
        // TextUtils.equals also counts two nulls as equal.
        if (!TextUtils.equals(event.getPackageName(), EMMUtils.getAWorkPackageName())) {
            return;
        }
        Log.logDebugFormat(TAG, "doom package:%s,action:%d", event.getPackageName(), event.getAction());
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        Log.logInfo(TAG, "doom enter");

    }

    private static final String TAG = "EMMAccessibilityService";
}
