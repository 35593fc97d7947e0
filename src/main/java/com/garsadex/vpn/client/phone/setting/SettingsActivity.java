/*
 * Settings screen that shows the stored user name and the live VPN status, and opens other
 * settings screens from its rows. If no VPN state exists, onCreate only restarts the app at its
 * entry screen. Otherwise it registers with the app-wide SVPN session, binds views, hides the
 * device policy row when no policy status is captured, paints the user and status, and attaches
 * click handlers. The order matters: views must be bound before later steps touch them, and the
 * session must be set before showUserInfo reads its status. Status events arrive through onEvent
 * and are posted to the UI thread, and onDestroy unregisters from the session.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.DetectActivity;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.model.svpn.VpnEventListener;
import com.garsadex.vpn.client.phone.LogActivity;
import com.garsadex.vpn.client.phone.MdmDevicePolicyActivity;
import com.garsadex.vpn.client.phone.MdmNotificationActivity;
import com.garsadex.vpn.client.phone.ServiceStatusActivity;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.apn.ApnSettingActivity;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.PolicyStatus;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

/**
 * VPN设置管理Activity
 * <p/>
 * 自己的User 设备状态 都和Vpnsession相关
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, VpnEventListener {
    private RelativeLayout userInfoLayout;
    private RelativeLayout accountSecurityLayout;
    private RelativeLayout remoteAppLayout;
    private RelativeLayout fileMgmtLayout;
    private RelativeLayout systemMessageLayout;
    private RelativeLayout deviceStrategyLayout;
    private RelativeLayout serviceStateLayout;
    private RelativeLayout logLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout logoutLayout;
    private RelativeLayout apnLayout;
    private RelativeLayout testLayout;

    private TextView logoutTextView;

    private TextView userNameTextView;
    private TextView userInfoTextView;

    /**
     * Set in onLogout; stays null when onCreate takes the restart path, which is why onDestroy
     * checks it before unregistering.
     */
    private SvpnModel svpnSession = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonUtils.isVpnStateNone()) { // 正常流程不会出现这种情况，只有crash后才会出现
            // Passing null stops the base activity from restoring saved state; on this path no
            // layout is set and no view field is bound.
            super.onCreate(null);
            Log.logDebug("SettingsActivity", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            // Must run first, because it sets svpnSession, which showUserInfo reads.
            onLogout();
            // Binds every view field; the three calls after it all use those fields.
            showRootDeniedDialog();
            hideDeviceStrategyIfEmpty();
            showUserInfo();
            setListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when onCreate went down the restart path and never registered.
        if (svpnSession != null) {
            svpnSession.removeListener(this);
        }
    }

    /**
     * Fetches the app-wide SVPN session, registers this activity for its status events, and builds
     * the title bar, whose left click is handled by FinishClickListener.
     */
    private void onLogout() {
        svpnSession = AWorkAppState.getInstance().getSvpnSession();
        // Paired with removeListener in onDestroy.
        svpnSession.addListener(this);

        new TitleBarBuilder(this).setLeftImage(R.drawable.back).setLeftText("")
                .setTitle(getString(R.string.console_settings))
                .setLeftClickListener(new FinishClickListener(this));
    }

    /**
     * Looks up each row and text view and stores it in its field. It must run after
     * setContentView, or findViewById returns null.
     */
    private void showRootDeniedDialog() {
        userInfoTextView = (TextView) findViewById(R.id.tv_settings_user_info);
        userNameTextView = (TextView) findViewById(R.id.tv_user);
        userInfoLayout = (RelativeLayout) findViewById(R.id.re_settings_userinfo);
        accountSecurityLayout = (RelativeLayout) findViewById(R.id.re_settings_account_security);
        remoteAppLayout = (RelativeLayout) findViewById(R.id.re_settings_remote_app);
        fileMgmtLayout = (RelativeLayout) findViewById(R.id.re_settings_file_mgmt);
        systemMessageLayout = (RelativeLayout) findViewById(R.id.re_settings_system_message);
        deviceStrategyLayout = (RelativeLayout) findViewById(R.id.re_settings_device_strategy);
        serviceStateLayout = (RelativeLayout) findViewById(R.id.re_settings_service_state);
        aboutLayout = (RelativeLayout) findViewById(R.id.re_settings_about);
        testLayout = (RelativeLayout) findViewById(R.id.re_settings_test);
        logLayout = (RelativeLayout) findViewById(R.id.re_settings_log);
        logoutLayout = (RelativeLayout) findViewById(R.id.re_settings_log_out);
        logoutTextView = (TextView) findViewById(R.id.tv_settings_log_out);
        apnLayout = (RelativeLayout) findViewById(R.id.re_settings_apn);
    }

    private void hideDeviceStrategyIfEmpty() {
        PolicyStatus status = CaptureStateHelper.getPolicyStatus(this);
        // The device policy row is removed when no policy status has been captured.
        if (status == null) {
            // The row is only hidden. Its click listener is still set later, but a GONE view
            // receives no clicks.
            deviceStrategyLayout.setVisibility(View.GONE);
        }
    }

    private void showUserInfo() {
        // Paints the current status once at startup; later changes come through onEvent.
        updateStatusView(svpnSession.getVpnStatus());
        String userNameStr = (String) SettingManager.getInstance()
                .lookupSetting("settings.userName");
        userNameTextView.setText(userNameStr);
        // A null or empty stored name shows as empty text, and the logout row then reads as a
        // prompt to log in again.
        if (TextUtils.isEmpty(userNameStr)) {
            logoutTextView.setText(R.string.please_login_again);
        }
    }

    @Override
    public void onEvent(VpnStatus status) {
        // Events may come from outside the UI thread, so the status is handed to VpnStatusRunnable
        // through runOnUiThread, since views must be touched there.
        runOnUiThread(new VpnStatusRunnable(this, status));
    }

    /**
     * Maps a VPN status to the colour and text of the status line: green for connected, and red
     * for init, reconnecting, disconnected and exit. Any other status clears the text but leaves
     * the previous colour.
     */
    final void updateStatusView(VpnStatus status) {
        // A posted event can run after finish was called, so updates stop once the activity is
        // finishing.
        if (isFinishing()) {
            Log.logError("SettingsActivity", "activity is finishing, return.");
            return;
        }
        switch (status) {
            case VPN_STATUS_CONNECTED:
                userInfoTextView.setTextColor(ContextCompat.getColor(this, R.color.green_light));

                userInfoTextView.setText(R.string.svpn_status_online_another);
                break;
            case VPN_STATUS_INIT:
            case VPN_STATUS_RECONNECTING:
                userInfoTextView.setTextColor(ContextCompat.getColor(this, R.color.red_light));
                userInfoTextView.setText(R.string.svpn_status_connecting_another);
                break;
            case VPN_STATUS_DISCONNECTED:
                userInfoTextView.setTextColor(ContextCompat.getColor(this, R.color.red_light));
                userInfoTextView.setText(R.string.svpn_status_offline_another);
                break;
            case VPN_STATUS_EXIT:
                userInfoTextView.setTextColor(ContextCompat.getColor(this, R.color.red_light));
                userInfoTextView.setText(R.string.svpn_status_exit_another);
                break;
            default:
                userInfoTextView.setText("");
                break;
        }
    }

    /**
     * Every row reports to onClick. The APN row is wired only when EMMUtils.isDebugVersion() is
     * true; otherwise tapping it does nothing.
     */
    private void setListeners() {
        userInfoLayout.setOnClickListener(this);
        accountSecurityLayout.setOnClickListener(this);
        remoteAppLayout.setOnClickListener(this);
        fileMgmtLayout.setOnClickListener(this);
        deviceStrategyLayout.setOnClickListener(this);
        systemMessageLayout.setOnClickListener(this);
        serviceStateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        testLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);

        logoutLayout.setOnClickListener(this);
        if (EMMUtils.isDebugVersion()) {
            apnLayout.setOnClickListener(this);
        }
    }

    // --------------------------------
    // OnClickListener
    // --------------------------------
    @Override
    public void onClick(View view) {
        // Dispatches by view id. Each row opens one screen, except the user info row, which only
        // logs the connect state, and the logout row, which asks for confirmation first.
        switch (view.getId()) {
            case R.id.re_settings_userinfo:
                logConnectState();
                break;
            case R.id.re_settings_account_security: // 账号和安全
            {
                Intent intent = new Intent(this, AccountSecurityActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_system_message: // 系统通知
            {
                Intent intent = new Intent(this, MdmNotificationActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_device_strategy: // 设备管理策略
            {
                Intent intent = new Intent(this, MdmDevicePolicyActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_service_state: // 服务状态
            {
                Intent intent = new Intent(this, ServiceStatusActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_remote_app: // The remote desktop defaults.
                startActivity(new Intent(this, RemoteComSettingActivity.class));
                break;
            case R.id.re_settings_file_mgmt: // The file manager options.
                startActivity(new Intent(this, StorageSettingActivity.class));
                break;
            // Reached only when setListeners attached the APN listener.
            case R.id.re_settings_apn:
            {
                Intent intent = new Intent(this, ApnSettingActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_log:
                //日志浏览
            {
                Intent intent = new Intent(this, LogActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_test:
            {
                Intent intent = new Intent(this, DetectActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.re_settings_about: // 关于移动连接
            {
                Intent intent = new Intent(this, AppAboutActivity.class);
                startActivity(intent);
            }

            break;
            case R.id.re_settings_log_out:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the session's connect state to the log; nothing on screen changes.
     */
    private void logConnectState() {
        Log.logError("SettingsActivity", "Connect State:" + svpnSession.getConnectState());
    }

    private void showLogoutDialog() {
        // A null or empty name picks confirm_login_again, matching the isEmpty test in
        // showUserInfo.
        String userNameStr = (String) SettingManager.getInstance()
                .lookupSetting("settings.userName");
        // The name is read when the dialog opens. Confirm runs LogoutClickListener and cancel runs
        // DismissDialogListener, and both receive this activity.
        new CustomDialog.Builder(this)
                .setTitle(R.string.notice)
                .setMessage(
                        TextUtils.isEmpty(userNameStr) ? R.string.confirm_login_again
                                : R.string.are_you_sure_to_login_out)
                .setPositiveButton(R.string.confrim, new LogoutClickListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this)).create()
                .show();
    }

}
