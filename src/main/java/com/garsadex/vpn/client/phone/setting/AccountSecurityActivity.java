/*
 * Shows the account security screen, where the user opens the password change screen or login
 * history and turns gesture and fingerprint locks on or off. onLogout finds the views, and
 * showRootDeniedDialog then sets each switch's checked and enabled state from the ticket auth mode
 * and the configured flags held by TicketAuthManager. A user toggle starts LockActivity for
 * verification under a request code. onActivityResult then either stores the new setting in
 * TicketAuthManager and the lock editor, or puts the switch back. Between launch and result, the
 * switch's own checked state is the only record of what the user asked for, and the result
 * handlers read it back.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.activitylock.LockActivity;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.auth.AuthorManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthMode;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintAuthenticator;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 安全中心：账号与安全
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned only on the normal onCreate path; when onCreate restarts to the entry screen, these
     * fields stay null.
     */
    private FingerprintAuthenticator fingerprintManager;
    private TicketAuthManager ticketManager;
    private LockModelEditor lockManager;
    private LinearLayout updatePwdLayout;
    private LinearLayout patternLockLayout;

    /**
     * The config texts show the not-allowed notice only when a mode freezes the matching switch.
     */
    private SwitchCompat gestureSwitch;
    private TextView gestureLockText;
    private TextView gestureConfigText;
    private SwitchCompat fingerprintSwitch;
    private TextView fingerprintLockText;
    private TextView fingerprintConfigText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the VPN state is none, no UI is built. super.onCreate still has to be called, and
        // passing null keeps saved state from being restored before restartToEntry leaves.
        if (CommonUtils.isVpnStateNone()) {
            super.onCreate(null);
            Log.logDebug("AccountSecurityActivity", "aWork has crash. so restart");
            CommonUtils.restartToEntry(AccountSecurityActivity.this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_account_security);

            lockManager = AWorkAppState.getInstance().getActivityLockListener();
            ticketManager = TicketAuthManager.getInstance();
            fingerprintManager = FingerprintAuthenticator.getInstance();

            // onLogout must run first, because it assigns the switches and texts that
            // showRootDeniedDialog then sets. In the reverse order those views would still be
            // null.
            onLogout();
            showRootDeniedDialog();
        }
    }

    /**
     * 查找控件
     */
    private void onLogout() {
        // Finds every view this screen uses and wires clicks and check changes to this activity,
        // so onClick and onCheckedChanged dispatch by view id.
        updatePwdLayout = (LinearLayout) findViewById(R.id.layout_update_pwd);
        updatePwdLayout.setOnClickListener(this);

        gestureSwitch = (SwitchCompat) findViewById(R.id.switch_gestures);
        gestureSwitch.setOnCheckedChangeListener(this);
        gestureLockText = (TextView) findViewById(R.id.tv_lock_gestures);
        patternLockLayout = (LinearLayout) findViewById(R.id.layout_update_pattern_lock_pwd);
        patternLockLayout.setOnClickListener(this);
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.switch_fingerprint);
        fingerprintSwitch.setOnCheckedChangeListener(this);

        fingerprintLockText = (TextView) findViewById(R.id.tv_lock_fingerprint);
        gestureConfigText = (TextView) findViewById(R.id.tv_gesture_config);
        fingerprintConfigText = (TextView) findViewById(R.id.tv_fingerprint_config);

        LinearLayout llLoginHistory = (LinearLayout) findViewById(R.id.layout_login_history);
        llLoginHistory.setOnClickListener(this);

        //  如果是公有云用户,或者服务器版本小于7.6.1.7,禁用登录历史功能
        SystemConfiguration sc = SystemConfiguration.getInstance();
        if (sc.isPubUser()) {
            llLoginHistory.setVisibility(View.GONE);
        }
        final String serverVersion = sc.getVersion();
        if (!TextUtils.isEmpty(serverVersion) && CommonUtils.compareVersionStrings(serverVersion, "7.6.1.7") < 0) {
            llLoginHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the title bar and then sets both switches from the current ticket auth mode. The log
     * line records that mode and whether ticketing is enabled.
     */
    private void showRootDeniedDialog() {
        Log.logError("AccountSecurityActivity", "Current config. Enable:" + ticketManager.isTicketEnabled()
                + ", config:" + ticketManager.getTicketAuthType().name());

        // The back image closes the screen through CloseOnClickListener, which is given this
        // activity.
        new TitleBarBuilder(AccountSecurityActivity.this)
                .setLeftImage(R.drawable.back)
                .setTitle(getString(R.string.account_security))
                .setLeftClickListener(new CloseOnClickListener(this));

        switch (ticketManager.getTicketAuthType()) {
            // Fingerprint mode: once touch ID is configured, both switches are frozen, with
            // fingerprint on, gesture off and its pattern row hidden, and each shows the
            // not-allowed notice.
            case TICKET_AUTH_FIGURE: {
                if (ticketManager.isTouchIdConfigured()) {
                    fingerprintSwitch.setChecked(true);
                    fingerprintSwitch.setEnabled(false);
                    fingerprintLockText.setTextColor(ContextCompat.getColor(this, R.color.grey_text_disable));

                    gestureSwitch.setChecked(false);
                    patternLockLayout.setVisibility(View.GONE);
                    gestureSwitch.setEnabled(false);

                    fingerprintConfigText.setVisibility(View.VISIBLE);
                    fingerprintConfigText.setText(getString(R.string.current_config_not_allow_modify));
                    gestureConfigText.setVisibility(View.VISIBLE);
                    gestureConfigText.setText(getString(R.string.current_config_not_allow_modify));
                    gestureLockText.setTextColor(ContextCompat.getColor(this, R.color.grey_text_disable));
                } else {
                    // Without fingerprint hardware, the gesture switch is frozen on instead, and
                    // the fingerprint switch stays enabled but off. With hardware present but no
                    // touch ID configured, nothing here changes the switches.
                    if (!fingerprintManager.isHardwareDetected()) {
                        gestureConfigText.setVisibility(View.VISIBLE);
                        gestureConfigText.setText(getString(R.string.current_config_not_allow_modify));
                        fingerprintConfigText.setVisibility(View.VISIBLE);
                        fingerprintConfigText.setVisibility(View.GONE);
                        gestureSwitch.setChecked(true);
                        gestureSwitch.setEnabled(false);
                        gestureLockText.setTextColor(ContextCompat.getColor(this, R.color.grey_text_disable));
                        fingerprintSwitch.setChecked(false);
                        fingerprintSwitch.setEnabled(true);
                    }
                }
                break;
            }
            // Gesture mode freezes gesture on with its pattern row visible and fingerprint off,
            // and both switches show the not-allowed notice.
            case TICKET_AUTH_GESTURE: {
                gestureSwitch.setChecked(true);
                gestureSwitch.setEnabled(false);
                patternLockLayout.setVisibility(View.VISIBLE);
                gestureLockText.setTextColor(ContextCompat.getColor(this, R.color.grey_text_disable));
                gestureConfigText.setVisibility(View.VISIBLE);
                gestureConfigText.setText(getString(R.string.current_config_not_allow_modify));
                fingerprintSwitch.setChecked(false);
                fingerprintSwitch.setEnabled(false);
                fingerprintLockText.setTextColor(ContextCompat.getColor(this, R.color.grey_text_disable));
                fingerprintConfigText.setVisibility(View.VISIBLE);
                fingerprintConfigText.setText(getString(R.string.current_config_not_allow_modify));
                break;
            }
            // Both switches stay enabled here, and their checked states follow the configured
            // flags; whenever gesture is shown off, its pattern row is hidden.
            case TICKET_AUTH_BOTH:
            case TICKET_AUTH_INVALID: {
                if (ticketManager.isTouchIdConfigured() && ticketManager.isGestureConfigured()) {
                    fingerprintSwitch.setChecked(true);
                    fingerprintSwitch.setEnabled(true);
                    gestureSwitch.setChecked(true);
                    gestureSwitch.setEnabled(true);
                } else {
                    if (ticketManager.isTouchIdConfigured()) {
                        fingerprintSwitch.setChecked(true);
                        fingerprintSwitch.setEnabled(true);
                        gestureSwitch.setChecked(false);
                        patternLockLayout.setVisibility(View.GONE);
                        gestureSwitch.setEnabled(true);
                    } else {
                        // Reached when touch ID is not configured. Gesture is then shown on
                        // whatever its own flag says, so in these two modes at least one method
                        // always appears on; for example, both flags false still shows gesture on.
                        gestureSwitch.setChecked(true);
                        gestureSwitch.setEnabled(true);
                        fingerprintSwitch.setChecked(false);
                        fingerprintSwitch.setEnabled(true);
                    }
                }
                break;
            }
            // Free mode mirrors both flags exactly, including the case where neither is configured
            // and both switches show off.
            case TICKET_AUTH_FREE: {
                if (ticketManager.isTouchIdConfigured() && ticketManager.isGestureConfigured()) {
                    fingerprintSwitch.setChecked(true);
                    fingerprintSwitch.setEnabled(true);
                    gestureSwitch.setChecked(true);
                    gestureSwitch.setEnabled(true);
                } else {
                    if (ticketManager.isTouchIdConfigured()) {
                        fingerprintSwitch.setChecked(true);
                        fingerprintSwitch.setEnabled(true);
                        gestureSwitch.setChecked(false);
                        patternLockLayout.setVisibility(View.GONE);
                        gestureSwitch.setEnabled(true);
                    } else {
                        if (ticketManager.isGestureConfigured()) {
                            gestureSwitch.setChecked(true);
                            gestureSwitch.setEnabled(true);
                            fingerprintSwitch.setChecked(false);
                            fingerprintSwitch.setEnabled(true);
                        } else {
                            gestureSwitch.setChecked(false);
                            patternLockLayout.setVisibility(View.GONE);
                            gestureSwitch.setEnabled(true);
                            fingerprintSwitch.setChecked(false);
                            fingerprintSwitch.setEnabled(true);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Row clicks open the password change, the pattern update through LockActivity, or the
        // login history screen.
        switch (view.getId()) {
            case R.id.layout_update_pwd:
                openUpdatePassword();
                break;

            case R.id.layout_update_pattern_lock_pwd:
                launchUpdatePattern();
                break;

            case R.id.layout_login_history:
                startActivity(new Intent(AccountSecurityActivity.this, SecLoginActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only while the switch is pressed. The setChecked calls made elsewhere in this class
        // also fire this listener, and this check keeps them from starting another verification.
        switch (buttonView.getId()) {
            case R.id.switch_gestures: {
                if (buttonView.isPressed()) {
                    onGestureSwitchToggled();
                }
                break;
            }
            case R.id.switch_fingerprint: {
                if (buttonView.isPressed()) {
                    onFingerprintSwitchToggled();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The password change screen opens only when AuthorManager reports password authentication;
     * otherwise a toast explains that the current auth cannot change it.
     */
    private void openUpdatePassword() {
        AuthorManager authorManager = AuthorManager.getInstance();
        if (!authorManager.isUsingPasswordAuth(this)) {
            // 显示当前认证方式不支持修改密码
            ToastUtils.showToast(this, R.string.current_auth_not_support_change_password);
        } else {
            Intent intent = new Intent(AccountSecurityActivity.this, UpdatePwdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles a user toggle of the gesture switch. The switch already shows the new value, so
     * isChecked() is the requested state.
     */
    private void onGestureSwitchToggled() {
        switch (ticketManager.getTicketAuthType()) {
            case TICKET_AUTH_FREE: {
                if (!gestureSwitch.isChecked()) {
                    launchGestureCloseVerify();
                } else {
                    launchGestureOpenVerify();
                }
                break;
            }

            // In gesture and fingerprint modes the toggle starts nothing; the switch is set off
            // and disabled.
            case TICKET_AUTH_GESTURE: {
                Log.logError("AccountSecurityActivity", "Lock config is enable, can not modify lock config");
                gestureSwitch.setChecked(false);
                gestureSwitch.setEnabled(false);
                break;
            }

            case TICKET_AUTH_FIGURE: {
                gestureSwitch.setChecked(false);
                gestureSwitch.setEnabled(false);
                break;
            }

            // Turning gesture on always goes through verification. Turning it off is allowed only
            // while fingerprint remains as a method, meaning touch ID is configured and
            // fingerprints are enrolled; otherwise the switch is set back on with a toast.
            case TICKET_AUTH_INVALID:
            case TICKET_AUTH_BOTH: {
                if (gestureSwitch.isChecked()) {
                    launchGestureOpenVerify();
                } else {
                    if (!ticketManager.isTouchIdConfigured()) {
                        gestureSwitch.setChecked(true);
                        ToastUtils.showToast(AccountSecurityActivity.this, R.string.before_close_gesture_open_fingerprint);
                    } else {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            launchGestureCloseVerify();
                        } else {
                            gestureSwitch.setChecked(true);
                            ToastUtils.showToast(AccountSecurityActivity.this, R.string.before_close_gesture_open_fingerprint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a user toggle of the fingerprint switch, again reading the requested state from
     * isChecked().
     */
    private void onFingerprintSwitchToggled() {
        switch (ticketManager.getTicketAuthType()) {
            case TICKET_AUTH_FREE: {
                // Free mode: without hardware the switch is reset off. Turning it off with
                // fingerprints enrolled needs verification; with none enrolled there is nothing to
                // verify, so the change is applied at once.
                if (!fingerprintManager.isHardwareDetected()) {
                    ToastUtils.showToast(AccountSecurityActivity.this, R.string.not_support_fingerprint);
                    fingerprintSwitch.setChecked(false);
                    break;
                }

                if (fingerprintSwitch.isChecked()) {
                    launchFingerprintVerify();
                } else {
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        launchFingerprintVerify();
                    } else {
                        applyFingerprintSwitch();
                    }
                }
                break;
            }

            case TICKET_AUTH_GESTURE: {
                fingerprintSwitch.setChecked(false);
                fingerprintSwitch.setEnabled(false);
                break;
            }

            // Fingerprint mode: only turning the switch on starts verification, and turning it off
            // starts nothing.
            case TICKET_AUTH_FIGURE: {
                Log.logError("AccountSecurityActivity", "Lock config is enable, can not modify lock config");
                if (!fingerprintManager.isHardwareDetected()) {
                    ToastUtils.showToast(AccountSecurityActivity.this, R.string.not_support_fingerprint);
                    fingerprintSwitch.setChecked(false);
                } else if (fingerprintSwitch.isChecked()) {
                    launchFingerprintVerify();
                }
                break;
            }

            // Turning on needs fingerprint hardware. Turning off needs a configured gesture so
            // that one method remains; for example, if gesture is not configured and the user
            // switches fingerprint off, the switch is set back on with a toast.
            case TICKET_AUTH_INVALID:
            case TICKET_AUTH_BOTH: {
                if (fingerprintSwitch.isChecked()) {
                    if (fingerprintManager.isHardwareDetected()) {
                        launchFingerprintVerify();
                    } else {
                        ToastUtils.showToast(AccountSecurityActivity.this, R.string.not_support_fingerprint);
                        fingerprintSwitch.setChecked(false);
                    }
                } else {
                    if (!ticketManager.isGestureConfigured()) {
                        ToastUtils.showToast(AccountSecurityActivity.this,
                                R.string.before_close_fingerprint_open_gesture);
                        fingerprintSwitch.setChecked(true);
                    } else {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            launchFingerprintVerify();
                        } else {
                            applyFingerprintSwitch();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the gesture switch to the argument, except in gesture mode, where it is always forced
     * on and disabled.
     */
    private void setGestureSwitchChecked(boolean isChecked) {
        TicketAuthMode authMode = TicketAuthManager.getInstance().getTicketAuthType();

        switch (authMode) {
            case TICKET_AUTH_GESTURE: {
                gestureSwitch.setEnabled(false);
                gestureSwitch.setChecked(true);
                break;
            }

            default: {
                gestureSwitch.setChecked(isChecked);
                break;
            }
        }
    }

    /**
     * Sets the fingerprint switch to the argument, except in fingerprint mode, where it is always
     * forced on and disabled.
     */
    private void setFingerprintSwitchChecked(boolean isChecked) {
        TicketAuthMode authMode = TicketAuthManager.getInstance().getTicketAuthType();

        switch (authMode) {
            case TICKET_AUTH_FIGURE: {
                fingerprintSwitch.setEnabled(false);
                fingerprintSwitch.setChecked(true);
                break;
            }

            default: {
                fingerprintSwitch.setChecked(isChecked);
                break;
            }
        }
    }

    /**
     * Opens LockActivity under request code 4, both to turn fingerprint on and to verify before
     * turning it off. onActivityResult then decides which of the two it was from the switch's
     * current state.
     */
    private void launchFingerprintVerify() {
        Intent intent = new Intent(AccountSecurityActivity.this, LockActivity.class);
        intent.putExtra("EasyApp.Lock.AuthType", 2);
        intent.putExtra("allow_goto_launcher", true);
        intent.putExtra("EasyApp.Lock.AllowGoBack", true);
        intent.putExtra("Lock.IsFromSettings", true);
        intent.putExtra("Lock.ShowFingerprintPattern", true);

        startActivityForResult(intent, 4);
    }

    /**
     * Request code 3 verifies before gesture is turned off; a successful result clears the stored
     * pattern.
     */
    private void launchGestureCloseVerify() {
        Intent intent = new Intent(AccountSecurityActivity.this, LockActivity.class);
        intent.putExtra("EasyApp.Lock.AuthType", 2);
        intent.putExtra("allow_goto_launcher", true);
        intent.putExtra("EasyApp.Lock.AllowGoBack", true);
        intent.putExtra("Lock.IsFromSettings", true);
        intent.putExtra("Lock.ShowGesturesPattern", true);

        startActivityForResult(intent, 3);
    }

    /**
     * Refreshes the lock editor before checking for a stored pattern. With none, only a toast is
     * shown; otherwise LockActivity verifies the old pattern under request code 1. A success there
     * chains into launchGestureOpenVerify to draw the new pattern.
     */
    private void launchUpdatePattern() {
        lockManager.refresh();

        if (!lockManager.hasPassword()) {
            Log.logError("AccountSecurityActivity", "Lock password is invalid");
            Toast.makeText(AccountSecurityActivity.this, R.string.pattern_lock_password_clear_title,
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(AccountSecurityActivity.this, LockActivity.class);
            intent.putExtra("EasyApp.Lock.AuthType", 2);
            intent.putExtra("allow_goto_launcher", true);
            intent.putExtra("EasyApp.Lock.AllowGoBack", true);
            intent.putExtra("EasyApp.Lock.IsVerifyOldPattern", true);
            intent.putExtra("Lock.IsFromSettings", true);
            intent.putExtra("Lock.ShowGesturesPattern", true);

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request code 2 draws a new pattern. Unlike the other launches, it passes auth type 1, and
     * its result carries the pattern that handlePasswordResult stores.
     */
    private void launchGestureOpenVerify() {
        Intent intent = new Intent(AccountSecurityActivity.this, LockActivity.class);
        intent.putExtra("EasyApp.Lock.AuthType", 1);
        intent.putExtra("EasyApp.Lock.AllowGoBack", true);
        intent.putExtra("allow_goto_launcher", true);
        intent.putExtra("Lock.IsFromSettings", true);
        intent.putExtra("Lock.ShowGesturesPattern", true);

        startActivityForResult(intent, 2);
    }

    /**
     * Stores the pattern returned by LockActivity and resets the wrong-attempt count. A null
     * intent or a missing extra keeps the old pattern and shows the not-updated toast.
     */
    private void handlePasswordResult(Intent data) {
        if (null != data) {
            String strPwd = data.getStringExtra("EasyApp.Lock.AuthPassword");
            if (null != strPwd) {
                lockManager.setPassword(strPwd);
                lockManager.setWrongTimes(0);
                lockManager.reset();

                Toast.makeText(AccountSecurityActivity.this, R.string.pattern_lock_password_updated,
                        Toast.LENGTH_SHORT).show();

                return;
            }
        }

        Toast.makeText(AccountSecurityActivity.this, R.string.pattern_lock_password_not_update,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 手势密码，指纹验证回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.logError("AccountSecurityActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode
                + ", data:" + data);

        // Request codes match the launch helpers: 1 means the old pattern was verified, 2 a new
        // pattern was drawn, and 3 gesture close was verified. Codes 4 and 5 are handled alike for
        // fingerprint, and any other code goes to the superclass.
        switch (requestCode) {
            case 1: {
                if (Activity.RESULT_OK == resultCode) {
                    launchGestureOpenVerify();
                }
                break;
            }

            // On success, the gesture flag is set and the switch and pattern row are shown on
            // before the returned pattern is saved.
            case 2: {
                if (Activity.RESULT_OK == resultCode) {
                    Log.logError("AccountSecurityActivity", "Gestures switch open");
                    ticketManager.setGestureConfigured(true);

                    setGestureSwitchChecked(true);
                    patternLockLayout.setVisibility(View.VISIBLE);

                    handlePasswordResult(data);
                } else {
                    // On cancel or failure with gesture already configured, the switch keeps its
                    // value. Otherwise the toggle is undone; for example, an unconfigured gesture
                    // switched on and then cancelled becomes off again.
                    if (ticketManager.isGestureConfigured()) {
                        setGestureSwitchChecked(gestureSwitch.isChecked());
                    } else {
                        setGestureSwitchChecked(!gestureSwitch.isChecked());
                    }
                }
                break;
            }

            // On success, the gesture flag, stored pattern and wrong-attempt count are all
            // cleared. Otherwise the switch is put back on, since the user had turned it off.
            case 3: {
                if (Activity.RESULT_OK == resultCode) {
                    Log.logError("AccountSecurityActivity", "Gestures switch close");
                    ticketManager.setGestureConfigured(false);

                    setGestureSwitchChecked(false);
                    patternLockLayout.setVisibility(View.GONE);

                    lockManager.clearPassword();
                    lockManager.setWrongTimes(0);
                    lockManager.reset();
                } else {
                    setGestureSwitchChecked(true);
                }
                break;
            }

            // Success persists whatever the switch now shows, and failure flips it back.
            case 4:
            case 5: {
                if (Activity.RESULT_OK == resultCode) {
                    applyFingerprintSwitch();
                } else {
                    onFingerprintSwitchFailed();
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 指纹认证开关操作失败的处理
     */
    private void onFingerprintSwitchFailed() {
        // Undoes a fingerprint toggle whose verification failed by setting the opposite of the
        // current state. In fingerprint mode, setFingerprintSwitchChecked forces the switch on
        // instead.
        if (!fingerprintSwitch.isChecked()) {
            Log.logError("AccountSecurityActivity", "Fingerprint switch close failed");
            setFingerprintSwitchChecked(true);
        } else {
            Log.logError("AccountSecurityActivity", "Fingerprint switch open failed");
            setFingerprintSwitchChecked(false);
        }
    }

    /**
     * 启动或关闭指纹认证
     */
    private void applyFingerprintSwitch() {
        // Writes the switch's current state to the touch ID flag. It runs after a successful
        // verification, or directly when there is nothing to verify.
        if (!fingerprintSwitch.isChecked()) {
            Log.logError("AccountSecurityActivity", "Fingerprint switch close");
            ticketManager.setTouchIdConfigured(false);
            setFingerprintSwitchChecked(false);
        } else {
            Log.logError("AccountSecurityActivity", "Fingerprint switch open");
            ticketManager.setTouchIdConfigured(true);
            setFingerprintSwitchChecked(true);
        }
    }
}
