package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Replaces a fix with the position written in the location file, files/location.txt as
 * "longitude,latitude", so that fences can be tried without moving the device. Without the file
 * the fix is returned unchanged.
 */
final class LocationSimulator {
	private LocationSimulator() {
	}

	static BaiduLocation simulateLocation(BaiduLocation location) {
		Context context = LocationManager.getInstance().getContext();
		if (context == null || location == null) {
			return location;
		}
		File file = new File(context.getFilesDir(), "location.txt");
		if (!file.exists()) {
			return location;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			String[] parts = line == null ? new String[0] : line.trim().split(",");
			if (parts.length == 2) {
				return new BaiduLocation(Double.parseDouble(parts[1].trim()),
						Double.parseDouble(parts[0].trim()), location.time);
			}
			Log.logError("DPMGeoFence", "location file format error");
		} catch (Exception e) {
			Log.logErrorThrowable("DPMGeoFence", "read location file fail", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.logErrorThrowable("DPMGeoFence", "close location file fail", e);
				}
			}
		}
		return location;
	}
}
