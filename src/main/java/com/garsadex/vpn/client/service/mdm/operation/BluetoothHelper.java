package com.garsadex.vpn.client.service.mdm.operation;

import android.bluetooth.BluetoothAdapter;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Bluetooth switch of the network policy, through the default adapter. Switching off needs the
 * device owner on API 33 and later.
 */
final class BluetoothHelper {
	private BluetoothHelper() {
	}

	static boolean isBluetoothSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			return adapter != null && adapter.isEnabled();
		} catch (SecurityException e) {
			Log.logErrorThrowable("DPMNet", "read bluetooth state fail", e);
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	static boolean disableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		try {
			return adapter.disable();
		} catch (SecurityException e) {
			Log.logErrorThrowable("DPMNet", "disable bluetooth fail", e);
			return false;
		}
	}
}
