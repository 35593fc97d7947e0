package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** R6: a virtual desktop (rctype 4) opens through the gateway's VDI exchange and shows its session. */
public class RdpVdiTest extends RdpTestBase {
	@Test
	public void virtualDesktopOpensItsSession() {
		assertNotNull("no frame shown", openDesktop("Virtual desktop"));
	}
}
