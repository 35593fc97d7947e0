package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * L3: a .p12 on the device's storage is imported with its password (a wrong one gets the import's message), is
 * listed in the certificate screen, and logging in with it reaches the home screen.
 */
public class CertLoginTest extends GatewayTestBase {
	@Test
	public void importedCertificateLogsIn() throws Exception {
		// The user's certificate (test data signed by the gateway stand-in's test CA) lies on the device's storage.
		Files.copy(new File("stubs/gateway-data/certs/carol.p12").toPath(),
				new File(Environment.getExternalStorageDirectory(), "carol.p12").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		connect();
		device.command("tap auth_tabheader_cert");
		device.command("tap auth_select_cert_btn");
		device.waitFor(1000);
		assertEquals(CertManageActivity.class, device.current().getClass());
		device.command("tap cert_manage_import_btn");
		device.waitFor(1000);
		assertEquals(ImportCertActivity.class, device.current().getClass());
		device.command("tap carol.p12");
		device.command("type certpass_edtPassword wrong");
		device.command("tap Ok");
		device.waitFor(2000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("The certificate password is wrong"));
		device.command("tap Retry");
		device.command("type certpass_edtPassword carol123");
		device.command("tap Ok");
		device.waitFor(2000);
		assertEquals(CertManageActivity.class, device.current().getClass());
		screen = device.command("screen");
		assertTrue(screen, screen.contains("\"carol.p12\""));
		device.command("tap carol.p12");
		device.command("tap Ok");
		device.waitFor(1000);
		assertEquals(AuthActivity.class, device.current().getClass());
		device.command("tap auth_login_btn");
		device.waitFor(8000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
