/*
 * Stand-in for the Android device: Robolectric is the app's host here, and it runs no activity stack and
 * has nobody to tap the screen. This class does the device's part and no more. It builds the launcher
 * activity from the manifest, answers text commands (screen, tap, longtap, swipe, type, key, menu, wait,
 * shot, intent, broadcast, open, traffic, bind), and after each command starts the activities, services and results that the app
 * asked for, the way the system would. It must run inside a Robolectric environment (DeviceSession, or a test).
 */
package com.garsadex.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Device {
	/** One activity on the back stack, with who started it and for which request. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		/** The activity that started it for a result, which gets the result. */
		final Activity caller;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<Entry> stack = new ArrayList<>();
	private static final Map<String, Service> services = new HashMap<>();
	private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
	private final Map<Intent, Integer> requestCodes = new java.util.IdentityHashMap<>();
	private final SystemInstaller installer = new SystemInstaller(app);
	private int toastsSeen = 0;
	/** The position that `location` set (latitude, longitude), which the GPS keeps reporting; null before. */
	private double[] position;
	/** The MDM server stand-in that the `mdm` command queues commands on (a test sets it; else DeviceMain's). */
	public static com.garsadex.stubs.mdm.MdmServer mdm;
	/** The intents that went to other apps (a browser, the system's settings), in the order sent. */
	public final List<Intent> systemIntents = new ArrayList<>();

	/** Starts the launcher activity that the manifest names, and what it starts in turn. */
	public Device start() {
		startInBackground();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
		}
		app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
		return this;
	}

	/** Sets the process's zone (TZ) for the C library's local time (stubs/native/device.c). */
	static native void setZone(String zone);

	/** Readies the device for the app's process started in the background (as at boot): no activity is built. */
	public Device startInBackground() {
		// As on a device: unbinding does not call the connection's onServiceDisconnected, and activities
		// hosted by another (LocalActivityManager) are launched with the system context that ActivityThread keeps.
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		// Alarms go off when their time comes, as the device's clock runs.
		org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
		android.app.ActivityThread.currentActivityThread().getSystemContext();
		// StatFs answers with this machine's disk (Robolectric's own answer is an empty disk).
		java.io.File disk = new java.io.File("/");
		int block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
		org.robolectric.shadows.ShadowStatFs.registerStats("/", (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / block),
				(int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / block), (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / block));
		// The microphone gives silence as fast as it records (Robolectric's answers at once, without end).
		org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int bytesPerSecond = record.getSampleRate() * record.getChannelCount()
						* (record.getAudioFormat() == android.media.AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
				try {
					Thread.sleep(Math.max(1, size * 1000L / Math.max(1, bytesPerSecond)));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
				return size;
			}
		});
		// The media store, which the camera writes into.
		org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
		// The app's heap class in MB, as a current phone reports it (Robolectric's own answer is 0).
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryClass(256);
		// The phone's home screen app is installed and is the default home (the app's HOME activities are not).
		android.content.IntentFilter home = new android.content.IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(PHONE_HOME);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(PHONE_HOME, home);
		app.getPackageManager().addPreferredActivity(home, android.content.IntentFilter.MATCH_CATEGORY_EMPTY, null, PHONE_HOME);
		settle();
		return this;
	}

	/** Runs one command line and returns what the device shows or says about it. */
	public String command(String line) {
		String[] parts = line.trim().split("\\s+", 2);
		String verb = parts[0];
		String arg = parts.length > 1 ? parts[1] : "";
		try {
			switch (verb) {
				case "":
					return "";
				case "screen":
					return screen();
				case "tap":
					return click(arg, false);
				case "longtap":
					return click(arg, true);
				case "swipe":
					return swipe(arg);
				case "pinch":
					return pinch(arg);
				case "open":
					return open();
				case "type":
					return type(arg);
				case "key":
					return key(arg);
				case "menu":
					return menu(arg);
				case "wait":
					waitFor(Long.parseLong(arg.isEmpty() ? "500" : arg));
					return "ok";
				case "shot":
					return shot(arg);
				case "intent":
					return intent(arg);
				case "broadcast":
					return broadcast(arg);
				case "network":
					return network(arg);
				case "owner":
					return owner();
				case "traffic":
					return traffic(arg);
				case "mdm":
					return mdmCommand(arg);
				case "location":
					return location(arg);
				case "bind":
					return bind(arg);
				default:
					return "unknown command: " + verb;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			settle();
			return "error: " + e;
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Runs the main looper and background work for the given time of the device's clock. */
	public void waitFor(long millis) {
		long step = 50;
		for (long done = 0; done < millis; done += step) {
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
			if (position != null) {
				reportPosition();
			}
			follow();
		}
		settle();
	}

	private void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!follow()) {
				return;
			}
		}
	}

	/** Starts what the app asked for since the last look: activities, services and results. Returns whether anything changed. */
	private boolean follow() {
		boolean changed = false;
		Intent started;
		// Robolectric hands the started activities back newest first; the system starts them in the order asked.
		List<Intent> pending = new ArrayList<>();
		while ((started = nextStartedActivity()) != null) {
			pending.add(0, started);
		}
		for (Intent intent : pending) {
			changed = true;
			launch(intent);
		}
		while ((started = shadowApp.getNextStartedService()) != null) {
			changed = true;
			startService(started);
		}
		while (!stack.isEmpty() && current().isFinishing()) {
			changed = true;
			Entry done = stack.remove(stack.size() - 1);
			ShadowActivity shadow = shadowOf(done.controller.get());
			// While the screen is off every activity is stopped already.
			if (!screenOff) {
				done.controller.pause().stop();
			}
			unshown.remove(done.controller.get());
			done.controller.destroy();
			if (!stack.isEmpty()) {
				if (done.requestCode >= 0) {
					shadowOf(resultTo(done.caller)).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
				}
				// While the screen is off the activity below stays stopped until the screen comes on; else it is
				// resumed, and restarted first if it was stopped.
				if (!screenOff) {
					ActivityController<? extends Activity> under = stack.get(stack.size() - 1).controller;
					if ((boolean) org.robolectric.util.ReflectionHelpers.getField(under.get(), "mStopped")) {
						under.restart();
					}
					under.resume();
				}
			}
		}
		changed |= turnScreen();
		shadowOf(Looper.getMainLooper()).idle();
		return changed;
	}

	/**
	 * The screen turns to the orientation that the shown activity asks for, as a phone does; one that asks for none
	 * (or for the sensor's) gets the way the phone is held, upright. The activity gets the new configuration (or is
	 * made again, unless its manifest says it handles the change).
	 */
	private boolean turnScreen() {
		if (stack.isEmpty() || inBackground || current().isFinishing()) {
			return false;
		}
		int requested = current().getRequestedOrientation();
		if (requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
				|| requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
			return false;
		}
		boolean landscape = android.content.pm.ActivityInfo.isFixedOrientationLandscape(requested);
		int wanted = landscape ? android.content.res.Configuration.ORIENTATION_LANDSCAPE : android.content.res.Configuration.ORIENTATION_PORTRAIT;
		if (wanted == app.getResources().getConfiguration().orientation) {
			return false;
		}
		System.out.println("system: the screen turns to " + (landscape ? "landscape" : "portrait"));
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
		Activity before = top.get();
		top.configurationChange(new android.content.res.Configuration(app.getResources().getConfiguration()));
		if (top.get() != before) {
			// The activity made again is shown, as the system shows it (Robolectric adds no window for it).
			top.visible();
		}
		return true;
	}

	private Intent nextStartedActivity() {
		Activity top = current();
		if (top != null) {
			ShadowActivity.IntentForResult forResult;
			while ((forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
				requestCodes.put(forResult.intent, forResult.requestCode);
			}
		}
		return shadowApp.getNextStartedActivity();
	}

	/** The phone's own home screen app, the device's default home unless a device owner makes the app its home. */
	static final ComponentName PHONE_HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

	/** The system's VPN consent screen, which VpnService.prepare hands to an app without the VPN permission. */
	static final ComponentName VPN_CONSENT = new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");

	/** The activity that gets a result: the one that asked for it while it is on the stack, else the top one. */
	private Activity resultTo(Activity caller) {
		for (Entry entry : stack) {
			if (entry.controller.get() == caller) {
				return caller;
			}
		}
		return current();
	}

	private void launch(Intent intent) {
		Integer code = requestCodes.remove(intent);
		int requestCode = code == null ? -1 : code;
		Activity caller = DeviceActivity.callers.remove(intent);
		if (installer.handle(intent)) {
			return;
		}
		ComponentName component = intent.getComponent();
		if (VPN_CONSENT.equals(component)) {
			// The user accepts the VPN connection request: the app now holds the permission, and its caller gets RESULT_OK.
			System.out.println("system: VPN connection request accepted");
			org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
			// The consent screen covers the app while it is shown: the app pauses, gets the result and resumes.
			Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null) {
				top.controller.pause();
			}
			if (requestCode >= 0 && current() != null) {
				shadowOf(resultTo(caller)).receiveResult(intent, Activity.RESULT_OK, null);
			}
			if (top != null) {
				top.controller.resume();
			}
			return;
		}
		if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			// The user takes a picture with the camera app, which covers the app meanwhile: the picture goes to the
			// output the caller named, and the caller gets RESULT_OK.
			android.net.Uri output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			boolean taken = output != null && DeviceMediaStore.takePicture(app, output);
			System.out.println("system: the camera " + (taken ? "took a picture into " + output : "took no picture"));
			Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null) {
				top.controller.pause();
			}
			if (requestCode >= 0 && current() != null) {
				shadowOf(resultTo(caller)).receiveResult(intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
			if (top != null) {
				top.controller.resume();
			}
			return;
		}
		if (android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
			// The user activates the app's device admin on the system's screen: the caller gets RESULT_OK.
			ComponentName admin = intent.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN);
			System.out.println("system: device admin activated: " + admin);
			shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class)).setActiveAdmin(admin);
			if (requestCode >= 0 && current() != null) {
				shadowOf(resultTo(caller)).receiveResult(intent, Activity.RESULT_OK, null);
			}
			return;
		}
		if (component != null && !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("system: " + intent);
			systemIntents.add(intent);
			if (app.getPackageManager().resolveActivity(intent, 0) != null) {
				// An app installed on the device: its activity comes to the front, in that app's task.
				System.out.println("system: " + component.flattenToShortString() + " came to the front in task "
						+ DeviceActivityManager.taskOf(component.getPackageName()));
			}
			return;
		}
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo.packageName.equals(PHONE_HOME.getPackageName())) {
				// The phone's own home screen comes up, as for key HOME: the app is not the device's default home.
				System.out.println("system: the phone's home screen (the app in the background)");
				toBackground();
				return;
			}
			if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
				System.out.println("system: " + intent);
				systemIntents.add(intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(component);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("system: no activity " + component.getClassName());
			return;
		}
		if (!stack.isEmpty() && isLaunchOfRunningTask(intent, component)) {
			// As the system does for the app's launcher intent in a new task while its task is there: the task comes
			// to the front as it was, and no new instance starts.
			if (inBackground) {
				inBackground = false;
				stack.get(stack.size() - 1).controller.restart().resume();
			}
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				// A HOME start looks for a home activity that is still there: one that has finished is gone.
				boolean gone = intent.hasCategory(Intent.CATEGORY_HOME) && stack.get(i).controller.get().isFinishing();
				if (stack.get(i).controller.get().getClass() == cls && !gone) {
					while (stack.size() > i + 1) {
						stack.remove(stack.size() - 1).controller.pause().stop().destroy();
					}
					stack.get(i).controller.newIntent(intent).resume();
					return;
				}
			}
		}
		if (!stack.isEmpty() && current().getClass() == cls && !current().isFinishing() && singleInstanceOnTop(component)) {
			// A singleTop, singleTask or singleInstance activity already on top gets the intent as a new one, as the system gives it.
			if (screenOff) {
				stack.get(stack.size() - 1).controller.newIntent(intent);
			} else {
				stack.get(stack.size() - 1).controller.pause().newIntent(intent).resume();
			}
			return;
		}
		// As on a phone, the caller is paused, and stopped only once the new activity is shown: one that finishes
		// in its own onCreate is never shown, and the caller is resumed without a stop.
		Entry below = !stack.isEmpty() && !current().isFinishing() && !screenOff ? stack.get(stack.size() - 1) : null;
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(controller, intent, requestCode, caller));
		if (screenOff) {
			// As on a phone: an activity started while the screen is off is created but not shown (it stops at
			// once); it resumes only when it is on top once the screen is on.
			controller.create().start().postCreate(null).stop();
			unshown.add(controller.get());
		} else {
			controller.setup();
		}
		if (below != null && !controller.get().isFinishing()) {
			below.controller.stop();
		}
		DeviceActivityManager.ownTask(controller.get().getTaskId(), app.getPackageName());
	}

	/** MAIN/LAUNCHER of the app's launcher activity with NEW_TASK (and no CLEAR_TOP): what the app's icon starts. */
	private boolean isLaunchOfRunningTask(Intent intent, ComponentName component) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0
				&& launch != null && component.equals(launch.getComponent());
	}

	private boolean singleInstanceOnTop(ComponentName component) {
		try {
			int mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
			return mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
					|| mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Registers a binder for each service of the manifest: the service is created on its first bind. The
	 * system knows its services before the app starts, so DeviceApplication calls this before the app's onCreate.
	 */
	static void registerServices(Application app) {
		ShadowApplication shadowApp = shadowOf(app);
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services == null) {
				return;
			}
			for (ServiceInfo service : info.services) {
				ComponentName component = new ComponentName(app.getPackageName(), service.name);
				IBinder binder = new LazyBinder(() -> bind(app, component));
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
				for (String action : actionsOf(app, component)) {
					shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(action), component, binder);
					shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app.getPackageName()), component, binder);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<String> actionsOf(Application app, ComponentName component) {
		List<String> actions = new ArrayList<>();
		for (android.content.IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
			for (int i = 0; i < filter.countActions(); i++) {
				actions.add(filter.getAction(i));
			}
		}
		return actions;
	}

	/**
	 * The device's storage of the app's data between two starts: with -Ddevice.data=DIR, the app's data folder is
	 * filled from DIR when its process starts (DeviceApplication) and kept in DIR when the session ends.
	 */
	static void restoreData(Application app) throws IOException {
		String kept = System.getProperty("device.data");
		if (kept != null && new java.io.File(kept).isDirectory()) {
			copyTree(java.nio.file.Paths.get(kept), app.getDataDir().toPath());
		}
	}

	/** Keeps the app's data folder in the device.data folder, as a phone keeps it while the app is not running. */
	public static void keepData(Application app) throws IOException {
		copyTree(app.getDataDir().toPath(), java.nio.file.Paths.get(System.getProperty("device.data")));
	}

	/** Copies a folder with all it holds into another, replacing files of the same name. */
	public static void copyTree(java.nio.file.Path from, java.nio.file.Path to) throws IOException {
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
			for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
				java.nio.file.Path target = to.resolve(from.relativize(file).toString());
				if (java.nio.file.Files.isDirectory(file)) {
					java.nio.file.Files.createDirectories(target);
				} else {
					java.nio.file.Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Set once the app's onCreate has run: from then on a bind creates its service at once (DeviceContextImpl). */
	static boolean appStarted = false;

	/** Creates the service that a bind names and registers its own binder for that intent. */
	static void prepareBind(android.content.Context context, Intent intent) {
		// A bind from a background thread keeps the binder registered at start, which creates its service
		// on the main thread when first used: Robolectric creates services on the main thread only.
		if (!appStarted || Looper.myLooper() != Looper.getMainLooper()) {
			return;
		}
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				return;
			}
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		IBinder binder = service(component).onBind(intent);
		shadowOf((Application) context.getApplicationContext())
				.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
	}

	private static IBinder bind(Application app, ComponentName component) {
		return service(component).onBind(new Intent().setComponent(component));
	}

	private static Service service(ComponentName component) {
		Service service = services.get(component.getClassName());
		if (service == null) {
			try {
				Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> controller = Robolectric.buildService(cls, new Intent().setComponent(component));
				// Known before create: create runs the main looper, where a bind of the same service may come.
				service = controller.get();
				services.put(component.getClassName(), service);
				// The system lists the service as running (ActivityManager.getRunningServices).
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = component;
				info.started = true;
				running.add(info);
				shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
						.setServices(new ArrayList<>(running));
				controller.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no service " + component.getClassName(), e);
			}
		}
		return service;
	}

	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				System.out.println("system: no service for " + intent);
				return;
			}
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		service(component).onStartCommand(intent, 0, 1);
	}

	// ---- what the screen shows ----

	private Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The popup window (a PopupWindow the app shows over its screen) that is open, if any. */
	private android.widget.PopupWindow openPopup() {
		android.widget.PopupWindow popup = shadowApp.getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private View root() {
		Dialog dialog = openDialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		Activity top = current();
		return top == null ? null : top.getWindow().getDecorView();
	}

	private String screen() {
		StringBuilder out = new StringBuilder();
		Activity top = current();
		out.append("activity: ").append(top == null ? "(none)" : top.getClass().getName()).append('\n');
		if (top != null) {
			describe(top.getWindow().getDecorView(), out, "  ");
		}
		android.widget.PopupWindow popup = openPopup();
		if (popup != null) {
			out.append("popup:\n");
			describe(popup.getContentView(), out, "  ");
		}
		Dialog dialog = openDialog();
		if (dialog != null) {
			out.append("dialog:");
			if (dialog instanceof AlertDialog) {
				org.robolectric.shadows.ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				out.append(" title=\"").append(alert.getTitle()).append("\" message=\"").append(alert.getMessage()).append('"');
			}
			out.append('\n');
			describe(dialog.getWindow().getDecorView(), out, "  ");
		}
		out.append(toasts());
		return out.toString().trim();
	}

	private String toasts() {
		StringBuilder out = new StringBuilder();
		List<Toast> shown = shadowApp.getShownToasts();
		for (int i = toastsSeen; i < shown.size(); i++) {
			out.append("toast: ").append(textOf(shown.get(i))).append('\n');
		}
		toastsSeen = shown.size();
		return out.toString();
	}

	private static String textOf(Toast toast) {
		CharSequence text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text");
		if (text == null && toast.getView() != null) {
			StringBuilder out = new StringBuilder();
			collectText(toast.getView(), out);
			return out.toString().trim();
		}
		return String.valueOf(text);
	}

	private static void collectText(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), out);
			}
		}
	}

	private void describe(View view, StringBuilder out, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		boolean leaf = !(view instanceof ViewGroup);
		if (id != null || view instanceof TextView || (leaf && view.isClickable())) {
			out.append(indent).append(view.getClass().getSimpleName());
			if (id != null) {
				out.append(" #").append(id);
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				out.append(" \"").append(text.getText()).append('"');
				if (view instanceof EditText && text.getHint() != null && text.getText().length() == 0) {
					out.append(" hint=\"").append(text.getHint()).append('"');
				}
			}
			if (view instanceof Checkable) {
				out.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
			}
			if (!view.isEnabled()) {
				out.append(" [disabled]");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out, id != null ? indent + "  " : indent);
			}
		}
	}

	private String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() <= 0) {
			return null;
		}
		try {
			String pkg = view.getResources().getResourcePackageName(view.getId());
			String name = view.getResources().getResourceEntryName(view.getId());
			return "android".equals(pkg) ? "android:" + name : name;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Finds a shown view of some size by its id name or by its text: in the open dialog first, then the open popup, then the activity. */
	private View find(String target) {
		View found = null;
		Dialog dialog = openDialog();
		if (dialog != null) {
			found = find(dialog.getWindow().getDecorView(), target);
		}
		if (found == null && openPopup() != null) {
			found = find(openPopup().getContentView(), target);
		}
		if (found == null && current() != null) {
			found = find(current().getWindow().getDecorView(), target);
		}
		if (found == null) {
			throw new IllegalArgumentException("no shown view " + target);
		}
		return found;
	}

	private View find(View view, String target) {
		// As a finger: a view that is not shown or has no area on the screen can't be touched.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		// A view without an id is found by its class name (a custom view that the code makes itself).
		if (target.equals(idName(view)) || (view instanceof TextView && target.contentEquals(((TextView) view).getText()))
				|| (view.getId() == View.NO_ID && target.equals(view.getClass().getSimpleName()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- what the user does ----

	private String click(String target, boolean longClick) {
		View view = find(target);
		View item = view;
		while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
			if (item.isClickable() && !(item instanceof TextView && !item.hasOnClickListeners())) {
				break;
			}
			item = (View) item.getParent();
		}
		if (item.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) item.getParent();
			int position = list.getPositionForView(item);
			long id = list.getItemIdAtPosition(position);
			if (longClick && list instanceof AbsListView) {
				// As AbsListView's long press: the item long-click listener, else the list's context menu.
				list.showContextMenuForChild(item);
			} else if (longClick) {
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, item, position, id);
				}
			} else {
				list.performItemClick(item, position, id);
			}
		} else {
			View clickable = view;
			while (!(longClick ? clickable.isLongClickable() : clickable.isClickable()) && clickable.getParent() instanceof View) {
				clickable = (View) clickable.getParent();
			}
			if (!clickable.isEnabled()) {
				// A disabled view takes the touch and does nothing with it, as on a phone.
				return "ok (disabled)";
			}
			if (longClick) {
				clickable.performLongClick();
			} else {
				// A touch gives the touched field the focus, as on the device (a text field then takes keys).
				if (clickable.isFocusableInTouchMode()) {
					clickable.requestFocus();
				}
				// A finger keeps the view pressed until its click has run (checked switches read it).
				clickable.setPressed(true);
				clickable.performClick();
				clickable.setPressed(false);
			}
		}
		settle();
		return "ok";
	}

	private String type(String arg) {
		String[] parts = arg.split("\\s+", 2);
		View view = find(parts[0]);
		if (!(view instanceof TextView)) {
			throw new IllegalArgumentException(parts[0] + " takes no text");
		}
		((TextView) view).setText(parts.length > 1 ? parts[1] : "");
		settle();
		return "ok";
	}

	private String key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown key " + name);
		}
		if (code == KeyEvent.KEYCODE_HOME) {
			return home();
		}
		Dialog dialog = openDialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (code == KeyEvent.KEYCODE_BACK && openPopup() != null) {
			openPopup().dismiss();
		} else if (current() != null) {
			View focus = current().getCurrentFocus();
			if (code == KeyEvent.KEYCODE_ENTER && focus != null) {
				focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else {
				current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
		}
		settle();
		return "ok";
	}

	/** Whether HOME has put the app's task in the background. */
	private boolean inBackground = false;

	/** key HOME: the home screen comes up; the app's top activity is paused and stopped, its task kept. */
	private String home() {
		toBackground();
		settle();
		return "ok";
	}

	private void toBackground() {
		if (!inBackground && current() != null) {
			stack.get(stack.size() - 1).controller.pause().stop();
			inBackground = true;
		}
	}

	/** open: the user taps the app's icon. A task in the background comes back as it was; else the app starts. */
	private String open() {
		if (inBackground && current() != null) {
			inBackground = false;
			stack.get(stack.size() - 1).controller.restart().resume();
			settle();
		} else {
			start();
		}
		return "ok";
	}

	/**
	 * swipe ID X,Y X,Y ...: a finger pressed at the first point, moved through the others and lifted at the last.
	 * The points are fractions (0 to 1) of the view's width and height. As a finger moves, each way from one point
	 * to the next takes 300 ms in ten moves, with the looper and the screen's layout running between them (a point
	 * given twice holds the finger there for that time).
	 */
	private String swipe(String arg) {
		String[] parts = arg.trim().split("\\s+");
		View view = find(parts[0]);
		long down = android.os.SystemClock.uptimeMillis();
		float[] last = null;
		for (int i = 1; i < parts.length; i++) {
			String[] xy = parts[i].split(",");
			float[] point = { Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight() };
			if (last == null) {
				touch(view, down, MotionEvent.ACTION_DOWN, point[0], point[1]);
			} else {
				for (int step = 1; step <= 10; step++) {
					fingerMoves(30);
					touch(view, down, MotionEvent.ACTION_MOVE, last[0] + (point[0] - last[0]) * step / 10,
							last[1] + (point[1] - last[1]) * step / 10);
				}
			}
			last = point;
		}
		touch(view, down, MotionEvent.ACTION_UP, last[0], last[1]);
		settle();
		return "ok";
	}

	/**
	 * pinch ID FACTOR: two fingers put down on a line across the view's middle and moved apart (FACTOR above 1) or
	 * together (below 1) until they are FACTOR times as far apart, in ten moves over 300 ms, then lifted.
	 */
	private String pinch(String arg) {
		String[] parts = arg.trim().split("\\s+");
		View view = find(parts[0]);
		float factor = Float.parseFloat(parts[1]);
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		float span = factor >= 1 ? view.getWidth() * 0.8f / factor : view.getWidth() * 0.8f;
		float from = span;
		long down = android.os.SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x - span / 2, y);
		fingerMoves(30);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, down, MotionEvent.ACTION_POINTER_DOWN | second, x, y, span);
		for (int step = 1; step <= 10; step++) {
			fingerMoves(30);
			span = from + (from * factor - from) * step / 10;
			touch(view, down, MotionEvent.ACTION_MOVE, x, y, span);
		}
		touch(view, down, MotionEvent.ACTION_POINTER_UP | second, x, y, span);
		touch(view, down, MotionEvent.ACTION_UP, x - span / 2, y);
		settle();
		return "ok";
	}

	/** An event of two fingers, SPAN apart on a level line whose middle is at X, Y. */
	private static void touch(View view, long downTime, int action, float x, float y, float span) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			places[i] = new MotionEvent.PointerCoords();
			places[i].x = i == 0 ? x - span / 2 : x + span / 2;
			places[i].y = y;
			places[i].pressure = 1;
			places[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, 2, fingers, places, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The time a finger takes between two of its events: background work and the main looper run meanwhile. */
	private static void fingerMoves(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Picks an item of the open popup menu, or else of the activity's options menu, by its title. */
	private String menu(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing()) {
			MenuItem item = findItem(popup.getMenu(), title);
			popup.dismiss();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		} else {
			Activity top = current();
			RoboMenu menu = new RoboMenu(top);
			top.onCreateOptionsMenu(menu);
			top.onPrepareOptionsMenu(menu);
			top.onOptionsItemSelected(findItem(menu, title));
		}
		settle();
		return "ok";
	}

	private static MenuItem findItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && title.contentEquals(item.getTitle())) {
				return item;
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	private String shot(String file) {
		View root = root();
		if (root == null) {
			throw new IllegalStateException("nothing shown");
		}
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "saved " + file;
	}

	/** intent ACTION [mime-type] [uri-or-file] [key=value ...]: what another app would send to this one. */
	private String intent(String arg) {
		Intent intent = parseIntent(arg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
		settle();
		return "ok";
	}

	/** network wifi|mobile|none: the device moves to Wi-Fi, to mobile data or off the network, and says so as the system does. */
	@SuppressWarnings("deprecation")
	private String network(String kind) {
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo before = connectivity.getActiveNetworkInfo();
		android.net.NetworkInfo info = null;
		if (kind.equals("wifi") || kind.equals("mobile")) {
			info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
					kind.equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE,
					0, true, android.net.NetworkInfo.State.CONNECTED);
		} else if (!kind.equals("none")) {
			throw new IllegalArgumentException("network wifi|mobile|none");
		}
		shadowOf(connectivity).setActiveNetworkInfo(info);
		System.setProperty("device.network", kind);
		Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null);
		// As the system says it: the network that changed, which is the one lost when none is left, and its type.
		android.net.NetworkInfo changed = info != null || before == null ? info : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.DISCONNECTED, before.getType(), 0, true, android.net.NetworkInfo.State.DISCONNECTED);
		if (changed != null) {
			change.putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, changed);
			change.putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE, changed.getType());
		}
		app.sendBroadcast(change);
		settle();
		return "ok";
	}

	/**
	 * owner: the app's device admin becomes the device owner (and so an active admin), as a company's provisioning
	 * (dpm set-device-owner) makes it; the device owner may then pin the app (lock task) and set restrictions.
	 */
	public String owner() {
		Intent enabled = new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(enabled, 0)) {
			ComponentName admin = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class)).setDeviceOwner(admin);
			settle();
			return "device owner: " + admin.flattenToShortString();
		}
		throw new IllegalStateException("the manifest names no device admin receiver");
	}

	/** mdm REQUESTTYPE [TEXT]: the MDM server queues a command for the registered device, as its own input lines do. */
	private String mdmCommand(String arg) {
		String[] parts = arg.split("\\s+", 2);
		java.util.Map<String, Object> command = com.garsadex.stubs.mdm.MdmServer.command(parts[0], parts.length > 1 ? parts[1] : null);
		if (mdm != null) {
			mdm.enqueue("*", command);
		} else { // DeviceMain's server, loaded outside Robolectric's class loader
			Object server = System.getProperties().get("device.mdm");
			try {
				server.getClass().getMethod("enqueue", String.class, java.util.Map.class).invoke(server, "*", command);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return "queued " + command;
	}

	/** location LATITUDE LONGITUDE: the device's position, as its GPS and network providers report it from now on. */
	private String location(String arg) {
		String[] parts = arg.split("\\s+");
		position = new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
		reportPosition();
		settle();
		return "ok";
	}

	/** Gives the kept position to the location requests; each gets it at its own interval. */
	private void reportPosition() {
		android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] { android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER }) {
			android.location.Location location = new android.location.Location(provider);
			location.setLatitude(position[0]);
			location.setLongitude(position[1]);
			location.setAccuracy(10);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).simulateLocation(location);
		}
	}

	/** traffic PACKAGE ADDRESS PORT [udp]: an installed app opens a connection; the VPN interface gets it if it takes the app. */
	private String traffic(String arg) {
		String[] parts = arg.split("\\s+");
		int uid;
		try {
			uid = app.getPackageManager().getApplicationInfo(parts[0], 0).uid;
		} catch (PackageManager.NameNotFoundException e) {
			return "not installed: " + parts[0];
		}
		try {
			return DeviceVpnBuilder.send(parts[0], uid, parts[1], Integer.parseInt(parts[2]), parts.length > 3 && parts[3].equals("udp"));
		} catch (IOException e) {
			return "error: " + e;
		}
	}

	/**
	 * bind SERVICE CALLER: another installed app (CALLER, a package) binds the app's service (its class name or an
	 * action of its intent filter) and calls the first method of the binder's interface (transaction 1, no arguments),
	 * as that app's AIDL proxy would; the service sees the caller's uid.
	 */
	private String bind(String arg) {
		String[] parts = arg.trim().split("\\s+");
		int uid;
		try {
			uid = app.getPackageManager().getApplicationInfo(parts[1], 0).uid;
		} catch (PackageManager.NameNotFoundException | ArrayIndexOutOfBoundsException e) {
			return "bind SERVICE CALLER-PACKAGE (an installed package)";
		}
		Intent intent = classExists(parts[0])
				? new Intent().setComponent(new ComponentName(app.getPackageName(), parts[0]))
				: new Intent(parts[0]).setPackage(app.getPackageName());
		IBinder[] bound = new IBinder[1];
		app.bindService(intent, new android.content.ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, android.content.Context.BIND_AUTO_CREATE);
		settle();
		if (bound[0] == null) {
			return "no service for " + parts[0];
		}
		android.os.Parcel data = android.os.Parcel.obtain();
		android.os.Parcel reply = android.os.Parcel.obtain();
		try {
			String descriptor = bound[0].getInterfaceDescriptor();
			data.writeInterfaceToken(descriptor);
			// The call comes from the caller's own process (not one of this app's), with the caller's uid.
			org.robolectric.shadows.ShadowBinder.setCallingUid(uid);
			org.robolectric.shadows.ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
			bound[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
			return "called " + descriptor + " as " + parts[1];
		} catch (android.os.RemoteException | RuntimeException e) {
			return "error: " + e;
		} finally {
			org.robolectric.shadows.ShadowBinder.reset();
			data.recycle();
			reply.recycle();
			settle();
		}
	}

	private static boolean classExists(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** broadcast ACTION [key=value ...]: what the system or another app would broadcast. */
	private String broadcast(String arg) {
		Intent intent = parseIntent(arg);
		if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			switchNetwork(intent);
		}
		boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && !screenOff) {
			// The screen goes off: the activity on the screen is paused and stopped.
			if (!inBackground && current() != null) {
				stack.get(stack.size() - 1).controller.pause().stop();
			}
			screenOff = true;
		}
		app.sendBroadcast(intent);
		settle();
		if (screenOn && screenOff) {
			// The screen is on again: the activity on top is resumed.
			screenOff = false;
			if (!inBackground && current() != null) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
				top.restart().resume();
				if (unshown.remove(top.get())) {
					top.visible().topActivityResumed(true);
				}
			}
			unshown.clear();
			settle();
		}
		return "ok";
	}

	/** Whether the screen is off (from broadcast SCREEN_OFF until SCREEN_ON). */
	private boolean screenOff = false;
	/** The activities started while the screen was off, not yet shown. */
	private final List<Activity> unshown = new ArrayList<>();

	/**
	 * A connectivity change says what the network now is (networkType=0 mobile, 1 Wi-Fi; noConnectivity=true none):
	 * the connectivity service reports the same from then on.
	 */
	private void switchNetwork(Intent intent) {
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);
		if (intent.getBooleanExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			shadowOf(connectivity).setActiveNetworkInfo(null);
		} else if (intent.hasExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE)) {
			shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, intent.getIntExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE, 1),
					0, true, android.net.NetworkInfo.State.CONNECTED));
		}
	}

	private static Intent parseIntent(String arg) {
		String[] words = arg.trim().split("\\s+");
		Intent intent = new Intent(words[0]);
		String type = null;
		Uri data = null;
		for (int i = 1; i < words.length; i++) {
			String word = words[i];
			int eq = word.indexOf('=');
			if (eq > 0) {
				String key = word.substring(0, eq);
				String value = word.substring(eq + 1);
				if (value.startsWith("intent:")) {
					// Another app's intent (e.g. the base intent of the caller's task): its activity, key=intent:<package>/<class>.
					intent.putExtra(key, new Intent(Intent.ACTION_MAIN).setComponent(ComponentName.unflattenFromString(value.substring(7))));
				} else if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else if (value.equals("true") || value.equals("false")) {
					intent.putExtra(key, Boolean.parseBoolean(value));
				} else {
					intent.putExtra(key, value);
				}
			} else if (word.contains("/") && !word.startsWith("/") && !word.contains(":")) {
				type = word;
			} else {
				data = word.startsWith("/") ? Uri.fromFile(new java.io.File(word)) : Uri.parse(word);
			}
		}
		if (data != null && Intent.ACTION_SEND.equals(intent.getAction())) {
			intent.putExtra(Intent.EXTRA_STREAM, data);
			intent.setType(type);
		} else if (data != null) {
			intent.setDataAndType(data, type);
		} else if (type != null) {
			intent.setType(type);
		}
		return intent;
	}

	/** A binder that creates its service on first use and hands every call on to the service's own binder. */
	private static final class LazyBinder extends android.os.Binder {
		private final java.util.function.Supplier<IBinder> factory;
		private IBinder target;

		LazyBinder(java.util.function.Supplier<IBinder> factory) {
			this.factory = factory;
		}

		private IBinder target() {
			if (target == null) {
				target = factory.get();
			}
			return target;
		}

		@Override
		public String getInterfaceDescriptor() {
			try {
				return target() == null ? null : target().getInterfaceDescriptor();
			} catch (android.os.RemoteException e) {
				return null;
			}
		}

		@Override
		public android.os.IInterface queryLocalInterface(String descriptor) {
			return target() == null ? null : target().queryLocalInterface(descriptor);
		}

		@Override
		protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			return target() != null && target().transact(code, data, reply, flags);
		}
	}
}
