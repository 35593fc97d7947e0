/*
 * Holds an allowed host range as two numbers converted by RouteManager.ipToLong; the one-argument
 * constructor makes a single-host range.
 */
package com.garsadex.vpn.l3vpn.service;

public class AllowType {
    public long hostFrom;
    public long hostTo;

    /**
     * constructor.
     * @param host : the host.
     */
    public AllowType(String host) {
        this(host, host);
    }

    /** constructor.
     * @param hostFrom : hostFrom.
     * @param hostTo : hostTo.
     */
    public AllowType(String hostFrom, String hostTo) {
        // Null or empty input on either end throws before any conversion.
        if ((hostFrom != null) && !hostFrom.equals("")
                && (hostTo != null) && !hostTo.equals("")) {
            this.hostFrom = RouteManager.ipToLong(hostFrom);
            this.hostTo = RouteManager.ipToLong(hostTo);
        } else {
            throw new IllegalArgumentException("Invalid hostFrom or hostTo");
        }
    }
}
