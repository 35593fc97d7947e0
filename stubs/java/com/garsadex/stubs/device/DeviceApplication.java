/*
 * Part of the device stand-in (see Device): the app's own Application class (SFApplication, unchanged) as the
 * device starts it. Before the app's onCreate runs, its clock is set to the phone's zone, the device registers the manifest's services, as the system
 * knows them before any app binds one, its shared storage is mounted and it is on Wi-Fi; Robolectric alone would hand every bind an empty binder.
 * robolectric.properties names this class for the start command and the tests.
 */
package com.garsadex.stubs.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.garsadex.vpn.client.service.manager.SFApplication;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceApplication extends SFApplication {
	@Override
	public void onCreate() {
		// The phone is set to China Standard Time (GMT+8), the zone that the app's times are written for,
		// in Java and in the C library that the native stand-ins stamp their log lines with.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		System.loadLibrary("device");
		Device.setZone("Asia/Shanghai");
		// What the app stored before a restart (-Ddevice.data, see Device.keepData).
		try {
			Device.restoreData(this);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// The device's shared storage is mounted, as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device is on Wi-Fi, as a phone at work usually is; `broadcast` can tell the app of a change.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The app holds no VPN permission yet: VpnService.prepare hands back the system's consent screen (see Device).
		org.robolectric.shadows.ShadowVpnService.setPrepareResult(new android.content.Intent().setComponent(Device.VPN_CONSENT));
		// A phone has its Android id from its first boot; Robolectric leaves it unset.
		android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
				"5d41402abc4b2a76");
		Device.registerServices(this);
		super.onCreate();
		Device.appStarted = true;
	}
}
