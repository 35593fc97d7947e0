/*
 * Runs on the render thread's looper and turns each message 16 into one onRenderTick call on its
 * owner; any other code is only logged.
 */
package com.garsadex.vpn.client.rdp.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

class RenderHandler extends Handler
{
    final RdpViewRenderer owner;
    public RenderHandler(RdpViewRenderer owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }
    
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 16:
                owner.onRenderTick();
                break;
            default:
                Log.logError("RdpViewRender", "render handle unkown msg:" + msg.what);
                break;
        }
    }

}
