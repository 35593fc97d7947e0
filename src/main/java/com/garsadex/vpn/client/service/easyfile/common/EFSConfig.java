package com.garsadex.vpn.client.service.easyfile.common;

/**
 * The start-up settings of the native efs library: the local root folder ("home/__local"), the
 * session id (TWFID) and the VPN gateway address.
 */
public class EFSConfig
{
    
    public String mLocalRootPath;
    
    public String mSession;
    
    public String mVpnIp;
    
    public int mVpnPort;
    
    public EFSConfig()
    {
    }
}
