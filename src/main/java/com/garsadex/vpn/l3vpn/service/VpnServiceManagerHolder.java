/*
 * Holds the single shared VpnServiceManager, created on class load.
 */
package com.garsadex.vpn.l3vpn.service;

final class VpnServiceManagerHolder
{
    public final static VpnServiceManager INSTANCE = new VpnServiceManager();
}
