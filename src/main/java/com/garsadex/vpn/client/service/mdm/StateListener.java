/*
 * Receives command result states from the handler; a state of 2 also triggers device deletion.
 */
package com.garsadex.vpn.client.service.mdm;

public interface StateListener {
    void onState(int state);
}
