/*
 * Bound service that runs a background login when a trusted app asks through the binder, and takes
 * the result as the EntryView of an EntryPresenterImpl. trySilentLogin runs on the main thread,
 * guarded by the static loginInProgress flag. On success the presenter calls showLocalConfig,
 * which posts gotoLauncher; on failure it calls showStartNormal or showAuthFailed, which post a
 * notification. Each of these outcomes clears the presenter and the flag, so a later request can
 * start. The failure notification is removed once the app comes to the foreground.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.foreground.Foreground;
import com.garsadex.vpn.client.awork.foreground.ForegroundListener;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.EntryActivity;
import com.garsadex.vpn.client.phone.entry.EntryPresenterImpl;
import com.garsadex.vpn.client.phone.entry.EntryView;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthMode;
import com.garsadex.vpn.client.service.ticket.TicketAuthType;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartUpService extends Service implements ForegroundListener, EntryView
{
	/**
	 * Main-looper handler shared with SilentLoginBinder, so login and launcher work runs on the UI
	 * thread, whatever thread delivered the request.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SilentLoginStub binder = new SilentLoginBinder(this);
	private SvpnModel svpnSession;
	private ActivityManager activityManager;
	private EntryPresenterImpl presenter;
	
	/**
	 * Static, so it is shared across service instances. SilentLoginBinder only reads it for an
	 * early exit; the compareAndSet in trySilentLogin is what admits a login.
	 */
	static AtomicBoolean loginInProgress = new AtomicBoolean(false);

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.logInfo("StartUpService", "onBind");
		return binder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.logInfo("StartUpService", "onCreate");

		svpnSession = AWorkAppState.getInstance().getSvpnSession();

		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		SvpnNotificationManager.getInstance().init(this);

		Foreground.getInstance().addListener(this);
	}
	
	/**
	 * Matches the pid among running processes and returns that process's first package. If no
	 * process matches or the list is null, it takes the uid's first package, and it returns null
	 * when the uid has none.
	 */
	final String findCallingPackage(int callingUid, int callingPid) {
		String callingPackage = null;
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
		if (runningProcesses != null) {
		    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
		        if (processInfo.pid == callingPid) {
		        	return processInfo.pkgList[0];
		        }
		    }
		}
		// Fall back to the packages of the calling uid
		String[] packages = getPackageManager().getPackagesForUid(callingUid);
		if (packages!=null&&packages.length>0) {
			callingPackage = packages[0];
		}
		return callingPackage;
	}
	
	final void trySilentLogin() {
		// Only the caller that flips the flag from false to true goes on; a concurrent or repeated
		// request does nothing.
		if (loginInProgress.compareAndSet(false, true)) {
			TicketAuthManager ticketAuthManager = TicketAuthManager.getInstance();
			// A loaded config means no background login is needed, so the flag is released at
			// once.
			if (svpnSession.isConfigLoaded()) {
				Log.logWarn("StartUpService", "isEverTryLoginActively=true");
				loginInProgress.set(false);
				return;
			}
			Log.logInfo("StartUpService", "isTicketAuthEnable=" + ticketAuthManager.isTicketEnabled()
					+ ", isTwfidAuthTaskRunning=" + ticketAuthManager.isTwfidAuthRunning());
			
			// Ticket auth is used when enabled, otherwise TWFID auth; in either branch a new
			// presenter is attached and started only if that kind of auth is not already running.
			if (ticketAuthManager.isTicketEnabled()) {
				if (!ticketAuthManager.isTicketAuthRunning()) {
					presenter = new EntryPresenterImpl(this);
					presenter.onAttach();
					presenter.startAuth(TicketAuthType.TICKET_AUTH);
				}
			} else {
				if (!ticketAuthManager.isTwfidAuthRunning()) {
					presenter = new EntryPresenterImpl(this);
					presenter.onAttach();
					presenter.startAuth(TicketAuthType.TWFID_AUTH);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Foreground.getInstance().removeListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : null;
		// A start with this action broadcasts ACTION_AWORK_STARTED; other starts do nothing extra.
		if ("com.garsadex.action.ACTION_PULL_AWORK".equals(action))
		{
			sendPullBroadcast();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void sendPullBroadcast() {
		Intent startedIntent = new Intent("com.garsadex.action.ACTION_AWORK_STARTED");
		sendBroadcast(startedIntent);
	}

	@Override
	public void showLocalConfig(TicketAuthMode ticketAuthMode) {
		Log.logInfo("StartUpService", "startLockActivity: " + ticketAuthMode);
		mainHandler.post(new LauncherRunnable(this));
	}
	
	public void gotoLauncher() {
		Log.logInfo("StartUpService", "gotoLauncher");
		// Marks the session logged in and unlocks the activity lock, then opens the BYOD or
		// standard launcher in a new task, since a service has no task.
		TicketAuthManager.getInstance().ticketStateChanged = true;
		svpnSession.setConnectState(LoginState.LOGGED_IN);
		AWorkAppState.getInstance().getActivityLockListener().setLocked(false).updateHiddenTime().reset();
		Intent launcher = new Intent(this, EMMUtils.isByodVersion() ? Launcher_BYOD.class : Launcher.class);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launcher);
		presenter = null;
		loginInProgress.set(false);
	}

	@Override
	public void showStartNormal() {
		showAuthFailedNotification();
		presenter = null;
		loginInProgress.set(false);
	}

	@Override
	public void showAuthFailed() {
		showAuthFailedNotification();
		presenter = null;
		loginInProgress.set(false);
	}

	@Override
	public void onBecameForeground()
	{
		// Uses the same id as showAuthFailedNotification, so coming to the foreground removes the
		// failure notice.
		NotificationManagerCompat.from(this).cancel(1100);
	}

	@Override
	public void onWentBackground()
	{

	}
	
	private void showAuthFailedNotification() {
		Log.logInfo("StartUpService", "showAuthFailedNotification");
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(this, EntryActivity.class);
		// The notice opens EntryActivity as a launcher entry and cancels itself on tap; posting it
		// with the same id replaces an earlier one.
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(this);
		builder.setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.background_authing_failed))
				.setTicker(getString(R.string.background_authing_failed))
				.setSmallIcon(R.drawable.notification_offline)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		Notification notification = builder.build();
		NotificationManagerCompat.from(this).notify(1100, notification);
	}
}
