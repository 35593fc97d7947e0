package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Total and free space of internal and external storage in GB, as text with two decimals.
 */
class CapacityHelper {
	private static final double GB = 1024.0 * 1024.0 * 1024.0;

	String getInternalTotalGb() {
		return total(Environment.getDataDirectory());
	}

	String getInternalAvailableGb() {
		return available(Environment.getDataDirectory());
	}

	String getExternalTotalGb() {
		return total(Environment.getExternalStorageDirectory());
	}

	String getExternalAvailableGb() {
		return available(Environment.getExternalStorageDirectory());
	}

	private static String total(File dir) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return format(fs.getBlockCountLong() * fs.getBlockSizeLong());
		} catch (RuntimeException e) {
			return format(0);
		}
	}

	private static String available(File dir) {
		try {
			StatFs fs = new StatFs(dir.getPath());
			return format(fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
		} catch (RuntimeException e) {
			return format(0);
		}
	}

	private static String format(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / GB);
	}
}
