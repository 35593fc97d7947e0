/*
 * Checked exception whose message holds an integer error code; getError parses it back and throws
 * NumberFormatException if the message is not numeric.
 */
package com.garsadex.vpn.client.service.easyfile.common;

public class EFSException extends Exception
{
    
    private static final long serialVersionUID = 1L;
    
    public EFSException(String msg)
    {
        super(msg);
    }
    
    public int getError()
    {
        return Integer.parseInt(getMessage());
    }
}
