/*
 * Defines a two-valued switch, DISABLE or ENABLE, with no attached codes.
 */
package com.garsadex.vpn.client.service.ticket;

public enum FeatureSwitch {
	DISABLE, ENABLE
}
