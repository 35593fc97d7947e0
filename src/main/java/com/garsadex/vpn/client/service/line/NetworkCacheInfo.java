package com.garsadex.vpn.client.service.line;

/**
 * The line cache of one gateway host, one entry per network kind.
 */
class NetworkCacheInfo {
    private String host;
    private CacheLineEntry wifi;
    private CacheLineEntry mobile;

    String getHost() {
        return host;
    }

    NetworkCacheInfo setHost(String host) {
        this.host = host;
        return this;
    }

    CacheLineEntry getWifi() {
        return wifi;
    }

    NetworkCacheInfo setWifi(CacheLineEntry wifi) {
        this.wifi = wifi;
        return this;
    }

    CacheLineEntry getMobile() {
        return mobile;
    }

    NetworkCacheInfo setMobile(CacheLineEntry mobile) {
        this.mobile = mobile;
        return this;
    }
}
