/*
 * Translates each VpnStatus ordinal into a fixed case number from 1 to 6, so a switch on the
 * status still works if the enum's constants are reordered. The table is filled once, in the
 * static initializer, on first use.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.l3vpn.service.VpnStatus;

// Maps VpnStatus ordinals to the case labels of a switch on the status
class VpnStatusSwitchMap {
	/**
	 * The array has one slot per enum constant; a slot that is never assigned stays 0, which
	 * matches no case.
	 */
	static final int[] $SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus = new int[VpnStatus.values().length];

	static {
		// Each assignment catches NoSuchFieldError, so a constant missing at runtime leaves its
		// slot at 0 instead of making class initialization fail.
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_CONNECTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_INIT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_RECONNECTING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_DISCONNECTED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_EXIT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garsadex$vpn$l3vpn$service$VpnStatus[VpnStatus.VPN_STATUS_NONE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
	}
}
