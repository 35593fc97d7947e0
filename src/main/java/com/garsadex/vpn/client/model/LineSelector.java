package com.garsadex.vpn.client.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.line.LineCacheManager;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.line.LineInfo;
import com.garsadex.vpn.client.service.line.LineSelectCallback;
import com.garsadex.vpn.client.service.line.LineSelectManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Set;

/**
 * Facade over the line selection of service.line: it starts and cancels selections through
 * LineSelectManager, keeps the cache in LineCacheManager, and stores the chosen line as the current
 * gateway host.
 */
public class LineSelector {
	private static final String TAG = "LineSelector";

	private static final LineSelector instance = new LineSelector();

	LineSelector() {
	}

	public static LineSelector getInstance() {
		return instance;
	}

	/**
	 * Must run once at start, because LineSelectManager skips the selection while the cache has no
	 * context.
	 */
	public void init(Context context) {
		LineCacheManager.getInstance().init(context.getApplicationContext());
	}

	/**
	 * Starts a selection for the address. The result arrives in the callback, on the handler when
	 * one is given.
	 *
	 * @return false when the selection could not be started
	 */
	public boolean selectLine(String url, LineCommand command, LineSelectCallback callback, Handler handler) {
		Log.logInfo(TAG, "select line, command:" + command);
		return LineSelectManager.getInstance().startSelection(url, command, callback, handler);
	}

	public void cancelSelect(LineCommand command) {
		LineSelectManager.getInstance().cancelSelection(command);
	}

	/**
	 * Stores the address the user entered together with the line chosen for it, so that later
	 * requests and the next start use this gateway.
	 */
	public void saveSelectedLine(String inputUrl, LineInfo line) {
		if (TextUtils.isEmpty(inputUrl) || line == null) {
			Log.logError(TAG, "save selected line fail, url or line is empty.");
			return;
		}
		PrefsStore.getInstance().setVpnUrl(inputUrl);
		SettingManager sm = SettingManager.getInstance();
		sm.selectHost(inputUrl);
		sm.setUrl(inputUrl);
		updateLine(inputUrl, line);
	}

	/**
	 * Records the line chosen for an address after a new selection, for example after a network
	 * change or a failed login.
	 */
	public void select(String url, LineInfo line) {
		saveSelectedLine(url, line);
	}

	/**
	 * Replaces the current line of the address, both in the running globals and in the stored
	 * offline config.
	 */
	public void updateLine(String url, LineInfo line) {
		if (line == null) {
			return;
		}
		Log.logInfo(TAG, "update line of " + url + ": " + line.selectedUrl + "[" + line.ipUrl + "]");
		SettingManager sm = SettingManager.getInstance();
		sm.putGlobal("global_host_domain", line.selectedUrl);
		sm.putGlobal("global_host", line.ipUrl);
		PrefsStore ps = PrefsStore.getInstance();
		ps.setVpnHostDomain(line.selectedUrl);
		ps.setVpnHost(line.ipUrl);
	}

	/**
	 * @return the cached candidate hosts of the current network, joined by ";"
	 */
	public String getCandidate() {
		Set<String> urls = LineCacheManager.getInstance().getCachedUrls();
		return TextUtils.join(";", urls);
	}
}
