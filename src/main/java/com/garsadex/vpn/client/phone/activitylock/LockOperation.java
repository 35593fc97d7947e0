/*
 * Operation tags that decide how action-sheet rows map to lock-screen actions.
 */
package com.garsadex.vpn.client.phone.activitylock;

public enum LockOperation {
    TAG_OPERATE_LOGOUT,
    TAG_OPERATE_SWITCH_GESTURE,

    TAG_OPERATE_SWITCH_AND_LOGOUT,
    TAG_OPERATE_SWITCH_AND_SKIP
}
