/*
 * Runs the VPN login screen. It loads saved credentials and the last auth type from
 * SettingManager, shows one of three tabs (password, DKey PIN or certificate), and on submit hands
 * the input to an AuthPresenter built over this activity. The presenter calls back through the
 * AuthDialogView methods, which raise the follow-up input dialogs (image checksum, SMS code,
 * challenge, token, PIN, certificate list) in currentDialog and drive the progress spinner.
 * restoreState applies the server's pre-auth options: it decides which checkboxes show and can
 * trigger anonymous or automatic login. A certificate is chosen through CertManageActivity and
 * kept in the "certData" preferences, which onCreate wipes so each visit starts without one.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.NavigationTarget;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.activitylock.LockActivity;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.phone.appstore.AppStoreActivity;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.auth.AuthorManager;
import com.garsadex.vpn.client.service.auth.FileEntry;
import com.garsadex.vpn.client.service.auth.task.AuthDialogView;
import com.garsadex.vpn.client.service.auth.task.AuthTaskManager;
import com.garsadex.vpn.client.service.auth.task.AuthPresenter;
import com.garsadex.vpn.client.service.auth.task.AuthPresenterView;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.mdm.register.MdmRegistrar;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.CertExpireInfo;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.Locale;
import java.util.Timer;

/**
 * 用户登录界面
 */
