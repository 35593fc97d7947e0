package com.garsadex.vpn.client.service.utils.plist;

/**
 * Thrown when a document is not a property list that PlistParser can read.
 */
public class PlistException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlistException(String message) {
        super(message);
    }

    public PlistException(String message, Throwable cause) {
        super(message, cause);
    }
}
