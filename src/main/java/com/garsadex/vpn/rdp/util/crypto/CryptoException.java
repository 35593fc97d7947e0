package com.garsadex.vpn.rdp.util.crypto;

/**
 * Raised when a hash or cipher of this package cannot do its work. It is unchecked, so code that
 * only may meet it (such as RdpConn's channel dispatch) can catch it without a declared source.
 */
public class CryptoException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CryptoException(String message)
    {
        super(message);
    }

    public CryptoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
