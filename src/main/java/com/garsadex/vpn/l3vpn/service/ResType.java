package com.garsadex.vpn.l3vpn.service;

public class ResType {
    public long hostFrom;
    public long hostTo;

    public int protocol;
    public int portStart;
    public int portEnd;

    /** constructor.
     * @param hostFrom : hostFrom.
     * @param hostTo : hostTo.
     * @param protocol : protocol.
     * @param portStart : portStart.
     * @param portEnd : portEnd.
     */
    public ResType(String hostFrom, String hostTo, int protocol,
               String portStart, String portEnd) {
        this.hostFrom = RouteManager.ipToLong(hostFrom);
        this.hostTo = RouteManager.ipToLong(hostTo);
        this.protocol = protocol;
        // Ports arrive as strings. A non-numeric value makes the constructor throw
        // NumberFormatException. Hosts get no null or empty check here, unlike in AllowType.
        this.portStart = Integer.parseInt(portStart);
        this.portEnd = Integer.parseInt(portEnd);
    }

}
