/*
 * Five named constants, with ordinals 0 to 4 in declaration order.
 */
package com.garsadex.vpn.client.phone;

public enum AuthSource {
    notaoto,
    FromAuto,
    FromCon,
    FromAuth,
    FromRes
}