public final class AuthActivity extends BaseAuthActivity implements View.OnClickListener,
		View.OnKeyListener, CompoundButton.OnCheckedChangeListener, AuthDialogView {
	// 设置信息
	private String userName;
	/**
	 * Loaded from settings and decrypted only when savePassword is set; otherwise it is the empty
	 * string. It fills passwordEdit on first setup.
	 */
	private String password;
	private String certName;
	/**
	 * Decrypted on load only when savePassword is set; the other branch of loadSettings leaves it
	 * at its default null. Each DKey submit overwrites it with the trimmed pinEdit text.
	 */
	private String dkeyPin;
	/**
	 * Path of the chosen certificate file, replaced by a CertManageActivity result and copied into
	 * the certData preferences.
	 */
	private String certPath;

	/**
	 * Both flags start from settings and are overwritten from the checkboxes on each submit. The
	 * certificate path sets both from the auto-login box alone.
	 */
	private boolean savePassword;
	private boolean autoLogin;

	// 是否允许"自动登录"
	private boolean autoLoginEnabled = false;
	// 是否允许"保存密码"
	private boolean savePasswordEnabled = false;

	// 输入密码界面
	private CheckBox savePasswordBox;
	private CheckBox autoLoginBox;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText pinEdit;
	private Button loginButton;

	// 证书控件
	private Button certButton;

	// mdm注册失败提示框
	private AlertDialog alertDialog;
	/**
	 * Single spinner used by showProgress and setOptionEnabled. dismissDialog nulls it, so the
	 * next showProgress builds a fresh one.
	 */
	private ProgressDialog progressDialog;

	// 是否需要输入图片校验码
	boolean rndImage = false;

	/**
	 * Anonymous login happens only when this flag and anonymous are both true. Both come from the
	 * pre-auth bundle in restoreState.
	 */
	private boolean forceAnonymous = false;// 服务器要求强制匿名登录
	private boolean anonymous = false;// 是否允许匿名登录
	/**
	 * Read from the global setting settings.sms.countdown. It is 30 when that setting is absent.
	 */
	private int smsCountdown = 0; // 该值用于:短信验证码界面，设置可以申请下一条短信的倒数秒数
	private boolean initialized  = false;
	/**
	 * Wall-clock milliseconds of the last SMS request, set by clearInput and setVisible(true). At
	 * 0 the elapsed time is huge, so setEnabled finds no wait left.
	 */
	private long lastSmsSentTime = 0;// 上次发送短信的时间，用于:可以重新获取短信的计时

	private NavigationManager navigationManager;
	private SvpnModel svpnModel;
	/**
	 * Lets onResume start pre-auth only once until restoreState clears it. Together with
	 * initialized, it stops a repeat request on later resumes.
	 */
	private boolean preAuthStarted = false;
	private LockModelEditor lockModelEditor;
	/**
	 * Auth type code: 1 is password, 5 is DKey and 0 is certificate, as mapped by typeToTabId and
	 * tabIdToType. Any other value falls back to the password tab.
	 */
	private int startAuthType;// 首次登录选中的类型：密码、证书、DKEY

	/**
	 * Stays 0 except after showLogout sets it to -1. finish plays the slide-out animation only at
	 * 0.
	 */
	private int finishMode = 0;// 表示 finish 的时候的模式，－1表示登录成功之后的关闭
	/**
	 * Becomes null when the launching intent lacks the extra. handleAppStoreIntent tests it with
	 * TextUtils.isEmpty, which accepts null.
	 */
	private String pendingIntentExtra = "";

	/**
	 * Copied from startAuthType in onCreate. initViews and getCurrentTabId derive the tab to check
	 * from it.
	 */
	int tabType;
	AuthPresenterView presenter = null;// 登录过程中的控制器
	/**
	 * Created for each SMS dialog in setEnabled. setVisible schedules onto it, which it can only
	 * reach while that dialog shows.
	 */
	Timer smsTimer = null;// 该定时器用于发短信后倒数计数；
	/**
	 * The latest input or alert dialog. onStart relayouts it, and getChecksumView requires it to
	 * be showing.
	 */
	Dialog currentDialog = null;
	/**
	 * Keeps the SMS dialog reachable after currentDialog moves on, for setCheckable() and
	 * getSmsDialogButton.
	 */
	private Dialog smsDialog;// 该变量用于：短信登录界面，发短信后倒数计时

	/**
	 * Taken once from the launching intent. When it is false, onResume sets home navigation to
	 * NAVIGATE_TO_NOTHING.
	 */
	private boolean allowGoToLauncher;

	/**
	 * Builds the presenter before loadSettings, because loadSettings already calls it. It then
	 * binds views, checks the saved tab, clears any earlier certificate choice, starts
	 * CertManageActivity hidden, and resets authorization and certificate expiry info.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// abandon recovery data from save instance state.
		if (CommonUtils.isVpnStateNone() || CommonUtils.checkLocaleChanged()) {
			// Passing null drops the saved state before the app restarts from its entry. presenter
			// stays null on this path, and onDestroy checks for that.
			super.onCreate(null);

			Log.logWarn("AuthActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
			return;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_auth);

		initIntent();
		presenter = new AuthPresenter(this, getApplicationContext());

		navigationManager = AWorkAppState.getInstance().getNavigationManager();
		svpnModel = AWorkAppState.getInstance().getSvpnSession();
		lockModelEditor = AWorkAppState.getInstance().getActivityLockListener();

		initialized = false;

		loadSettings();

		// 初始化UI
		tabType = startAuthType;
		// bindViews must come before initViews, which uses the fields it sets. Mode 0 also fills
		// the inputs from the loaded settings.
		bindViews();
		initViews(0);

		// 清除证书数据.用户必须每次都选择证书登录
		clearCertData();

		// 进入即隐蔽证书管理模块
		openCertManageHidden();

		// 设置方向
		OrientationUtils.applyOrientation(this);

		AuthorManager.getInstance().resetAuthorization();

		SettingManager.getInstance().setCertExpireInfo((CertExpireInfo) null);

		// 记录页面是否曾经销毁过
		navigationManager.putFlag(getClass().getName(), false);
	}

	/**
	 * After this, submitCertLogin refuses to log in until a certificate is chosen again through
	 * CertManageActivity.
	 */
	private void clearCertData() {
		SharedPreferences sp = getSharedPreferences("certData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Starts CertManageActivity invisibly under request code 0x01 and passes the button's current
	 * text. Its result, if any, goes through the 0x01 branch of onActivityResult.
	 */
	private void openCertManageHidden() {
		Intent intent = new Intent(this, CertManageActivity.class);
		intent.putExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_btn", certButton.getText());
		intent.putExtra("com.garsadex.vpn.client.phone.AuthActivity.show", false);
		startActivityForResult(intent, 0x01);
	}

	private void initIntent() {
		Intent intent = getIntent();
		parseIntent(intent);

		allowGoToLauncher = intent.getBooleanExtra("allow_goto_launcher", false);
	}

	/**
	 * Refreshes only the pending-intent extra. allowGoToLauncher keeps its first value because
	 * only initIntent reads it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		parseIntent(intent);
	}

	private void parseIntent(Intent intent) {
		pendingIntentExtra = intent.getStringExtra("com.garsadex.key.KEY_PENDING_INTENT_EXTRA");
		Log.logInfo("AuthActivity", "pending intent EXTRA: " + pendingIntentExtra);
	}

	/**
	 * Defaults are an empty user name and cert path, save and auto-login off, and type 1
	 * (password). certName comes from getGlobal with no default.
	 */
	private void loadSettings() {
		SettingManager sm = SettingManager.getInstance();

		userName = (String) sm.getSetting("settings.userName", "");
		certName = (String) sm.getGlobal("settings.certName");
		certPath = (String) sm.getSetting("settings.certPath", "");
		savePassword = (Boolean) sm.getSetting("settings.pwdSave", false);
		autoLogin = (Boolean) sm.getSetting("settings.autoLogin", false);
		startAuthType = (Integer) sm.getSetting("settings.startAuth", 1);
		presenter.showErrorCode(startAuthType);
		if (savePassword) {
			password = (String) sm.lookupSetting("settings.password");
			// Stored values are encrypted. A missing entry becomes the empty string, not null.
			password = (password == null) ? "" : CommonUtils.decryptString(password);

			dkeyPin = (String) sm.lookupSetting("settings.dkeyPin");
			dkeyPin = (dkeyPin == null) ? "" : CommonUtils.decryptString(dkeyPin);
		} else {
			password = "";
		}
	}

	private void bindViews() {
		savePasswordBox = (CheckBox) findViewById(R.id.auth_save_password_checkbox);
		autoLoginBox = (CheckBox) findViewById(R.id.auth_auto_login_checkbox);
		usernameEdit = (EditText) findViewById(R.id.auth_username_edit);
		passwordEdit = (EditText) findViewById(R.id.auth_password_edit);
		pinEdit = (EditText) findViewById(R.id.auth_pin_edit);
		certButton = (Button) findViewById(R.id.auth_select_cert_btn);
		loginButton = (Button) findViewById(R.id.auth_login_btn);
	}

	/**
	 * Mode 0 is the first setup and fills the inputs. Mode 1, from onConfigurationChanged, leaves
	 * them for restoreHierarchyState. Listeners are set in both modes because setContentView has
	 * made new views.
	 */
	private void initViews(int mode) {
		int tabId = typeToTabId(tabType);
		((RadioButton) findViewById(tabId)).setChecked(true);
		updateTabVisibility(tabId);

		if (mode == 0) {
			savePasswordBox.setChecked(savePassword);
			autoLoginBox.setChecked(autoLogin);
			usernameEdit.setText(userName);
			passwordEdit.setText(password);
			pinEdit.setText(dkeyPin);
		}
		
		passwordEdit.setOnKeyListener(this);
		pinEdit.setOnKeyListener(this);
		loginButton.setOnClickListener(this);
		loginButton.setText(R.string.auth_login);

		certButton.setOnClickListener(this);

		savePasswordBox.setOnCheckedChangeListener(this);
		autoLoginBox.setOnCheckedChangeListener(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setNavigationOnClickListener(new BackClickListener(this));

		RadioGroup tabHeader = (RadioGroup) findViewById(R.id.auth_tabheader);
		tabHeader.setOnCheckedChangeListener(new AuthTypeChangeListener(this));
	}

	/**
	 * Keeps auto-login implying save-password: unchecking save clears auto, and checking auto sets
	 * save. The second setChecked fires this listener again for the other box, which then already
	 * meets its rule and stops.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.auth_save_password_checkbox:
			if (!isChecked) {
				autoLoginBox.setChecked(false);
			}
			break;
		case R.id.auth_auto_login_checkbox:
			if (isChecked) {
				savePasswordBox.setChecked(true);
			}
			break;
		}
	}

	/**
	 * These read the RadioButtons, not tabType, so submit follows whichever tab the user has
	 * checked.
	 */
	private boolean isPasswordTabChecked() {
		return ((RadioButton) findViewById(R.id.auth_tabheader_password)).isChecked();
	}

	private boolean isDKeyTabChecked() {
		return ((RadioButton) findViewById(R.id.auth_tabheader_dkey)).isChecked();
	}

	private boolean isCertTabChecked() {
		return ((RadioButton) findViewById(R.id.auth_tabheader_cert)).isChecked();
	}

	/**
	 * Hides all inputs, then shows the one for the tab. A box the server has not enabled is made
	 * INVISIBLE, keeping its space, and unchecked so a saved setting cannot apply. On the cert tab
	 * save-password is never shown, and submitCertLogin reads the auto-login box for both flags.
	 */
	void updateTabVisibility(int tabId) {
		hideKeyboard();

		View passwordArea = findViewById(R.id.auth_password_input_area);
		passwordArea.setVisibility(View.GONE);
		certButton.setVisibility(View.GONE);
		pinEdit.setVisibility(View.GONE);

		if (tabId == R.id.auth_tabheader_password) {
			passwordArea.setVisibility(View.VISIBLE);

			certButton.setVisibility(View.GONE);

			savePasswordBox.setVisibility(savePasswordEnabled ? View.VISIBLE : View.INVISIBLE);
			autoLoginBox.setVisibility(autoLoginEnabled ? View.VISIBLE : View.INVISIBLE);

			if (!savePasswordEnabled) {
				savePasswordBox.setChecked(false);
			}
			if (!autoLoginEnabled) {
				autoLoginBox.setChecked(false);
			}
		} else if (tabId == R.id.auth_tabheader_dkey) {
			pinEdit.setVisibility(View.VISIBLE);

			savePasswordBox.setVisibility(savePasswordEnabled ? View.VISIBLE : View.INVISIBLE);
			autoLoginBox.setVisibility(autoLoginEnabled ? View.VISIBLE : View.INVISIBLE);

			if (!savePasswordEnabled) {
				savePasswordBox.setChecked(false);
			}
			if (!autoLoginEnabled) {
				autoLoginBox.setChecked(false);
			}
		} else {// cert
			passwordArea.setVisibility(View.GONE);

			certButton.setVisibility(View.VISIBLE);

			savePasswordBox.setVisibility(View.INVISIBLE);
			autoLoginBox.setVisibility(autoLoginEnabled ? View.VISIBLE : View.INVISIBLE);

			if (!autoLoginEnabled) {
				autoLoginBox.setChecked(false);
			}
		}
	}

	final int getCurrentTabId() {
		return typeToTabId(tabType);
	}

	/**
	 * Sets rndImage, which sends submitPasswordLogin to the showInfo checksum dialog instead of
	 * straight to presenter.showPrompt.
	 */
	@Override
	public void setLoading(boolean loading) {
		rndImage = loading;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_select_cert_btn:
			// Selection needs external storage mounted, read-only included. Otherwise the state is
			// logged and an info dialog shows without opening the picker.
			String storageState = Environment.getExternalStorageState();
			if (!storageState.equals(Environment.MEDIA_MOUNTED)
					&& !storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				String message = String.format("%s[%s]", "SD卡未挂载或不可写", storageState);
				Log.logAssert("AuthActivity", message);
				showDialog(getString(R.string.info),
						getString(R.string.cert_auth_need_sdcard),
						android.R.drawable.ic_dialog_alert, null);
				break;
			}
			// Same request code 0x01 as the hidden launch in onCreate, this time with show=true.
			Intent intent = new Intent(this, CertManageActivity.class);
			intent.putExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_btn", certButton.getText());
			intent.putExtra("com.garsadex.vpn.client.phone.AuthActivity.show", true);
			startActivityForResult(intent, 0x01);
			break;
		case R.id.auth_login_btn:
			submitLogin();
			break;
		}
	}

	/**
	 * The checked tab picks the path. If no tab is checked, nothing happens.
	 */
	private void submitLogin() {
		if (isPasswordTabChecked()) {
			submitPasswordLogin();
		} else if (isDKeyTabChecked()) {
			submitDKeyLogin();
		} else if (isCertTabChecked()) {
			submitCertLogin();
		}
	}

	/**
	 * With forced anonymous login the form is ignored: the presenter gets user "Anonymous", an
	 * empty password and both save flags off. Otherwise an empty trimmed user name shows an alert,
	 * and a non-empty one goes to showInfo when rndImage is set, or else to presenter.showPrompt
	 * with an empty third argument.
	 */
	private void submitPasswordLogin() {
		hideKeyboard();

		if (forceAnonymous && anonymous) {
			// 服务器强制匿名登录
			savePassword = false;
			autoLogin = false;
			presenter.setLoginState(false, false);
			startAuthType = 1;
			presenter.showErrorCode(startAuthType);
			presenter.showPrompt("Anonymous", "", "");
		} else {
			// passwd holds the trimmed user name and pswd the untrimmed password.
			String passwd = usernameEdit.getText().toString().trim();
			String pswd = passwordEdit.getText().toString();

			savePassword = savePasswordBox.isChecked();
			autoLogin = autoLoginBox.isChecked();
			presenter.setLoginState(savePassword, autoLogin);
			startAuthType = 1;
			presenter.showErrorCode(startAuthType);

			if (passwd.length() == 0) {
				showAlertDialog(R.string.info, R.string.pswd_auth_user_empty,
						android.R.drawable.ic_dialog_info, null);
			} else if (rndImage) {
				showInfo(passwd, pswd, false);
			} else {
				presenter.showPrompt(passwd, pswd, "");
			}
		}
	}

	/**
	 * setChallenge gets the trimmed PIN either way, empty included. startAuthType moves to 5 only
	 * for a non-empty PIN.
	 */
	private void submitDKeyLogin() {
		Log.logDebug("AuthActivity", "DKey Auth onClick");

		dkeyPin = pinEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(dkeyPin))
		{
			startAuthType = 5;
			presenter.showErrorCode(startAuthType);
		}
		
		presenter.setChallenge(dkeyPin);
	}

	/**
	 * Reads the choice from certData, not from the certName/certPath fields, so a choice cleared
	 * in onCreate blocks login. It also refuses when CertManageActivity.certCount is 0. Both flags
	 * follow the auto-login box, type 0 is sent, and saveFile gets the path as a File.
	 */
	private void submitCertLogin() {
		SharedPreferences certData = getSharedPreferences("certData", Context.MODE_PRIVATE);
		String name = certData.getString("certName", null);
		String pathname = certData.getString("certPath", null);
		File dir = (pathname != null) ? new File(pathname) : null;

		if (name == null || pathname == null || CertManageActivity.certCount == 0) {
			showAlertDialog(R.string.info, R.string.cert_auth_select_tips,
					android.R.drawable.ic_dialog_info, null);
		} else {
			savePassword = autoLoginBox.isChecked();
			autoLogin = savePassword;
			presenter.setLoginState(savePassword, autoLogin);
			startAuthType = 0;
			presenter.showErrorCode(startAuthType);

			presenter.saveFile(dir, name);
		}
	}

	/**
	 * if there is preAuthResult in the Intent that launches this activity, it
	 * means that this activity should be resumed from an existing pre-auth
	 * result otherwise, a new pre-auth is started
	 */
	private void startPreAuth() {
		// With no bundle, presenter.onCancel is called. With one, restoreState applies it
		// directly.
		Bundle extraData = getIntent().getBundleExtra("preAuthResult");
		if (extraData == null) {
			Log.logDebug("AuthActivity", "Pre-authentication result missing, requesting for a new one.");
			presenter.onCancel();
		} else {
			Log.logDebug("AuthActivity", "Using pre-authentication result.");
			restoreState(extraData);
		}
	}

	/**
	 * Missing keys read as false. Visibility is refreshed before any auto-click, so the checkboxes
	 * the submit reads are already reset. Only the first call clears the password when saving is
	 * disabled and tries auto-login; later calls leave the form alone.
	 */
	@Override
	public void restoreState(Bundle extraData) {
		preAuthStarted = false;

		autoLoginEnabled = extraData.getBoolean("enableautologin", false);
		savePasswordEnabled = extraData.getBoolean("enablesavepwd", false);
		rndImage = extraData.getBoolean("RndImg", false);
		anonymous = extraData.getBoolean("Anonymous", false);
		forceAnonymous = extraData.getBoolean("forceAnonymous", false);

		updateTabVisibility(getCurrentTabId());

		if (forceAnonymous && anonymous) {
			// 服务器强制匿名登录
			loginButton.performClick();
		}

		if (!initialized) {
			if (!savePasswordEnabled) {
				passwordEdit.setText("");
			}
			autoLoginIfNeeded();
		}

		initialized = true;
	}

	final void cancelAuth() {
		presenter.onCancel();
	}

	/**
	 * Either Enter key clicks login on key-up (action 1 is ACTION_UP) and consumes that event.
	 * Other keys, and Enter key-down, return false so normal typing still works.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = true;

		if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER && 1 == event.getAction()) {
			loginButton.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && 1 == event.getAction()) {
			loginButton.performClick();
		} else {
			consumed = false;
		}

		return consumed;
	}

	/**
	 * Inverse of typeToTabId: the DKey tab gives 5, the cert tab 0, and any other id, password
	 * included, gives 1.
	 */
	int tabIdToType(int tabId) {
		int resultType;

		switch (tabId) {
		case R.id.auth_tabheader_dkey:
			resultType = 5;
			break;
		case R.id.auth_tabheader_cert:
			resultType = 0;
			break;
		default:
			resultType = 1;
			break;
		}

		return resultType;
	}

	/**
	 * Unknown codes map to the password tab, so an unexpected saved startAuth value still shows a
	 * usable form.
	 */
	private int typeToTabId(int authType) {
		int id;

		switch (authType) {
		case 5:
			id = R.id.auth_tabheader_dkey;
			break;
		case 0:
			id = R.id.auth_tabheader_cert;
			break;
		default:
			id = R.id.auth_tabheader_password;
			break;
		}

		return id;
	}

	/**
	 * Calls presenter.onLoginSuccess on every start, then forces a relayout of any dialog still
	 * showing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		presenter.onLoginSuccess();

		if ((null != currentDialog) && currentDialog.isShowing()) {
			View dialogContentView = currentDialog.getWindow().getDecorView();
			dialogContentView.requestLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Marks the session AUTHENTICATING unless it is already LOGGED_IN, and prepares the spinner.
	 * It shows the waiting spinner when the presenter has an authenticator whose type is not -1.
	 * Pre-auth starts at most once before restoreState has run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.logDebug("AuthActivity", "AuthActivity onResume");

		if (LoginState.LOGGED_IN != svpnModel.getConnectState()) {
			svpnModel.setConnectState(LoginState.AUTHENTICATING);
		}

		if (!allowGoToLauncher) {
			navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_NOTHING, getIntent());
		}

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("");
		Authentication authenticator = presenter.getAuthenticator();

		if (authenticator != null && authenticator.getAuthType() != -1) {
			setOptionEnabled(R.string.waiting, true);
		}

		if (!initialized && !preAuthStarted) {
			preAuthStarted = true;

			startPreAuth();
		}

		// 如果是自动登录状态，出现密码错误，进入AuthActivity，则自动填充帐号和密码
		if (getIntent() != null && AutologinActivity.enabled
				&& (AuthSource.FromAuto == AutologinActivity.source || AuthSource.FromCon == AutologinActivity.source)) {
			// The form is refilled from AutologinActivity's stored values, and source becomes
			// FromAuth before the resubmit, so later resumes skip this block.
			if (AutologinActivity.username != null) {
				usernameEdit.setText(AutologinActivity.username);
			}
			if (AutologinActivity.password != null) {
				passwordEdit.setText(AutologinActivity.password);
			}
			AutologinActivity.source = AuthSource.FromAuth;
			submitPasswordLogin();
		}
	}

	/**
	 * Finishes directly. finish adds the slide-out animation unless login has completed.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if (finishMode == 0) {
			overridePendingTransition(0, R.anim.slide_out_right_fast);
		}
	}

	/**
	 * Calls presenter.onLogout each time the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		presenter.onLogout();
	}

	/**
	 * Records in navigationManager whether this destruction is a real finish or a recreate. The
	 * spinner is dismissed only when finishing.
	 */
	@Override
	protected void onDestroy() {
		if (presenter == null) {
			// onCreate returned early after a crash or locale change.
			super.onDestroy();
			return;
		}
		presenter.refreshView();

		navigationManager.putFlag(getClass().getName(), isFinishing());

		if (isFinishing()) {
			dismissDialog();
		}

		super.onDestroy();
	}

	/**
	 * Request 0 on OK restarts the MDM service if its files exist, or starts it otherwise, then
	 * calls presenter.onUpdate and dispatches a Message with what left at 0. On failure the
	 * message carries what=2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			Message msg = new Message();

			if (resultCode == Activity.RESULT_OK) { // MDM注册成功
				if (MdmManager.checkFilesExist()) {
					MdmRegistrar.restartMdmService(this.getApplicationContext());
				} else {
					MdmRegistrar.startMdmService(this.getApplicationContext());
				}
				((AuthPresenter) presenter).onUpdate();
			} else {
				Log.logVerbose("AuthActivity", "[认证]MDM注册失败");
				msg.what = 2;
			}

			presenter.dispatchMessage(msg);
			break;
		// An OK result with data stores the chosen name and path in the fields and in certData.
		// Every result, cancel included, refreshes the button text from certData.
		case 0x01:
			if (resultCode == Activity.RESULT_OK && data != null) {
				certName = data.getStringExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_name");
				certPath = ((File) data.getSerializableExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_file")).toString();
				Log.logDebug("AuthActivity", "mCertName = " + certName + ", mCertPath = " + certPath);
				SharedPreferences certData = getSharedPreferences("certData", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = certData.edit();
				editor.putString("certName", certName);
				editor.putString("certPath", certPath);
				editor.apply();
			}

			updateCertText(true);
			break;
		case 2:// LockActivity 结束时返回到这里
			// A null intent only dismisses the spinner and skips the lock handling.
			if (data == null) {
				Log.logError("AuthActivity", "Activity intent result is null!");
				dismissDialog();
				break;
			}

			// Key.Type.UnLock picks the lock kind: 1 updates the touch-ID flag, and 2 updates the
			// gesture flag and, on OK, stores the returned password with the wrong count zeroed.
			// Only OK dispatches what=5. The default -1 matches neither type.
			int type = data.getIntExtra("Key.Type.UnLock", -1);
			Message msg01 = new Message();

			if (resultCode == Activity.RESULT_OK) { // 结果返回OK
				if (1 == type) {
					TicketAuthManager.getInstance().setTouchIdConfigured(true);
				} else if (2 == type) {
					TicketAuthManager.getInstance().setGestureConfigured(true);

					// 更新新的Password和授权信息
					String password01 = data.getStringExtra("EasyApp.Lock.AuthPassword");
					lockModelEditor.setPassword(password01);
					lockModelEditor.setWrongTimes(0);
					lockModelEditor.reset();
				}

				msg01.what = 5;
				presenter.dispatchMessage(msg01);
			} else {
				if (1 == type) {
					TicketAuthManager.getInstance().setTouchIdConfigured(false);
				} else if (2 == type) {
					TicketAuthManager.getInstance().setGestureConfigured(false);
				}
			}
			break;
		}
	}

	/** 自动登录 */
	private void autoLoginIfNeeded() {
		// Clicks login only when the saved setting, the server's option and the absence of the
		// isFromLogout flag all agree, so arriving from a logout never logs straight back in.
		boolean isFromLogout = getIntent().getBooleanExtra("isFromLogout", false);

		if (autoLogin && autoLoginEnabled && !isFromLogout) {
			loginButton.performClick();
		}
	}

	/** 认证完成后跳转到应用商店或通知中心 */
	private void handleAppStoreIntent() {
		// Only the two known extra values open a screen. Any other value is ignored.
		if (TextUtils.isEmpty(pendingIntentExtra)) {
			return;
		}

		if (pendingIntentExtra.equals("com.garsadex.extras.EXTRA_START_APP_STORE_ACTIVITY")) {
			startActivity(new Intent(this, AppStoreActivity.class));
		} else if (pendingIntentExtra.equals("com.garsadex.extras.EXTRA_START_NOTIFY_ACTIVITY")) {
			startActivity(new Intent(this, MdmNotificationActivity.class));
		}
	}

	/** 更新证书相关控件的文本 */
	private void updateCertText(boolean fromsp) {
		// With fromsp false, hasCertName stays false and the hint shows. The button shows the
		// certName field, and shows the hint instead when certData holds no name or certCount is
		// 0.
		boolean hasCertName = false;

		// 回显证书名
		if (fromsp) {
			SharedPreferences certData = getSharedPreferences("certData", Context.MODE_PRIVATE);
			hasCertName = certData.getString("certName", null) != null;
		}

		// 更新证书选择控件文字
		if (hasCertName && CertManageActivity.certCount != 0) {
			certButton.setText(certName);
		} else {
			certButton.setText(R.string.cert_auth_hint);
		}
	}

	/**
	 * Re-inflates the layout for the new configuration. The window hierarchy is saved first and
	 * restored after initViews(1), so view state such as typed text carries over.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.logDebug("AuthActivity", "onConfigurationChanged");
		Bundle layoutInfo = getWindow().saveHierarchyState();
		setContentView(R.layout.main_auth);
		bindViews();
		initViews(1);
		getWindow().restoreHierarchyState(layoutInfo);
	}

	/**
	 * bring up an alert dialog with input parameters
	 * 
	 * @param title:
	 *            title of the alert dialog
	 * @param dialogText:
	 *            display text of the dialog
	 * @param icon:
	 *            icon image to display
	 * @param listener:
	 *            a listener to intercept click events of the "OK" button.
	 */
	@Override
	public void showDialog(CharSequence title, CharSequence dialogText, int icon,
			final DialogInterface.OnClickListener listener) {
		// An icon of 0 means no icon. Cancel goes to an AuthCancelForwardListener given the same
		// listener as the OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this).setTitle(title)
				.setMessage(dialogText).setPositiveButton(R.string.ok, listener);

		if (icon != 0) {
			builder.setIcon(icon);
		}

		currentDialog = builder.create();
		currentDialog.setOnCancelListener(new AuthCancelForwardListener(this, listener));

		currentDialog.show();
	}

	/**
	 * bring up an alert dialog with specified string resources
	 * 
	 * @param titleId:
	 *            the resource ID of title
	 * @param dialogTextId:
	 *            the resource ID of dialog text
	 * @param icon:
	 *            icon image to display
	 * @param listener:
	 *            a listener to intercept click events of the "OK" button.
	 */
	@Override
	public void showAlertDialog(int titleId, int dialogTextId, int icon,
			final DialogInterface.OnClickListener listener) {
		showDialog(getString(titleId), getString(dialogTextId), icon, listener);
	}

	/**
	 * Does nothing while a spinner shows, so the first message stays. Otherwise it replaces
	 * progressDialog, including the one onResume prepared. A cancelable spinner routes cancel to
	 * AuthCancelAbortListener.
	 */
	public void showProgress(CharSequence message, boolean cancelable) {
		if ((progressDialog == null) || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(AuthActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("");
			progressDialog.setMessage(message);

			if (cancelable) {
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new AuthCancelAbortListener(this));
			} else {
				progressDialog.setCancelable(false);
			}

			progressDialog.show();
		}
	}

	/**
	 * The message is string resource optionId, for example R.string.waiting from onResume. flag
	 * makes the spinner cancelable.
	 */
	@Override
	public void setOptionEnabled(int optionId, boolean flag) {
		showProgress(getString(optionId), flag);

	}

	/**
	 * Only a showing spinner is dismissed and nulled. One created but never shown is kept.
	 */
	@Override
	public void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void showToast(CharSequence text) {
		ToastUtils.show(this, text.toString());
	}

	@Override
	public void setTitleRes(int id) {
		showToast(getString(id));
	}

	/**
	 * Lists files in the app's files directory accepted by CertFileFilter, labels each with
	 * FileEntry, and offers them in a list dialog. When none are found, or listFiles returns null,
	 * an info dialog offers a retry through AuthRetryClickListener.
	 */
	@Override
	public void showLoading() {
		File[] files = getFilesDir().listFiles(new CertFileFilter(this));

		if (files != null && files.length != 0)
		{
			String[] names = new String[files.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = new FileEntry(files[i]).toString();
			}

			currentDialog = new AlertDialog.Builder(this).setTitle(R.string.cert_auth_check)
					.setCancelable(true).setItems(names, new AuthFileClickListener(this, files, names)).setOnCancelListener(new AuthCancelRetryListener(this))
					.create();

			currentDialog.show();
			return;
		}

		showAlertDialog(R.string.info, R.string.cert_auth_check_nocert,
				android.R.drawable.ic_dialog_info, new AuthRetryClickListener(this));
	}

	/**
	 * Raises the username and password dialog. Both buttons and cancel go to listeners given the
	 * dialog view, and OK also gets the two fields.
	 */
	@Override
	public void finishView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.passauth_dialog, null);

		final EditText username = (EditText) dialogView
				.findViewById(R.id.passauth_dialog_edtUserName);
		final EditText password = (EditText) dialogView
				.findViewById(R.id.passauth_dialog_edtPassword);
		currentDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.pswd_auth_title)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new LoginClickListener(this, dialogView, username, password))
				.setNegativeButton(R.string.cancel, new DialogConfirmListener(this, dialogView))
				.setOnCancelListener(new PasswordDialogCancelListener(this, dialogView)).create();

		currentDialog.show();
	}

	/**
	 * Builds the SMS code dialog. isNotOverdue picks the still-valid text. Otherwise the text
	 * depends on whether settings.sms.moa equals "MOA", or gains the phone number when one is set.
	 * A fresh timer runs CountdownTask every second after a one-second delay.
	 */
	@Override
	public void setEnabled(boolean isNotOverdue) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.smsauth_dialog, null);
		TextView textSMS = (TextView) dialogView.findViewById(R.id.smsauth_text);

		final EditText edtSMS = (EditText) dialogView.findViewById(R.id.smsauth_edtSms);
		SettingManager sm = SettingManager.getInstance();
		if (isNotOverdue) {
			textSMS.setText(R.string.sms_auth_sms_still_valid);
		} else {
			// 是否使用了MOA(微商务)认证短信平台
			boolean isMOA = TextUtils.equals(
					(String) sm.getGlobal("settings.sms.moa"),
					"MOA");
			if (isMOA) {
				textSMS.setText(R.string.sms_auth_has_sent_sms_moa);
			} else {
				String phoneNum = (String) sm.getGlobal("settings.sms.phone.num");
				String text = getString(R.string.sms_auth_has_sent_sms);
				textSMS.setText(TextUtils.isEmpty(phoneNum) ? text : String.format(
						Locale.getDefault(), "%s(%s)", text, phoneNum));
			}
		}

		smsTimer = new Timer("AuthActivityTimer");

		Button regetButton = (Button) dialogView.findViewById(R.id.smsauth_btnReget);

		setRegetButton(regetButton);

		String countdown = (String) sm.getGlobal("settings.sms.countdown");// 获得倒数计数秒数
		smsCountdown = (countdown == null) ? 30 : Integer.parseInt(countdown);
		// Remaining wait is the countdown minus whole seconds since lastSmsSentTime. For example,
		// 30 with a send 12 s ago gives 18, so the button is disabled and shows the value 18 in
		// brackets. A result of 0 or less enables it.
		int secondsRemained = smsCountdown
				- (int) ((System.currentTimeMillis() - lastSmsSentTime) / 1000);

		// if the sms is still valid, then it is not necessary to obtain the sms
		// again.

		if (secondsRemained > 0) {
			regetButton.setTag(secondsRemained);// when tag is 0, then the user
												// can click the button to get a
												// new sms
			regetButton.setEnabled(false);
			regetButton.setText(String.format(Locale.getDefault(), "%s(%d)",
					getString(R.string.sms_auth_obtain_again), secondsRemained));
		} else {
			regetButton.setTag(0);
			regetButton.setEnabled(true);
			regetButton.setText(getString(R.string.sms_auth_obtain_again));
		}

		regetButton.setOnClickListener(new ResendClickListener(this));

		currentDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.sms_auth_title)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogTextInputListener(this, dialogView, edtSMS))
				.setNegativeButton(R.string.cancel,
						new DialogOkPurgeListener(this, dialogView))
				.setOnCancelListener(new DialogCancelPurgeListener(this, dialogView)).create();
		// Kept apart from currentDialog so later SMS callbacks still find this dialog.
		smsDialog = currentDialog;

		CountdownTask ctt = new CountdownTask(this, regetButton);// 倒数读秒
		smsTimer.schedule(ctt, 1000, 1000);
		currentDialog.show();
	}

	/**
	 * Cancelling runs the dialog's DialogCancelPurgeListener. The smsDialog reference itself is
	 * kept.
	 */
	public void setCheckable() {
		if (smsDialog != null) {
			smsDialog.cancel();
		}
	}

	/**
	 * Records only the send time that setEnabled uses for its countdown. No input field is
	 * touched.
	 */
	@Override
	public void clearInput() {
		lastSmsSentTime = System.currentTimeMillis();// 记录该次操作的时间值
	}

	/**
	 * Stores the SMS dialog's resend button for setVisible, which reaches it through
	 * getSmsDialogButton.
	 */
	private void setRegetButton(final Button button) {
		regetButton = button;
	}

	private Button regetButton;

	/**
	 * Returns the resend button only while the SMS dialog shows, so later callbacks are logged and
	 * ignored.
	 */
	private View getSmsDialogButton() {
		Button btnReget;

		if ((smsDialog != null) && smsDialog.isShowing()) {
			btnReget = regetButton;
		} else {
			btnReget = null;
			Log.logInfo("AuthActivity", "SMS Dialog is currently dismiss");
		}

		return btnReget;
	}

	/**
	 * false re-enables resend at once. true restarts the countdown from settings.sms.countdown: it
	 * tags and disables the button, schedules a new CountdownTask on the same timer, and resets
	 * lastSmsSentTime.
	 */
	@Override
	public void setVisible(boolean result) {
		Button button = (Button) getSmsDialogButton();
		if (button == null) {
			Log.logInfo("AuthActivity", "Reget button is null");
		} else if (!result) {
			button.setEnabled(true);
		} else {
			SettingManager sm = SettingManager.getInstance();
			String countdown = (String) sm.getGlobal("settings.sms.countdown");

			smsCountdown = (countdown == null) ? 30 : Integer.parseInt(countdown);

			button.setTag(smsCountdown);
			button.setEnabled(false);
			button.setText(String.format(Locale.getDefault(), "%s(%s)",
					getString(R.string.sms_auth_obtain_again), smsCountdown));

			CountdownTask ctt = new CountdownTask(this, button);// 倒数读秒
			smsTimer.schedule(ctt, 1000, 1000);
			lastSmsSentTime = System.currentTimeMillis();
		}
	}

	/**
	 * Challenge dialog. Its notice line is the chall_auth_notice text followed by the presenter's
	 * user name.
	 */
	@Override
	public void showRegister() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.chalauth_dialog, null);

		TextView login = (TextView) dialogView.findViewById(R.id.chalauth_txtNotice);
		final EditText passwd = (EditText) dialogView.findViewById(R.id.chalauth_edtChallenge);
		String userName = presenter.getUsername();

		login.setText(getString(R.string.chall_auth_notice) + userName);
		currentDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.chall_auth_title)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new InputCommitListener(this, dialogView, passwd))
				.setNegativeButton(R.string.cancel,
						new DialogPositiveListener(this, dialogView))
				.setOnCancelListener(new DialogCancelSecondaryListener(this, dialogView)).create();

		currentDialog.show();
	}

	/**
	 * Token input dialog. OK, cancel and the cancel gesture each go to a listener given the dialog
	 * view.
	 */
	@Override
	public void showNext() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.tokenauth_dialog, null);

		final EditText token = (EditText) dialogView.findViewById(R.id.tokenauth_edtToken);
		currentDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.token_auth_title)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, new AuthInputListener(this, dialogView, token))
				.setNegativeButton(R.string.cancel, new DialogDismissListener(this, dialogView))
				.setOnCancelListener(new DialogCancelListener(this, dialogView)).create();

		currentDialog.show();
	}

	/**
	 * DKey PIN dialog. The local dkeyPin shadows the field of the same name, which this method
	 * does not change.
	 */
	@Override
	public void showHome() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dkeyauth_dialog, null);
		final EditText dkeyPin = (EditText) dialogView.findViewById(R.id.dkeyauth_dialog_edtDKeyPin);

		currentDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tab_DKey)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogTrimmedInputListener(this, dialogView, dkeyPin))
				.setNegativeButton(android.R.string.cancel,
						new DialogCloseListener(this, dialogView))
				.setOnCancelListener(new DialogCloseCancelListener(this, dialogView)).create();

		currentDialog.show();
	}

	/**
	 * Image checksum dialog. The image view's tag holds the time it was last set, which setIcon
	 * refreshes, and ClickThrottleListener on both images gets that view. The dialog view is kept
	 * for setCheckable and setIcon, and presenter.onTicketAuth runs after show.
	 */
	@Override
	public void showInfo(final String passwd, final String pswd,
			final boolean fromMdmTheftProofCmd) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.checksum_dialog, null);
		final EditText edtChecksum = (EditText) dialogView.findViewById(R.id.checksum_edtChecksum);
		final ImageView checksumError = (ImageView) dialogView.findViewById(R.id.checksum_imgError);
		final ImageView checksumView = (ImageView) dialogView
				.findViewById(R.id.checksum_imgChecksum);

		checksumView.setTag(System.currentTimeMillis());

		setChecksumView(dialogView);

		View.OnClickListener throttleListener = new ClickThrottleListener(this, checksumView);
		checksumError.setOnClickListener(throttleListener);
		checksumView.setOnClickListener(throttleListener);

		currentDialog = new AlertDialog.Builder(AuthActivity.this)
				.setTitle(R.string.checksum_title)
				.setCancelable(true)
				.setView(dialogView)
				.setPositiveButton(
						R.string.ok,
						new AuthPasswordSubmitListener(this, dialogView, edtChecksum, passwd, pswd))
				.setNegativeButton(R.string.cancel, new AuthDismissClickListener(this, dialogView))
				.setOnCancelListener(new AuthCancelListener(this, dialogView)).create();
		currentDialog.show();

		presenter.onTicketAuth();
	}

	/**
	 * Holds the whole checksum dialog view, not the image view of the same name in showInfo.
	 */
	private View checksumView;

	private void setChecksumView(View view) {
		checksumView = view;
	}

	/**
	 * Returns the stored view only while currentDialog is showing. Otherwise it logs and returns
	 * null, and both callers then do nothing.
	 */
	private View getChecksumView() {
		View dialogView;

		if ((currentDialog != null) && currentDialog.isShowing()) {
			dialogView = checksumView;
		} else {
			dialogView = null;
			Log.logInfo("AuthActivity", "Message Dialog is currently dismiss");
		}

		return dialogView;
	}

	/**
	 * Uses the dialog view's window token. HIDE_NOT_ALWAYS leaves a keyboard the user opened
	 * explicitly.
	 */
	void hideSoftInput(View dialogView) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(dialogView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * true shows the progress bar and false the error image. The checksum image stays hidden
	 * either way until setIcon supplies one.
	 */
	@Override
	public void setCheckable(boolean result) {
		View dialogView = getChecksumView();

		if (dialogView == null) {
			Log.logInfo("AuthActivity", "Checksum dialog view is null");
		} else {
			View progressBar = dialogView.findViewById(R.id.checksum_progress);
			ImageView checksumError = (ImageView) dialogView.findViewById(R.id.checksum_imgError);
			ImageView checksumView = (ImageView) dialogView.findViewById(R.id.checksum_imgChecksum);

			progressBar.setVisibility(result ? View.VISIBLE : View.GONE);
			checksumError.setVisibility(result ? View.GONE : View.VISIBLE);
			checksumView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null image shows the error view. A real one shows the image and stamps the tag with the
	 * current time.
	 */
	@Override
	public void setIcon(Drawable image) {
		View dialogView = getChecksumView();

		if (dialogView == null) {
			Log.logInfo("AuthActivity", "Checksum dialog view is null");
		} else {
			View progressBar = dialogView.findViewById(R.id.checksum_progress);
			ImageView checksumError = (ImageView) dialogView.findViewById(R.id.checksum_imgError);
			ImageView checksumView = (ImageView) dialogView.findViewById(R.id.checksum_imgChecksum);

			progressBar.setVisibility(View.GONE);
			checksumError.setVisibility(image == null ? View.VISIBLE : View.GONE);
			checksumView.setVisibility(image == null ? View.GONE : View.VISIBLE);
			checksumView.setImageDrawable(image);
			checksumView.setTag(System.currentTimeMillis());
		}
	}

	/**
	 * Uses its own alertDialog field, so currentDialog and the checksum and SMS lookups through it
	 * are untouched.
	 */
	@Override
	public void showError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mdm_register_fail_dialog_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new AuthMessageClickListener(this));

		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void showSetting() {
		// 申请设备管理器权限
		MdmOperation.requestDeviceAdmin(this);
	}

	/**
	 * Opens LockActivity with auth type 1 under request code 2, whose result is handled in
	 * onActivityResult.
	 */
	@Override
	public void showLogin() {
		Intent intent = new Intent(this, LockActivity.class);
		intent.putExtra("EasyApp.Lock.AuthType", 1);

		startActivityForResult(intent, 2);
	}

	/**
	 * Ends a successful login. It zeroes the lock wrong-count, sets finishMode to -1 so finish
	 * skips the animation, returns RESULT_OK, opens any pending app store or notification screen,
	 * and then finishes.
	 */
	@Override
	public void showLogout() {
		Log.logInfo("AuthActivity", "Auth process complete");
		lockModelEditor.setWrongTimes(0).reset();

		finishMode = -1;
		setResult(RESULT_OK);
		handleAppStoreIntent();
		finish();
	}

	/**
	 * Switches the form to the password tab, so the user can log in with a password.
	 */
	@Override
	public void showPassword() {
		((RadioButton) findViewById(R.id.auth_tabheader_password)).setChecked(true);
	}

	/**
	 * Finishes unless already finishing, so repeated calls do not call finish twice.
	 */
	@Override
	public void showRetry() {
		if (!isFinishing()) {
			finish();
		}
	}
}
