/*
 * Hosts a tabbed hub whose three tabs (resource groups, favorites, files) each keep a stack of
 * this app's screens, run inside this activity through ChildActivityManager and drawn into one
 * content frame. Screens that a hosted screen opens are pushed onto its tab's stack, and finishing
 * or BACK pops them. When a user is logged in (serviceMode), the hub also runs the login init
 * path: it saves session values, loads a custom logo, applies password-policy prompts and default
 * resources, and starts a PPTP or L2TP connection or opens a help screen. It binds the MDM service
 * for the whole lifetime and builds a fixed set of managed dialogs by id.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.EsFileManagerActivity;
import com.garsadex.vpn.client.phone.easyfile.EsShareActivity;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.resource.FavoriteActivity;
import com.garsadex.vpn.client.phone.resource.L2TPHelpActivity;
import com.garsadex.vpn.client.phone.resource.PPTPHelpActivity;
import com.garsadex.vpn.client.phone.resource.RcGrpActivity;
import com.garsadex.vpn.client.phone.vpn.VpnWrapper;
import com.garsadex.vpn.client.rdp.RdpCallback;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;
import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.connection.WebResourceVisitor;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SettingUtils;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.CredentialFormatter;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;
import com.garsadex.vpn.rdp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The lifecycle callbacks forward to childManager after calling super, and the serviceMode flag
 * fixed in onCreate decides whether the receiver, timer and login work run at all.
 */
@Deprecated
public class ResourceTabActivity extends SvpnActivity {

    private BaseActivity resourceActivity;

    /** 跟踪rdp登出状态 **/
    private ProgressUpdater rdpController = null;

    /**
     * Builds one ProgressUpdater on the first call and returns that same instance on every later
     * call, typed as an RdpCallback.
     */
    public RdpCallback checkTwfidLogout() {
        // 如果没有初始化过，则进入初始化
        if (rdpController == null) {
            rdpController = new ProgressUpdater(this);
        }
        return rdpController;
    }

    /**
     * Only shows the logout confirmation; the work happens in ResourceDialogListener when the user
     * presses OK.
     */
    public void restartEc() {
        // 显示登出确认框
        this.showDialog(DLG_LOGOUT_CONFIRM);
    }

    // / 是否已经初始化
    boolean m_inited = false;
    /**
     * This class never assigns it; updateNetPolicy does nothing while it is null.
     */
    IMdmManager mMdmManager;
    // / 登录的Token
    private String m_loginToken = null;
    // / 用户备注信息
    private String m_userNote = null;
    // / 重试次数
    private int m_retryCount = 0;
    // / 服务器地址
    private String serverAddress = null;
    // / 是否采用组策略
    private String grPolicy = null;

    private String vpnTypeName = null;

    // / 显示等待对话框
    private static final int DLG_WAITING = 1;
    // / 显示RC初始化错误对话框
    private static final int DLG_INIT_ERROR = 2;
    // / 显示密码到期提示对话框
    private static final int DLG_PSW_EXPIRED = 3;
    // / 显示logout确认对话框
    private static final int DLG_LOGOUT_CONFIRM = 4;
    // / 显示正在启动PPTP对话框
    private static final int DLG_STARTING_PPTP = 5;
    // / Rdp会话连接受限，选择对话框
    private static final int DLG_RDP_SESSION_LIMIT = 6;
    // / IP配置失败
    private static final int DLG_IP_CONFIG_ERROR = 7;
    // / IP被踢掉
    private static final int DLG_IP_KICKED = 8;
    // / IP地址不足
    private static final int DLG_IP_SHORTAGE = 9;
    // / 其他IP错误
    private static final int DLG_IP_OTHER_ERROR = 11;
    // / 退出Service
    private static final int DLG_QUIT_SERVICE = 12;
    // / 设备不支持
    private static final int DLG_DEVICE_NO_SUPPORT = 13;

