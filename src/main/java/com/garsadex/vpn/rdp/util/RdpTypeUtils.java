package com.garsadex.vpn.rdp.util;

/**
 * Questions about resource types (rctype): 1 remote desktop, 2 RemoteApp, 3 shared desktop,
 * 4 virtual desktop, 5 remote document.
 */
public class RdpTypeUtils
{
    /**
     * True for the types that run as application windows on a shared server session (RemoteApp,
     * shared desktop, remote document), like RdpConn.isRappOrRdocOrSdesk.
     */
    public static boolean isAppType(int type)
    {
        return type == 2 || type == 3 || type == 5;
    }
}
