package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.rdp.proto.Options;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** R5/R6: the SSO account and password set for a RemoteApp resource are the ones its session logs on with. */
public class RdpSsoAccountTest extends RdpTestBase {
	@Test
	public void sessionLogsOnWithTheStoredAccount() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("visit_rc_time_key", 1L).commit();
		login("alice", "alice123");
		waitForScreen("Resources", 15);
		// The resources screen loads the SSO accounts that the login settings list.
		device.command("tap Resources");
		waitForScreen("Desktops", 15);
		device.command("key BACK");
		device.command("tap Login settings");
		device.command("tap SSO accounts");
		waitForScreen("Officedesktop", 10);
		device.command("tap Officedesktop");
		device.command("type ssoUserEditText carol.sso");
		device.command("type ssoPassEditText Secret9");
		device.command("tap Save");
		waitForScreen("#ssoAccountTv \"carol.sso\"", 10);
		device.command("key BACK");
		device.command("key BACK");
		device.command("tap Resources");
		waitForScreen("Desktops", 15);
		device.command("tap Desktops");
		waitForScreen("Office desktop", 15);
		device.command("tap Office desktop");
		waitForSession();

		Options options = RdpManager.getInstance().getSessions().values().iterator().next().getOptions();
		assertEquals("carol.sso", options.username);
		assertEquals("Secret9", options.password);
	}
}
