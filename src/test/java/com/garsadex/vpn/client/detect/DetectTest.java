package com.garsadex.vpn.client.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** D1: the settings hub's diagnosis gathers the device, app and network facts and probes the gateway; the report lists each. */
public class DetectTest extends GatewayTestBase {
	@Test
	public void diagnosisReportsTheGatewayChecks() throws IOException {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.command("tap re_settings_test");
		assertEquals(DetectActivity.class, device.current().getClass());
		device.command("tap network_detect_btn");
		String screen = waitForScreen("#network_detect_btn \"Test again\"", 30);
		assertTrue(screen, screen.contains("#network_detect_btn \"Test again\""));
		assertTrue(screen, screen.contains("#tv_group_name \"基本信息\""));

		File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detect_by_user.html");
		String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)
				.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(text, text.contains("登录用户 alice"));
		String gatewayHost = gateway.address().substring("https://".length());
		assertTrue(text, text.contains("vpn OK 空 0 " + gatewayHost + " " + gateway.address()));
		assertTrue(text, text.contains("internet OK"));
		assertTrue(text, text.contains("mdm UNKNOWN"));
	}
}
