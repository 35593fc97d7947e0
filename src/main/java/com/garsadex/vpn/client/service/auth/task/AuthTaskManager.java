/*
 * Starts and cancels authentication-related background jobs as Android AsyncTasks, and holds
 * helpers that apply login results and tell the server to log out. Each task type goes to a chosen
 * executor. MDM registration, captcha refresh, SMS reacquire and password policy share a cached
 * pool and may overlap. Logout and VPN config init share one single-thread executor, so they run
 * in submission order. Login and cancel-logout each get a fresh single-thread executor. The latest
 * task of each type is kept in a field so it can be cancelled later, either by type or by the
 * handle returned at start. Several tasks receive the manager itself, which gives them its
 * package-private members.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SettingUtils;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 系统认证的服务端交互类。
 */
public class AuthTaskManager {
    /**
     * Shared pool for request tasks that may run side by side; threads are created on demand and
     * reused.
     */
    private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * One worker thread shared by logout and VPN config init, so those tasks never overlap and run
     * in the order submitted.
     */
    private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    Context context = null;
    /**
     * Each task field holds only the most recent task of its type; a new runTask or authenticate
     * call replaces it, so a later cancel reaches only the newest instance.
     */
    private AuthTask authTask = null;
    private MdmRegisterTask mdmRegisterTask = null;
    private CancelLogoutTask cancelLogoutTask = null;
    private CaptchaRefreshTask captchaRefreshTask = null;
    private ReacquireSmsTask reacquireSmsTask = null;
    /**
     * Package-private; cancelInitTask reads and clears it under this object's lock and compares it
     * by identity against a caller's handle.
     */
    InitVpnConfigTask initVpnConfigTask = null;
    private LogoutTask logoutTask = null;
    private PasswordPolicyTask passwordPolicyTask = null;
    // 是否忙
    private boolean busy = false;
    /** Set by the MDM registration when the server's MDM config changed since the last one. */
    private volatile boolean mdmUpdated = false;
    /**
     * Created open, so block() returns at once until some caller closes it.
     */
    ConditionVariable condition;

    /**
     * Takes the application context from SFApplication, so the logo and preference helpers below
     * need none passed in.
     */
    AuthTaskManager() {
        this.context = SFApplication.getContext();
        this.condition = new ConditionVariable(true);
    }

