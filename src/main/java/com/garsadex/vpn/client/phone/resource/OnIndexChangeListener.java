package com.garsadex.vpn.client.phone.resource;

/**
 * Callback that receives a newly selected index as an int.
 */
public interface OnIndexChangeListener {

    public void onIndexChanged(int index);
}
