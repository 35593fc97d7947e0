package com.garsadex.vpn.client.service.mdm.mqtt;

import java.util.Hashtable;
import java.util.Map;

/**
 * Settings of the MDM push channel (e.g. "password", the token the channel signs in with).
 * No push client library is part of the project, so the values are only kept here for it.
 */
public class MqttService {
	private static final MqttService instance = new MqttService();

	private final Map<String, String> values = new Hashtable<String, String>();

	private MqttService() {
	}

	public static MqttService getInstance() {
		return instance;
	}

	public void setValueForKey(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public String getValueForKey(String key) {
		return key == null ? null : values.get(key);
	}
}
