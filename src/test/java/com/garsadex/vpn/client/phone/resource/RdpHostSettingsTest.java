package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.device.DeviceMain;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * R5: an RDP host saved for a ranged remote desktop resource is listed, with one added from the host list, and listed
 * again after a restart of the app.
 */
public class RdpHostSettingsTest extends GatewayTestBase {
	private void openLabDesktops() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Resources");
		device.waitFor(3000);
		device.command("tap Desktops");
		device.waitFor(1000);
		device.command("tap Lab desktops");
		device.waitFor(1000);
	}

	@Test
	public void savedRdpHostIsListedAfterRestart() throws Exception {
		openLabDesktops();
		String tips = device.command("screen");
		assertTrue(tips, tips.contains("#text \"Add a remote desktop host within these ranges:\n10.8.0.10 - 10.8.0.20/3389:3389\""));

		device.command("tap btn_next");
		device.waitFor(500);
		assertTrue(device.command("screen").contains("#hostNameTextField"));
		device.command("type hostNameTextField Build box");
		device.command("type addressTextField 10.8.0.12");
		device.command("type userNameTextField alice");
		device.command("type passwdTextField rdp-secret");
		android.widget.EditText password = ((com.garsadex.vpn.client.phone.ResourceTabActivity) device.current())
				.getCurrentActivity().findViewById(com.garsadex.vpn.client.awork.std.R.id.passwdTextField);
		assertTrue((password.getInputType() & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
		device.command("tap remoteSaveBtn");
		device.waitFor(500);

		// A second host added from the host list is listed when the list comes back; BACK then goes to the group.
		device.command("tap Lab desktops");
		device.waitFor(1000);
		device.command("tap remoteRcCfgAddHost");
		device.command("tap btn_next");
		device.command("type hostNameTextField Test box");
		device.command("type addressTextField 10.8.0.13");
		device.command("tap remoteSaveBtn");
		device.waitFor(500);
		String hosts = device.command("screen");
		assertTrue(hosts, hosts.contains("#remoteNameTipTextView \"Build box\"") && hosts.contains("#remoteNameTipTextView \"Test box\""));
		device.command("key BACK");
		assertTrue(device.command("screen").contains("#pcview_appname \"Lab desktops\""));

		// A restart: the device keeps the app's data, the app's process ends, and the start command runs it again
		// (DeviceMain in a new JVM) with the gateway at the same address. Connect shows the address used before.
		Path kept = Files.createTempDirectory("device-data");
		System.setProperty("device.data", kept.toString());
		Device.keepData(RuntimeEnvironment.getApplication());
		gateway.stop();
		Process restart = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
				"-Drobolectric.graphicsMode=NATIVE", "-Drobolectric.conscryptMode=OFF", "-Djava.library.path=target/native",
				"-Ddevice.data=" + kept, "-Dgateway.port=" + new URL(gateway.address()).getPort(), "-cp",
				"target/test-classes:target/classes:" + new String(Files.readAllBytes(Paths.get("target/classpath.txt")),
						StandardCharsets.UTF_8).trim(), DeviceMain.class.getName()).redirectErrorStream(true).start();
		try (Writer commands = new OutputStreamWriter(restart.getOutputStream(), StandardCharsets.UTF_8)) {
			commands.write("wait 2500\ntap Connect\nwait 5000\ntype auth_password_edit alice123\ntap auth_login_btn\n"
					+ "wait 6000\ntap Resources\nwait 3000\ntap Desktops\nwait 1000\ntap Lab desktops\nwait 1000\n"
					+ "screen\nquit\n");
		}
		String output = new String(restart.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(restart.waitFor(5, TimeUnit.MINUTES));
		String list = output.substring(output.lastIndexOf("activity: "));
		assertTrue(list, list.contains("#remoteNameTipTextView \"Build box\"") && list.contains("10.8.0.12"));
	}
}
