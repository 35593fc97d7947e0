package com.garsadex.vpn.l3vpn.service;

/**
 * The int values are what nativeUpdateAclEnable receives. This package sends only DISABLE (0) and
 * ENABLE (1).
 */
public enum AclState {
    // initial
    ACL_STATE_INITIAL(-1),
    // disbale.
    ACL_STATE_DISABLE(0),
    // enable.
    ACL_STATE_ENABLE(1);

    private int value;
    public int getValue() {
        return value;
    }

    /**
     * AclState contruction function.
     * @param value : int result.
     */
    AclState(int value) {
        this.value = value;
    }
}
