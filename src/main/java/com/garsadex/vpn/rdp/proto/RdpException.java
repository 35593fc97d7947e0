package com.garsadex.vpn.rdp.proto;

/**
 * Raised by the RDP protocol, socket and session code when a connection step fails.
 */
public class RdpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RdpException(String message)
    {
        super(message);
    }
}
