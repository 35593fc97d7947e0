/*
 * Password change screen. If no VPN state exists, onCreate only restarts the app. Otherwise it
 * reads the optional strategyFlag and strategyCode extras, shows the policy requirements when the
 * flag is set, binds the three fields, and attaches text watchers and a confirm listener.
 * startUpdatePassword runs UpdatePwdRunnable on a background thread, and handleUpdateResult
 * interprets the numeric result code. While strategyFlag is true the back key is ignored.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Locale;

/**
 * 修改密码Activity
 */
public class UpdatePwdActivity extends BaseActivity {
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText confirmPwdEdit;
    Button confirmButton;

    /**
     * 强制修改密码标志，false表示不需要强制修改
     **/
    boolean strategyFlag = false;
    /**
     * Bit mask of unmet password rules, decoded by buildErrorMessage; 0 when no change is forced.
     */
    private int strategyCode = 0;

    Handler handler = new UpdatePwdHandler(this);

    /**
     * Static entry that forwards to the instance method of the same name.
     */
    static void handleUpdateResult(UpdatePwdActivity activity, int result, String password) {
        activity.handleUpdateResult(result, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonUtils.isVpnStateNone()) { // 正常流程不会出现这种情况，只有crash后才会出现
            super.onCreate(null);
            Log.logDebug("UpdatePwd", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_update_pwd);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Missing keys give false and 0, so a bundle without them acts like no bundle.
                strategyFlag = bundle.getBoolean("strategyFlag");
                strategyCode = bundle.getInt("strategyCode");
            }
            // Needs strategyFlag and strategyCode from above, because it builds the policy tip
            // from them.
            onLogout();
            showRootDeniedDialog();
            bindListeners();
        }
    }

    private void onLogout() {
        new TitleBarBuilder(this).setLeftImage(R.drawable.back).setLeftText(getString(R.string.update_password))
                .setLeftClickListener(new UpdatePwdBackListener(this));
        if (strategyFlag) {
            String title = getString(R.string.user_pswd_strategy_config);
            String msg = onWrongTimesChanged(strategyCode);
            TextView tipTextView = (TextView) findViewById(R.id.tv_password_strategy);
            tipTextView.setText(String.format("%s\n%s", title, msg));
        }
    }

    @Override
    public void onBackPressed() {
        // While forced, back is swallowed. handleUpdateResult clears the flag after a successful
        // change and then finishes the screen itself.
        if (!strategyFlag) {
            super.onBackPressed();
        }
    }

    private void showRootDeniedDialog() {
        oldPwdEdit = (EditText) findViewById(R.id.et_previous_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    private void bindListeners() {
        oldPwdEdit.addTextChangedListener(new UpdatePwdTextWatcher(this));
        newPwdEdit.addTextChangedListener(new UpdatePwdTextWatcher(this));
        confirmPwdEdit.addTextChangedListener(new UpdatePwdTextWatcher(this));
        confirmButton.setOnClickListener(new UpdatePwdConfirmListener(this));
    }

    /**
     * 修改密码
     */
    final void startUpdatePassword() {
        // The confirm field is not read here; only the old and new values go to the worker.
        final String oldPswd = oldPwdEdit.getText().toString();
        final String newPswd = newPwdEdit.getText().toString();
        // Runs on a named background thread instead of the UI thread.
        new Thread(new UpdatePwdRunnable(this, newPswd, oldPswd), "UpdatePasswordThread").start();
    }

    /**
     * Result 0 is success. Below 20, including negatives, the result picks entry result + 1 of
     * user_pswd_edit_error, so -1 maps to entry 0. At 20 and above, result minus 20 is a rule
     * mask; for example, 23 gives mask 3, which lists the first two rules.
     */
    void handleUpdateResult(int result, String password) {
        if (result == 0) {
            SettingManager settingManager = SettingManager.getInstance();
            // The new password is stored encrypted through CommonUtils.encryptString and then
            // saved.
            settingManager.putSetting("settings.password", CommonUtils.encryptString(password));
            settingManager.saveSettings();   //保存新密码

            ToastUtils.showToast(this, getString(R.string.setting_edit_success));

            // equals(1) compares with a boxed Integer, so only an Integer 1 matches.
            if (settingManager.getGlobal("need_show_psw_strategy", 0).equals(1)) {
                //表示已经出强制修改密码页面
                //原密码修改成功后，将need_show_psw_strategy置为0
                settingManager.putGlobal("need_show_psw_strategy", 0);
                strategyFlag = false;
                strategyCode = 0;
            }
            setResult(RESULT_OK);
            finish();
        } else if (result < 20) {
            // 显示结果
            ToastUtils.showToast(this, getResources().getStringArray(R.array.user_pswd_edit_error)[result + 1]);
            // Only the new and confirm fields are cleared; the old password stays.
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
        } else {
            String title = getString(R.string.user_pswd_edit_error_unfit_strategy);
            String msg = onWrongTimesChanged(result - 20);
            ToastUtils.showLongToast(this, String.format(Locale.getDefault(), "%s\n%s", title, msg));
        }
    }

    /**
     * Reads Other.psw_minlen. A missing or non-numeric value becomes -1, which makes rule 0 print
     * its plain message instead of the length.
     */
    private String onWrongTimesChanged(int errorCode) {
        int pswLen = -1;
        String lenStr = (String) SystemConfiguration.getInstance().getValue(
                3, "Other.psw_minlen");
        if (lenStr != null) {
            try {
                pswLen = Integer.parseInt(lenStr);
            } catch (Exception e) {
                pswLen = -1;
            }
        }
        return buildErrorMessage(errorCode, pswLen);
    }

    /**
     * Walks the mask from its lowest bit. A set bit n adds entry n of modify_pwd_multi_error as a
     * numbered line, and empty entries are skipped without using a number. Bit 0 uses the
     * minimum-length text plus the length when the length is positive. For example, mask 5 with
     * length 8 gives "1. <min-length text>8" and "2. <entry 2>". A mask of 0 gives an empty
     * string.
     */
    private String buildErrorMessage(int errorCode, int length) {
        String msg = "";
        StringBuilder error = new StringBuilder();
        String separator = System.getProperty("line.separator");
        int order = 1;
        int index = 0;
        while (true) {
            msg = getResources().getStringArray(R.array.modify_pwd_multi_error)[index];

            if ((errorCode & 1) != 0) {
                if (!msg.equals("")) {
                    if (index == 0 && length > 0) {
                        error.append(String.format(Locale.getDefault(), "%d. %s%d%s", order++,
                                getString(R.string.user_pswd_edit_error_need_ge_minlen), length,
                                separator));
                    } else {
                        error.append(String.format(Locale.getDefault(), "%d. %s%s", order++, msg,
                                separator));
                    }
                }
            }
            // An arithmetic shift keeps a negative mask negative, so only the array-length check
            // below ends that loop.
            errorCode >>= 1;
            index++;
            if (errorCode == 0
                    || index >= getResources().getStringArray(R.array.modify_pwd_multi_error).length) {
                break;
            }
        }
        return error.toString();
    }
}
