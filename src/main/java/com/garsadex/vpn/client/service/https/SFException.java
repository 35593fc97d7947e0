package com.garsadex.vpn.client.service.https;

/**
 * Unchecked failure of the HTTP layer. It carries a CurlError code; the message-only form carries
 * CURLE_NONE.
 */
public class SFException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SFException(String message) {
        this(CurlError.CURLE_NONE.getCode(), message);
    }

    public SFException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
