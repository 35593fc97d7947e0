package com.garsadex.vpn.client.service.mdm;

import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

/**
 * Connection settings of the MDM channel: the device id and token that registration stored and
 * the host and port of the MDM server URL.
 */
public class MdmConfig {
	String mobileId;
	String token;
	String serverAddress;
	int serverPort;

	MdmConfig(String mobileId, String token, String serverAddress, int serverPort) {
		this.mobileId = mobileId;
		this.token = token;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	/**
	 * Builds the config from the MDM settings, or returns null while the device is not registered
	 * (no device id or no server URL).
	 */
	static MdmConfig fromSettings() {
		String mobileId = MdmManager.getValue("device_id");
		String serverUrl = MdmManager.getValue("mdm_server_url");
		if (TextUtils.isEmpty(mobileId) || TextUtils.isEmpty(serverUrl)) {
			return null;
		}
		Uri uri = Uri.parse(serverUrl);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		int port = uri.getPort();
		if (port <= 0) {
			port = "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
		}
		return new MdmConfig(mobileId, MdmManager.getValue("token"), host, port);
	}

	@Override
	public String toString() {
		// The token is left out of logs.
		return "MdmConfig{mobileId=" + mobileId + ", server=" + serverAddress + ":" + serverPort + "}";
	}
}
