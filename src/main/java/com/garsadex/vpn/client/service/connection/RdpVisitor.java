package com.garsadex.vpn.client.service.connection;

import android.content.Context;
import android.os.Bundle;

import com.garsadex.vpn.client.rdp.RdpCallback;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.setting.ConnectionSettings;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.SrapOptions;

import java.util.Map;

/**
 * Starts remote desktop sessions. visit combines a resource map, user settings and the system
 * configuration into a Bundle of connection parameters, then hands it to RdpManager.connect along
 * with the registered RdpCallback. A terminal service desktop takes its target from the stored
 * host config. A remote-open document carries a storage id and file path. Other services carry an
 * app path and an rctype chosen from svc. Visits are throttled per instance.
 */
public class RdpVisitor extends ResourceVisitor {
	/**
	 * Passed to every connect and told when a visit is refused as too frequent; stays null until
	 * setRdpClient is called.
	 */
	private RdpCallback rdpClient = null;
	/**
	 * Start of the current 15-second throttle window in epoch milliseconds; the initial zero lets
	 * the first call open a window.
	 */
	private long lastAttempt = 0;
	/**
	 * Visits counted inside the current window after the one that opened it.
	 */
	private int attemptCount = 0;

	@Override
	public boolean accepts(Map<String, Object> res) {

		// Matching is done on the lowercased svc, so accepts is false for remoteapp, sharedesk and
		// virtualdesk in any letter case and true for every other name. A missing svc entry throws
		// NullPointerException.
		String svc = res.get("svc").toString().toLowerCase();
		return svc != null
				&& !svc.equals("REMOTEAPP".toLowerCase())
				&& !svc.equals("SHAREDESK".toLowerCase())
				&& !svc.equals("VIRTUALDESK".toLowerCase());
	}

	@Override
	public VisitResult visit(Context ctx, Map<String, Object> res) {
		// A refused call returns failure before any setting is read.
		if (isThrottled()) {
			return VisitResult.failure;
		}

		String svc = res.get("svc").toString().toLowerCase();
		String id = res.get("id").toString();
		String name = res.get("name").toString();
		int rctype = -1, rcid;
		SettingManager sm = SettingManager.getInstance();
		SystemConfiguration sc = SystemConfiguration.getInstance();

		Bundle param = new Bundle();
		param.putString("vpnUser", sm.getSettingString("settings.userName", ""));
		param.putBoolean("showkeyboard", sm.getSettingBoolean(
				"settings.rdpAutoShowKeyBoard", false));
		param.putBoolean("autoreconn",
				sm.getSettingBoolean("settings.rdpReconnect", false));
		// 是否自动切换方向
		param.putBoolean("autorotate",
				sm.getSettingBoolean("settings.rdpAutoRotate", false));


		if (svc.equals("Terminal Service".toLowerCase())) {
			Log.logDebug("RDPVisitor", "visit rdp desktop resource.");

			rctype = 1;
			// id must be a decimal integer, here as in the other two branches; otherwise
			// NumberFormatException propagates out of visit.
			rcid = Integer.parseInt(id);

			// The host config keeps the RDP values in its generic fields, as SettingManager
			// fills them: name in userName, ip in password, port in authType, user in
			// serverAddress, password in proxyAddress, domain in certPath, auto resolution in
			// enabled, its size in mode, width/height in timeout/retryCount, bpp in port and the
			// console flag in autoConnect.
			ConnectionSettings hc = sm.getHostConfig(id);
			String user = (String) res.get("username");
			String password = (String) res.get("password");
			// here we use the username and password in rc if it sets.
			if (user == null) {
				user = hc.getServerAddress();
				password = hc.getProxyAddress();
			}

			param.putInt("rctype", rctype);
			param.putInt("rcid", rcid);
			param.putString("rcname", hc.getUserName());
			param.putString("ip", hc.getPassword());
			param.putInt("port", hc.getAuthType());
			param.putString("username", user);
			param.putString("password", password);
			param.putBoolean("autoresolution", hc.isEnabled());
			param.putInt("arsize", hc.getMode());
			param.putInt("width", hc.getTimeout());
			param.putInt("height", hc.getRetryCount());
			param.putInt("bpp", hc.getPort());
			param.putBoolean("console", hc.isAutoConnect());
			param.putString("domain", hc.getCertPath());
		} else if (svc.equalsIgnoreCase("REMOTEOPEN")) {
			Log.logDebug("RDPVisitor", "visit rdp open documents resource.");
			rctype = 5;

			rcid = Integer.parseInt(id);

			param.putInt("rcid", rcid);
			param.putString("rcname", name);
			param.putBoolean("autoresolution", (Boolean) sm.getSetting(
					"settings.rdpAutoResolution", true));
			// Without a stored size setting, tablets default to arsize 2 and other devices to 1.
			param.putInt("arsize", sm.getSettingInt("settings.rdpARSize",
					CommonUtils.isTablet() ? 2 : 1));
			param.putInt("width", (Integer) sm.getSetting("settings.rdpWidth",
					0));
			param.putInt("height", (Integer) sm.getSetting(
					"settings.rdpHeight", 0));
			param.putInt("bpp", (Integer) sm.getSetting("settings.rdpBpp", 16));

			param.putInt("retaintime", (int) sc.getSessionKeepTime());
			param.putBoolean("reuse", sc.isRappReuse());

			param.putInt("rctype", rctype);
			// storageid must parse as an integer and filepath must be present, or visit throws.
			param.putInt("storageid",
					Integer.parseInt(res.get("storageid").toString()));
			param.putString("filepath", res.get("filepath").toString());
			android.util.Log.e("RDPVisitor", "SETTING_RDPOPEN = "
					+ sm.getSettingBoolean("settings.openRDP", false));
			param.putBoolean("useRdp",
					sm.getSettingBoolean("settings.openRDP", false));

		} else {
			Log.logDebug("RDPVisitor", "visit rdp application resource.");
			rcid = Integer.parseInt(id);

			param.putInt("rcid", rcid);
			param.putString("rcname", name);
			param.putBoolean("autoresolution", (Boolean) sm.getSetting(
					"settings.rdpAutoResolution", true));
			param.putInt("arsize", sm.getSettingInt("settings.rdpARSize",
					CommonUtils.isTablet() ? 2 : 1));
			param.putInt("width", (Integer) sm.getSetting("settings.rdpWidth",
					0));
			param.putInt("height", (Integer) sm.getSetting(
					"settings.rdpHeight", 0));
			param.putInt("bpp", (Integer) sm.getSetting("settings.rdpBpp", 16));
			param.putString("appparam", res.get("app_path").toString());

			param.putInt("retaintime", (int) sc.getSessionKeepTime());
			param.putBoolean("reuse", sc.isRappReuse());
			
			android.util.Log.e("RDPVisitor", "SETTING_RDPOPEN = "
					+ sm.getSettingBoolean("settings.openRDP", false));
			param.putBoolean("useRdp",
					sm.getSettingBoolean("settings.openRDP", false));

			// visit does not consult accepts, so these three services reach this branch when visit
			// is called directly. Any other svc leaves rctype out of the bundle and only logs a
			// warning.
			if (svc.equals("SHAREDESK".toLowerCase())) {
				param.putInt("rctype", 3);
			} else if (svc.equals("REMOTEAPP".toLowerCase())) {
				param.putInt("rctype", 2);
			} else if (svc.equals("VIRTUALDESK".toLowerCase())) {
				param.putInt("rctype", 4);
			} else {
				Log.logWarn("RDPVisitor", "UnSuport RDP RC, svc is " + svc);
			}
		}

		// Clipboard, sound and SD-card settings are added for every branch, and srapOptions is
		// omitted when the configuration has none.
		param.putBoolean("clipboardIncoming", sc.isClipboardMapEnabled());
		param.putBoolean("clipboardOutgoing", sc.isClipboardAllowed());

		param.putBoolean("soundplay", (Boolean) sm.getSetting(
				"settings.rdpSndPlay", true));
		param.putBoolean("soundrecord", (Boolean) sm.getSetting(
				"settings.rdpSndRecord", true));
		param.putBoolean("sdcardEnable", sc.isDiskMapped());
		param.putBoolean("sdcardW2CEnable", sc.isDiskMappedFull());

		SrapOptions srapOptions = sc.getSrapOptions();
		if (srapOptions != null) {
			param.putSerializable("srapOptions", srapOptions);
		}
		
		applyPerformance(param);

		RdpManager m = RdpManager.getInstance();
		m.connect(param, rdpClient);

		return VisitResult.success;
	}

