package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 设备丢失/擦除 自定义handler
 *
 */
class PolicyHandler extends Handler
{
    WeakReference<LostPolicy> owner;

    public PolicyHandler(LostPolicy policy)
    {
        this.owner = new WeakReference<LostPolicy>(policy);
    }

    public void handleMessage(Message msg)
    {
        LostPolicy target = (LostPolicy) this.owner.get();
        if (target != null)
        {
            switch (msg.what)
            {
                case 1:
                    target.onDeviceStateChanged();
                    break;
                case 2:
                    target.checkLostTimeout();
                    break;
            }
        }
    }
}
