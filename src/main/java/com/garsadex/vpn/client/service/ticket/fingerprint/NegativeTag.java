/*
 * Tags the negative button's action; DialogAuthCallback sets TAG_NEGATIVE_DISMISS.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public enum NegativeTag {
    TAG_NEGATIVE_DISMISS
}
