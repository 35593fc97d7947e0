package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** D3: the service status screen shows the signed-in session: user, time connected, traffic and hardware id, each second anew. */
public class ServiceStatusTest extends GatewayTestBase {
	private static final Pattern DURATION = Pattern.compile("\"Connected time\"\\s+TextView #service_stateValueTV \"(\\d\\d:\\d\\d:\\d\\d)\"");

	@Test
	public void statusShowsTheLiveSession() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.command("tap re_settings_service_state");
		assertEquals(ServiceStatusActivity.class, device.current().getClass());
		device.waitFor(1500);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("\"User\"\n      TextView #service_stateValueTV \"alice\""));
		assertTrue(screen, screen.contains("\"Hardware ID\"\n      TextView #service_stateValueTV \"5d41402abc4b2a76\""));
		assertTrue(screen, screen.matches("(?s).*\"Traffic\"\\s+TextView #service_stateValueTV \"[0-9.]+[KM]?B\".*"));
		Matcher first = DURATION.matcher(screen);
		assertTrue(screen, first.find());
		assertNotEquals("00:00:00", first.group(1));

		device.waitFor(2500);
		screen = device.command("screen");
		Matcher later = DURATION.matcher(screen);
		assertTrue(screen, later.find());
		assertTrue(first.group(1) + " then " + later.group(1), later.group(1).compareTo(first.group(1)) > 0);
	}
}
