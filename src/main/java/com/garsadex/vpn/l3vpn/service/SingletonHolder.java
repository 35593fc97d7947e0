/*
 * Holds the one NetworkWhiteList, created when the JVM first initializes this class.
 */
package com.garsadex.vpn.l3vpn.service;

class SingletonHolder {
    static final NetworkWhiteList instance = new NetworkWhiteList();
}
