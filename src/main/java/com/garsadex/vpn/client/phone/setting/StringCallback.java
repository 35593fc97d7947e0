/*
 * Single-method callback that hands one string message to its receiver.
 */
package com.garsadex.vpn.client.phone.setting;

public interface StringCallback {
    void onMessage(String message);
}
