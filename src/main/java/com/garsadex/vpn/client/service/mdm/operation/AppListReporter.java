package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.vpn.client.service.mdm.MdmMessageFactory;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the InstalledApplicationList command with the installed user apps.
 */
class AppListReporter implements Runnable {
	private final Context context;
	private final String commandUuid;

	AppListReporter(Context context, String commandUuid) {
		this.context = context;
		this.commandUuid = commandUuid;
	}

	void startReport() {
		new Thread(this, "AppListReporter").start();
	}

	@Override
	public void run() {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = PackageManagerInvoker.getInstalledPackagesSafe(pm, 0);
		List<ConfigItem> items = new ArrayList<ConfigItem>();
		for (PackageInfo info : packages) {
			if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			PlistDict app = new PlistDict();
			app.put("Identifier", info.packageName);
			app.put("Name", String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
			app.put("Version", info.versionName == null ? "" : info.versionName);
			items.add(app);
		}
		PlistDict report = MdmMessageFactory.createStatusReport(commandUuid, "Acknowledged");
		report.put("InstalledApplicationList", new PlistArray(items.toArray(new ConfigItem[0])));
		Log.logInfo("AppListReporter", "report " + items.size() + " apps");
		NetUtils.submitPlist(report);
	}
}
