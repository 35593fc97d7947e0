package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.setting.UpdatePwdActivity;

import org.junit.Test;

/**
 * L7: a user whose password breaks the gateway's policy (an initial, expired password) is told so on the home
 * screen and sent to change it; the change reaches the gateway and leads back to the home screen.
 */
public class PasswordPolicyTest extends GatewayTestBase {
	@Test
	public void passwordAgainstThePolicyMustBeChanged() {
		login("judy", "judy1234");
		device.waitFor(7000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains(
				"message=\"" + device.current().getString(R.string.user_pswd_strategy_need_modify) + "\""));
		device.command("tap OK");
		device.waitFor(2000);
		assertEquals(UpdatePwdActivity.class, device.current().getClass());
		device.command("type et_previous_pwd judy1234");
		device.command("type et_new_pwd Judy5678x");
		device.command("type et_confirm_pwd Judy5678x");
		device.command("tap btn_confirm");
		device.waitFor(4000);
		// The gateway took the new password (changepwd.csp answered success).
		screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: " + device.current().getString(R.string.setting_edit_success)));
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
