package com.garsadex.vpn.rdp.util.crypto;

/**
 * Raised when a hash or cipher of this package cannot do its work.
 */
public class CryptoException extends Exception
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
