/*
 * Handles the remote silentLogin call on a binder thread. It drops the call when a login is
 * already running, or when the caller's package is empty or not trusted. Otherwise it posts
 * SilentLoginRunnable to the main thread.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

import android.os.Binder;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

class SilentLoginBinder extends SilentLoginStub
{
	final StartUpService service;
	
	SilentLoginBinder(StartUpService service) {
		this.service = service;
	}
	
	@Override
	public void silentLogin() {
		if (StartUpService.loginInProgress.get()) {
			return;
		}
		
		// Caller identity is read here, inside the binder call, because Binder.getCallingUid
		// reports the remote caller only during the transaction.
		int callingUid = Binder.getCallingUid();
		int callingPid = Binder.getCallingPid();
		String callingPackage = service.findCallingPackage(callingUid, callingPid);
		Log.logInfo("StartUpService", "callingUid=" + callingUid
				+ ", callingPid=" + callingPid + ", callingPackage=" + callingPackage);
		
		if (TextUtils.isEmpty(callingPackage) || !AppInfoUtils.isTrustedApp(service.getPackageManager(), callingPackage)) {
			Log.logWarnFormat("StartUpService", "non-sapp %s trying invoke silent login",
					callingPackage);
			return;
		}
		
		service.mainHandler.post(new SilentLoginRunnable(this));
	}
	
}
