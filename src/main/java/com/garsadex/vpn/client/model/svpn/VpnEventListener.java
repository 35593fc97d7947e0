/*
 * Callback through which implementers receive each VpnStatus.
 */
package com.garsadex.vpn.client.model.svpn;

import com.garsadex.vpn.l3vpn.service.VpnStatus;

public interface VpnEventListener {
	public void onEvent(final VpnStatus vpnStatus);
}
