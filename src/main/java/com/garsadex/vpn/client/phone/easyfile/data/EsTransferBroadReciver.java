package com.garsadex.vpn.client.phone.easyfile.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.util.ArrayList;

/**
 * This is a singleton. Do NOT allow any other instance to be created.
 */
public class EsTransferBroadReciver extends BroadcastReceiver {

	/**
	 * release() clears this field. The next getInstance() then builds a fresh receiver with no
	 * listener and no context.
	 */
	private static EsTransferBroadReciver me;

	private EsTransferBroadReciver() {
	}

	public static synchronized EsTransferBroadReciver getInstance() {
		if (me == null)
			me = new EsTransferBroadReciver();

		return me;
	}

	Context context;

	private IntentCallback listener;
	private int networkType, networkSubtype;
	private String strNetwork;
	/**
	 * Whether the no-WiFi dialog may appear. It is reset to true whenever the network turns out
	 * acceptable.
	 */
	boolean blMsgBox = true;

	private Dialog msgDlg = null;

	public void setListener(IntentCallback mCb) {
		if (mCb != null)
			listener = mCb;
	}

	@Override
	public void onReceive(Context mCont, Intent mTent) {
		if (mTent != null) {
			// Transfer broadcasts are only forwarded, and they are dropped when no listener is
			// set.
			if (mTent.getAction().equals("com.garsadex.efs.transfer")) {
				if (listener != null)
					listener.handleIntent(mTent);
			} else if (mTent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				/* Network broadcast received */
				context = mCont;

				// Check if we can communicate
				boolean blCommunicate = isNetworkAcceptable();

				/* Pause all tasks if on a prohibited mobile network, MsgBox enabled and transfers active */
				if (!blCommunicate && blMsgBox && hasActiveTransfers()) {
					showNoWifiDialog();
				}

			} else if (mTent.getAction().equals("com.garsadex.capacity.fill")) {				

			}
		}
	}

	/** Check if selected network type is okay. */
	protected boolean isNetworkAcceptable() {
		ConnectivityManager cnm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cnm.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			strNetwork = "";
			networkType = mNetworkInfo.getType();
			networkSubtype = mNetworkInfo.getSubtype();

			//Case 1 : Currently, network is WiFi
			if (networkType == 1) {
				// Use of WiFi is Okay. Assume that MsgBox is on
				blMsgBox = true;
				return true;
			}

			//Case 2: Network is 3G or 2G
			if (networkSubtype == 1
					|| networkSubtype == 2) {
				strNetwork = " (2G)";
			} else {
				strNetwork = " (3G)";
			}

			// check_wifi defaults to 1, so mobile data is refused until the setting is turned off.
			if (EasyFileUtils.getSharedInt(
					context,
					"check_wifi", 1) == 1) {
				return false; // Prohibit of 3G and 2G
			} else {
				// Use of 3G and 2G is permitted. Recover MsgBox
				blMsgBox = true;
				return true;
			}

		} else {
			//Case 3 : Cannot establish connection at all. Only display this message when not logged in offline.
			if (!SettingManager.getInstance().isOfflineLogin()) {
				Toast.makeText(context, R.string.connect_failed, Toast.LENGTH_SHORT).show();
			}
			// With no connection at all, true is returned, so only the toast appears and tasks are
			// not paused.
			return true;
		}

	}

	/** Show a msgBox if the WiFi option is prohibited. */
	protected void showNoWifiDialog() {
		// Tasks are paused only when the dialog is not already up, so repeated connectivity
		// broadcasts neither stack dialogs nor pause again.
		if (msgDlg == null || !msgDlg.isShowing()) {
			TransferFM.getInstance().initContext(context).pauseAllTask();
			
			LayoutInflater factory = LayoutInflater.from(context);
			View view = factory.inflate(R.layout.welcome_nowifi_dialog, null);
			CheckBox chkMsg = (CheckBox) view.findViewById(R.id.welcome_nowifi_chkNoMoreHints);
			TextView txtMsg = (TextView) view.findViewById(R.id.welcome_nowifi_text);
			txtMsg.setText(R.string.check_file_transfer);

			msgDlg = new AlertDialog.Builder(context)
				.setTitle(R.string.info).setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.tool_continue, new WifiResumeListener(this, chkMsg))
				.setNegativeButton(R.string.tool_stop, new WifiConfirmListener(this, chkMsg)).create();
			msgDlg.show();
		}
	}

	private boolean hasActiveTransfers() {
		boolean blActive = false;

		ArrayList<FileEntry> vecTransferList = SettingManager.getInstance().getTransferList();
		if (vecTransferList != null && !SettingManager.getInstance().isOfflineLogin()) {
			FileEntry mEntry;
			for (int i = 0; i < vecTransferList.size(); i++) {
				mEntry = vecTransferList.get(i);
				// States 0 and 1 count as active. During offline login nothing counts as active.
				if(mEntry.getMetadata().getCount() <= 1){
					blActive = true;
					break;
				}
			}
		}
		return blActive;
	}

	public static synchronized void release() {
		if (me != null) {
			// References are cleared first, so a caller still holding the old instance does not
			// keep the context or the dialog.
			me.clearReferences();
		}

		me = null;
	}

	private void clearReferences() {
		listener = null;
		context = null;
		msgDlg = null;
	}

}
