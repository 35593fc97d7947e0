/*
 * Callback that receives details of a captured packet as a PacketInfo.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

public interface PacketListener
{
    void onPacket(PacketInfo info);
}
