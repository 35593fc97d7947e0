package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.authorization.manager.AuthorzationManagerActivity;
import com.garsadex.vpn.client.phone.authorization.manager.ScanQrCodeActivity;
import com.garsadex.vpn.client.phone.authorization.manager.ScanQrCodeTipsActivity;

import org.junit.Test;

/**
 * X8: with QR control on (the MDM server's global configuration), a code that the server accepts opens the temporary
 * rights, a code it does not know is refused, and a local closing code closes them again.
 */
public class MdmQrRightsTest extends MdmTestBase {

	@Test
	public void qrCodesOpenAndCloseTheRights() {
		loginAndRegister();
		device.command("tap More");
		device.waitFor(1000);
		device.command("tap Rights request");
		String screen = waitForScreen("Temporary rights are closed", 10);
		assertEquals(AuthorzationManagerActivity.class, device.current().getClass());

		scan("osangforsslemm-GRANT-2026-0001");
		awaitRequest("qrcode_authorization_info", 10000);
		screen = waitForScreen("The temporary rights are open.", 10);
		assertEquals(screen, ScanQrCodeTipsActivity.class, device.current().getClass());
		device.command("tap bt_scan_qrcode_back");
		screen = waitForScreen("Temporary rights are open", 10);
		assertEquals(screen, AuthorzationManagerActivity.class, device.current().getClass());

		scan("osangforsslemm-UNKNOWN-CODE");
		screen = waitForScreen("This QR code does not open or close rights.", 10);
		assertEquals(screen, ScanQrCodeTipsActivity.class, device.current().getClass());
		device.command("key BACK");
		device.waitFor(1000);

		// A closing code is checked on the device: its prefix and a length of 46.
		scan("esangforsslemm-CLOSE-0123456789abcdef012345678");
		screen = waitForScreen("The temporary rights are closed.", 10);
		device.command("tap bt_scan_qrcode_back");
		screen = waitForScreen("Temporary rights are closed", 10);
		assertTrue(screen, screen.contains("Temporary rights are closed. Scan the QR code to open them."));
	}

	/** Opens the scan screen from the rights screen and lets the camera read the code. */
	private void scan(String code) {
		device.command("tap scan_code_layout");
		device.waitFor(1000);
		assertEquals(ScanQrCodeActivity.class, device.current().getClass());
		device.command("broadcast com.dtr.zxing.action.DECODED text=" + code);
	}
}
