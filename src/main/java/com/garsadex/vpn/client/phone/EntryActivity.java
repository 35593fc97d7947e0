/*
 * A start activity with no layout that decides, right after launch, whether the user goes through
 * the normal welcome and login screen or straight to the launcher after ticket-based quick
 * verification. It takes the shared VPN session, TicketAuthManager and lock editor from singletons
 * and attaches an EntryPresenter built on this EntryView. When ticket auth is enabled and not yet
 * unlocked, it asks the presenter to run it. The EntryView methods showStartNormal, showAuthFailed
 * and showLocalConfig are the ways forward from there. Each path ends by starting the next
 * activity and finishing this one, except the lock-screen path, which waits for onActivityResult.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.activitylock.LockActivity;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.phone.entry.EntryPresenter;
import com.garsadex.vpn.client.phone.entry.EntryPresenterImpl;
import com.garsadex.vpn.client.phone.entry.EntryView;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.service.auth.DeviceIdStorageManager;
import com.garsadex.vpn.client.service.auth.PrivateDeviceIdStorage;
import com.garsadex.vpn.client.service.auth.SharedDeviceIdStorage;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthMode;
import com.garsadex.vpn.client.service.ticket.TicketAuthType;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class EntryActivity extends Activity implements EntryView {
	private EntryPresenter presenter = null;
	private TicketAuthManager ticketManager = null;
	/**
	 * All four fields are set in onCreate before any path that reads them.
	 */
	private LockModelEditor lockManager;
	private SvpnModel vpnSession = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.logInfo("EntryActivity", "onCreate");

		// 设置应用模式
		EMMUtils.setComponentsForMode(this);
		vpnSession = AWorkAppState.getInstance().getSvpnSession();
		ticketManager = TicketAuthManager.getInstance();
		lockManager = AWorkAppState.getInstance().getActivityLockListener();
		presenter = new EntryPresenterImpl(this);
		presenter.onAttach();

		// Marked as loaded before the device-id check, so this happens even when startup stops at
		// the init-failed dialog.
		AWorkAppState.getInstance().getSvpnSession().setConfigLoaded();

		// Without device-id storage nothing else starts. The dialog is not cancelable and its only
		// button goes to PermissionSettingsListener.
		if(!checkDeviceId())
		{
			showInitFailedDialog();
			return;
		}

		// startLauncher sets this flag to true. While it stays true, onCreate takes the
		// normal-start branch.
		boolean hasUnlockedByTicket = ticketManager.ticketStateChanged;

		//0, 跳过快速验证，1, 启用快速验证。
		boolean isTicketEnabled = ticketManager.isTicketEnabled();
		Log.logInfo("EntryActivity", "Has been unlocked:" + hasUnlockedByTicket);
		Log.logInfo("EntryActivity", "Ticket enable:" + isTicketEnabled);
		// Ticket auth disabled leads to a normal start. Enabled and already unlocked leads to a
		// normal start after any running twfid request is cancelled. Enabled and not unlocked
		// leads to presenter.startAuth.
		if (!isTicketEnabled || hasUnlockedByTicket) {
			// 判断是否启用了twfid认证，若启用,取消twfid请求
			if (ticketManager.isTwfidAuthRunning()) {
				ticketManager.cancelTwfidAuth();
			}
			showStartNormal();
		} else {
			presenter.startAuth(TicketAuthType.TICKET_AUTH);
		}
	}

	@Override
	public void finish() {
		super.finish();

		Log.logInfo("EntryActivity", "Entry Activity finished");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.logInfo("EntryActivity", "Entry Activity onDestroy");

		presenter.onDetach();
	}

	/**
	 * Returns true at once if the storage manager is already initialized. Otherwise it needs the
	 * shared storage, whose create returns null on failure; only that case yields false. On
	 * success the manager is initialized with both the private and the shared store.
	 */
	private boolean checkDeviceId()
	{
		DeviceIdStorageManager manager = DeviceIdStorageManager.getInstance();
		if(manager.isInitialized())
		{
			return true;
		}
		SharedDeviceIdStorage sdcardStorage = SharedDeviceIdStorage.create(getApplicationContext());
		if(sdcardStorage == null)
		{
			Log.logError("EntryActivity", "create SharedDeviceIdStorage failed");
			return false;
		}
		PrivateDeviceIdStorage privateStorage = new PrivateDeviceIdStorage(getApplicationContext());
		manager.init(getApplicationContext(), privateStorage, sdcardStorage);
		return true;

	}

	private void showInitFailedDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCancelable(false).
				setTitle(R.string.init_device_id_storage_failed_title).
				setMessage(getString(R.string.init_device_id_storage_failed_message, getString(R.string.app_name))).
				setPositiveButton(R.string.init_device_id_confirm_permissions, new PermissionSettingsListener(this));
		builder.create().show();
	}

	@Override
	public void showAuthFailed() {
		// Entry has no layout, so a failed ticket authentication continues with the normal start
		// (connect and login) instead of leaving an empty screen.
		showStartNormal();
	}

	@Override
	public void showStartNormal() {
		Log.logInfo("EntryActivity", "Start normal process");

		boolean isTicketEnabled = ticketManager.isTicketEnabled();
		boolean hasUnlockedByTicket = ticketManager.ticketStateChanged;

		// The login status is reset only when ticket auth is off and nothing was unlocked by
		// ticket.
		if(!isTicketEnabled && !hasUnlockedByTicket) 
		{
			SettingManager.getInstance().setLoginStatus(false);
		}

		// Only a NONE state moves to CONNECTING; any other connect state is kept.
		if (vpnSession.getConnectState() == LoginState.NONE) {
			vpnSession.setConnectState(LoginState.CONNECTING);
		}

		Intent intent = new Intent();
		// BYOD builds go to the _BYOD welcome screen; all others go to WelcomeActivity.
		if(!EMMUtils.isByodVersion()){
			intent.setClass(EntryActivity.this, WelcomeActivity.class);
		} else {
			intent.setClass(EntryActivity.this, WelcomeActivity_BYOD.class);
		}
		startActivity(intent);

		finish();
	}

	@Override
	public void showLocalConfig(TicketAuthMode config) {

		boolean needLockActivity = false;

		// FIGURE, GESTURE and BOTH always require the lock screen. FREE requires it only if a
		// gesture or Touch ID is configured. Any other mode throws, so a new TicketAuthMode value
		// must get a case here.
		switch (config) {
		case TICKET_AUTH_FIGURE:
		case TICKET_AUTH_GESTURE:
		case TICKET_AUTH_BOTH:{
			needLockActivity = true;
			break;
		}
		case TICKET_AUTH_FREE: {
			if (ticketManager.isGestureConfigured() ||
					ticketManager.isTouchIdConfigured()) {
				needLockActivity = true;
			}
			break;
		}
		default:
			throw new IllegalStateException("unhandled config: " + config);
		}
		Log.logInfo("EntryActivity", "config=" + config + ", needLockActivity=" + needLockActivity);
		if (needLockActivity) {
			Intent intent = new Intent(EntryActivity.this, LockActivity.class);
			intent.putExtra("EasyApp.Lock.AuthType", 2);
			intent.putExtra("allow_goto_launcher", true);
			intent.putExtra("EasyApp.Lock.AllowGoBack", true);
			// Request code 1 is the only code onActivityResult acts on.
			startActivityForResult(intent, 1);
		} else {
			startLauncher();
			ticketManager.onNativeAuthSuccess();
		}
	}

	public void startLauncher() {
		Log.logInfo("EntryActivity", "start Launcher");
		// Setting the ticket flag and LOGGED_IN before leaving marks this process as unlocked for
		// the next onCreate. The lock editor is unlocked, its hidden time updated and then reset
		// in one chain.
		ticketManager.ticketStateChanged = true;
		vpnSession.setConnectState(LoginState.LOGGED_IN);
		lockManager.setLocked(false).updateHiddenTime().reset();
		if(!EMMUtils.isByodVersion()){
			startActivity(new Intent(this, Launcher.class));
		} else {
			startActivity(new Intent(this, Launcher_BYOD.class));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
			// finish() in startLauncher does not end this method, so onNativeAuthSuccess still
			// runs. Result codes other than OK and CANCELED leave this activity open with nothing
			// further done.
			if (resultCode == RESULT_OK) {
				Log.logInfo("EntryActivity", "Verify Lock Success");
				startLauncher();
				ticketManager.onNativeAuthSuccess();
			} else if (resultCode == RESULT_CANCELED) {
				Log.logInfo("EntryActivity", "Verify Lock Canceled");
				finish();
			}
			break;

			default:
				break;
		}
	}
}
