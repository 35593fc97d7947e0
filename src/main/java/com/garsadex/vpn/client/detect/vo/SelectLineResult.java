/*
 * Result of a line-selection task: a success flag, the chosen VPN address and domain address, and
 * an error code and resource id.
 */
package com.garsadex.vpn.client.detect.vo;

import com.garsadex.vpn.client.detect.model.TaskResult;

public class SelectLineResult implements TaskResult {
    public boolean success;
    public String vpnAddr;
    public String vpnDomainAddr;
    public int errorResId;
    public int errorCode;

    @Override
    public String toString() {
        // success goes through String.valueOf, so it prints true or false, and null addresses
        // print as null.
        return String.format("SelectLineResult:{success:%s;vpnAddr:%s;vpnDomainAddr:%s;errorcode:%d;errorResId:%d;}",
                String.valueOf(success),
                vpnAddr, vpnDomainAddr, errorCode, errorResId);
    }
}
