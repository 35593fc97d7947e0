package com.garsadex.vpn.client.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.AuthActivity;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;

/**
 * X1, X2: the settings list from the home screen. Remember password fills the login screen after the logout, auto
 * login turns remember password on with it, the phone number change is kept, an empty new password gets its message.
 */
public class LoginSettingsTest extends GatewayTestBase {
	@Test
	public void settingsListChangesLoginScreenAndPhone() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Login settings");
		device.waitFor(800);
		assertEquals(SettingListActivity.class, device.current().getClass());

		// Auto login checks remember password too.
		device.command("tap Auto login");
		String list = device.command("screen");
		assertTrue(list, list.contains("\"Remember password\"\n      LinearLayout #android:widget_frame\n        CheckBox \"\" [checked]"));
		assertTrue(list, list.contains("\"Auto login\"\n      LinearLayout #android:widget_frame\n        CheckBox \"\" [checked]"));

		// The phone number goes to the gateway and shows when the dialog opens again.
		device.command("tap Change phone number");
		device.command("type telEditText 13911112222");
		device.command("tap Save");
		device.waitFor(2000);
		device.command("tap Change phone number");
		String dialog = device.command("screen");
		assertTrue(dialog, dialog.contains("#telEditText \"13911112222\""));
		device.command("tap Cancel");

		// An empty new password gets the message for the gateway's answer.
		device.command("tap Change password");
		device.command("type currentPasswdTextField alice123");
		device.command("tap Ok");
		device.waitFor(2000);
		dialog = device.command("screen");
		assertTrue(dialog, dialog.contains("message=\"The new password is empty\""));
		device.command("tap Ok");
		device.command("tap Cancel");

		// After the logout the login screen has the password; the logout turned auto login off.
		device.command("key BACK");
		device.waitFor(300);
		device.command("tap Settings");
		device.waitFor(800);
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
		String login = device.command("screen");
		assertTrue(login, login.contains("#auth_password_edit \"alice123\""));
		assertTrue(login, login.contains("#auth_save_password_checkbox \"Save password\" [checked]"));
		assertTrue(login, login.contains("#auth_auto_login_checkbox \"Log in automatically\" [unchecked]"));

		// The next login gets the new phone number from the gateway.
		device.command("tap auth_login_btn");
		device.waitFor(6000);
		device.command("tap Login settings");
		device.waitFor(800);
		device.command("tap Change phone number");
		dialog = device.command("screen");
		assertTrue(dialog, dialog.contains("#telEditText \"13911112222\""));
	}
}
