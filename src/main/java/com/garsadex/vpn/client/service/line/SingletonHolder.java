package com.garsadex.vpn.client.service.line;

/**
 * Holds the LineCacheManager, created on first use.
 */
class SingletonHolder {
    static final LineCacheManager instance = new LineCacheManager();
}
