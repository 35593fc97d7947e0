/*
 * Names three certificate kinds by the integer codes -1, 0 and 1, and turns a stored code back
 * into its constant.
 */
package com.garsadex.vpn.client.service.https;

public enum CertType {
    CERT_TYPE_NONE(-1),     //无加密证书
    CERT_TYPE_BUS(0),       //传统商密证书
    CERT_TYPE_GM(1),        //国密证书
    ;

    private int value;
    public int getValue() { return value; }


    /**
     * Any code from -4 to -1 becomes CERT_TYPE_NONE, so fromValue(-3).getValue() is -1 and the
     * original code is lost; codes below -4 or above 1 throw IllegalArgumentException.
     */
    public static CertType fromValue(int value) {
        switch (value) {
        case -4:
        case -3:
        case -2:
        case -1:
            return CERT_TYPE_NONE;
        case 0:
            return CERT_TYPE_BUS;
        case 1:
            return CERT_TYPE_GM;
        }

        throw new IllegalArgumentException(
                "CertType valueOf failed, invalid value = " + value);
    }

    private CertType(int value) {
        this.value = value;
    }
}
