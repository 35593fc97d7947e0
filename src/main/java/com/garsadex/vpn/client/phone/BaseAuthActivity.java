package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Base of the connect and login screens. It keeps MdmService bound while the screen exists and
 * has the MDM state refreshed once the service is connected.
 */
public class BaseAuthActivity extends FragmentActivity {
	private static final String TAG = "BaseAuthActivity";

	IMdmManager mdmService = null;
	boolean mdmServiceBound = false;
	boolean mdmCheckDone = false;

	private final MdmServiceConnection mdmConnection = new MdmServiceConnection(this);
	private boolean mdmBindRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mdmBindRequested = bindService(new Intent(this, MdmService.class), mdmConnection, Context.BIND_AUTO_CREATE);
		if (!mdmBindRequested) {
			Log.logError(TAG, "bind mdm service fail");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mdmBindRequested) {
			unbindService(mdmConnection);
			mdmBindRequested = false;
			mdmServiceBound = false;
			mdmService = null;
		}
	}

	/**
	 * Runs once per screen, when the MDM service is first connected.
	 */
	void checkMdm() {
		mdmCheckDone = true;
		try {
			mdmService.refresh();
		} catch (RemoteException e) {
			Log.logErrorThrowable(TAG, "refresh mdm state fail", e);
		}
	}

	/**
	 * Hides the soft keyboard of the focused view, if one is shown.
	 */
	void hideKeyboard() {
		View focus = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
