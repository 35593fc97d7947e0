/*
 * An SFException that also carries a secondary integer code, set at construction and read back
 * through getSubCode.
 */
package com.garsadex.vpn.client.service.utils.network;

import com.garsadex.vpn.client.service.https.SFException;

public class SFNetworkException extends SFException {
    private final int subCode;

    public SFNetworkException(int code, String errorMsg, int subCode) {
        super(code, errorMsg);
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }
}
