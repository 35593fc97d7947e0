/*
 * Builds the settings list from server flags and the user's permissions, and stores the
 * remember-password and auto-login choices. It also opens the phone and password editors as
 * managed dialogs and starts sub-screens for SSO, remote desktop and storage. Dialogs are built
 * once in onCreateDialog and refreshed in onPrepareDialog on each showDialog; text for the shared
 * error dialog travels through pendingMessage and pendingClickListener, which showMessageDialog
 * sets and prepareErrorDialog consumes. Results arrive in onWrongTimesChanged and
 * handlePasswordResult, and password-policy failures are decoded from a bit mask into a numbered
 * message. A "need_show_psw_strategy" global of 1 puts the password dialog into a forced mode that
 * hides the current password and cannot be cancelled.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.AboutActivity;
import com.garsadex.vpn.client.phone.PreferenceAdapter;
import com.garsadex.vpn.client.phone.PreferenceItem;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SsoManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.setting.UserSettingsHelper;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

public class SettingListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<PreferenceItem> items;
	private PreferenceAdapter itemAdapter;
	/**
	 * Message and button listener waiting for the next showing of dialog 1; both are cleared once
	 * applied.
	 */
	private CharSequence pendingMessage;
	private DialogInterface.OnClickListener pendingClickListener;
	Handler handler = new SettingListHandler(this);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// After a reported crash the layout and list are skipped, but the extras below are still
		// read.
		if (!SystemConfiguration.getInstance().isCrashed()) {
			setContentView(R.layout.setting_list);
			resetTimeQryUpdate();
			onLogout();
		}

		// When opened with "strategyFlag" set, the screen reports the policy failures in
		// "strategyCode" right away.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean isStrategy = bundle.getBoolean("strategyFlag");
			int strategyCode = bundle.getInt("strategyCode");
			if (isStrategy) {
				showPasswordPolicyError(strategyCode);
			}
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.rcnav_setting);
	}

	/**
	 * Fills items in display order. The remember-password and auto-login rows appear only when
	 * their server flags read with getValueOr equal "1"; a missing flag defaults to "0" and hides
	 * its row. The phone and password rows follow UserSettingsHelper, and a section row appears
	 * only when a member of its section does. Ids 1 and 2 are the values that findById and
	 * onItemClick use for the two checkboxes.
	 */
	private void onLogout() {
		final SettingManager settingManager = SettingManager.getInstance();
		items = new ArrayList<PreferenceItem>();
		SystemConfiguration sysConfig = SystemConfiguration.getInstance();
		boolean canAutoLogin = sysConfig.getValueOr(2, 
				"enableautologin", "0").equals("1");
		boolean canSavePwd = sysConfig.getValueOr(2, 
				"enablesavepwd", "0").equals("1");
		
		if (canSavePwd || canAutoLogin) {
			items.add(new PreferenceItem(4, getString(R.string.setting_item_login), false,
					0));
		}
		
		if (canSavePwd) {
			// Checked state starts from the stored setting, which defaults to false.
			items.add(new PreferenceItem(1, getString(R.string.auth_remember_me), settingManager
					.getSettingBoolean("settings.pwdSave", false), 1));
		}
		
		if (canAutoLogin) {
			items.add(new PreferenceItem(1, getString(R.string.auth_auto_login), settingManager
					.getSettingBoolean("settings.autoLogin", false), 2));
		}

		if (UserSettingsHelper.canChangePassword() || UserSettingsHelper.canChangePhone()) {
			items.add(new PreferenceItem(4, getString(R.string.setting_item_user), false, 3));
		}
		if (UserSettingsHelper.canChangePhone()) {
			items.add(new PreferenceItem(3, getString(R.string.user_setting_tel), false, 4));
		}
		if (UserSettingsHelper.canChangePassword()) {
			items.add(new PreferenceItem(3, getString(R.string.user_setting_pswd), false, 5));
		}

		items.add(new PreferenceItem(4, getString(R.string.setting_item_resource), false, 6));
		
		SsoManager ssoManager = SsoManager.getInstance();
		if (ssoManager.hasSsoItems()) {
			items.add(new PreferenceItem(0, getString(R.string.setting_item_sso), false, 7));
		}
		items.add(new PreferenceItem(0, getString(R.string.setting_item_rdp), false, 8));
		items.add(new PreferenceItem(0, getString(R.string.setting_file_manager), false, 9));
		

		this.itemAdapter = new PreferenceAdapter(items);
		final ListView listView = (ListView) findViewById(R.id.settingListView);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SettingManager settingManager = SettingManager.getInstance();
		final PreferenceAdapter itemAdapter = (PreferenceAdapter) parent.getAdapter();

		final PreferenceItem selectedItem = (PreferenceItem) parent.getItemAtPosition(position);
		// Ids 1 and 2 toggle the login options and save at once; 4 and 5 open the phone (3) and
		// password (4) dialogs; 7 to 9 start sub-screens. Any other id, such as a section row,
		// does nothing.
		switch (selectedItem.id) {
		case 1: {
			selectedItem.checked = !selectedItem.checked;
			settingManager.putSetting("settings.pwdSave", selectedItem.checked);
			if (!selectedItem.checked) {
				// The auto-login row is absent when the server disallows it, hence the null check;
				// the stored setting is cleared either way.
				final PreferenceItem autoLoginItem = itemAdapter.findById(2);
				if (autoLoginItem != null) {
					autoLoginItem.checked = false;
				}

				// 取消将记住密码勾去掉之后需要将自动登录勾去掉。
				settingManager.putSetting("settings.autoLogin", false);
			}

			itemAdapter.refresh();
			// refresh redraws the rows, and saveSettings persists both keys together.
			settingManager.saveSettings();
			break;
		}
		case 2: {
			selectedItem.checked = !selectedItem.checked;
			settingManager.putSetting("settings.autoLogin", selectedItem.checked);

			if (selectedItem.checked) {
				// The remember-password row may be hidden, yet the setting is still forced on.
				final PreferenceItem savePasswordItem = itemAdapter.findById(1);
				if (savePasswordItem != null) {
					savePasswordItem.checked = true;
				}

				// 选中自动登录之后需要将记住密码勾去勾上。
				settingManager.putSetting("settings.pwdSave", true);
			}

			itemAdapter.refresh();
			settingManager.saveSettings();
			break;
		}
		case 4:
			showDialog(3);
			break;
		case 5:
			showDialog(4);
			break;
		case 7:
			startActivity(new Intent(this, SsoSettingListActivity.class));
			break;
		case 8:
			startActivity(new Intent(this, RemoteComSettingActivity.class));
			break;
		case 9:
			startActivity(new Intent(this, StorageSettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 2 is a non-cancelable progress dialog with the saving text; an unknown id returns
		// null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = showRootDeniedDialog();
			break;
		case 2:
			dialog = createProgressDialog();
			break;
		case 3:
			dialog = createTelDialog();
			break;
		case 4:
			dialog = createPasswordDialog();
			break;
		}
		// The dialog builds its views now, so that onPrepareDialog finds the fields and buttons
		// before the first show.
		if (dialog != null) {
			dialog.create();
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.logDebug("SettingListActivity", "onPrepairDialog: " + id);
		// Runs before every showing, so each dialog gets fresh content even though it is built
		// only once.
		switch (id) {
		case 1:
			prepareErrorDialog(dialog);
			break;
		case 3:
			fillTelDialog(dialog);
			break;
		case 4:
			preparePasswordDialog(dialog);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the shared error dialog with an empty message; prepareErrorDialog sets the real text
	 * and button listener each time.
	 */
	private Dialog showRootDeniedDialog() {
		return new AlertDialog.Builder(this).setTitle(R.string.error)
				.setMessage("")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok, null)
				.setCancelable(false).create();
	}

	private void prepareErrorDialog(Dialog dialog) {
		AlertDialog alertDialog = (AlertDialog) dialog;
		// Consumes the pending values and resets them, so a later showDialog(1) without
		// showMessageDialog shows no message.
		alertDialog.setMessage(this.pendingMessage);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.ok), this.pendingClickListener);
		this.pendingMessage = null;
		this.pendingClickListener = null;
	}

	private Dialog createTelDialog() {
		// Save goes to TelephoneEditClickListener; the field's key listener gets a reference to
		// the finished dialog.
		View telDetail = LayoutInflater.from(this).inflate(R.layout.tel_setting, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.user_setting_tel)
				.setView(telDetail)
				.setPositiveButton(R.string.save, new TelephoneEditClickListener(this))
				.setNegativeButton(R.string.cancel, null)
				.create();
		((EditText) telDetail.findViewById(R.id.telEditText))
				.setOnKeyListener(new SettingListDialogKeyListener(this, alertDialog));
		return alertDialog;
	}
	
	/**
	 * Reloads the stored phone number on each showing, discarding earlier unsaved edits.
	 */
	private void fillTelDialog(Dialog dialog) {
		((EditText) dialog.findViewById(R.id.telEditText)).setText(UserSettingsHelper
				.getTelephone());
	}

	private Dialog createPasswordDialog() {
		View passwordDetail = LayoutInflater.from(this).inflate(R.layout.passwd_edit, null);
		// 如果需要显示客户端密码修改策略的提示的话,隐藏当前密码框。
		SettingManager settingManager = SettingManager.getInstance();
		// getGlobal's result is compared with Integer 1 through equals, so only a stored Integer
		// of 1 turns on forced mode, which hides the current password row.
		if (settingManager.getGlobal("need_show_psw_strategy", Integer.valueOf(0)).equals(1))
		{
			View currentPasswordLayout = passwordDetail.findViewById(R.id.current_pwd_holder);
			currentPasswordLayout.setVisibility(View.GONE);
		}
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.user_setting_pswd)
				.setView(passwordDetail)
				.setPositiveButton(R.string.ok, new PasswordChangeClickListener(this))
				.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
				.setOnKeyListener(new SettingListMenuKeyListener(this))
				.create();
		return alertDialog;
	}

	/**
	 * Clears all three fields on each showing. In forced mode the Cancel button and back-cancel
	 * are disabled and focus goes to the new password field, since the current field is hidden;
	 * otherwise focus starts at the current password.
	 */
	private void preparePasswordDialog(Dialog dialog) {
		AlertDialog passwordDlg = (AlertDialog) dialog;
		((EditText) passwordDlg.findViewById(R.id.currentPasswdTextField)).setText("");
		((EditText) passwordDlg.findViewById(R.id.newPasswdTextField)).setText("");
		((EditText) passwordDlg.findViewById(R.id.confirmPasswdTextField)).setText("");
		
		boolean cancelable = true;
		SettingManager settingManager = SettingManager.getInstance();
		if (settingManager.getGlobal("need_show_psw_strategy", Integer.valueOf(0)).equals(1))
		{
			cancelable = false;
		}
		
		Button negBtn = passwordDlg.getButton(AlertDialog.BUTTON_NEGATIVE);  
		negBtn.setEnabled(cancelable);
		passwordDlg.setCancelable(cancelable);
		
		if (!cancelable)
			passwordDlg.findViewById(R.id.newPasswdTextField).requestFocus();
		else
			passwordDlg.findViewById(R.id.currentPasswdTextField).requestFocus();
	}

	private Dialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.saving));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Dialog 1 gets its content only this way: the values must be stored before showDialog,
	 * because onPrepareDialog reads them.
	 */
	void showMessageDialog(CharSequence message, DialogInterface.OnClickListener listener) {
		this.pendingMessage = message;
		this.pendingClickListener = listener;
		showDialog(1);
	}

	/**
	 * Handles a phone edit result: 0 shows a long success toast (duration 1 is Toast.LENGTH_LONG).
	 * Any other code indexes the error array at code + 1, so code 2 shows entry 3 with the given
	 * listener attached.
	 */
	void onWrongTimesChanged(int errorCode) {
		if (0 == errorCode) {
			Toast.makeText(this, getString(R.string.setting_edit_success), 1).show();
		} else {
			String[] errArr = getResources().getStringArray(R.array.user_tel_edit_error);
			showErrorWithListener(this, errArr[errorCode + 1], new SettingListShowDialogThreeListener(this));
		}
	}

	/**
	 * Handles a password change result. On 0 the new password is stored encrypted and saved; in
	 * forced mode the flag is also cleared, AboutActivity.passwordChanged is set and the screen
	 * finishes with RESULT_OK. Codes below 20 index the error array at result + 1, while codes of
	 * 20 and above carry policy bits offset by 20, so 23 becomes mask 3.
	 */
	void handlePasswordResult(int result, String newPassword) {
		if (0 == result) {
			SettingManager settingManager = SettingManager.getInstance();
			settingManager.putSetting("settings.password", CommonUtils.encryptString(newPassword));
			settingManager.saveSettings();
			Toast.makeText(this, getString(R.string.setting_edit_success), Toast.LENGTH_SHORT).show();
			if (settingManager.getGlobal("need_show_psw_strategy", Integer.valueOf(0)).equals(1)) {
				settingManager.putGlobal("need_show_psw_strategy", Integer.valueOf(0));
				AboutActivity.passwordChanged = true;
				setResult(RESULT_OK);
				finish();
				return;
			}
		} else if (result < 20) {
			String[] passwordError = getResources().getStringArray(R.array.user_pswd_edit_error);
			showMessageDialog(passwordError[result + 1], new SettingListShowDialogFourListener(this));
		} else {
			showPasswordPolicyError(result - 20);
		}
	}

	/**
	 * Appends one numbered item for each set bit checked here, so the numbers count only the items
	 * present. Example: mask 0x11 gives "1:" with the minimum length and "2:" with the
	 * user_pswd_edit_error_need_mod_raw_psw text. Bits 0x4 and 0x20 are not checked and add
	 * nothing, and mask 0 leaves only the heading.
	 */
	private void showPasswordPolicyError(int strategyErrorCode) {

		int errIndex = 0;
		StringBuilder errBuilder = new StringBuilder(getString(R.string.user_pswd_edit_error_unfit_strategy));

		if ((strategyErrorCode & 0x00000001) != 0) {
			// The minimum length comes from Other.psw_minlen and is shown as "0" when absent.
			String minLen = (String) SystemConfiguration.getInstance().getValue(3, "Other.psw_minlen");
			errBuilder.append(String.format("%d:%s %s. ", ++errIndex,
					getString(R.string.user_pswd_edit_error_need_ge_minlen),
					minLen == null ? "0" : minLen));
		}
		if ((strategyErrorCode & 0x00000002) != 0) {
			errBuilder.append(String.format("%d:%s. ",
					++errIndex, getString(R.string.user_pswd_edit_error_overdue)));
		}
		if ((strategyErrorCode & 0x00000008) != 0) {
			// This bit and the following ones reuse fixed entries 9 to 13 of the password error
			// array.
			errBuilder.append(String.format(
					"%d:%s. ",
					++errIndex,
					getResources().getStringArray(R.array.user_pswd_edit_error)[9]));
		}
		if ((strategyErrorCode & 0x00000010) != 0) {
			errBuilder.append(String.format("%d:%s. ", ++errIndex,
					getString(R.string.user_pswd_edit_error_need_mod_raw_psw)));
		}
		if ((strategyErrorCode & 0x00000040) != 0) {
			errBuilder.append(String.format(
					"%d:%s. ",
					++errIndex,
					getResources().getStringArray(R.array.user_pswd_edit_error)[10]));
		}
		if ((strategyErrorCode & 0x00000080) != 0) {
			errBuilder.append(String.format(
					"%d:%s. ",
					++errIndex,
					getResources().getStringArray(R.array.user_pswd_edit_error)[11]));
		}
		if ((strategyErrorCode & 0x00000100) != 0) {
			errBuilder.append(String.format(
					"%d:%s. ",
					++errIndex,
					getResources().getStringArray(R.array.user_pswd_edit_error)[12]));
		}
		if ((strategyErrorCode & 0x00000200) != 0) {
			errBuilder.append(String.format(
					"%d:%s. ",
					++errIndex,
					getResources().getStringArray(R.array.user_pswd_edit_error)[13]));
		}

		// The finished text goes through the shared error dialog, with the listener attached to
		// its OK button.
		showMessageDialog(errBuilder.toString(), new SettingListShowDialogFourAltListener(this));
	}
}
