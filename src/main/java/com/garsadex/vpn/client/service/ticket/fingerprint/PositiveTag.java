/*
 * Tags the positive button's action; DialogAuthCallback sets the dismiss and logout tags.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public enum PositiveTag {
    TAG_POSITIVE_DISMISS,
    TAG_POSITIVE_LOGOUT,
    TAG_POSITIVE_RECORD,
    TAG_POSITIVE_SWITCH_GESTURE
}
