/*
 * Registration states whose ordinals 0..2 are the server's Result codes.
 */
package com.garsadex.vpn.client.service.mdm.register;

public enum RegStatus {
    DEV_HAD_REG,
    DEV_NEED_REG,
    NOT_NEED_REG
    }
