package com.garsadex.vpn.client.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Holds the home screen's items (table favorites of launcher.db) and seeds them from
 * res/xml/default_workspace.xml when the database has just been created.
 */
public class LauncherProvider extends ContentProvider {
	static final String TAG = "Launcher.LauncherProvider";

	public static final String AUTHORITY = "com.garsadex.vpn.client.awork.std.launcher.settings";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

	/** Key of the database; each key has its own folder under files/. */
	static final String DEFAULT_KEY = "default";

	private LauncherDatabaseHelper openHelper;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Opens the database on first use, so the helper is built with a ready application context.
	 */
	private synchronized LauncherDatabaseHelper getHelper() {
		if (openHelper == null) {
			Context context = getContext();
			openHelper = new LauncherDatabaseHelper(new LauncherDatabaseContext(context, DEFAULT_KEY), DEFAULT_KEY);
			loadDefaultFavoritesIfNecessary(context);
		}
		return openHelper;
	}

	/**
	 * onCreate of the helper clears the first-load flag; the defaults are then loaded once and
	 * the flag is marked again.
	 */
	private void loadDefaultFavoritesIfNecessary(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LauncherHelper.getPreferencesName(), Context.MODE_PRIVATE);
		if (sp.getBoolean(getFlagClearedKey(openHelper.getKey()), false)) {
			Log.logInfo(TAG, "loading default workspace");
			SQLiteDatabase db = openHelper.getWritableDatabase();
			int count = openHelper.loadFavoritesFromXml(db, R.xml.default_workspace);
			Log.logInfo(TAG, "default workspace items: " + count);
			openHelper.markFirstLoad();
		}
	}

	public static String getFirstLoadKey(String key) {
		return "launcher.first_load." + key;
	}

	public static String getFlagClearedKey(String key) {
		return "launcher.flag_cleared." + key;
	}

	/**
	 * Deletes one item row by id.
	 */
	static void deleteId(SQLiteDatabase db, long id) {
		db.delete("favorites", "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Inserts a row that must carry its own _id. Returns the row id, or -1 on failure.
	 */
	static long dbInsertAndCheck(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
		if (values == null || !values.containsKey("_id")) {
			Log.logError(TAG, "Error: attempting to insert without an _id");
			return -1;
		}
		return db.insert(table, nullColumnHack, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		Cursor c = db.query("favorites", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/favorites";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LauncherDatabaseHelper helper = getHelper();
		if (values != null && !values.containsKey("_id")) {
			values.put("_id", helper.nextItemId());
		}
		long id = dbInsertAndCheck(helper.getWritableDatabase(), "favorites", null, values);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getHelper().getWritableDatabase().delete("favorites", selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getHelper().getWritableDatabase().update("favorites", values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
