/*
 * Logs the user out off the UI thread. In mode 1, onPreExecute first shows a spinner that cannot
 * be cancelled. In the background, unless the activity is restoring, it pauses file transfers,
 * releases file and channel resources and sends a GET to the server's logout page. Back on the UI
 * thread, onLogoutFinished dismisses the spinner or shows a passive-logout toast. It then clears
 * the activity's logout state and the shared cookies, and finally resets the activity's logoutTask
 * field.
 */
package com.garsadex.vpn.client.phone;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;
import com.garsadex.vpn.rdp.proto.channels.eim.EIMVChannel;

class LogoutTask extends AsyncTask {
	final SvpnActivity activity ;
	
	/**
	 * In mode 1 the progress dialog is shown and dismissed; modes 0 and 2 show the passive-logout
	 * toast at the end; any other value shows neither.
	 */
	final int mode ;
	
	private String logoutUrl;

	LogoutTask(SvpnActivity activity, int mode) {
		super();
		this.activity = activity;
		// The URL is built once, here, from the global host setting, so a later host change does
		// not affect a task already created.
		this.logoutUrl = (String) SettingManager.getInstance().getGlobal("global_host")
				+ "/por/logout.csp?rnd=0.123456";
		
		this.mode = mode;
		
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.logout((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLogoutFinished((Integer) result);
	}
	
	@Override
	protected void onPreExecute() {
		if (mode == 1) {
			((SvpnActivity) activity).progressDialog = new ProgressDialog(activity);
			((SvpnActivity) activity).progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((SvpnActivity) activity).progressDialog.setMessage(activity.getString(R.string.logouting));
			((SvpnActivity) activity).progressDialog.setCancelable(false);
			((SvpnActivity) activity).progressDialog.show();
		}
	}
	
	protected Integer logout(Void... voids) {

		if (!this.activity.isRestoring) {
			// checkPptpStatus runs only on releases older than Ice Cream Sandwich (API 14).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				this.activity.checkPptpStatus();
			}
			TransferFM.getInstance().pauseAllTask();
			EIMVChannel.deleteTempFile();
			
			ESCommon.destroy() ;
			
			EsTransferBroadReciver.release();

			SystemConfiguration sc = SystemConfiguration.getInstance();
			String cipherSuite = sc.getSslCipherSuite();
			long gmVersion = sc.getGmVersionCode();
			HttpConnect conn = new HttpConnect();
			// A failed request only logs a warning; the local logout steps still run.
			try {
				conn.requestString(logoutUrl, null, "GET", cipherSuite,
						gmVersion);
			} catch (SFException e) {
				Log.logWarn("SvpnActivity",
						String.format("request service exception:%s", logoutUrl));
			}

		}
		// The result is always null, and onLogoutFinished never reads it.
		return null;
	}

	protected void onLogoutFinished(Integer result) {

		// In mode 1, if the dialog is missing or already hidden, neither branch runs and no toast
		// appears.
		if (mode == 1 && ((SvpnActivity) activity).progressDialog != null
				&& ((SvpnActivity) activity).progressDialog.isShowing()) {
			((SvpnActivity) activity).progressDialog.dismiss();
			((SvpnActivity) activity).progressDialog = null;
		} else if (mode == 0
				|| mode == 2) {
			this.activity.showToast(R.string.passive_logged_out, true);
		}

		// This cleanup runs in every mode, even when isRestoring skipped the server request.
		this.activity.clearLogoutState();
		HttpConnect.clearSharedCookies();
		((SvpnActivity) activity).logoutTask = null;
	}
}
