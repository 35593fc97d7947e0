package com.garsadex.vpn.client.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.NavigationTarget;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.service.auth.AuthorManager;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.line.LineInfo;
import com.garsadex.vpn.client.service.line.LineSelectCallback;
import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.UpdateManager;
import com.garsadex.vpn.client.update.UpdateMode;
import com.garsadex.vpn.client.update.VersionResult;

import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;

/**
 * <pre>
 *  Screen where the user enters the VPN gateway address and connects.
 *  After the line to the server has been selected, updates are checked
 *  and authentication is started.
 * </pre>
 */
public class ConnectActivity extends BaseAuthActivity
	implements DialogInterface.OnCancelListener, View.OnClickListener, AddressSelectListener, LineSelectCallback
{


	
	/**
	 * Tag for every log line written here, and the prefix of the splash timer's thread name.
	 */
	private static final String LOG_CONN_ACT = "ConnectActivity";
	


	/**
	 * Static, so it is shared by all instances in the process. Only showConnectFrame clears it,
	 * and nothing here sets it back, so later instances skip the splash and go straight to the
	 * connect frame.
	 */
	private static boolean copyrightShowing = true;
	/**
	 * These three shared objects are fetched once in onCreate from AWorkAppState. They stay null
	 * if onCreate returned early for a crash or locale restart, which is why onDestroy checks
	 * navigationManager for null.
	 */
	private NavigationManager navigationManager;
	private SvpnModel vpnStatus;
	private LockModelEditor activityLockManager;


	/**
	 * The last dialog passed through onPrepareDialog. onStart re-lays it out and
	 * dismissCurrentDialog closes it.
	 */
	private Dialog currentDialog = null;
	
	// 历史记录中最近使用的VPN地址
	private String savedVpnAddress = null;
	
	// UI控件变量
	EditText		vpnAddressInput		= null;
	/**
	 * Rebound by initViews every time the layout is inflated, because onConfigurationChanged
	 * replaces the whole view tree.
	 */
	ImageView logoImage = null;


	/**
	 * Handle of the pending UpdateManager check. checkForUpdate replaces it, and onCancel and
	 * onDestroy pass it to cancel.
	 */
	int		updateTaskId = -1;
	/**
	 * Sent as the "server_version" argument of DownloadApkFragment in gotoUpdate.
	 */
	String	serverVersion = null;

	/**
	 * Forwarded unchanged to AuthActivity as the "preAuthResult" extra.
	 */
	Bundle preAuthResult = null;

	/**
	 * A Timer cannot be scheduled again once cancelled, so onStart creates a new one each time the
	 * splash must be timed.
	 */
	private Timer splashTimer = null;
	/**
	 * Read from the launch intent. When false, onResume tells navigation to go nowhere, and
	 * gotoAuth passes the value on to AuthActivity.
	 */
	private boolean allowGotoLauncher = false;
	/**
	 * When true, onResume clicks connect on its own. gotoAuth clears it after passing it on, so
	 * the auto-connect happens once per logout.
	 */
	boolean isFromLogout = false;

	/**
	 * Set by openEnvDetect and onCancel, and cleared when a connect starts.
	 */
	boolean envDetectRequested = false;


	boolean addressChecked = false;
	/**
	 * When true, line selection is asked with CONNECT_FAILED instead of CONNECT.
	 */
	boolean previousConnectFailed = false;
	/**
	 * Set once gotoAuth has run. After that, checkNetworkType no longer offers the mobile-network
	 * hint dialog.
	 */
	private boolean authStarted = false;

	int retryCount = 0;

	/**
	 * Called when an address is picked from the history list. It only replaces the input text and
	 * does not start a connect.
	 */
	@Override
	public void onAddressSelected(String address) {
		initAddressEdit(address);
	}

	/**
	 * Sets up the screen, or hands off to the entry screen when a crash flag or locale change is
	 * detected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 崩溃或语言变化后，从入口界面重新启动
		if (!SystemConfiguration.getInstance().isCrashed() && !CommonUtils.checkLocaleChanged())
		{
			super.onCreate(savedInstanceState);
		}
		else
		{
			super.onCreate(null);
			Log.logWarn(LOG_CONN_ACT, "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
			return;
		}

		setContentView(R.layout.connect);

		Intent intent = getIntent();
		// Both flags default to false when the extra is missing.
		allowGotoLauncher = intent.getBooleanExtra("allow_goto_launcher", false);
		isFromLogout = intent.getBooleanExtra("isFromLogout", false);

		navigationManager = AWorkAppState.getInstance().getNavigationManager();
		vpnStatus = AWorkAppState.getInstance().getSvpnSession();
		activityLockManager = AWorkAppState.getInstance().getActivityLockListener();

		// Marked alive here, and marked not alive only in finishConnect and onAuthPassed, the two
		// places that finish this screen.
		vpnStatus.setConnectActivityAlive(true);

		//初始化VPN授权操作
		AuthorManager.getInstance().resetAuthorization();

		// An intent carrying "Activity-Cancel" only closes the screen, before any view is set up.
		boolean cancelling = intent.getBooleanExtra("Activity-Cancel", false);
		if (cancelling)
		{
			finishConnect();
			return;
		}
		
		// The shortcut is skipped on models listed in blockedModels.
		if (isSupportedDevice()) {
			createShortcut();
		}

		// The first history entry is used as the most recent address. An empty list leaves
		// savedVpnAddress null and the input blank.
		List<String> history = SettingManager.getInstance().getHistoryUrls();
		if(!history.isEmpty())
		{
			savedVpnAddress = history.get(0);
		}
		
		// Type 0 means first setup, so the saved address is written into the input.
		initViews(0);
		
		DeviceIdManager.getInstance().init(getApplicationContext());

		//设置屏幕方向
		OrientationUtils.applyOrientation(this);

		// Records this class in NavigationManager as not finishing. onDestroy later stores the
		// real isFinishing value under the same name.
		navigationManager.putFlag(getClass().getName(), false);

	}

	/**
	 * Uses a custom logo only when the "CustomLogo" preferences say one exists.
	 */
	@SuppressLint("SdCardPath")
	public void loadLogo(Context context, ImageView logoImage) {

		SharedPreferences logopPreferences = context.getSharedPreferences("CustomLogo", Context.MODE_PRIVATE);
		boolean hasCustomLogo = logopPreferences.getBoolean("logoCustom", false);

		// With no custom logo flagged, the bundled logo is used and no file is opened.
		if (!hasCustomLogo) {
			logoImage.setImageDrawable(logoImage.getResources().getDrawable(R.drawable.logo));
			return;
		}
		// 读取自定义logo文件
		try {
			// Reads "logoCustom.png" from the app's private files.
			FileInputStream fis = context.openFileInput("logoCustom.png");
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			logoImage.setImageBitmap(bitmap);
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
			Editor editor = logopPreferences.edit();
			editor.putString("logoMd5", "");
			editor.putBoolean("logoCustom", false);
			editor.apply();
			logoImage.setImageDrawable(logoImage.getResources().getDrawable(R.drawable.logo));
			Log.logError(LOG_CONN_ACT, "custom logo: logoImage file not found.");
		}
	}

	/**
	 * Case-insensitive substring check of Build.MODEL against blockedModels. For example, the
	 * model "Mi-One Plus" lowercases to "mi-one plus", which contains "mi-one", so the result is
	 * false.
	 */
	private boolean isSupportedDevice() {
		boolean isSupported = true;
		String deviceModel = Build.MODEL.toLowerCase();
		for (int i = 0; i < blockedModels.length; ++ i) {
			if (deviceModel.contains(blockedModels[i].toLowerCase())) {
				isSupported = false;
				break;
			}
		}
		return isSupported;
	}

	/**
	 * Reloads the logo and either times the splash or shows the connect frame.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		loadLogo(this, logoImage);

		// Forces a dialog that is still showing to lay itself out again after the activity becomes
		// visible.
		if (currentDialog != null) {
			if (currentDialog.isShowing() && (currentDialog.getWindow() != null)) {
				currentDialog.getWindow().getDecorView().requestLayout();
			}
		}

		// 如果正在显示启动画面，设置定时器
		if (copyrightShowing)
		{
			// Cancels any earlier timer so that two splash tasks are never pending at once.
			if (null != splashTimer)
			{
				splashTimer.cancel();
			}
			ConnectTimerTask splashTimerTask = new ConnectTimerTask(this);
			splashTimer = new Timer(LOG_CONN_ACT + "Timer");
			// ConnectTimerTask runs once, 1800 ms after scheduling.
			splashTimer.schedule(splashTimerTask, 1800);
		}
		else
		{
			showConnectFrame();
		}
	}

	@Override
	protected void onResume() {

		Log.logDebug(LOG_CONN_ACT, "ConnectActivity Resumed");
		super.onResume();
		System.gc();

		// 未登录时，设置连接状态为正在登录
		if (LoginState.LOGGED_IN != vpnStatus.getConnectState())
		{
			// Any state other than LOGGED_IN is replaced by CONNECTING while this screen is in
			// front.
			vpnStatus.setConnectState(LoginState.CONNECTING);
		}

		SvpnNotificationManager.getInstance().refresh();

		
		if (!allowGotoLauncher) {
			navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_NOTHING, getIntent());
		}

		// Each visit starts out as an online login. onAuthPassed sets the real mode afterwards.
		SettingManager.getInstance().setOfflineLogin(false);

		moveCursorToEnd(vpnAddressInput);
		// After a logout, with a saved address and a live network, a connect is started by
		// clicking the button from code.
		if (savedVpnAddress != null && isNetworkAvailable() && isFromLogout) {
			View connectButton = findViewById(R.id.connect_btnConnect);
			connectButton.performClick();
		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls, such as the one in onResume,
		// see the new extras.
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		Log.logDebug(LOG_CONN_ACT, "ConnectActivity is Paused");
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.logDebug(LOG_CONN_ACT, "ConnectActivity is Destroyed");
		
		if (null != navigationManager)
		{
			// Stores whether the activity is really finishing, as opposed to being recreated.
			navigationManager.putFlag(getClass().getName(), isFinishing());
		}
		
		// Timer can't be re-scheduled.
		if (null != splashTimer)
		{
			// purge drops the cancelled task from the timer's queue. The field is then nulled, so
			// no timer outlives this instance.
			splashTimer.cancel();
			splashTimer.purge();
		}
		splashTimer = null;

		/** 停止升级 */
		UpdateManager.getInstance().cancel(updateTaskId);

		// Any pending version check is cancelled before the activity is destroyed.
		super.onDestroy();
		System.gc();
	}

	/**
	 * Back does nothing unless this is the BYOD build, which sends the user to the home screen
	 * instead of closing this activity.
	 */
	@Override
	public void onBackPressed() {
		if (!EMMUtils.isByodVersion()) {
			return;
		}
		Intent intent = EMMUtils.createHomeIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	private boolean isNetworkAvailable() {
		return NetworkInfoHelper.isNetworkConnected(this);
	}

	/**
	 * Type 0 is the first setup and writes the saved address. Type 1 comes from a configuration
	 * change and leaves the text to the restored view state.
	 */
	private void initViews(int type) {

		logoImage = (ImageView) findViewById(R.id.logo_image);

		vpnAddressInput = (EditText) findViewById(R.id.connect_edtVpnAddress);
		if (type == 0 && savedVpnAddress != null)
			vpnAddressInput.setText(savedVpnAddress);
		// ConnectEnterKeyListener handles key presses in the address field.
		vpnAddressInput.setOnKeyListener(new ConnectEnterKeyListener(this));


		findViewById(R.id.show_img_layout).setOnClickListener(this);

		// 设置历史VPN地址下拉列表的监听
		findViewById(R.id.connect_cmbVpnAddress).setOnClickListener(this);

		findViewById(R.id.connect_btnConnect).setOnClickListener(this);

		// 设置离线登录事件
		findViewById(R.id.offline_login).setOnClickListener(this);

		//添加展示企业logo事件
		findViewById(R.id.logo_image).setOnClickListener(this);

		// Once the splash has been dismissed, a freshly inflated layout must hide it again
		// straight away.
		if (!copyrightShowing) {
			showConnectFrame();
		}
	}

	/**
	 * Substrings of device models that get no launcher shortcut.
	 */
	private static final String[] blockedModels =
	{
			"MI-ONE"
	};

	/**
	 * Adds the launcher shortcut on the first run only.
	 */
	private void createShortcut() {

		long currentTime = System.currentTimeMillis();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key defaults to the current time, which passes the check below. A time stored
		// on an earlier run is smaller than now, so the method returns.
		long lastInstallTime = preferences.getLong("install_key", currentTime);
		if (lastInstallTime < currentTime) {
			// 只在第一次安装时添加快捷方式
			return;
		}

		Editor editor = preferences.edit();
		// 记录
		editor.putLong("install_key", currentTime);
		// The time is stored before the broadcast, so a second call never sends it again.
		editor.apply();

		// 添加
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 图标名称
		addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
		// 是否允许重复创建
		addShortcutIntent.putExtra("duplicate", false);

		// Tapping the shortcut starts EntryActivity through a normal launcher intent.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// 设置点击图标后启动的Activity
		launch.setComponent(new ComponentName(this, EntryActivity.class));
		addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", launch);

		Parcelable iconId = ShortcutIconResource.fromContext(this, R.drawable.icon);
		// 图标资源
		addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconId);

		// The launcher receives the request as a broadcast, and no result comes back here.
		sendBroadcast(addShortcutIntent);
	}
	



	/** 升级完成后回调 */
	final void onUpdateFinished()
	{
		Log.logInfo(LOG_CONN_ACT, "finishUpdate");

		// Moves the follow-up work onto the UI thread, since this callback may come from another
		// thread.
		runOnUiThread(new ConnectUpdateCheckRunnable(this));

	}

	
	private void checkForUpdate()
	{
		/** 启动升级 */
		UpdateManager.getInstance().cancel(updateTaskId);
		// Any earlier check is cancelled first, so only one version check is in progress at a
		// time.
		updateTaskId = UpdateManager.getInstance().prepare(UpdateMode.UpdateModeExclusive);
		UpdateManager.getInstance().checkVersion(updateTaskId, new ConnectUpdateCallback(this));
	}

	/** 在后台线程中根据版本检查结果决定升级或继续 */
	final void updateOrGoOut(VersionResult result)
	{
		// The version result is handled on a new thread named "updateOrGoOutThread", not on the
		// caller's thread.
		new Thread(new ConnectVersionCheckRunnable(this, result), "updateOrGoOutThread").start();
	}

	/** 显示下载安装包界面 */
	final void gotoUpdate()
	{
		Log.logInfo(LOG_CONN_ACT, "gotoUpdate");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		DownloadApkFragment fragment = new DownloadApkFragment();
		Bundle args = new Bundle();
		args.putString("server_version", serverVersion);
		fragment.setArguments(args);
		// The fragment is added without a container and put on the back stack under the same tag.
		transaction.addToBackStack("TAG.Fragment.Download").add(fragment, "TAG.Fragment.Download").commit();
	}

	/**
	 * Sends each registered view's click to its handler. Ids without a case fall through to
	 * default and do nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.show_img_layout:

			openEnvDetect();

			break;
		case R.id.connect_cmbVpnAddress:

			showVpnAddressHistory();

			break;
		case R.id.connect_btnConnect:

			onConnectClick();

			break;
			
		case R.id.offline_login:

			onOfflineLogin();

			break;

		default:
			break;
		}
	}

	/**
	 * Passes the trimmed address text to LoginEnvDetectActivity.
	 */
	private void openEnvDetect() {

		envDetectRequested = true;

		Intent intent = new Intent(this, LoginEnvDetectActivity.class);
		intent.putExtra("inputVpnAddr", vpnAddressInput.getText().toString().trim());
		startActivity(intent);

	}

	/** 显示历史VPN地址下拉列表 */
	private void showVpnAddressHistory()
	{
		
		// The history dialog opens only when SettingManager reports at least one entry. Otherwise
		// a toast explains that there is none.
		if(0<SettingManager.getInstance().getSettingCount())
		{
			new VpnAddressHistoryFragment( vpnAddressInput.getText().toString() ).show(getSupportFragmentManager(), "vpn_address_history");
		}
		else
		{
			Toast.makeText(this, R.string.connect_no_history, Toast.LENGTH_SHORT).show();
		}
		
	}

	/** 点击连接按钮，开始选路 */
	private void onConnectClick()
	{

		Log.logInfo(LOG_CONN_ACT, "Do Connect click");
		
		// The address is trimmed, so input made only of spaces counts as empty.
		String addr = this.vpnAddressInput.getText().toString().trim();

		//隐藏输入键盘
		hideKeyboard();

		if (TextUtils.isEmpty(addr))
		{
			Toast.makeText(this, R.string.connect_error_empty_addr, Toast.LENGTH_LONG).show();
		}
		else
		{
			envDetectRequested = false;
			// 显示连接进度对话框
			showDialog(10);
			Log.logVerbose(LOG_CONN_ACT, "[连接]开始选路");

			// The line-selection result comes back through onSelectSuccess or onSelectFailed,
			// because this activity is the callback.
			if( previousConnectFailed)
				LineSelector.getInstance().selectLine(addr, LineCommand.CONNECT_FAILED, this, null );
			else
				LineSelector.getInstance().selectLine(addr, LineCommand.CONNECT, this, null );

		}
	}

	private void onOfflineLogin()
	{
	}

	/** 取消连接进度对话框时，停止选路和升级检查 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Runs when the progress dialog, id 10, is cancelled by back or by an outside touch.
		Log.logInfo(LOG_CONN_ACT, "user on click cancel.");

		envDetectRequested = true;
		Log.logVerbose(LOG_CONN_ACT, "[连接]取消选路");
		// Only the CONNECT selection is cancelled, including when the search was started with
		// CONNECT_FAILED.
		LineSelector.getInstance().cancelSelect(LineCommand.CONNECT);

		// removeDialog discards the cached dialog, so the next showDialog(10) builds a new one.
		this.removeDialog(10);
		// Also stops a version check that a finished line selection may have started.
		UpdateManager.getInstance().cancel(updateTaskId);
		
	}


	/**
	 * Marks the session as no longer having a live connect screen before finishing.
	 */
	private void finishConnect() {
		
		vpnStatus.setConnectActivityAlive(false);
		finish();

	}
	
	/**
	 * Called by framework to create the dialog with the given id.
	 * @param id
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{

		// Ids used by this class: 1 update, 2 to 5 error messages, 6 no network, 7 mobile-network
		// hint, 9 no storage, 10 progress, 11 no storage permission. Any other id returns null.
		switch (id)
		{
			case 7:
				return createWifiDialog();
	
			case 6:
				return createNetworkErrorDialog();
	
				
	
			case 9:
				return createSdcardDialog();
	
			case 11:
				return createStoragePermissionDialog();
	
			case 10:
				return createProgressDialog();
	
			case 1:
				return createUpdateDialog();

			case 4:
				return createErrorDialog(R.string.connect_error_server_ver_too_low);
	
			case 2:
				return createErrorDialog(R.string.offline_alert_info);
			
			case 5:
				return createErrorDialog(R.string.connect_error_conn_fail);
	
			case 3:
				return createErrorDialog(R.string.connect_error_select_line_fail);

			default:
				return null;
		}
	}

	/** 在显示之前准备 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{

		switch (id)
		{
		case 7:
			TextView messageText = (TextView) dialog.findViewById(R.id.welcome_nowifi_text);
			messageText.setText(R.string.welcome_query_wifi);
			CheckBox chkNoMoreHints = (CheckBox) dialog.findViewById(R.id.welcome_nowifi_chkNoMoreHints);
			// The dialog is cached by the framework, so the "no more hints" box is unticked again
			// before each showing.
			chkNoMoreHints.setChecked(false);
			break;

		case 10:
			// Rebuilt before each showing, so the message matches the address typed at that
			// moment.
			updateProgressMessage(dialog);
			break;

		default:
			break;
		}

		// Every prepared dialog becomes currentDialog, whatever its id.
		this.currentDialog = dialog;
	}

	/** 取消当前的对话框 */
	final void dismissCurrentDialog()
	{
		// Only a dialog that is showing is dismissed. It is not removed, so showing it again
		// reuses the cached instance.
		if (null != this.currentDialog && this.currentDialog.isShowing())
		{
			this.currentDialog.dismiss();
		}
	}

	/**
	 * Reports the menu selection as not handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem choice) {
		return false;
	}

	/** 设置VPN地址输入框 */
	private void initAddressEdit(String addr)
	{
		vpnAddressInput.setText(addr);
	}



	/*
	 * 返回错误对话框
	 */
	private Dialog createErrorDialog(int msgResId)
	{
		if (!EMMPrefs.getBoolean2(SFApplication.getContext(), "key.boolean.L3VPN_ENABLE", false))
		{
			return new AlertDialog.Builder(this)
					.setTitle(R.string.connect_error_conn_fail)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msgResId)
					.setPositiveButton(R.string.close, null)
					.create();
		} else {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.connect_error_conn_fail)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msgResId)
					.setPositiveButton(R.string.close, null)
					.create();
		}
	}

	/**
	 * Cannot be dismissed by back. ConnectCancelListener handles "yes", and "no" just closes the
	 * dialog.
	 */
	private Dialog createUpdateDialog()
	{
		return new AlertDialog.Builder(this)
				.setTitle(R.string.connect_found_update)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.connect_query_update)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new ConnectCancelListener(this))
				.setNegativeButton(R.string.no, null)
				.create();
	}






	private Dialog createNetworkErrorDialog()
	{
		// Cannot be dismissed by back. ConnectDialogMenuKeyFilter filters its key events.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.info)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.welcome_check_network)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new ConnectProceedListener(this))
				.setNegativeButton(R.string.welcome_network_setting, new ConnectConfirmListener(this))
				.setOnKeyListener(new ConnectDialogMenuKeyFilter(this))
				.create();
	}

	private Dialog createWifiDialog()
	{
		LayoutInflater factory = LayoutInflater.from(ConnectActivity.this);
		View userView = factory.inflate(R.layout.welcome_nowifi_dialog, null);
		// The checkbox is handed to NoWifiHintSaveListener, which runs when OK is pressed.
		CheckBox chkNoMoreHints = (CheckBox) userView.findViewById(R.id.welcome_nowifi_chkNoMoreHints);
		return new AlertDialog.Builder(this)
				.setTitle(R.string.info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(userView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new NoWifiHintSaveListener(this, chkNoMoreHints))
				.setNegativeButton(R.string.welcome_network_setting, new ConnectRetryListener(this))
				.setOnKeyListener(new ConnectMenuKeyFilter(this))
				.create();
	}

	/** 显示Wifi设置界面 */
	final void openWifiPicker()
	{
		Intent wifiSettingsIntent = new Intent();
		// Opens the system Wi-Fi picker through its intent action.
		wifiSettingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		wifiSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(wifiSettingsIntent);
	}

	private Dialog createSdcardDialog()
	{
		return new AlertDialog.Builder(this)
				.setTitle(R.string.info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.connect_update_no_sdcard)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	private Dialog createStoragePermissionDialog()
	{
		return new AlertDialog.Builder(this)
				.setTitle(R.string.info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.connect_update_no_storage_permission)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	private Dialog createProgressDialog()
	{
		// Cancelling by back or by touching outside calls this activity's onCancel.
		ProgressDialog retDialog = new ProgressDialog(this);
		retDialog.setOnCancelListener(this);
		retDialog.setCanceledOnTouchOutside(true);
		retDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		retDialog.setCancelable(true);

		retDialog.setTitle("");
		return retDialog;
	}

	/** 更新进度提示对话框 */
	private void updateProgressMessage(Dialog dialog)
	{

		// Example: input " vpn.example.com " gives "vpn.example.com", a newline, then the text of
		// R.string.connecting.
		String message = vpnAddressInput.getText().toString().trim() + '\n' + getString(R.string.connecting);
		((ProgressDialog) dialog).setMessage(message);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/** 检查Wifi状态并提示 */
	final void checkNetworkType()
	{
		// No connection shows dialog 6. Wi-Fi goes straight to the connect frame. Any other
		// connected type may show dialog 7.
		if (!NetworkInfoHelper.isNetworkConnected(this))
		{
			Log.logInfo(LOG_CONN_ACT, "Detected network type: None.");
			showDialog(6);
		}
		else if (NetworkInfoHelper.getNetworkType(this) == ConnectivityManager.TYPE_WIFI)
		{
			Log.logInfo(LOG_CONN_ACT, "Detected network type: Wifi.");
			showConnectFrame();
		}
		else
		{
			Log.logInfo(LOG_CONN_ACT, "Detected network type: "
					+ NetworkInfoHelper.getNetworkSubtypeName(this));

			// 网络已经准备好
			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			// Stored in this activity's own preferences file, under the key
			// "WelcomeActivity.noWifiHint".
			boolean noWifiHint = preferences.getBoolean(
					"WelcomeActivity.noWifiHint",
					false);
			// 如果不选择提示,则不提示
			if (noWifiHint)
			{
				showConnectFrame();
			}
			else if (!isFromLogout && !authStarted)
			{
				// The hint is shown only when it is not muted, the screen was not opened from a
				// logout, and no authentication has started yet.
				showDialog(7);
			}
			else
			{
				showConnectFrame();
			}
		}
	}

	/**
	 * 隐藏版权画面，显示连接界面
	 */
	final void showConnectFrame() {
		findViewById(R.id.copyright_frame).setVisibility(View.GONE);
		findViewById(R.id.connect_frame).setVisibility(View.VISIBLE);
		// Clearing the static flag makes every later onStart and initViews skip the splash.
		copyrightShowing = false;
	}

	/** 检查存储设备状态，如果存在，则显示升级对话框。 */
	final void checkStorage()
	{
		String state = Environment.getExternalStorageState();
		String result = "Storage State is :" + state;
		Log.logInfo(LOG_CONN_ACT, result);

		// Mounted or mounted read-only storage leads to the update prompt, dialog 1. Any other
		// state shows dialog 11 when write permission is missing, or dialog 9 otherwise.
		if ((!state.equals(Environment.MEDIA_MOUNTED))
				&& (!state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))
		{
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Storage permission not granted
				showDialog(11);
			} else {
				// Storage permission granted, but can't find SD card.
				showDialog(9);
			}
		}
		else
		{
			showDialog(1);
		}
	}

	/** 移动主动光标到指定EditText的最后 */
	private void moveCursorToEnd(EditText edit)
	{
		Editable editText = edit.getText();
		// Puts the cursor after the last character of the field.
		Selection.setSelection(editText, editText.length());
	}


	/** 登录成功后执行操作 */
	private void onAuthPassed(boolean offline)
	{
		Log.logInfo(LOG_CONN_ACT, "vpn auth passed");

		// Records whether this login was offline (request 3) or online (request 1).
		SettingManager.getInstance().setOfflineLogin(offline);
		EMMPrefs.putBoolean(SFApplication.getContext(), "key.boolean.DELETE_DEVICE", false);
		// Resets the wrong-attempt count and unlocks the activity lock after a successful login.
		activityLockManager.setWrongTimes(0);
		activityLockManager.setLocked(false).updateHiddenTime().reset();

		LauncherModel launcherModel = AWorkAppState.getInstance().getLauncherModel();
		// Moves to the launcher and marks the session logged in only when there is no active
		// launcher model. Either way, this screen then finishes.
		if (null == launcherModel || !launcherModel.isActive())
		{
			vpnStatus.setConnectState(LoginState.LOGGED_IN);
			navigationManager.resetToLauncher();
		}
		vpnStatus.setConnectActivityAlive(false);

		finish();
	}

	

	/** 更改屏幕方向时，刷新View以显示正确的layout */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The view state is saved before setContentView replaces the tree and restored after
		// initViews, so the typed address survives the new layout.
		Bundle savedState = getWindow().saveHierarchyState();
		setContentView(R.layout.connect);
		initViews(1);
		getWindow().restoreHierarchyState(savedState);
	}

	/** 处理认证界面和电池优化设置返回的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.logWarnFormat(LOG_CONN_ACT, "onActivityResult. requestCode:%d, resultCode:%d", requestCode, resultCode);
		
		switch(requestCode) 
		{
			// Request 1 comes from gotoAuth. RESULT_OK means the online login passed, and any
			// other result is ignored.
			case 1:
				if (resultCode == Activity.RESULT_OK)
					onAuthPassed(false);
			break;
			// Request 2 only logs and hints about the battery optimisation choice. Nothing else
			// depends on it here.
			case 2:
				if (resultCode == Activity.RESULT_CANCELED) {
					//用户不授权忽略电池优化
					Log.logInfo(LOG_CONN_ACT, "user not set ignore battery optimizations");
					Toast.makeText(this, R.string.please_set_ignore_battery_optimizations, Toast.LENGTH_SHORT).show();
				} else if (resultCode == Activity.RESULT_OK) {
					//用户授权忽略电池优化
					Log.logInfo(LOG_CONN_ACT, "user set ignore battery optimizations success");
				}
			break;
			case 3:
				// Request 3 with RESULT_OK completes an offline login.
				if (resultCode == Activity.RESULT_OK)
					onAuthPassed(true);
			break;
			default:
				// Unknown request codes go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/** 跳转到认证界面 */
	final void gotoAuth()
	{
		Intent intent = new Intent(this, AuthActivity.class);
		intent.putExtra("preAuthResult", preAuthResult);
		intent.putExtra("allow_goto_launcher", allowGotoLauncher);
		// CLEAR_TOP with SINGLE_TOP reuses an AuthActivity already on the stack instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (isFromLogout)
		{
			intent.putExtra("isFromLogout", true);
			// Cleared after being passed on once, so a later auth does not look like a logout
			// return and onResume does not auto-connect again.
			isFromLogout = false;
		}
		authStarted = true;
		// The result comes back to onActivityResult as request 1.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right_fast, 0);
	
	}
	
	//选路成功
	@Override
	public void onSelectSuccess(LineInfo selectInfo)
	{

		Log.logVerbose(LOG_CONN_ACT, "[连接]选路成功");
		// An empty selectedUrl counts as a failure and shows a hint instead of checking for
		// updates.
		if (null != selectInfo && !TextUtils.isEmpty(selectInfo.selectedUrl))
		{
			Log.logInfo(LOG_CONN_ACT, "Select Line Success");
			String append = ResourceStrings.getString( R.string.opt_linear_result_success) + selectInfo.selectedUrl;
			AppLog.wtf(LOG_CONN_ACT, append);
			// The chosen line is stored under the trimmed text in the input, not under
			// selectInfo.selectedUrl.
			LineSelector.getInstance().saveSelectedLine( vpnAddressInput.getText().toString().trim(), selectInfo );
			Log.logVerbose(LOG_CONN_ACT, "[连接]开始检查更新");
			// The version check starts only after the chosen line has been saved.
			checkForUpdate();
		}
		else
		{
			Log.logWarn(LOG_CONN_ACT, "select line success,but the addr is empty");
			// This callback may not run on the UI thread, so the hint is posted to it.
			runOnUiThread(new ConnectShowHintRunnable(this));
		}

	}

	//选路失败方法
	@Override
	public void onSelectFailed(int reason)
	{
		Log.logError(LOG_CONN_ACT, "Select Line Failed:" + reason);
		Log.logVerbose(LOG_CONN_ACT, "[连接]选路失败");
		String append = ResourceStrings.getString( R.string.opt_linear_result_failed) + reason;
		AppLog.wtf(LOG_CONN_ACT, append);
		// The failure reason is handed to ConnectErrorRunnable on the UI thread.
		runOnUiThread(new ConnectErrorRunnable(this, reason));

	}
}
