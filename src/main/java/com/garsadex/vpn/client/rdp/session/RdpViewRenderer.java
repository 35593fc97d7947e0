/*
 * Redraws an RdpView from its own HandlerThread about every 30 ms. Each tick is a message 16 that
 * RenderHandler turns into onRenderTick, which calls refresh while running and re-arms itself.
 * Ticks keep coming until stopRendering drops the queue or quitThread clears the thread. All
 * fields are guarded by the renderer's own lock.
 */
package com.garsadex.vpn.client.rdp.session;

import android.os.HandlerThread;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class RdpViewRenderer
{
    private HandlerThread renderThread = null;
    private RenderHandler renderHandler = null;
    private RdpView view = null;
    private boolean running = false;
    
    public RdpViewRenderer(RdpView view)
    {
        this.view = view;
        renderThread = new HandlerThread("Render Thread");
        renderThread.start();
        renderHandler = new RenderHandler(this, renderThread.getLooper());
    }
    
    public void startRendering()
    {
        synchronized (this)
        {
            if(null != renderThread && null != renderHandler)
            {
                running = true;
                // A second start adds another tick, but onRenderTick re-arms only when none is
                // queued, so the two chains merge into one.
                renderHandler.sendEmptyMessageDelayed(16, 30);
            }
            else
            {
                Log.logError("RdpViewRender", "Render handle is null.");
            }
        } 
    }
    
    public void stopRendering()
    {
        synchronized (this)
        {
            if(renderThread != null && renderHandler != null)
            {
                running = false;
                // Taking the lock waits for any refresh in progress, so no draw runs after this
                // returns until the next start.
                renderHandler.removeCallbacksAndMessages(null);
            }
            else
            {
                Log.logError("RdpViewRender", "Render handle is null.");
            }
        }
    }
    
    public void quitThread()
    {
        HandlerThread thread;
        synchronized (this)
        {
            thread = renderThread;
            running = false;
            // From here every tick and start/stop call finds renderThread null.
            renderThread = null;
        }
        if(null != thread)
        {
            thread.quit();
            try
            {
                // Waits for the thread to end outside the lock: a tick that waits for the lock ends it.
                thread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    // 运行时刷新视图，并安排下一次刷新
    public void onRenderTick()
    {
        synchronized (this)
        {
            // Skips everything once quitThread has cleared the thread, so the loop ends.
            if(renderThread != null && renderHandler != null)
            {
                if(running)
                {
                    view.refresh();
                }
                if(!renderHandler.hasMessages(16))
                {
                    renderHandler.sendEmptyMessageDelayed(16, 30);
                }
            }
        } 
    }

}
