/*
 * Holds one captured connection: destination domain, host and port, the owning uid, the protocol
 * number and the source address. The constructor maps protocol 0, 1 and 2 to TCP, UDP and ICMP;
 * any other number gives "unknown" and marks the object invalid. format needs a valid object, so
 * proto 0 with domain "example.com" and port 443 gives "TCP example.com:443". toString prints
 * every field even when the object is invalid.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

public class PacketInfo
{
    public String domain;
    public String host;
    public int port;
    public int uid;
    public int proto;
    public String protoStr;
    public String srcHost;
    public int srcPort;
    public boolean isValid;

    public PacketInfo(String domain, String host, int port, int uid, int proto, String srcHost, int srcPort)
    {
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.proto = proto;
        this.srcHost = srcHost;
        this.srcPort = srcPort;
        isValid = true;
        if (this.proto == 0)
        {
            protoStr = "TCP";
        }
        else if (this.proto == 1)
        {
            protoStr = "UDP";
        }
        else if (this.proto == 2)
        {
            protoStr = "ICMP";
        }
        else
        {
            protoStr = "unknown";
            isValid = false;
        }
    }

    public String format()
    {
        if (!isValid)
        {
            // An unknown protocol makes format throw instead of printing "unknown".
            throw new IllegalArgumentException("error, invalid arugment.");
        }
        return String.format("%s %s:%d", protoStr, domain, port);
    }

    @Override
    public String toString()
    {
        return String.format("srchost is %s, srcport is %d, deshost is %s(%s), desport is %d, uid is %d, proto is %d = %s",
                srcHost,
                srcPort,
                domain,
                host,
                port,
                uid,
                proto,
                protoStr
        );
    }
}
