/*
 * Posts itself every 500 ms on the DPMSafety handler. While usbDebugDisabled is set, each run
 * writes "0" to the global ADB setting through the device policy manager and the admin component.
 * It stops rescheduling once usbTaskBlocked is set. That happens for the manufacturers matched by
 * name, or when the setting write throws.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.annotation.SuppressLint;
import android.os.Build;

import com.garsadex.vpn.client.service.utils.logger.Log;

class AdbDisableTask implements Runnable {
    final DPMSafety safety;

    AdbDisableTask(DPMSafety setting) {
        this.safety = setting;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        if (this.safety.usbDebugDisabled) {
            try {
                String modelType = Build.MANUFACTURER.toLowerCase();
                // The manufacturer is lower-cased and then compared with equalsIgnoreCase, so
                // "HUAWEI" and "samsung" match in any case.
                if ("HUAWEI".equalsIgnoreCase(modelType)
                        || "samsung".equalsIgnoreCase(modelType)
                        || "qiku".equalsIgnoreCase(modelType)) {
                    this.safety.usbTaskBlocked = true;
                    Log.logInfo("DPMSafety",
                            "disable usb task on HUAWEI,samsung,qiku devices");
                } else {
                    this.safety.devicePolicyManager
                            .setGlobalSetting(
                                    this.safety.adminComponent,
                                    android.provider.Settings.Global.ADB_ENABLED,
                                    "0");
                }
            } catch (Exception e) {
                // Any failure blocks the task, so it does not retry every half second.
                this.safety.usbTaskBlocked = true;
                Log.logErrorThrowable("DPMSafety",
                        "global setting disable adb failed", e);
            }
        }
        // When usbDebugDisabled is false the task still reposts unless it is blocked, so it keeps
        // polling the flag until a later run can act on it.
        if (!this.safety.usbTaskBlocked) {
            this.safety.handler.postDelayed(this, 500);
        }
    }

}
