/*
 * Redirects database file lookups into a subdirectory of the app's files directory named by the
 * given uid, so each uid keeps separate database files.
 */
package com.garsadex.vpn.client.launcher;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

class LauncherDatabaseContext extends ContextWrapper {
	private final File directory;

	public LauncherDatabaseContext(Context context, final String uid) {
		super(context);
		// The directory is made once at construction; if mkdirs fails, only a warning is logged
		// and later opens fail under it.
		directory = new File(getFilesDir(), uid);
		if (!directory.isDirectory() && !directory.mkdirs()) {
			Log.logWarn("Launcher.LauncherProvider", "mkdirs failed: " + directory);
		}
	}

	@Override
	public File getDatabasePath(String name) {
		return new File(directory, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return openOrCreateDatabase(name, mode, factory, null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
