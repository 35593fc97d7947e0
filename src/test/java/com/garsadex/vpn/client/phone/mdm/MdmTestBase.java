package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.mdm.MdmServer;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.After;
import org.junit.Before;

/** The gateway stand-in with its MDM server, whose certificate the device trusts as the company's root. */
public abstract class MdmTestBase extends GatewayTestBase {
	protected MdmServer mdm;

	@Before
	public void startMdm() throws Exception {
		mdm = MdmServer.start(0);
		mdm.installTrust();
		gateway.setMdm(mdm);
	}

	@After
	public void stopMdm() {
		mdm.stop();
	}

	/** Runs the device until the MDM server has served a request whose line contains the text. */
	protected void awaitRequest(String text, long millis) {
		for (long waited = 0; waited < millis; waited += 500) {
			for (String line : mdm.requests()) {
				if (line.contains(text)) {
					return;
				}
			}
			device.waitFor(500);
		}
		assertTrue("no MDM request with " + text + " in " + mdm.requests(), false);
	}

	/** Logs bob (a user under device management) in and waits until the device has taken its queued commands. */
	protected void loginAndRegister() {
		login("bob", "bob123");
		awaitRequest("ack Message", 20000);
		device.waitFor(1500);
	}
}
