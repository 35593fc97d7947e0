/*
 * Gets SecInfoFetchTask's response on the main thread, or null if the request failed.
 */
package com.garsadex.vpn.client.phone.setting;

interface SecInfoCallback {
    void onSecInfoReceived(String response);
}
