/*
 * Interface whose establish turns a VpnConfig into a ParcelFileDescriptor, alongside close and
 * notifyState.
 */
package com.garsadex.vpn.l3vpn.service;

import android.os.ParcelFileDescriptor;

public interface VpnTunnel {
    public void close();

    public ParcelFileDescriptor establish(VpnConfig config);

    public void notifyState(int state);
}