    /**
     * Fixed once in onCreate; onResume, onPause, onDestroy and onActivityResult do their extra
     * work only when it is true, so the receiver register and unregister calls always pair up.
     */
    private boolean serviceMode = false;
    // / 基础service连接
    private final ServiceConnection serviceConnection = new VpnServiceConnection(this);

    /**
     * Request code that makes onActivityResult apply the default resource map again.
     */
    private static final int ACT_ENABLE_AUTH = 100;

    /** The tabs by name, each with the screen it opens on: resources, favorites and files. */
    static final String TAB_RESOURCE = "resource";
    static final String TAB_FAVORITE = "favorite";
    static final String TAB_FILE = "file";
    /** The extra naming the tab to show first; the home screen's Files item asks for TAB_FILE. */
    public static final String EXTRA_TAB = "tab";

    /**
     * Runs the hosted screens inside this one, as an ActivityGroup's LocalActivityManager does: their getParent() is this
     * activity, and their lifecycle follows this one's.
     */
    private ChildActivityManager childManager;
    /**
     * Frame that holds the decor view of the shown screen; set by initTabs, so showTab and
     * showScreen must not run before it.
     */
    private ViewGroup tabContent;
    /** The screens opened in each tab, the tab's first screen at the bottom. */
    private final Map<String, List<Intent>> tabScreens = new HashMap<String, List<Intent>>();
    /**
     * Null until showTab first runs; while it is null, startActivityFromChild and finishFromChild
     * fall back to the platform behaviour.
     */
    private String currentTab = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must exist before any tab is shown, because showTab and every lifecycle dispatch go
        // through it.
        childManager = new ChildActivityManager(this);
        // The hub serves the session: it runs its init path only while a user is logged in.
        serviceMode = !((Boolean) SettingManager.getInstance().getSetting("twfid.logout", Boolean.valueOf(true)));
        super.onCreate(savedInstanceState);
        // Bound with BIND_AUTO_CREATE in every mode; onDestroy unbinds it unconditionally to
        // match.
        bindService(new Intent(this, MdmService.class), serviceConnection, BIND_AUTO_CREATE);
        if (serviceMode) {
            // RdpManager gets this activity as its context before the login task starts, so
            // callbacks from that task can reach it.
            RdpManager.getInstance().setContext(this);
            startLoginTask();
        }
    }

    // / 初始化Handler资源
    private final Handler mHandler = new ResourceStatusHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hosted screens stop after the hub has stopped.
        childManager.dispatchStop();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Hosted screens resume only after the hub itself has resumed.
        childManager.dispatchResume();
        if (serviceMode) {

            // The time query service may not be running yet, hence the null check; when it is, it
            // is told to query again on return.
            if (timeQryService != null)
                timeQryService.setForceQuery(true);
            // 注册TransferReceiver广播接收器
            this.transferReceiver = EsTransferBroadReciver.getInstance();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Listens only for connectivity changes; the matching unregister happens in onPause
            // under the same serviceMode check.
            this.registerReceiver(this.transferReceiver, intentFilter);
            // Marks the resource hub as the source for a later automatic login.
            AutologinActivity.source = AuthSource.FromRes;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the hosted screens whether this pause ends the hub for good.
        childManager.dispatchPause(isFinishing());
        if (serviceMode) {
            // 关闭广播接收器
            this.unregisterReceiver(this.transferReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes first and runs in every mode, matching the bindService call in onCreate.
        unbindService(serviceConnection);
        childManager.dispatchDestroy(isFinishing());
        // Outside serviceMode no timer or transfer receiver was ever set up, so there is nothing
        // to release.
        if (!serviceMode) {
            super.onDestroy();
            return;
        }
        // 销毁timeoutTimer
        if (timeoutTimer != null) {
            // Cancel stops the pending PPTP timeout task, purge drops it from the queue, and the
            // null keeps a later onEthStateChanged from touching a dead timer.
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
        // Releases the receiver singleton that onResume obtained.
        EsTransferBroadReciver.release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The waiting dialog is removed rather than saved with the state, so it is not shown again
        // when the activity is recreated.
        removeDialog(DLG_WAITING);// ensure no leaking
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The return value comes from super, so the menu is shown as the base class decides.
        inflater.inflate(R.menu.service_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only ACT_ENABLE_AUTH in serviceMode has an effect; resultCode and data are ignored.
        if (serviceMode) {

            switch (requestCode) {
                case ACT_ENABLE_AUTH:
                    this.applySettingsMap();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not listed here returns null. Each dialog is built once per id and reused by later
        // showDialog calls until removeDialog drops it.
        Dialog dlg = null;
        switch (id) {
            case DLG_INIT_ERROR:
                dlg = createInitErrorDialog();
                break;
            case DLG_WAITING:
                dlg = createWaitingDialog();
                break;
            case DLG_PSW_EXPIRED:
                dlg = createPswExpiredDialog();
                break;
            case DLG_LOGOUT_CONFIRM:
                dlg = createLogoutConfirmDialog();
                break;
            case DLG_STARTING_PPTP:
                dlg = createStartingPptpDialog();
                break;
            case DLG_RDP_SESSION_LIMIT:
                dlg = createRdpSessionLimitDialog();
                break;
            case DLG_IP_CONFIG_ERROR:
                dlg = createIpConfigErrorDialog();
                break;
            case DLG_IP_KICKED:
                dlg = createIpKickedDialog();
                break;
            case DLG_IP_SHORTAGE:
                dlg = createIpShortageDialog();
                break;
            case DLG_IP_OTHER_ERROR:
                dlg = createIpOtherErrorDialog();
                break;
            case DLG_QUIT_SERVICE:
                dlg = createQuitServiceDialog();
                break;
            case DLG_DEVICE_NO_SUPPORT:
                dlg = createDeviceNotSupportedDialog();
                break;
        }
        return dlg;
    }

    /**
     * This builder and the five after it differ only in the message; their OK button only closes
     * the dialog.
     */
    private Dialog createIpConfigErrorDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_ip_confic)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    private Dialog createIpKickedDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_ip_kick)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    private Dialog createIpShortageDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_ip_shortage)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    private Dialog createIpOtherErrorDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_ip_other)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    private Dialog createQuitServiceDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_quit_service)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    private Dialog createDeviceNotSupportedDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.l3vpn_err_device_no_supprot)
                .setPositiveButton(android.R.string.ok, null).create();
        return dlg;
    }

    /**
     * Not cancelable, so only code can close it, for example the removeDialog in
     * onSaveInstanceState.
     */
    private Dialog createWaitingDialog() {
        ProgressDialog diag = new ProgressDialog(this);
        diag.setMessage(getString(R.string.waiting));
        diag.setCancelable(false);
        return diag;
    }

    private Dialog createInitErrorDialog() {
        // Not cancelable: the only way out is OK, which hands control to
        // ResourceReconnectListener.
        AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.rcnav_sys_tip)
                .setMessage(R.string.rcnav_error_init).setPositiveButton(android.R.string.ok, new ResourceReconnectListener(this))
                .create();
        return dlg;
    }

    private Dialog createPswExpiredDialog() {
        // Pressing OK runs ResourceRetryListener; dismissing it any other way skips that listener.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.rcnav_sys_tip).setMessage(R.string.rcnav_pswd_will_expired)
                .setPositiveButton(android.R.string.ok, new ResourceRetryListener(this)).create();
        return dlg;
    }

    private Dialog createLogoutConfirmDialog() {
        // Cancel just closes the dialog and leaves the session as it is.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.tips).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.query_logout).setPositiveButton(android.R.string.ok, new ResourceDialogListener(this))
                .setNegativeButton(android.R.string.cancel, null).create();
        return dlg;
    }

    // starting pptp
    private Dialog createStartingPptpDialog() {
        // Not cancelable; onEthStateChanged removes it once the connection attempt reports back.
        ProgressDialog diag = new ProgressDialog(this);
        diag.setMessage(getText(R.string.rcnav_starting_pptp));
        diag.setCancelable(false);
        return diag;
    }

    private Dialog createRdpSessionLimitDialog() {
        // Cannot be dismissed with BACK; the positive button goes to SessionListClickListener, and
        // cancel only closes it.
        AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.rdp_session_limit_title)
                .setMessage(R.string.rdp_session_limit_message).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.rdp_session_button, new SessionListClickListener(this))
                .setNegativeButton(R.string.cancel, null).create();
        return dlg;
    }

    /**
     * 启动后台线程（仅 API 14 及以上）
     */
    final void startBackgroundThread() {
        // Below API level 14 no thread is started and the call does nothing.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            new ResourceInitThread(this).start();
        }
    }

    // / 保存TWFID相关的设置
    @SuppressWarnings("deprecation")
    final void saveTwfidSettings() {
        // The twfid, phone number and note are put first and saved with saveTwfid. The user name
        // and any reset RDP defaults are then persisted by the final saveSettings.
        SettingManager setmgr = SettingManager.getInstance();
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        String host = (String) setmgr.getGlobal("global_host");
        HttpConnect connector = new HttpConnect();
        // The twfid is read from the cookie named TWFID held for the global host.
        String twfid = connector.getCookieValue(host, "TWFID");
        setmgr.putSetting("twfid.twfid", twfid);
        Log.logInfo("session", "set twfid");
        // 设置电话
        String tel = (String) sysConfig.getValue(3, "Other.mobilephone");
        // Phone number and note are stored only when the configuration has them, with HTML escapes
        // undone.
        if (tel != null) {
            setmgr.putSetting("twfid.tel", SettingUtils.unescapeHtml(tel));
        }
        // 设置用户自定义注释
        String userNote = (String) sysConfig.getValue(3, "Other.user_note");
        if (userNote != null) {
            setmgr.putSetting("twfid.note", SettingUtils.unescapeHtml(userNote));
        }
        setmgr.saveTwfid();
        // 设置用户名
        String username = (String) sysConfig.getValue(3, "Other.login_name");
        setmgr.putSetting("settings.userName", username);
        Object lastLogin = setmgr.getGlobal("last_username");
        String EMPTY = "";
        // 用户变化时恢复RDP默认设置
        if (lastLogin != null && (!lastLogin.equals(username) || lastLogin.equals(EMPTY))) {
            setmgr.putSetting("settings.rdpAutoResolution", Boolean.valueOf(true));
            setmgr.putSetting("settings.rdpARSize", Integer.valueOf(1));
            setmgr.putSetting("settings.openRDP", Boolean.valueOf(false));
            setmgr.putSetting("settings.rdpReconnect", Boolean.valueOf(true));
            setmgr.putSetting("settings.rdpAutoShowKeyBoard", Boolean.valueOf(false));
            setmgr.putSetting("settings.rdpSndPlay", Boolean.valueOf(true));
            setmgr.putSetting("settings.rdpSndRecord", Boolean.valueOf(true));
            setmgr.putSetting("settings.rdpWidth", Integer.valueOf(800));
            setmgr.putSetting("settings.rdpHeight", Integer.valueOf(600));
            setmgr.putSetting("settings.rdpBpp", Integer.valueOf(16));
        }
        setmgr.saveSettings();
    }

    /**
     * 初始化自定义LOGO相关设置
     * 
     * @return 是否成功初始化自定义LOGO
     */
    @SuppressWarnings("deprecation")
    final boolean initCustomLogoConfig() {
        // The do/while(false) block is a single pass where each break ends early with result
        // already set. Any false result also forces logoCustom off after the loop.
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        String custom = (String) sysConfig.getValue(3, "Logo.custom");
        String logoMd5 = (String) sysConfig.getValue(3, "Logo.LogoMd5");
        String logoPath = (String) sysConfig.getValue(3, "Logo.LogoPath");
        boolean result = true;

        SharedPreferences preferences = getSharedPreferences("CustomLogo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String EMPTY = "";
        String oldLogoMd5 = preferences.getString("logoMd5", EMPTY);
        do {
            // With no custom flag, or flag "0", the default logo is used and the call counts as a
            // success.
            if (custom == null || custom.compareTo("0") == 0) {
                result = true;
                editor.putBoolean("logoCustom", false);
                break;
            }
            // A custom logo without both its checksum and its path is a failure.
            if (logoMd5 == null || logoPath == null) {
                result = false;
                break;
            }
            // A checksum equal to the stored one means the saved logoCustom.png is current, so
            // nothing is downloaded.
            if (logoMd5.compareTo(oldLogoMd5) == 0) {
                editor.putBoolean("logoCustom", true);
                result = true;
                // 如果相同，直接返回true，否则下载
                break;
            }
            // 执行到此，表示需要重新下载logo
            VpnConfigLoader loader = VpnConfigLoader.getInstance();
            // A null download result is treated as a failure, and the stored checksum is left as
            // it was.
            byte[] data = (byte[]) loader.requestPath(logoPath);
            if (data == null) {
                Log.logError("ResourceTabActivity", "initCustomLogoConfig: download logo failed");
                result = false;
                break;
            }
            // 下载到数据后，写入自定义LOGO的文件
            try {
                // Overwrites the private file; the finally block closes the stream even when write
                // throws.
                FileOutputStream stream = openFileOutput("logoCustom.png", Context.MODE_PRIVATE);
                try {
                    stream.write(data);
                } finally {
                    stream.close();
                }
            } catch (Exception e_) {
                Log.logError("ResourceTabActivity", "initCustomLogoConfig: write customLogo.png failed");
                result = false;
                e_.printStackTrace();
                break;
            }
            // The new checksum is stored only after the file is written, so a failed download or
            // write is retried on the next call.
            editor.putString("logoMd5", logoMd5);
            editor.putBoolean("logoCustom", true);
        } while (false);
        if (!result) {
            editor.putBoolean("logoCustom", false);
        }
        // commit writes synchronously, so the flag is on disk before the result is returned.
        editor.commit();
        return result;
    }

    /**
     * 启动登录初始化任务
     */
    private void startLoginTask() {
        // The login init work runs in ResourceInitTask; serviceMode must be set before this call.
        new ResourceInitTask(this).execute();
    }

    /**
     * 启动TimeQueryService服务
     */
    final void startTimeQueryService() {
        Intent it = new Intent("com.garsadex.vpn.client.awork.action.ACTION_TIMEQRY");
        // Setting the package limits the action to this app's own service.
        it.setPackage(this.getPackageName());
        startService(it);
    }

    /**
     * Shows the tab bar and the tab that the starting intent names, the resource groups by default.
     */
    final void initTabs() {
        setContentView(R.layout.resource_tab);
        tabContent = (ViewGroup) findViewById(R.id.resource_tab_content);
        // Each bar button opens its tab through showTab, which restores the screen that tab was
        // left on.
        findViewById(R.id.resource_tab_resource).setOnClickListener(new ResourceTabClickListener(this, TAB_RESOURCE));
        findViewById(R.id.resource_tab_favorite).setOnClickListener(new ResourceTabClickListener(this, TAB_FAVORITE));
        findViewById(R.id.resource_tab_file).setOnClickListener(new ResourceTabClickListener(this, TAB_FILE));
        // A missing extra falls back to the resource tab.
        String tab = getIntent().getStringExtra(EXTRA_TAB);
        showTab(tab != null ? tab : TAB_RESOURCE);
    }

    /** Shows a tab at the screen it was left on, or at its first screen. */
    final void showTab(String tab) {
        // A tab's stack is made on first use. An unrecognised name gets RcGrpActivity, but its
        // stack is stored under that name.
        List<Intent> screens = tabScreens.get(tab);
        if (screens == null) {
            screens = new ArrayList<Intent>();
            // "file" opens on EsFileManagerActivity, "favorite" on FavoriteActivity, and anything
            // else on RcGrpActivity.
            Class<?> first = TAB_FILE.equals(tab) ? EsFileManagerActivity.class
                    : TAB_FAVORITE.equals(tab) ? FavoriteActivity.class : RcGrpActivity.class;
            screens.add(new Intent(this, first));
            tabScreens.put(tab, screens);
        }
        currentTab = tab;
        // Returning to a tab shows the top of its stack. For example, a stack of two shows depth
        // 1.
        showScreen(screens.size() - 1);
    }

    /** Puts the tab's screen at the given depth into the content frame; each depth of each tab has its own id. */
    private void showScreen(int depth) {
        // The child id joins tab and depth, such as "favorite1", so each stack slot maps to one
        // hosted activity.
        Intent screen = tabScreens.get(currentTab).get(depth);
        // A screen shown before is attached again before it resumes, so that what it changes on resume is laid out.
        Activity shown = childManager.getActivity(currentTab + depth);
        // The frame is cleared every time, so it never shows two screens at once.
        tabContent.removeAllViews();
        if (shown != null) {
            tabContent.addView(shown.getWindow().getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The returned window is added only when its decor view is not already in the frame, as
        // happens on a first start.
        Window window = childManager.startActivity(currentTab + depth, screen);
        if (window.getDecorView().getParent() != tabContent) {
            tabContent.removeAllViews();
            tabContent.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** BACK goes to the screen shown in the current tab, as its back arrow does; the tab's first screen closes the hub. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only BACK goes to the hosted screen; every other key and any BACK before the tabs exist
        // goes through the hub.
        Activity child = getCurrentActivity();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && child != null) {
            return child.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /** The screen shown in the current tab, or null before the tabs are shown. */
    public Activity getCurrentActivity() {
        // Null until a screen has been started in a tab.
        return childManager.getCurrentActivity();
    }

    /**
     * A hosted screen that opens another screen of this app opens it in its own tab, above itself. Other
     * apps' screens, new tasks and the remote desktop view open as usual.
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        // All conditions must hold for the intent to be pushed: a hosted caller, a shown tab, an
        // explicit component of this package, not RdpViewActivity, and no FLAG_ACTIVITY_NEW_TASK.
        // requestCode and options are not used on that path.
        ComponentName component = intent.getComponent();
        if (child != null && currentTab != null && component != null && getPackageName().equals(component.getPackageName())
                && !RdpViewActivity.class.getName().equals(component.getClassName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            List<Intent> screens = tabScreens.get(currentTab);
            // The new screen goes on top of the current tab's stack and is shown at once.
            screens.add(intent);
            showScreen(screens.size() - 1);
            return;
        }
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    /** A hosted screen that finishes goes back to the one below it; the tab's first screen closes the hub. */
    @Override
    public void finishFromChild(Activity child) {
        // Pops only when the stack holds more than its first screen.
        List<Intent> screens = currentTab == null ? null : tabScreens.get(currentTab);
        if (screens != null && screens.size() > 1) {
            // The top child is destroyed before its intent is removed, because its id is built
            // from the current stack size.
            childManager.destroyActivity(currentTab + (screens.size() - 1), true);
            screens.remove(screens.size() - 1);
            showScreen(screens.size() - 1);
            return;
        }
        // A tab's first screen, or a finish before any tab is shown, finishes the hub the usual
        // way.
        super.finishFromChild(child);
    }

    /**
     * 处理password strategy相关的行为
     */
    final void handlePswStrategy() {
        // When the policy prompt applies, the default resources are not applied here.
        boolean returnValue = needShowPswStrategy();
        if (!returnValue) {
            clearLogoutState();
        }
    }

    /**
     * 根据全局设置，判断是否需要显示密码策略提示
     * 
     * @return 返回是否显示
     */
    private boolean needShowPswStrategy() {
        SettingManager setmgr = SettingManager.getInstance();
        // The flag defaults to 0, so nothing is shown unless it was set to 1.
        Object needShow = setmgr.getGlobal("need_show_psw_strategy", Integer.valueOf(0));
        if (needShow.equals(1)) {
            int pswStrategy = ((Integer) setmgr.getGlobal("psw_strategy_code", Integer.valueOf(0))).intValue();
            // 2 ^ 2 = 4
            if ((pswStrategy & 4) != 0) {
                showDialog(DLG_PSW_EXPIRED);
            }
            // Returns true whenever the flag is 1, even when bit 4 was clear and no dialog
            // appeared.
            return true;
        }
        return false;
    }

    /**
     * 读取默认资源配置并交给WebResourceVisitor处理
     */
    final void applySettingsMap() {
        // With no default resource map, nothing is visited.
        Map<String, Object> rc = ResourceManager.getInstance().getDefaultRc();
        // 没有获取到资源时跳过
        if (rc != null) {
            new WebResourceVisitor().visit(this, rc);
        }
    }

    /**
     * 应用资源设置
     */
    public void clearLogoutState() {
        // Only applies the default resource map through applySettingsMap.
        applySettingsMap();
    }

    /**
     * 打开上传文件分享功能
     */
    final void openUploadShare() {
        // 如果有分享的内容，进入分享界面
        SettingManager setmgr = SettingManager.getInstance();
        // A pending offline upload opens the share screen once with its path as an ACTION_SEND
        // extra.
        String uploadPath = setmgr.getOfflineUpload();
        if (uploadPath != null) {
            Intent it = new Intent(this, EsShareActivity.class);
            it.putExtra("upload_path", uploadPath);
            it.setAction(Intent.ACTION_SEND);
            this.startActivity(it);
        }
        // Cleared in every case, so the same upload is never offered twice.
        setmgr.setOfflineUpload(null);
    }

    // 初始化本地文件存储
    final void initLocalFileStorage() {
        try {
            // Creates the user's local folder when it is missing. initCloudApi runs afterwards
            // whether or not that worked.
            String path = Util.getUserLocalPath();
            Log.logDebug("efs", "create local file:" + path);
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
        } catch (Exception e) {
        }
        ESCommon.getInstance().initCloudApi();

    }

    @Override
    protected void onVpnReady() {
        // Hands the time query service to the waiting screen once, then drops the reference so the
        // same screen is not notified twice.
        if (resourceActivity != null) {
            resourceActivity.onTimeQryService(timeQryService);
            resourceActivity = null;
        }
    }

    /**
     * Kept from startVpnLogin until onEthStateChanged reports to it and clears it.
     */
    private DetectCallback vpnCallback;
    /**
     * Fires ResourceRefreshTimerTask if the connection attempt has not reported back in time; each
     * new attempt cancels the previous timer.
     */
    private Timer timeoutTimer;

    /**
     * On API level 11 and above this always opens the help screen. Below that, it connects itself
     * only when the VPN type is set, or when it is unset and the group policy is present and not
     * the false value.
     */
    public void startVpnLogin(DetectCallback callback) {
        this.vpnCallback = callback;
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        if (sysConfig.getValue(3, "Other.vpntype") == null) {
            String grPolicy = (String) sysConfig.getValue(3, "Other.pptp_grpolicy");
            if (android.os.Build.VERSION.SDK_INT >= 11 || grPolicy == null || grPolicy.equals(SystemConfiguration.falseValue)) {
                // 直接打开网络帮助界面
                openHelpActivity();
                return;
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 11) {
            // 直接打开网络帮助界面
            openHelpActivity();
            return;
        }
        // 显示正在启动PPTP的等待框
        this.showDialog(DLG_STARTING_PPTP);

        VpnWrapper vpn = VpnWrapper.getInstance();
        SettingManager setmgr = SettingManager.getInstance();
        String username = (String) setmgr.getGlobal("settings.userName", (String) null);
        // A blank or missing stored password is replaced by the formatted twfid of the session.
        String password = CommonUtils.decryptString((String) (setmgr.getGlobal("settings.password", (String) null)));
        if (password == null || password.trim().length() == 0) {
            password = CredentialFormatter.format(SystemConfiguration.getInstance().getTwfid());
        }
        // The server comes from the configuration's real line address.
        String serverName = SystemConfiguration.getInstance().getRealLine().getAddress();
        vpn.setUsername(username);
        vpn.setPassword(password);
        vpn.setServerName(serverName);
        vpn.setEncryptionEnabled2(true);
        // The listener reports back to this activity, and onEthStateChanged removes it again.
        vpn.setListener(new VpnStateChangeListener(this));
        vpn.connect();
        // Any earlier timeout is cancelled, so at most one timeout task is pending.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // The timeout task runs once, after 60000 ms, which is 60 seconds.
        timeoutTimer.schedule(new ResourceRefreshTimerTask(this), 60000);
    }

    /**
     * Ends a connection attempt: stops the timeout, detaches the VPN listener, closes the waiting
     * dialog, then reports to the stored callback.
     */
    void onEthStateChanged(boolean hasNetwork) {
        // 取消超时计时器
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        VpnWrapper.getInstance().setListener(null);
        removeDialog(DLG_STARTING_PPTP);

        // The callback is used once and then cleared, so a later call only tidies up and reports
        // nothing.
        if (vpnCallback != null) {
            if (hasNetwork) {
                vpnCallback.onDetectStart();
            } else {
                vpnCallback.onDetectStop();

                // When there is no network, the user is sent to the help screen after the stop is
                // reported.
                openHelpActivity();
            }
            vpnCallback = null;
        }
    }

    /**
     * An unset type with the group policy true leads to PPTP help. Type one leads to PPTP help and
     * type two to L2TP help; any other value opens nothing.
     */
    private void openHelpActivity() {
        Intent intent = null;

        SystemConfiguration sysConfig = SystemConfiguration.getInstance();

        String vpnTypeString = (String) sysConfig.getValue(3, "Other.vpntype");
        if (vpnTypeString == null) {
            String grPolicy = (String) sysConfig.getValue(3, "Other.pptp_grpolicy");
            if (grPolicy != null && grPolicy.equals(SystemConfiguration.trueValue)) {
                intent = new Intent(this, PPTPHelpActivity.class);
            }
        } else {
            if (vpnTypeString.equals(SystemConfiguration.oneValue)) {
                intent = new Intent(this, PPTPHelpActivity.class);
            } else if (vpnTypeString != null && vpnTypeString.equals(SystemConfiguration.twoValue)) {
                intent = new Intent(this, L2TPHelpActivity.class);
            }
        }

        if (intent != null) {
            // With a null child the override above skips the tab stack, so the help screen opens
            // as a normal activity.
            startActivityFromChild(null, intent, 1);
        }
    }

    public void setLoginToken(String loginToken) {
        this.m_loginToken = loginToken;
    }

    public void setUserNote(String userNote) {
        this.m_userNote = userNote;
    }

    public void setRetryCount(int retryCount) {
        this.m_retryCount = retryCount;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public void setGrPolicy(String grPolicy) {
        this.grPolicy = grPolicy;
    }

    public String getGrPolicy() {
        return this.grPolicy;
    }

    public void setVpnTypeName(String vpnTypeName) {
        this.vpnTypeName = vpnTypeName;
    }

    public String getVpnTypeName() {
        return vpnTypeName;
    }

    /**
     * Set from the singleton on each resume in serviceMode and unregistered on pause.
     */
    protected EsTransferBroadReciver transferReceiver = null;
    boolean loginPending = false;
    boolean refreshPending = false;
    /** Whether the MDM service is bound. */
    boolean serviceBound = false;
    /** Set once ResourceInitTask has delivered its result. */
    boolean initFinished = false;

    /**
     * 通过MDM管理器更新网络策略
     */
    final void updateNetPolicy() {
        // When a manager is present it calls setEnabled(false). A RemoteException from the remote
        // call is printed, and a null manager means nothing happens.
        Log.logDebug("ResourceTabActivity", "enableNetPolicy, mMdmManager = " + mMdmManager);
        if (mMdmManager != null) {
            try {
                mMdmManager.setEnabled(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
