/*
 * Receives a state and reason pair: A on region switch success, B on failure.
 */
package com.garsadex.vpn.client.service.mdm;

public interface DualIntListener {
    void onDualIntA(int state, int reason);
    void onDualIntB(int state, int reason);
}