    /**
     * Returns the single instance kept in AuthHolder.authManager; the constructor is
     * package-private, so other packages cannot create more.
     */
    public static final AuthTaskManager getInstance() {
        return AuthHolder.authManager;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    void setMdmUpdated(boolean updated) {
        this.mdmUpdated = updated;
    }

    /** True when the MDM config changed, so the running MDM service must restart to apply it. */
    boolean isMdmUpdated() {
        return mdmUpdated;
    }

    /**
     * Prepares the session for login, then runs a new AuthTask on its own single-thread executor.
     * Calling shutdown() right after submitting still lets that one task finish and then lets the
     * thread end. The returned handle is the AsyncTask itself, which cancel(Object) matches by
     * identity.
     */
    public Object authenticate(Authentication auth, Bundle params, AuthTaskListener callback) {
        Log.logDebugFormat("AuthTaskManager", "Post a auth task[type:%d]", auth.getAuthType());
        AWorkAppState.getInstance().getSvpnSession().prepareForAuth();
        this.authTask = new AuthTask(this, auth, params, callback);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Object handle = authTask.executeOnExecutor(executor);
        executor.shutdown();
        return handle;
    }

    /**
     * Cancels, with interruption, whichever task the handle identifies: first the current login
     * task, otherwise the VPN config init task. A null handle, or one that matches neither, is
     * ignored.
     */
    public void cancel(Object task) {
        Log.logError("AuthTaskManager", "Cancel auth task...");

        if (task == null) {
            return;
        }

        if (authTask != null && task == authTask) {
            authTask.cancel(true);
            authTask = null;
            // Clearing the local handle makes cancelInitTask return at once, so one call never
            // cancels both tasks.
            task = null;
        }

        cancelInitTask(task);
    }

    /**
     * Same as the three-argument form with null options.
     */
    public Object runTask(AuthTaskType type, AuthCallback cb) {
        return runTask(type, null, cb);
    }

    /**
     * Creates the task for the type, remembers it in its field and submits it to that type's
     * executor. Returns the started AsyncTask as a handle; TYPE_LOGOUT and the default case leave
     * it null.
     */
    public Object runTask(AuthTaskType type, AuthOptions options, AuthCallback cb) {
        // %s prints the ordinal number; for example TYPE_INIT_VPN_CONFIG logs 4.
        Log.logDebugFormat("AuthTaskManager", "Post a async task[type:%s]", type.ordinal());
        AsyncTask task = null;

        switch (type) {
            case TYPE_MDM_REGISTER:
                mdmRegisterTask = new MdmRegisterTask(this, cb, options);
                task = mdmRegisterTask.executeOnExecutor(cachedExecutor);
                break;
            case TYPE_LOGOUT:
                logoutTask = new LogoutTask(cb);
                logoutTask.executeOnExecutor(singleExecutor);
                break;
            case TYPE_CANCEL:
                cancelLogoutTask = new CancelLogoutTask(this, cb);
                // A throwaway executor, shut down right after submitting so its thread ends once
                // this task completes.
                ExecutorService cancelExecutor = Executors.newSingleThreadExecutor();
                task = cancelLogoutTask.executeOnExecutor(cancelExecutor);
                cancelExecutor.shutdown();
                break;
            case TYPE_REFRESH:
                // An earlier captcha request still running is cancelled with interruption, so
                // AsyncTask reports it through onCancelled rather than onPostExecute.
                if (captchaRefreshTask != null) {
                    captchaRefreshTask.cancel(true);
                }
                captchaRefreshTask = new CaptchaRefreshTask(cb);
                task = captchaRefreshTask.executeOnExecutor(cachedExecutor);
                break;
            case TYPE_REACQUIRE_SMS:
                reacquireSmsTask = new ReacquireSmsTask(cb);
                task = reacquireSmsTask.executeOnExecutor(cachedExecutor);
                break;
            case TYPE_INIT_VPN_CONFIG:
                initVpnConfigTask = new InitVpnConfigTask(this, options, cb);
                task = initVpnConfigTask.executeOnExecutor(singleExecutor);
                break;
            case TYPE_PASSWORD_POLICY:
                passwordPolicyTask = new PasswordPolicyTask(cb);
                task = passwordPolicyTask.executeOnExecutor(cachedExecutor);
                break;
            default:
                break;
        }

        return task;
    }

    /**
     * Asks the latest task of the type to stop without interrupting its thread; AsyncTask then
     * calls onCancelled instead of onPostExecute once the background work returns. Logout and VPN
     * config init reach default and are not cancelled here.
     */
    public void cancelTask(AuthTaskType type) {
        switch (type) {
            case TYPE_MDM_REGISTER:
                if (mdmRegisterTask != null) {
                    mdmRegisterTask.cancel(false);
                }
                break;
            case TYPE_CANCEL:
                if (cancelLogoutTask != null) {
                    cancelLogoutTask.cancel(false);
                }
                break;
            case TYPE_REFRESH:
                if (captchaRefreshTask != null) {
                    captchaRefreshTask.cancel(false);
                }
                break;
            case TYPE_REACQUIRE_SMS:
                if (reacquireSmsTask != null) {
                    reacquireSmsTask.cancel(false);
                }
                break;
            case TYPE_PASSWORD_POLICY:
                if (passwordPolicyTask != null) {
                    passwordPolicyTask.cancel(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加自定义logo。
     */
    final boolean applyCustomLogo() {
        // Returns true when no custom logo is configured or the current one is already stored, or
        // after a new logo is downloaded and written to logoCustom.png. Returns false when the MD5
        // or path is missing, the download yields null or the write throws. On false the stored
        // MD5 is left as it was, so the next call tries again.
        SystemConfiguration sysconf = SystemConfiguration.getInstance();

        String custom_logo = (String) sysconf.getValue(3, "Logo.custom");
        String logo_md5 = (String) sysconf.getValue(3, "Logo.LogoMd5");
        String logo_path = (String) sysconf.getValue(3, "Logo.LogoPath");
        // The CustomLogo preferences remember the MD5 of the last stored logo; a match with the
        // server value skips the download.
        SharedPreferences prefs = context.getSharedPreferences("CustomLogo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        String old_logo_md5 = prefs.getString("logoMd5", "");
        boolean ret = false;

        // do/while(false) lets each case break out to the shared cleanup and apply() below.
        do {
            // 未自定义logo
            if (custom_logo == null || custom_logo.compareTo("0") == 0) {
                ret = true;
                edit.putBoolean("logoCustom", false);
                break;
            }

            // Without both an MD5 and a path, the logo can be neither checked nor fetched.
            if (logo_md5 == null || logo_path == null) {
                ret = false;
                break;
            }

            // 判断logo是否有更新过
            if (logo_md5.compareTo(old_logo_md5) == 0) {
                ret = true;
                edit.putBoolean("logoCustom", true);
                break;
            }

            // 获取自定义logo
            byte[] logo_data = (byte[]) VpnConfigLoader.getInstance().requestPath(logo_path);

            if (logo_data == null) {
                Log.logWarn("AuthTaskManager", "initCustomLogoConfig: download logo failed");
                ret = false;
                break;
            } else {
                try {
                    // 存储新的logo
                    FileOutputStream out = context.openFileOutput("logoCustom.png", Context.MODE_PRIVATE);
                    // The stream is closed in finally even if write throws; an exception from
                    // close is also caught below.
                    try {
                        out.write(logo_data);
                    } finally {
                        out.close();
                    }
                } catch (Exception err) {
                    Log.logWarn("AuthTaskManager", "initCustomLogoConfig: write customLogo.png failed");
                    err.printStackTrace();
                    ret = false;
                    break;
                }

                // 存储添加自定义logo成功
                edit.putString("logoMd5", logo_md5);
                edit.putBoolean("logoCustom", true);
                ret = true;
                break;
            }
        } while (false);

        // No failing path has set logoCustom yet, so this is where it becomes false for them.
        if (!ret) {
            edit.putBoolean("logoCustom", false);
        }

        // apply() writes the preferences asynchronously, while later reads of the same preferences
        // see the new values at once.
        edit.apply();
        return ret;
    }

    /**
     * 应用登录返回的配置。
     */
    final void applySettings() {
        // Copies login results into SettingManager in two saves: first the TWFID cookie, phone
        // number and note with saveTwfid, then the user name and, for a changed user, default rdp
        // settings with saveSettings.
        SettingManager settings = SettingManager.getInstance();
        SystemConfiguration sysconf = SystemConfiguration.getInstance();

        // 获取TWFID
        String remote_host = (String) settings.getGlobal("global_host");
        HttpConnect conn = new HttpConnect();
        // The value comes from the TWFID cookie kept for global_host, not from the system
        // configuration.
        String twfid = conn.getCookieValue(remote_host, "TWFID");
        settings.putSetting("twfid.twfid", twfid);

        // 保存手机号码
        String telno = (String) sysconf.getValue(3, "Other.mobilephone");

        // Phone and note are optional; when present they are HTML-unescaped before saving, and
        // when absent nothing is written for them.
        if (telno != null) {
            settings.putSetting("twfid.tel", SettingUtils.unescapeHtml(telno));
        }

        // 保存备注
        String note = (String) sysconf.getValue(3, "Other.user_note");

        if (note != null) {
            settings.putSetting("twfid.note", SettingUtils.unescapeHtml(note));
        }

        // 保存配置
        settings.saveTwfid();

        // 存储用户信息
        String login_name = (String) sysconf.getValue(3, "Other.login_name");
        settings.putSetting("settings.userName", login_name);
        Object last_name = settings.getGlobal("last_username");

        // The rdp settings are reset only when a previous user name is recorded and it differs
        // from the new one or is empty. Example: last_username "u1" and login "u2" reset them to
        // 800x600 at 16 bpp; with no recorded name nothing is reset.
        if (last_name != null && (!last_name.equals(login_name) || last_name.equals(""))) {
            settings.putSetting("settings.rdpAutoResolution", true);
            settings.putSetting("settings.rdpARSize", 1);
            settings.putSetting("settings.openRDP", false);
            settings.putSetting("settings.rdpReconnect", true);
            settings.putSetting("settings.rdpAutoShowKeyBoard", false);
            settings.putSetting("settings.rdpSndPlay", true);
            settings.putSetting("settings.rdpSndRecord", true);
            settings.putSetting("settings.rdpWidth", 800);
            settings.putSetting("settings.rdpHeight", 600);
            settings.putSetting("settings.rdpBpp", 16);
        }

        // 保存配置
        settings.saveSettings();
    }

    /**
     * 通知服务端退出。
     */
    static boolean performLogout(String host, String twfid, String cipher) {
        // Sends a GET to the logout page with the TWFID cookie and the given cipher, and returns
        // true only for HTTP 200. An SFException gives false, and closeQuietly closes the
        // connection on every path.
        HttpRequest conn = null;
        String uri = host + "/por/logout.csp?rnd=0.123456";
        Map<String, String> cookies = new HashMap<>(1);
        cookies.put("TWFID", twfid);

        boolean ret = false;
        // Logs host and cipher but not the TWFID value.
        Log.logErrorFormat("AuthTaskManager", "performLogout(%s, %s)", host, cipher);

        do {
            try {
                conn = HttpRequest.get(uri).setCookies(cookies);
                conn.setConnectTimeout(10).setCipher(cipher).setKeepAlive(true);
                long code = conn.getResponseCode();
                Log.logError("AuthTaskManager", "Logout response code:" + code);
                ret = (code == HttpURLConnection.HTTP_OK);
            } catch (SFException err) {
                ret = false;
                Log.logError("AuthTaskManager", "Request logout fail: " + err.getMessage());
            } finally {
                IoUtils.closeQuietly(conn);
            }
        } while (false);

        return ret;
    }

    /**
     * Cancels the VPN config init task with interruption and clears its field, but only when the
     * handle is that exact object; any other handle, or null, does nothing. The check and the
     * clear run under this object's lock.
     */
    private void cancelInitTask(Object task) {
        if (task == null) return;

        synchronized (this) {
            if (initVpnConfigTask == null || task != initVpnConfigTask) {
                return;
            } else {
                Log.logDebug("AuthTaskManager", "InitVpnConfigTask has been started");
                initVpnConfigTask.cancel(true);
                initVpnConfigTask = null;
            }
        }
    }
}
