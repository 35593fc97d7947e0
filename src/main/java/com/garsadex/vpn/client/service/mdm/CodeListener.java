/*
 * Receives the integer result of a root check, delivered on the main looper.
 */
package com.garsadex.vpn.client.service.mdm;

public interface CodeListener {
    void onCode(int code);
}
