/*
 * Installed as the default uncaught exception handler by Log.initLogging, this logs the crash
 * through the native logger and flushes it. It then saves a crash file under garsadex/crash on
 * external storage and ends the process with exit code -1.
 */
package com.garsadex.vpn.client.service.utils.logger;

import android.os.Environment;

import com.garsadex.vpn.client.service.manager.SFApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.logErrorThrowable("Log",Log.getProcessName(SFApplication.getContext()) + "has crashed. \n", throwable);

		// With no mounted external storage there is nowhere to write a crash file, so the process
		// ends here.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.exit(-1);
        }

		// Buffered native log lines are flushed before logcat is dumped below.
		Log.flushLog();

		BufferedWriter bufferedWriter = null;
		try {
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsadex/crash/";
			// Colons become hyphens and the space an underscore, so the timestamp can be used as a
			// file name.
			String fileName = "aWork_crash_" + Log.dateFormat.format(new Date()).replace(':','-').replace(' ', '_') + ".log";

			// crash不需要保存太多份,删除以前的；logcat写入失败时才单独写入堆栈
			if (!Log.rotateLogFiles(dirPath, fileName)) {
				File crashFile = new File(dirPath + fileName);

				bufferedWriter = new BufferedWriter(new FileWriter(crashFile));
				bufferedWriter.write(Log.stackTraceToString(throwable));
				bufferedWriter.flush();
			}
			// Only the last 25 * 1024 = 25600 bytes of the crash file are kept.
			Log.truncateLogFile(dirPath, fileName, 25 * 1024);
			// Reached only without an IOException; otherwise the process is ended after the finally block.
			System.exit(-1);
		} catch (IOException e) {
			Log.logErrorThrowable("Log","uncaughtException. ", e);
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.exit(-1);
	}
}
