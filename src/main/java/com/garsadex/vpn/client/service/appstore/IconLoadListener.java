package com.garsadex.vpn.client.service.appstore;

public interface IconLoadListener {

    /**
     * This method will be invoked on uiThread.
     */
    void onImageLoaded(String key, Object caller);
}
