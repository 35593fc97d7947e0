package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;

/**
 * L4: a user whose gateway asks a radius challenge gets it in the challenge dialog; a wrong answer fails with the
 * gateway's reason and the challenge is asked again; the right answer reaches the home screen.
 */
public class ChallengeLoginTest extends GatewayTestBase {
	@Test
	public void challengeAnswerLogsIn() {
		login("erin", "erin123");
		device.waitFor(5000);
		String challenge = "#chalauth_txtNotice \"Challenge: Enter the number on the back of your card\"";
		String screen = device.command("screen");
		assertTrue(screen, screen.contains(challenge));
		device.command("type chalauth_edtChallenge 1111");
		device.command("tap Ok");
		device.waitFor(3000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("message=\"Wrong answer to the challenge\""));
		device.command("tap Ok");
		device.waitFor(1000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains(challenge));
		device.command("type chalauth_edtChallenge 7391");
		device.command("tap Ok");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
