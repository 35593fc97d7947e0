package com.garsadex.vpn.client.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.AuthActivity;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;

/** X2: change password from account security: a wrong old one gets the gateway's reason, the new one logs in next. */
public class ChangePasswordTest extends GatewayTestBase {
	@Test
	public void wrongOldPasswordIsRefusedAndNewPasswordLogsIn() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(800);
		device.command("tap re_settings_account_security");
		device.waitFor(500);
		device.command("tap layout_update_pwd");
		device.waitFor(500);
		assertEquals(UpdatePwdActivity.class, device.current().getClass());

		device.command("type et_previous_pwd alice999");
		device.command("type et_new_pwd alice456");
		device.command("type et_confirm_pwd alice456");
		device.command("tap btn_confirm");
		device.waitFor(2000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: The old password is wrong"));
		assertEquals(UpdatePwdActivity.class, device.current().getClass());

		device.command("type et_previous_pwd alice123");
		device.command("type et_new_pwd alice456");
		device.command("type et_confirm_pwd alice456");
		device.command("tap btn_confirm");
		device.waitFor(2000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: Changed"));
		assertEquals(AccountSecurityActivity.class, device.current().getClass());

		device.command("key BACK");
		device.waitFor(300);
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
		device.command("type auth_password_edit alice123");
		device.command("tap auth_login_btn");
		device.waitFor(4000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("Invalid username or password"));
		device.command("type auth_password_edit alice456");
		device.command("tap auth_login_btn");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
