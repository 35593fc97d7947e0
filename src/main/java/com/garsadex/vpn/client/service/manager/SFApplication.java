/*
 * Application entry that sets up the client in every process but starts most services only in the
 * main process. attachBaseContext publishes the static instance used by getContext and
 * getInstance. onCreate then runs init, which sets up logging and MDM settings in every process
 * and, in the main process, loads settings, server config, ticket auth and the event bus. Back in
 * onCreate, the main process starts network monitoring, line selection, OnLineManager, the app
 * service hub and MDM binding, may restore a saved VPN session, and wires up activity and
 * foreground tracking.
 */
package com.garsadex.vpn.client.service.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.foreground.Foreground;
import com.garsadex.vpn.client.launcher.LauncherHelper;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.setting.AppSettingManager;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.line.LineCacheManager;
import com.garsadex.vpn.client.service.netmonitor.NetworkMonitor;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.LocalMdmManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.ExternalLogAdapter;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.ActivityMonitor;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class SFApplication extends Application {

  private boolean initialized = false;
  @SuppressLint("StaticFieldLeak")
  private static SFApplication sInstance;
  private static BluetoothAdapter btAdapter = null;
  /**
   * Package name from EMMUtils, compared with the current process name to detect the main process.
   */
  private final static String CUR_PROCESS = EMMUtils.getAWorkPackageName();
  /**
   * Stays false until init computes it; onCreate, onTrimMemory and onTerminate all gate their
   * main-process work on it.
   */
  private boolean mIsMainProcess = false;
  /**
   * Created with the application itself, so a disconnect can start the MDM service again.
   */
  private ServiceConnection mdmConnection = new MdmServiceConnection(this);

  public static Context getContext() {
    return sInstance.getApplicationContext();
  }

  public static SFApplication getInstance() {
    return sInstance;
  }

  public static BluetoothAdapter getBluetoothAdapter() {
    return btAdapter;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    sInstance = this;
    AWorkAppState.setApplication2(this);
  }

  public synchronized void init() {
    // The flag check runs under the lock, so a second call from any thread returns without
    // repeating setup.
    if (initialized) {
      return;
    }

    initialized = true;

    // A failure to open the log file is logged and setup continues.
    try {
      Log.initLogging(getApplicationContext());
      Log.saveLogLevel(this, android.util.Log.INFO);
    } catch (FileNotFoundException e) {
      Log.logErrorThrowable("SFApplication", "log init fail", e);
    }

    AppLog.setLogger(new ExternalLogAdapter());

    MdmManager.init(getApplicationContext());
    // only init in main process
    mIsMainProcess = CUR_PROCESS.equals(getProcessName(this));
    if (mIsMainProcess) {
      logVersion();
      checkVersion();
      LauncherHelper.init(getApplicationContext());
      SettingManager settingManager = SettingManager.getInstance();
      settingManager.load();
      settingManager.initOfflineConfig();
      SystemConfiguration.getInstance().init();
      AWorkAppState.getInstance().getSvpnSession().applyServerConfig();
      TicketAuthManager.getInstance().init(this);

      AWorkEventBus.getInstance().init();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    prepare();
    // Must come before the mIsMainProcess checks below, since init sets that flag.
    init();
    fixAndroidId();

    EMMUtils.setComponentsForMode(getApplicationContext());

    // Null on devices without Bluetooth, and getBluetoothAdapter then returns null too.
    btAdapter = BluetoothAdapter.getDefaultAdapter();

    if (mIsMainProcess) {
      // Network listeners (OnLineManager, AppServiceHub, TimeQryService) need the monitor running.
      NetworkMonitor.getInstance().start(this);
      LineSelector.getInstance().init(this);

      // Registers with the monitor started above and reads the SVPN session that init configured.
      OnLineManager.getInstance().start();
      AppServiceHub.getInstance().init(this).start();

      LocalMdmManager.getInstance().init(this);
      LocalMdmManager.getInstance().bindMdmService();

      SvpnModel svpnModel = AWorkAppState.getInstance().getSvpnSession();
      // A saved session is restored only when all four checks pass.
      if (svpnModel.canRestore(this) && svpnModel.isRestoreEnabled() && svpnModel.hasSavedSession()
          && svpnModel.isSessionValid()) {
        svpnModel.restoreSession(this);
      }

      ActivityMonitor.getInstance().registerLifecycleCallbacks(this);
      Foreground.init(this);
      // The activity lock watches foreground and screen-off once Foreground is running; it needs
      // the launcher model that LauncherHelper.init made above.
      if (AWorkAppState.getInstance().getLauncherModel() != null) {
        AWorkAppState.getInstance().getActivityLockManager().init(this,
            AWorkAppState.getInstance().getLauncherModel(), svpnModel);
      }

      // A binding separate from LocalMdmManager's, made through mdmConnection, which starts the
      // service again whenever its process dies.
      bindMdmService();
    }
  }

  private void prepare() {
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Only the highest trim level clears the throttle cache, and only in the main process.
    if (level >= TRIM_MEMORY_COMPLETE && mIsMainProcess) {
      AWorkAppState.getInstance().getThrottleHelper().clear();
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Teardown happens only in the main process, where the MDM binding was made.
    if (mIsMainProcess) {
      VpnServiceManager.getInstance().unregisterListener(AppSettingManager.getInstance());
      LocalMdmManager.getInstance().unbindMdmService();
    }
  }

  /**
   * Finds this process's name by matching its pid among the running app processes; returns null
   * when the list is null or holds no match.
   */
  private static String getProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    if (processes == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
      if (processInfo.pid == pid) {
        return processInfo.processName;
      }
    }

    return null;
  }

  private void bindMdmService() {
    // BIND_AUTO_CREATE creates the service if needed; a false result means the bind failed, which
    // is only logged.
    final boolean result =
        bindService(new Intent(this, MdmService.class), mdmConnection, Context.BIND_AUTO_CREATE);
    if (!result) {
      Log.logError("SFApplication", "bind mdm service fail");
    }
  }

  /**
   * Clears the stored mobile id once, guarded by a flag in the "Fixme" preferences.
   */
  private void fixAndroidId() {
    SharedPreferences prefs = getSharedPreferences("Fixme", Context.MODE_PRIVATE);
    // A missing flag reads as true, so the first run clears the id and then stores false; later
    // runs skip this.
    boolean isFixed = prefs.getBoolean("key.android.id", true);
    if (isFixed) {
      Log.logInfo("SFApplication", "Fix android id");
      EMMPrefs.putString(this, "key.MOBILE_ID_AUTHOR",
          "");

      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("key.android.id", false);
      editor.apply();
    }
  }

  private void logVersion() {
    InputStream stream = null;
    try {
      // Any failure while reading the bundled version file is ignored, and the stream is closed
      // either way.
      stream = getAssets().open("version.txt");
      final String version = IoUtils.readToString(stream, "UTF-8");
      Log.logInfo("SFApplication", "version:\n" + version);
    } catch (Exception ignored) {
    } finally {
      IoUtils.closeQuietly(stream);
    }
  }

  private void checkVersion() {
    // The stored value is empty on first run, so it differs from this build's string, the line
    // cache is cleared and the new version is saved; matching versions do nothing.
    SharedPreferences prefer = getSharedPreferences("Version", MODE_PRIVATE);
    String version = prefer.getString("key.string.version", "");
    String newVersion = "7.6.3.4.88790";
    Log.logInfo("SFApplication", "Version:" + version + ", newVersion:" + newVersion);
    if (!TextUtils.equals(version, newVersion)) {
      updateVersion();
      SharedPreferences.Editor editor = prefer.edit();
      editor.putString("key.string.version", newVersion);
      editor.apply();
    }
  }

  private void updateVersion() {
    Log.logInfo("SFApplication", "update version");
    // Cached line data is dropped whenever the stored build version changes.
    LineCacheManager.clearCache(getContext());
  }

}
