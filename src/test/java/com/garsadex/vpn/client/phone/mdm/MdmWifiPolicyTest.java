package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** M3: the server's Wi-Fi list policy (policies/wifi_list.plist) makes the device forget the networks not listed. */
public class MdmWifiPolicyTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "wifi_list");
	}

	@Test
	public void wifiListPolicyKeepsOnlyTheListedNetworks() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		for (String ssid : new String[] { "Office", "Cafe" }) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			wifi.addNetwork(config);
		}
		device.command("owner");
		loginAndRegister();
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> Acknowledged", 20000);
		List<String> saved = new ArrayList<String>();
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			saved.add(config.SSID);
		}
		assertEquals(java.util.Collections.singletonList("\"Office\""), saved);
	}
}
