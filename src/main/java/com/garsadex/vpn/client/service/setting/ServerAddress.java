package com.garsadex.vpn.client.service.setting;

/**
 * The gateway line in use (twfid.realLine): its host, as a name or an IP address, and its port.
 */
public class ServerAddress {

    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    /**
     * The host as it is stored; the line selection stores an IP address there.
     */
    public String getIp() {
        return host;
    }

    /**
     * The host as it is stored, used as a server name.
     */
    public String getAddress() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
