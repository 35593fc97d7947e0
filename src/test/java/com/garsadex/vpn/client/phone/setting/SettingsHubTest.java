package com.garsadex.vpn.client.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.detect.DetectActivity;
import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.phone.LogActivity;
import com.garsadex.vpn.client.phone.MdmNotificationActivity;
import com.garsadex.vpn.client.phone.ServiceStatusActivity;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

import org.junit.Test;

/** X1, X5: the settings hub after a login shows the user and the VPN state and opens each of its screens. */
public class SettingsHubTest extends GatewayTestBase {
	@Test
	public void hubShowsUserAndVpnStateAndOpensItsScreens() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(1000);
		String hub = device.command("screen");
		assertTrue(hub, hub.contains("#tv_user \"alice\""));

		// The tunnel's state reaches the hub's state line while it is shown.
		AWorkAppState.getInstance().getSvpnSession().onEvent(VpnStatus.VPN_STATUS_CONNECTED, 0);
		device.waitFor(300);
		hub = device.command("screen");
		assertTrue(hub, hub.contains("#tv_settings_user_info \"VPN online\""));

		assertOpens("re_settings_account_security", AccountSecurityActivity.class);
		assertOpens("re_settings_remote_app", RemoteComSettingActivity.class);
		assertOpens("re_settings_system_message", MdmNotificationActivity.class);
		assertOpens("re_settings_service_state", ServiceStatusActivity.class);
		assertOpens("re_settings_log", LogActivity.class);
		assertOpens("re_settings_test", DetectActivity.class);
		assertOpens("re_settings_about", AppAboutActivity.class);

		// X5: the file manager options keep what the user switches.
		device.command("tap re_settings_file_mgmt");
		device.waitFor(500);
		assertEquals(StorageSettingActivity.class, device.current().getClass());
		device.command("tap Ask before transferring files without Wi-Fi");
		assertEquals(0, EasyFileUtils.getSharedInt(device.current(), "check_wifi", 1));
		assertEquals(1, EasyFileUtils.getSharedInt(device.current(), "check_remote", 1));
	}

	private void assertOpens(String row, Class<?> screen) {
		device.command("tap " + row);
		device.waitFor(800);
		assertEquals(row, screen, device.current().getClass());
		device.command("key BACK");
		device.waitFor(300);
		assertEquals(SettingsActivity.class, device.current().getClass());
	}
}
