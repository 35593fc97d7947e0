/*
 * Notified, with no data, after the manager's status has been replaced; read getStatus for the new
 * value.
 */
package com.garsadex.vpn.client.service.mdm;

public interface StatusListener {
    void onStatusChanged();
}