	/**
	 * Folds four display settings into one mask, starting from 0x60 and OR-ing in a value for an
	 * enabled smooth font and for each disabled drag, animation or theming setting. With all four
	 * off the result is 0x60|0x02|0x04|0x09 = 0x6F; with all four on it is 0x60|0xE0 = 0xE0.
	 */
	private void applyPerformance(Bundle param) {
		SettingManager sm = SettingManager.getInstance();
		boolean smooth = sm.getSettingBoolean("settings.rdpSmoothFont", false);
		boolean drag = sm.getSettingBoolean("settings.rdpDragWindow", false);
		boolean animation = sm.getSettingBoolean("settings.rdpAnimation", false);
		boolean theme = sm.getSettingBoolean("settings.rdpTheming", false);
		
		int performance = 0x00000060;
		if (smooth) {
			performance |= 0x000000E0;
		}
		if (!drag) {
			performance |= 0x00000002;
		}
		if (!animation) {
			performance |= 0x00000004;
		}
		if (!theme) {
			performance |= 0x00000009;  
		}
		
		param.putInt("rdpPerformance", performance);

	}

	public void setRdpClient(RdpCallback rc) {
		rdpClient = rc;
	}

	// more than four attempts within 15 seconds are refused
	private boolean isThrottled() {
		boolean throttled = false;
		long now = System.currentTimeMillis();
		// The window is fixed from the call that opened it. That call and the next four within 15
		// seconds pass; the sixth raises attemptCount to 5 and is refused. Refused calls keep
		// counting, and the first call at least 15 seconds after lastAttempt resets the count and
		// opens a new window.
		if (now - lastAttempt < 15000) {
			if (++attemptCount > 4) {
				throttled = true;
				if (rdpClient != null) {
					rdpClient.showTooFrequent();
				}
			}
		} else {
			attemptCount = 0;
			lastAttempt = now;
		}
		return throttled;
	}
}
