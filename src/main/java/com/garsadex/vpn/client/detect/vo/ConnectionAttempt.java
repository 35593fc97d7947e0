/*
 * Plain record of one connection try: outcome, host, port, time taken and the network used.
 */
package com.garsadex.vpn.client.detect.vo;

import android.net.NetworkInfo;

public class ConnectionAttempt {
    public ConnectStatus status;
    public int port;
    public String host;
    public int elapsedMs;
    public NetworkInfo networkInfo;
}
