/*
 * Holds the one PrefsStore, created when this class is first used.
 */
package com.garsadex.vpn.client.service.cache;

class InstanceHolder {
    static final PrefsStore instance = new PrefsStore();
}
