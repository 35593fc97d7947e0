package com.garsadex.vpn.client.rdp.session;

import android.view.SurfaceHolder;

/**
 * Starts the rendering of an RdpView when its surface exists and stops it when the surface goes.
 */
class SurfaceCallback implements SurfaceHolder.Callback
{
    final RdpView view;

    SurfaceCallback(RdpView view)
    {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        view.startRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The whole view is drawn again at the new size.
        view.postInvalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        view.stopRender();
    }
}
