/*
 * Sends the app's log lines to a native library that writes one log file per process. Each call is
 * filtered first by a level held in a static field, which is saved in SharedPreferences and can be
 * changed by broadcast. initLogging must run first: it installs CrashHandler, registers the level
 * receiver, creates the process directory and opens the log file, then passes the saved level to
 * the native side. The other helpers manage files under garsadex on external storage: dumping
 * logcat, rotating crash files, cutting logs down to their tail, and packing crash, database, test
 * and logcat data with device info into a zip.
 */
package com.garsadex.vpn.client.service.utils.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Log {
	/**
	 * Size limit of 256 KiB for the packed logcat.log, and also the total budget that
	 * appendLogTails splits across the process log tails.
	 */
	private static final long LOGCAT_THRESHOLD = 256 * 1024;
	/**
	 * Lowest level the Java methods pass on to native code; anything below it is dropped. It stays
	 * INFO until initLogging loads the saved value, which is WARN when nothing was saved.
	 */
	private static int logLevel = android.util.Log.INFO;
	private static UpdateLevelReceiver levelReceiver = null;
	/**
	 * Replaced in initLogging by the platform's line.separator property; stackTraceToString uses
	 * it.
	 */
	private static String lineSeparator = "\n";

    /**
     * Shared with CrashHandler, which uses it to build crash file names.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static {
		// The native methods at the end of this class are bound to liblogger, which is loaded once
		// when the class initializes.
		System.loadLibrary("logger");
	}

	public static void initLogging(Context context) throws FileNotFoundException {
		// From here on, an uncaught exception on any thread reaches CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		lineSeparator = System.getProperty("line.separator");

		// 注册广播接收loginfo等级设置
		levelReceiver = new UpdateLevelReceiver();
		IntentFilter filter = new IntentFilter("com.garsadex.logger.action.UpdateLevel");
		// On Android 13 and later the receiver is registered as not exported, so it only gets
		// broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(levelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(levelReceiver, filter);
		}

		// The receiver is registered before this check, so level broadcasts still arrive when no
		// storage is mounted and no log file is opened.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new FileNotFoundException();
		}

		// The do/while(false) body runs exactly once. Any exception inside is printed and
		// swallowed, so initLogging returns normally even when file setup fails.
		do {
			try {
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				String process_dict = baseDir +  "/garsadex/process/";
				File dir = new File(process_dict);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The colon in a secondary process name is swapped for an underscore, so a process
				// named app:svc writes app_svc.log.
				String logPath = baseDir +  "/garsadex/process/" + Log.getProcessName(context) + ".log";
				logPath = logPath.replace(':' , '_');

				// The saved level is read before the file is opened and then handed to the native
				// side through setLogLevel.
				logLevel = loadSavedLogLevel(context);

				initLogFile(logPath, 0);
				setLogLevel(logLevel);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
	}


	/**
	 * 将崩溃日志、数据库以及按logSrc选择的Test logs、Logcat打包到zip文件.
	 *
	 * @param dstFile
	 * @param logSrc
	 * @throws IOException
	 */
    public synchronized static void packLogsWithSources(File dstFile, int logSrc) throws IOException {
		// Both streams are declared outside the try so that the finally block can finish and close
		// them.
		OutputStream fos = null;
		ZipOutputStream outputStream = null;

		// When storage is not mounted, this returns without creating dstFile.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		try {
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			String garsadexDir = baseDir + "/garsadex";

			fos = new FileOutputStream(dstFile, false);
			outputStream = new ZipOutputStream(new BufferedOutputStream(fos));

			// Crash logs
			String crash_dict = baseDir + "/garsadex/crash/";
			File d = new File(crash_dict);
			if (d.exists()) {
				Log.addFileToZip(outputStream, d, "");
			}

			// Database
			String database_dict = baseDir + "/garsadex/database/";
			d = new File(database_dict);
			if (d.exists()) {
				Log.addFileToZip(outputStream, d, "");
			}

			// Test Only logs
			if ((logSrc & 0x02) != 0) {
				d = getTestDir();
				if (d.exists()) {
					Log.addFileToZip(outputStream, d, "");
				}
			}

			// Logcat
			if ((logSrc & 0x01) != 0) {
				String logcatFilePath = garsadexDir + "/logcat.log";
				// writeLogcat returns false when the dump is missing or empty; in that case the
				// tails of the process logs take its place.
				boolean isLogcatExist = writeLogcat(logcatFilePath);
				if (!isLogcatExist) {
					// Logcat为空时，改为截取各进程日志文件的末尾内容.
					appendLogTails(logcatFilePath);
				}
				// Only the newest 256 KiB at the end of logcat.log is kept.
				truncateLogFile(garsadexDir, "logcat.log",
						(int) (LOGCAT_THRESHOLD));
				d = new File(logcatFilePath);
				// If logcat.log is still missing here, addFileToZip skips it.
				Log.addFileToZip(outputStream, d, "");
			}

			// Device Info
			String deviceinfo = Log.getDeviceInfo();
            if (deviceinfo != null) {
				byte[] data = deviceinfo.getBytes();
				// Device info goes into its own entry, built from the string's bytes in the
				// platform default charset.
				outputStream.putNextEntry(new ZipEntry("DeviceInfo.log"));
				outputStream.write(data);
				outputStream.flush();
				outputStream.closeEntry();
			}

		} catch (IOException e) {
			// An IOException during packing is logged and not rethrown, although finish and close
			// in the finally block can still throw.
			Log.logErrorThrowable("Log", "Unable to get device info.", e);
		} finally {
            if (outputStream != null) {
				outputStream.finish();
				outputStream.close();
			}
            if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Packs crash, database, logcat and device info, but not the test directory.
	 */
	public static void packLogs(File dstFile) throws IOException {
		packLogsWithSources(dstFile, 1);
	}

	private static void appendLogTails(String dstFile) {
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String srcDir = baseDir + "/garsadex/process/";
		File src_file = new File(srcDir);

		File[] fs = src_file.listFiles();
		if (fs == null || fs.length <= 0) {
			return;
		}

		// The 256 KiB budget is split evenly across the directory's entries. For example, 4
		// entries give 65536 bytes each; subdirectories count toward the split but get no bytes.
		int tail_size = (int) (LOGCAT_THRESHOLD / fs.length);
		for (File f : fs) {
			if (f.exists() && !f.isDirectory()) {
				appendFileTail(dstFile, f, tail_size);
			}
		}
	}

	private static void appendFileTail(String dstFile, File src,
			int tail_size) {
		RandomAccessFile raf = null;
		FileOutputStream fos = null;
		try {
			raf = new RandomAccessFile(
					src.getAbsolutePath(), "r");

			// A 100000-byte file with a tail of 65536 is read from offset 34464; a file smaller
			// than the tail is copied whole.
			long start = raf.length() - tail_size;
			if (start < 0)
				start = 0;
			raf.seek(start);

			byte[] buf = new byte[1024];
			int len = 0;

			// The file is opened in append mode, so each process's tail follows the previous one.
			fos = new FileOutputStream(dstFile, true);

			String header = "\r\n" + src.getName() + "\r\n";
			fos.write(header.getBytes());

			while ((len = raf.read(buf)) != -1)
				fos.write(buf, 0, len);
			fos.flush();
			fos.close();
			raf.close();

		} catch (Exception e) {
			Log.logErrorThrowable("Log", "readUpdateContentFromFile failed. ", e);
		} finally {
			IoUtils.closeQuietly(fos);
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignore) {
					// don't care
				}
			}
		}
	}
	
	/**
	 * Makes sure the directory exists. If it already holds more than 10 entries, every entry is
	 * deleted, and then logcat is dumped to the new file. Returns true only for a non-empty dump;
	 * CrashHandler writes the stack trace itself only when this is false.
	 */
	static boolean rotateLogFiles(String dirLocation, String consoleName) {
		File dirPath = new File(dirLocation);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		} else {
			File[] dirFiles = dirPath.listFiles();
			if (dirFiles.length > 10) {
				for (File f : dirFiles) {
					f.delete();
				}
			}
		}
		return writeLogcat(dirLocation + "/" + consoleName);
	}
	
	/**
	 * The old file is deleted first so that a leftover file is not counted as success. logcat -d
	 * dumps the current buffer and exits, and waitFor blocks until it has finished. Errors are
	 * logged, and the result is taken only from the file's presence and size.
	 */
	private static boolean writeLogcat(String filePath) {
		try {
			File oldLog = new File(filePath);
			if (oldLog.exists()){
				oldLog.delete();
			}
			
			Process process = Runtime.getRuntime().exec(new String[] { "logcat","-d", "-v", "threadtime", "-f", filePath });
			process.waitFor();
			
		} catch (Exception e) {
			Log.logErrorThrowable("Log", "writeLogcat failed.", e);
		}
		
		File file = new File(filePath);
		return file.exists() && (file.length() > 0);
	}
	
	/**
	 * Creates garsadex/test if needed. Returns null when storage is not mounted or the path is not
	 * a directory.
	 */
	public static File getTestDir() {
		File dir = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/garsadex/test/";
			dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!dir.isDirectory()) {
				dir = null;
			}
		}
		return dir;
	}

	/**
	 * Deletes only the entries directly inside the test directory; a subdirectory that is not
	 * empty fails to delete and stays.
	 */
	public static void clearTestDir() {
		File d = Log.getTestDir();

		if (d != null && d.isDirectory()) {
			for (File f : d.listFiles()) {
				if (f != null) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Keeps the last maxSize bytes. The file is renamed to tmp_<millis>, recreated empty, filled
	 * with the tail, and the temp file is then removed. A missing file has length 0 and returns at
	 * once.
	 */
	static void truncateLogFile(String dirPath, String logName, int maxSize)
			throws IOException {
		String logPath = dirPath + "/" + logName;
		File file = new File(logPath);

		if (file.length() <= maxSize)
			return;

		String tmp = dirPath + "/tmp_" + System.currentTimeMillis();
		File tmpFile = new File(tmp);
		file.renameTo(tmpFile);
		file = new File(logPath);
		if (!file.exists()) {
			file.createNewFile();
		}

		RandomAccessFile raf = new RandomAccessFile(tmp, "r");
		// A 30000-byte file with maxSize 25600 is read from offset 4400, so exactly 25600 bytes
		// are copied.
		long start = raf.length() - maxSize;
		if (start < 0)
			start = 0;
		raf.seek(start);

		byte[] buf = new byte[1024];
		int len = 0;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			while ((len = raf.read(buf)) != -1)
				fos.write(buf, 0, len);
			fos.flush();
		} catch (Exception e) {
			// Any failure while copying surfaces as a plain IOException, and the temp file is
			// still deleted in the finally block.
			throw new IOException();
		} finally {
			IoUtils.closeQuietly(fos);
			raf.close();

			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}
	
	public static void doNothing() {
	}
	
	/**
	 * Builds a multi-line text block of release, build, API level, manufacturer, model, product,
	 * build ID, board and CPU ABI.
	 */
	public static String getDeviceInfo() {
		return String.format("Android version: %s(%s), API: %d\nManufacturer:    %s\n"
				+ "Model:           %s\nProduct:         %s\nID:              %s\nBoard/CPU:       %s/%s\n",
				Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
				Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL,
				Build.PRODUCT, Build.ID, Build.BOARD, Build.CPU_ABI);
	}
	
	/**
	 * Recursive: each directory level adds its name and a slash to the prefix. A read error on one
	 * file is printed, and the remaining files are still added.
	 */
	private static void addFileToZip(
            @NonNull ZipOutputStream outputStream, @NonNull File file, @NonNull String prefix) {
		FileInputStream fis = null;
		try {
			if (!file.exists()) {
				return;
			}

			if (file.isDirectory()) {
				for (File f : file.listFiles())
					addFileToZip(outputStream, f, prefix + file.getName() + "/");
				return;
			}

			byte[] b = new byte[8 * 1024];
			fis = new FileInputStream(file);
			int ret = 0;
			outputStream.putNextEntry(new ZipEntry(prefix + file.getName()));
			while ((ret = fis.read(b)) != -1) {
				outputStream.write(b, 0, ret);
			}
			
			outputStream.flush();
			outputStream.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Drops the package part of the class name, for example com.a.Foo becomes Foo; a class with no
	 * dot keeps its whole name, since lastIndexOf gives -1. The result reads [Foo:run:42] msg.
	 */
	public static String formatLog(String msg, StackTraceElement elem) {
		String className = elem.getClassName();
		int start = className.lastIndexOf('.');
		className = className.substring(start + 1);
		
		return String.format(Locale.CHINA, "[%s:%s:%d] %s", className,
		                     elem.getMethodName(), elem.getLineNumber(), msg);
	}

	/**
	 * Finds this process's own pid among the running app processes. Returns null if it is not
	 * listed or the service is unavailable.
	 */
	static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 保存设置Log等级（限制在0到7之间）.
	 * 
	 * @param context
	 * @param level
	 */
	public static void saveLogLevel(Context context, int level) {
		// Clamps the level to 0..7, so -1 becomes 0 and 9 becomes 7 (ASSERT).
		if (level < 0) {
			level = 0;
		}

		if (level > android.util.Log.ASSERT) {
			level = android.util.Log.ASSERT;
		}

		logLevel = level;
		// The new level takes effect in this process at once, and is also stored so
		// loadSavedLogLevel restores it after a restart.
		setLogLevel(level);

		// 存储用户设置的loginfo等级，用于程序重启后可依据设定值重新设置loginfo等级
		SharedPreferences preferences = context.getSharedPreferences("Log.Level",
		                                                             Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Log.last.Level", logLevel);
		editor.apply();
	}

	public static void broadcastLogLevel(Context context, int level) {
		// The action matches the filter that initLogging registers, and the level travels under
		// the key Log.Notify.Level.
		Intent notify = new Intent("com.garsadex.logger.action.UpdateLevel");
		Bundle info = new Bundle();
		info.putInt("Log.Notify.Level", level);
		notify.putExtras(info);
		context.sendBroadcast(notify);
	}

	public static int loadSavedLogLevel(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"Log.Level", Context.MODE_PRIVATE);
		// With no stored value the level is WARN (5).
		if (preferences.contains("Log.last.Level")) {
			return preferences.getInt("Log.last.Level",android.util.Log.WARN);
		}

		return android.util.Log.WARN;
	}
	
	public static String stackTraceToString(Throwable e) {
		String err;
		// A null throwable becomes the text "unknown exception".
		if (e == null) {
			err = "unknown exception";
		} else {
			StringBuilder stacks = new StringBuilder();
			// The result always starts with a newline, so the trace appended to a message begins
			// on its own line.
			stacks.append("\n");
			
			// The trace, which already includes the cause chain, is printed once after the
			// platform line separator.
			StringWriter buf = new StringWriter();
			PrintWriter writer = new PrintWriter(buf);
			e.printStackTrace(writer);
			stacks.append(String.format("%s%s", Log.lineSeparator, buf.toString()));
			
			err = stacks.toString();
		}
		return err;
	}

	//
	// 打印级别：
	//	VERBOSE = 2
	//	DEBUG = 3
	//	INFO = 4
	//	WARN = 5
	//	ERROR = 6
	//	ASSERT = 7
	//

	/**
	 * 需要打印的是断言语句.
	 * @param tag
	 * @param msg
	 */
	public static void logAssert(String tag, String msg) {
		// ASSERT is the highest level, and saveLogLevel never stores anything above 7, so this
		// passes for every saved level.
		if (Log.logLevel <= android.util.Log.ASSERT) {
			Log.nativeLog(android.util.Log.ASSERT, tag, msg);
		}
		// The real-time push happens whatever the level filter says.
		pushRealTime(msg);
	}

	/**
	 * 格式化输出断言语句
	 * @param tag
	 * @param fmt
	 * @param args
     */
	public static void logAssertFormat(String tag, String fmt, Object... args) {
		if (Log.logLevel <= android.util.Log.ASSERT) {
			Log.nativeLog(android.util.Log.ASSERT, tag, String.format(fmt, args));
		}
		// The message is formatted a second time here, separately from the filtered log call.
		pushRealTime(String.format(fmt, args));
	}

	/**
	 * Assert-level lines are the operation log (login, line selection, VPN state); each also goes to the
	 * real-time log screen, with the time of day in front.
	 */
	private static void pushRealTime(String msg) {
		// A new formatter is made on each call so that only the time of day, in the default
		// locale, is shown.
		String time = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date());
		com.garsadex.vpn.client.phone.setting.RealTimeLogModel.staticPush(time + " " + msg);
	}

	/**
	 * Verbose级别不输出.
	 * @param tag
	 * @param msg
     */
	public static void logVerbose(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
		if (Log.logLevel <= android.util.Log.ERROR) {
			// Index 0 of the trace is this method and index 1 is its caller, so the logged
			// location is the call site. Every level method below uses the same lookup.
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			Log.nativeLog(android.util.Log.ERROR, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logErrorFormat(String tag, String msg, Object... args) {
		if (Log.logLevel <= android.util.Log.ERROR) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg = String.format(msg, args);
			Log.nativeLog(android.util.Log.ERROR, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logErrorThrowable(String tag, String msg, Throwable e) {
		if (Log.logLevel <= android.util.Log.ERROR) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			// The trace text from stackTraceToString is appended after the message, so it starts
			// on a new line.
			msg += stackTraceToString(e);
			Log.nativeLog(android.util.Log.ERROR, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logWarn(String tag, String msg) {
		if (Log.logLevel <= android.util.Log.WARN) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			Log.nativeLog(android.util.Log.WARN, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logWarnFormat(String tag, String msg, Object... args) {
		if (Log.logLevel <= android.util.Log.WARN) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg = String.format(msg, args);
			Log.nativeLog(android.util.Log.WARN, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logWarnThrowable(String tag, String msg, Throwable e) {
		if (Log.logLevel <= android.util.Log.WARN) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg += stackTraceToString(e);
			Log.nativeLog(android.util.Log.WARN, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logInfo(String tag, String msg) {
		if (Log.logLevel <= android.util.Log.INFO) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			Log.nativeLog(android.util.Log.INFO, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logInfoFormat(String tag, String msg, Object... args) {
		if (Log.logLevel <= android.util.Log.INFO) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg = String.format(msg, args);
			Log.nativeLog(android.util.Log.INFO, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logInfoThrowable(String tag, String msg, Throwable e) {
		if (Log.logLevel <= android.util.Log.INFO) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg += stackTraceToString(e);
			Log.nativeLog(android.util.Log.INFO, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logDebug(String tag, String msg) {
		if (Log.logLevel <= android.util.Log.DEBUG) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			Log.nativeLog(android.util.Log.DEBUG, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logDebugFormat(String tag, String msg, Object... args) {
		if (Log.logLevel <= android.util.Log.DEBUG) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg = String.format(msg, args);
			Log.nativeLog(android.util.Log.DEBUG, tag, Log.formatLog(msg, elem));
		}
	}

	public static void logDebugThrowable(String tag, String msg, Throwable e) {
		if (Log.logLevel <= android.util.Log.DEBUG) {
			StackTraceElement elem = new Throwable().getStackTrace()[1];
			msg += stackTraceToString(e);
			Log.nativeLog(android.util.Log.DEBUG, tag, Log.formatLog(msg, elem));
		}
	}

	/**
	 * 直接打印Log，不附加调用位置信息.
	 * @param level
	 * @param tag
	 * @param msg
     */
	public static void logRaw(int level, String tag, String msg) {
		// No call-site prefix is added. A level below the current logLevel is dropped, but an
		// ASSERT line is still pushed to the real-time view.
		if (Log.logLevel <= level) {
			Log.nativeLog(level, tag, msg);
		}
		if (level == android.util.Log.ASSERT) {
			pushRealTime(msg);
		}
	}

	/**
	 * Opens the native log file; initLogging calls it once with the per-process path.
	 */
	public static native boolean initLogFile(String logFile, int threshold);

	/**
	 * Receives lines that the Java level check has already let through.
	 */
	public static native void nativeLog(int level, String tag, String msg);

	public static native void flushLog();

	/**
	 * Keeps the native side's level in step with logLevel; initLogging and saveLogLevel call it
	 * after updating the field.
	 */
	public static native void setLogLevel(int level);

}
