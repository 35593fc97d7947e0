package com.garsadex.vpn.client.service.line;

/**
 * The current network: type 1 Wi-Fi, 0 mobile, and its identity (e.g. the SSID).
 */
class NetworkTypeInfo {
    final int type;
    final String info;

    NetworkTypeInfo(int type, String info) {
        this.type = type;
        this.info = info;
    }
}
