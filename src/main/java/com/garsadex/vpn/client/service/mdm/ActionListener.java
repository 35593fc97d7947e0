/*
 * Receives a no-argument notice on the main looper after the remote service reports a global
 * policy change.
 */
package com.garsadex.vpn.client.service.mdm;

public interface ActionListener {
    void onAction();
}
