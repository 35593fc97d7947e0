/*
 * Ties the microphone to the call state. When the phone goes idle, it calls disableMicUnmute on
 * DPMSafety and mutes through AudioManager. When a call goes off-hook, it calls enableMicUnmute,
 * unmutes through AudioManager, and also calls AudioSystem.muteMicrophone(false) by reflection.
 * Ringing and any other state leave the microphone unchanged, and every state is passed on to the
 * superclass.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.reflect.Method;

public class CallMuteListener extends PhoneStateListener {
    final DPMSafety safety;
    private AudioManager audioManager;

    public CallMuteListener(DPMSafety setting) {
        this.safety = setting;
        // The AudioManager is fetched once at construction, so safety must already have a usable
        // context when this listener is created.
        audioManager = (AudioManager) safety.getContext().getSystemService(
                Context.AUDIO_SERVICE);
    }

    @Override
    public void onCallStateChanged(int nState, String incomingNumber) {
        Class<?> audioSystemClass;
        switch (nState) {
        case TelephonyManager.CALL_STATE_IDLE:
            Log.logDebug("MyPhoneStateListener", "in call state_idle mute");
            safety.disableMicUnmute();
            audioManager.setMicrophoneMute(true);
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            Log.logDebug("MyPhoneStateListener",
                    "in call state off hook state_idle mute");

            safety.enableMicUnmute();
            audioManager.setMicrophoneMute(false);

            // The hidden AudioSystem method is looked up by name at run time. A failed lookup or
            // invoke is only logged, and the AudioManager unmute above has already run by then.
            try {
                audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("muteMicrophone", boolean.class);
                setForceUse.invoke(audioSystemClass, false);
            } catch (Exception e) {
                Log.logError("MyPhoneStateListener","call AudioSystem.muteMicrophone fail");
            }
            break;
        default:
            break;
        }
        super.onCallStateChanged(nState, incomingNumber);
    }
}
