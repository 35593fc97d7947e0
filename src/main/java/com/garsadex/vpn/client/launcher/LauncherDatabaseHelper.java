/*
 * Creates and rebuilds the launcher SQLite database (favorites and workspaceScreens tables), hands
 * out item and screen ids from in-memory counters, and fills the favorites table from XML layout
 * resources. The constructor opens the database at once, so onCreate or onUpgrade run there and
 * the counters are then seeded from the tables' current maxima. loadFavoritesFromXml walks a
 * favorites document and passes each element to an add method. Each add method puts type-specific
 * columns into one shared ContentValues and inserts a row whose _id comes from nextItemId.
 * First-load flags for this helper's key live in shared preferences and are reset whenever the
 * tables are created.
 */
package com.garsadex.vpn.client.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.garsadex.vpn.client.awork.AWorkAttrs;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.compat.ProfileManager;
import com.garsadex.vpn.client.launcher.compat.UserProfile;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class LauncherDatabaseHelper extends SQLiteOpenHelper {
	private final Context context;
	private final AppWidgetHost appWidgetHost;
	/**
	 * Highest item id handed out so far; -1 means not yet seeded, and nextItemId refuses to run in
	 * that state.
	 */
	private long maxItemId = -1;
	private long maxScreenId = -1;
	/**
	 * Suffix passed to LauncherProvider to build this helper's first-load and flag-cleared
	 * preference keys.
	 */
	private final String key;

	LauncherDatabaseHelper(Context context, final String key) {
		// Version 10 is the schema version; opening a file with a lower stored version runs
		// onUpgrade.
		super(context, "launcher.db", null, 10);
		this.key = key;
		this.context = context;
		// Built before the database is first opened because onCreate, reached from
		// getWritableDatabase below, calls deleteHost on it; 1024 is the host id.
		appWidgetHost = new AppWidgetHost(context, 1024);
		if (maxItemId == -1) {
			// getWritableDatabase is evaluated before the assignment, so any onCreate or onUpgrade
			// it triggers runs first and the queried table maximum then replaces the counter value
			// they set.
			maxItemId = queryMaxItemId(this.getWritableDatabase());
		}
		if (maxScreenId == -1) {
			// On a brand-new database onCreate set maxScreenId to 0 during the first open above,
			// so this query is skipped; otherwise it is seeded from the workspaceScreens table.
			maxScreenId = queryMaxScreenId(this.getWritableDatabase());
		}
	}

	public String getKey() {
		return key;
	}

	/**
	 * Notifies observers of the launcher content URI that the favorites have changed.
	 */
	private void notifyFavoritesChanged() {
		context.getContentResolver().notifyChange(LauncherProvider.CONTENT_URI, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.logDebug("Launcher.LauncherProvider", "creating new launcher database");
		// Counters are reset here, but in the constructor path the item counter is overwritten
		// right after by the table query.
		maxItemId = 1;
		maxScreenId = 0;

		// The profileId default is computed once, at table creation, from the current user's
		// serial number and is then fixed in the schema text.
		db.execSQL("CREATE TABLE favorites (" +
				"_id INTEGER PRIMARY KEY," +
				"packageName TEXT," +
				"title TEXT," +
				"intent TEXT," +
				"container INTEGER," +
				"screen INTEGER," +
				"cellX INTEGER," +
				"cellY INTEGER," +
				"spanX INTEGER," +
				"spanY INTEGER," +
				"movable INTEGER NOT NULL DEFAULT 1," +
				"deletable INTEGER NOT NULL DEFAULT 1," +
				"itemType INTEGER," +
				"appWidgetId INTEGER NOT NULL DEFAULT -1," +
				"iconType INTEGER," +
				"iconPackage TEXT," +
				"iconResource TEXT," +
				"icon BLOB," +
				"uri TEXT," +
				"appWidgetProvider TEXT," +
				"modified INTEGER NOT NULL DEFAULT 0," +
				"profileId INTEGER DEFAULT " + ProfileManager.getInstance(context).getSerialNumberForUser(UserProfile.myProfile()) + "," +
				"titleResource TEXT," +
				"presetItemId INTEGER DEFAULT 0," +
				"extraData TEXT);");
		createWorkspaceScreensTable(db);

		// deleteHost frees every widget id allocated to this host, since the favorites rows that
		// referenced them are gone.
		if (appWidgetHost != null) {
			appWidgetHost.deleteHost();
			notifyFavoritesChanged();
		}

		// Reset the first-load flags for the new database
		clearFirstLoad();
	}

	private void createWorkspaceScreensTable(SQLiteDatabase db) {
		// _id has no primary-key constraint here, so screen ids are unique only as far as
		// nextScreenId keeps them so.
		db.execSQL("CREATE TABLE workspaceScreens (" +
				"_id INTEGER," +
				"screenRank INTEGER," +
				"modified INTEGER NOT NULL DEFAULT 0);");
	}

	/**
	 * Sets first-load true and flag-cleared false for this key; clearFirstLoad writes the opposite
	 * pair, and commit writes synchronously before returning.
	 */
	final void markFirstLoad() {
		String spName = LauncherHelper.getPreferencesName();
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(LauncherProvider.getFirstLoadKey(key), true);
		editor.putBoolean(LauncherProvider.getFlagClearedKey(key), false);
		editor.commit();
	}

	private void clearFirstLoad() {
		String spName = LauncherHelper.getPreferencesName();
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(LauncherProvider.getFlagClearedKey(key), true);
		editor.putBoolean(LauncherProvider.getFirstLoadKey(key), false);
		editor.commit();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.logDebug("Launcher.LauncherProvider", "dogy, onUpgrade triggered: " + oldVersion + ", " + "newVersion: " + newVersion);

		String spName = LauncherHelper.getPreferencesName();
		SharedPreferences spPrefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// Versions 1 through 9 drop both tables, rebuild them through onCreate and then fall
		// through into case 10 to log success; any other old version is also wiped and rebuilt.
		switch (oldVersion) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				db.execSQL("DROP TABLE IF EXISTS favorites");
				db.execSQL("DROP TABLE IF EXISTS workspaceScreens");
				// onCreate also deletes the widget host and clears the first-load flags, so an
				// upgrade loses all layout data and widget bindings.
				onCreate(db);
			case 10:
				Log.logInfo("Launcher.LauncherProvider", "Update Database successfully");
				break;
			default:
				Log.logWarn("Launcher.LauncherProvider", "Destroying all old data.");
				db.execSQL("DROP TABLE IF EXISTS favorites");
				db.execSQL("DROP TABLE IF EXISTS workspaceScreens");
				onCreate(db);
				break;
		}
	}

	/**
	 * Pre-increments, so with maxItemId 5 the call returns 6 and leaves 6 stored; not
	 * synchronized, so concurrent callers need outside locking.
	 */
	public long nextItemId() {
		if (maxItemId < 0) {
			throw new RuntimeException("Error: max item id was not initialized");
		}
		maxItemId += 1;
		return maxItemId;
	}

	/**
	 * Stores id + 1, so setMaxItemId(7) makes the next nextItemId return 9, whereas
	 * setMaxScreenId(3) makes nextScreenId return 4.
	 */
	public void setMaxItemId(long id) {
		maxItemId = id + 1;
	}

	/**
	 * -1 is the sentinel for no result row; the query throws if the favorites table does not
	 * exist.
	 */
	private long queryMaxItemId(SQLiteDatabase db) {
		long id = -1;
		Cursor c = db.rawQuery("SELECT MAX(_id) FROM favorites", null);

		// MAX over an empty table still yields one row whose value is NULL, so the only way to
		// keep -1 is a null cursor or no row at all.
		if (c != null && c.moveToNext()) {
			id = c.getLong(0);
		}

		if (c != null) {
			c.close();
		}

		if (id == -1) {
			throw new RuntimeException("Error: could not query max item id");
		}

		return id;
	}

	public long nextScreenId() {
		if (maxScreenId < 0) {
			throw new RuntimeException("Error: max screen id was not initialized");
		}
		maxScreenId += 1;
		return maxScreenId;
	}

	public void setMaxScreenId(long id) {
		maxScreenId = id;
	}

	private long queryMaxScreenId(SQLiteDatabase db) {
		long id = -1;
		Cursor c = db.rawQuery("SELECT MAX(_id) FROM workspaceScreens", null);

		if (c != null && c.moveToNext()) {
			id = c.getLong(0);
		}

		if (c != null) {
			c.close();
		}

		if (id == -1) {
			throw new RuntimeException("Error: could not query max screen id");
		}

		return id;
	}

	/**
	 * Advances the parser to the first start tag and checks that it has the given name.
	 */
	private static final void seekStartTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			// Drain preamble.
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(tag)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tag);
		}
	}

	/**
	 * Returns how many top-level elements were added; a folder counts once no matter how many
	 * children it holds. Items in an included file are counted through the recursive call. Any
	 * XML, IO or runtime error stops parsing and returns the count reached so far, with rows
	 * already inserted left in place.
	 */
	int loadFavoritesFromXml(SQLiteDatabase db, int resourceId) {
		// One Intent is shared by every favorite and resolve entry; each use sets its component
		// and serializes it at once, so the mutations do not leak into stored rows.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Shared by all elements: cleared per element, filled with common columns, then extended
		// by the add method.
		ContentValues values = new ContentValues();

		int i = 0;

		Log.logInfo("Launcher.LauncherProvider", String.format("Loading favorites from resid=0x%08x", resourceId));
		PackageManager packageManager = context.getPackageManager();
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(resourceId);
			final AttributeSet attrs = Xml.asAttributeSet(parser);
			final String topTag = "favorites";
			// Records the depth of the favorites element so the loop below stops at its matching
			// end tag or at end of document.
			seekStartTag(parser, topTag);

			final int depth = parser.getDepth();

			int type;
			while (((type = parser.next()) != XmlPullParser.END_TAG ||
					parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}

				boolean added = false;

				final String name = parser.getName();
				// An include loads another resource through a recursive call; only a direct
				// self-reference is skipped, so a cycle through two files would recurse without
				// bound.
				if ("include".equals(name)) {
					// The <include> must refers to another xml file.
					final TypedArray a = context.obtainStyledAttributes(attrs, AWorkAttrs.Include);
					final int subXmlId = a.getResourceId(0, 0);
					Log.logInfo("Launcher.LauncherProvider", String.format("%" + (2 * (1 + depth)) + "s<include workspace=%08x>", "", subXmlId));
					// The counter is re-queried after the nested load so ids continue from the
					// highest row the included file inserted.
					if (subXmlId != 0 && subXmlId != resourceId) {
						// maxItemId is requeried from the table here, after the included file.
						i += loadFavoritesFromXml(db, subXmlId);
						// Reset maxItemId
						maxItemId = queryMaxItemId(db);
					} else {
						Log.logWarn("Launcher.LauncherProvider", String.format("Skipping <include workspace=0x%08x>", subXmlId));
					}
					a.recycle();
					Log.logInfo("Launcher.LauncherProvider", String.format("%" + (2 * (1 + depth)) + "s</include>", ""));
					continue;
				}

				final TypedArray a = context.obtainStyledAttributes(attrs, AWorkAttrs.Favorite);

				// Container -100 is used when the attribute is absent; the attribute is parsed
				// with Long.parseLong, so a non-numeric value throws and ends parsing.
				long container = -100;
				if (a.hasValue(2)) {
					container = Long.parseLong(a.getString(2));
				}

				final String screen = a.getString(3);
				final String x = a.getString(4);
				final String y = a.getString(5);

				boolean movable = a.getBoolean(11, true);
				boolean deletable = a.getBoolean(12, true);
				int presetItemId = a.getInteger(13, 0);

				// Common Attributes

				values.clear();
				// screen, cellX and cellY are stored as the strings read from the attributes and
				// left to SQLite column affinity.
				values.put("container", container);
				values.put("screen", screen);
				values.put("cellX", x);
				values.put("cellY", y);
				values.put("movable", movable ? 1 : 0);
				values.put("deletable", deletable ? 1 : 0);
				values.put("presetItemId", presetItemId);

				// This title is used only in the log line below; the add methods set the stored
				// title themselves.
				String title = a.getString(9);
				String t = a.getString(1);
				if (title == null) {
					title = t;
				}

				Log.logInfo("Launcher.LauncherProvider", String.format("%" + (2 * (1 + depth)) + "s<%s%s c=%d s=%s x=%s y=%s>", "", name, (title == null) ? "" : (" \"" + title + "\""), container, screen, x, y));

				if ("favorite".equals(name)) {
					final long id = addActivityFavorite(db, values, a, packageManager, intent);
					added = (id >= 0);
				} else if ("appwidget".equals(name)) {
					added = addAppWidgetFromXml(parser, attrs, type, db, values, a, packageManager);
				} else if ("simple_widget".equals(name)) {
					added = addInternalWidget(db, values, a);
				} else if ("shortcut".equals(name)) {
					final long shortcutId = addShortcut(db, values, a, null, packageManager, false);
					added = shortcutId >= 0;
				} else if ("folder".equals(name)) {
					// Attribute index 9 is a title string resource; when absent, the default
					// folder_name string is used.
					int tid = a.getResourceId(9, -1);
					values.put("title",
							(tid != -1) ? context.getResources().getString(tid) : context.getResources().getString(R.string.folder_name));

					long folderId = addFolder(db, values);
					added = folderId >= 0;

					ArrayList<Long> folderItems = new ArrayList<Long>();

					// Consumes the folder's children here, so the outer loop resumes after the
					// folder's end tag; this loop does not stop at end of document.
					int folderDepth = parser.getDepth();
					while ((type = parser.next()) != XmlPullParser.END_TAG ||
							parser.getDepth() > folderDepth) {
						if (type != XmlPullParser.START_TAG) {
							continue;
						}
						final String folder_item_name = parser.getName();

						final TypedArray ar = context.obtainStyledAttributes(attrs, AWorkAttrs.Favorite);
						// Values are cleared per child so only container is set before the add
						// method, which means children carry no screen or cell position.
						values.clear();
						values.put("container", folderId);

						final String intent_packageName = ar.getString(1);
						title = ar.getString(10);
						Log.logInfo("Launcher.LauncherProvider", String.format("%" + (2 * (1 + folderDepth)) + "s<%s \"%s\">", "", folder_item_name, (title == null) ? intent_packageName : title));

						if ("favorite".equals(folder_item_name) && (folderId >= 0)) {
							final long id = addActivityFavorite(db, values, ar, packageManager, intent);
							if (id >= 0) {
								folderItems.add(Long.valueOf(id));
							}
						} else if ("shortcut".equals(folder_item_name) && (folderId >= 0)) {
							final long id = addShortcut(db, values, ar, null, packageManager, false);
							if (id >= 0) {
								folderItems.add(Long.valueOf(id));
							}
						} else {
							// Reached for any other child tag and also for favorite or shortcut
							// children when the folder insert failed; the exception ends the whole
							// load via the outer catch.
							throw new RuntimeException("Folders can contain only shortcuts");
						}
						ar.recycle();
					}

					// We can only have folders with >= 2 items, so we need to remove the
					// folder and clean up if less than 2 items were included, or some
					// failed to add, and less than 2 were actually added
					if (folderItems.size() < 2 && folderId >= 0) {
						// Remove the folder
						LauncherProvider.deleteId(db, folderId);

						if (folderItems.size() > 0) {
							// Remove the single item that was added to it
							LauncherProvider.deleteId(db, folderItems.get(0));
						}
						added = false;
					}
				} else if ("resolve".equals(name)) {
					// A resolve element tries its children in order; once one yields a row, added
					// is true and the remaining children are skipped.
					int flder_item_depth = parser.getDepth();
					while ((type = parser.next()) != XmlPullParser.END_TAG ||
							parser.getDepth() > flder_item_depth) {
						if (type == XmlPullParser.START_TAG && !added) {
							final TypedArray ar = context.obtainStyledAttributes(attrs, AWorkAttrs.Favorite);

							String pkg = ar.getString(1);
							String info = ar.getString(0);
							String uri = ar.getString(10);

							if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(info)) {
								intent.setClassName(pkg, info);
								// Package and class come from the child, but icon and title
								// resources are read from the resolve element's own attributes in
								// a; true rejects intents that no activity can handle.
								final long id = addShortcut(db, values, a, intent.toUri(0), packageManager, true);
								added = (id >= 0);
							} else if (!TextUtils.isEmpty(uri)) {
								final long id = addShortcut(db, values, a, uri, packageManager, true);
								added = (id >= 0);
							} else {
								Log.logWarn("Launcher.LauncherProvider", "Illegal item: packageName: " + pkg + ", className: " + info + ", uri: " + uri);
							}

							ar.recycle();
						}
					}
				}

				if (added) {
					i++;
				}

				a.recycle();
			}
		} catch (XmlPullParserException e) {
			Log.logWarnThrowable("Launcher.LauncherProvider", "Got exception parsing favorites.", e);
		} catch (IOException e) {
			Log.logWarnThrowable("Launcher.LauncherProvider", "Got exception parsing favorites.", e);
		} catch (RuntimeException e) {
			Log.logWarnThrowable("Launcher.LauncherProvider", "Got exception parsing favorites.", e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}

		// Update the max item id after we are done with parsing
		if (maxItemId == -1) {
			// Runs only if the counter was never seeded, as when no row-adding path ran and the
			// constructor query did not happen first.
			maxItemId = queryMaxItemId(db);
		}

		return i;
	}

	/**
	 * Returns the new row id, or -1 when the activity cannot be found or the insert fails.
	 */
	private long addActivityFavorite(SQLiteDatabase db, ContentValues values, TypedArray a,
			PackageManager packageManager, Intent intent) {
		String packageName = a.getString(1);
		String className = a.getString(0);
		try {
			ComponentName cn;
			ActivityInfo info;
			try {
				cn = new ComponentName(packageName, className);
				info = packageManager.getActivityInfo(cn, 0);
			} catch (PackageManager.NameNotFoundException nnfe) {
				// On a first lookup miss the package name is mapped to its canonical name and
				// retried; a second miss is caught below.
				String[] packages = packageManager.currentToCanonicalPackageNames(
						new String[]{packageName});
				cn = new ComponentName(packages[0], className);
				info = packageManager.getActivityInfo(cn, 0);
			}
			// The id is taken before the insert, so a failed insert still consumes one id.
			final long id = nextItemId();
			intent.setComponent(cn);
			// setFlags replaces any flags left on the shared intent by an earlier use.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			values.put("intent", intent.toUri(0));
			values.put("title", info.loadLabel(packageManager).toString());
			values.put("itemType", 0);
			values.put("spanX", 1);
			values.put("spanY", 1);
			values.put("_id", id);
			if (LauncherProvider.dbInsertAndCheck(db, "favorites", null, values) < 0) {
				return -1;
			}
			return id;
		} catch (PackageManager.NameNotFoundException e) {
			Log.logWarnThrowable("Launcher.LauncherProvider", "Unable to add favorite: " + packageName + "/" + className, e);
		}
		return -1;
	}

	private long addFolder(SQLiteDatabase db, ContentValues values) {
		values.put("itemType", 2);
		values.put("spanX", 1);
		values.put("spanY", 1);
		final long id = nextItemId();
		values.put("_id", id);
		// Here a result of zero also counts as failure, unlike the other add methods, which fail
		// only on a negative result.
		if (LauncherProvider.dbInsertAndCheck(db, "favorites", null, values) <= 0) {
			return -1;
		} else {
			return id;
		}
	}

	/**
	 * Consumes the widget's child elements, so the caller's loop continues after this element's
	 * end tag; the type parameter is only a local loop variable, and its new value is not seen by
	 * the caller.
	 */
	private boolean addAppWidgetFromXml(XmlResourceParser parser, AttributeSet attrs, int type, SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager packageManager)
			throws IOException, XmlPullParserException {
		String packageName = a.getString(1);
		String className = a.getString(0);

		if (packageName == null || className == null) {
			return false;
		}

		ComponentName cn = new ComponentName(packageName, className);
		try {
			// A missing receiver is retried under the canonical package name; if that also fails,
			// the widget is skipped without consuming its children.
			packageManager.getReceiverInfo(cn, 0);
		} catch (Exception e) {
			String[] packages = packageManager.currentToCanonicalPackageNames(
					new String[]{packageName});
			cn = new ComponentName(packages[0], className);
			try {
				packageManager.getReceiverInfo(cn, 0);
			} catch (Exception e1) {
				return false;
			}
		}

		// Spans default to 0 when the attributes are absent.
		int spanX = a.getInt(6, 0);
		int spanY = a.getInt(7, 0);

		Bundle extras = new Bundle();
		// Every child must be an extra with both key and value; otherwise the RuntimeException
		// propagates and ends the caller's whole load.
		final int widgetDepth = parser.getDepth();
		while ((type = parser.next()) != XmlPullParser.END_TAG ||
				parser.getDepth() > widgetDepth) {
			if (type == XmlPullParser.START_TAG) {
				TypedArray ar = context.obtainStyledAttributes(attrs, AWorkAttrs.Extra);
				if ("extra".equals(parser.getName())) {
					String key = ar.getString(0);
					String value = ar.getString(1);
					if (key != null && value != null) {
						extras.putString(key, value);
					} else {
						throw new RuntimeException("Widget extras must have a key and value");
					}
				} else {
					throw new RuntimeException("Widgets can contain only extras");
				}
				ar.recycle();
			}
		}

		return addAppWidget(db, values, cn, spanX, spanY, extras);
	}

	/**
	 * The return is true once allocation, insert and bind complete without a RuntimeException; the
	 * id returned by dbInsertAndCheck is not consulted.
	 */
	private boolean addAppWidget(SQLiteDatabase db, ContentValues values, ComponentName cn, int spanX, int spanY, Bundle extras) {
		boolean allocatedAppWidgets = false;
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		try {
			final int appWidgetId = appWidgetHost.allocateAppWidgetId();
			values.put("itemType", 4);
			values.put("spanX", spanX);
			values.put("spanY", spanY);
			values.put("appWidgetId", appWidgetId);
			values.put("appWidgetProvider", cn.flattenToString());
			values.put("_id", nextItemId());
			LauncherProvider.dbInsertAndCheck(db, "favorites", null, values);
			allocatedAppWidgets = true;
			// The boolean result of bindAppWidgetIdIfAllowed is ignored, so the row stays even
			// when binding is not permitted.
			appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);

			// Extras are passed to the provider as a broadcast to the widget component, carrying
			// the allocated widget id.
			if (extras != null && !extras.isEmpty()) {
				Intent intent = new Intent("com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
				intent.setComponent(cn);
				intent.putExtras(extras);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				context.sendBroadcast(intent);
			}
		} catch (RuntimeException ex) {
			Log.logErrorThrowable("Launcher.LauncherProvider", "Problem allocating appWidgetId", ex);
		}

		return allocatedAppWidgets;
	}

	/**
	 * Stores a type-1000 row whose intent column holds a bare package name rather than a
	 * serialized Intent.
	 */
	private boolean addInternalWidget(SQLiteDatabase db, ContentValues values, TypedArray a) {
		boolean allocatedAppWidgets = false;
		try {
			String packageName = a.getString(10);
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}

			DeviceProfile grid = LauncherHelper.getInstance().getModel().getDeviceProfile();
			// The grid column count is cast to int and used as the upper bound for spanX.
			int maxSpanX = (int) grid.numColumns;
			Log.logInfo("Launcher.LauncherProvider", "Dynamic grid columns:" + grid.numColumns);
			int spanX = a.getInt(6, 0);
			int spanY = a.getInt(7, 0);

			values.put("itemType", 1000);
			values.put("intent", packageName);
			// spanX is clamped to the grid width: with spanX 5 and 4 columns the row gets 4; spanY
			// is not clamped.
			values.put("spanX", spanX <= maxSpanX ? spanX : maxSpanX);
			values.put("spanY", spanY);
			values.put("_id", nextItemId());
			final long id = LauncherProvider.dbInsertAndCheck(db, "favorites", null, values);
			if (id >= 0) {
				allocatedAppWidgets = true;
			}
		} catch (RuntimeException ex) {
			Log.logErrorThrowable("Launcher.LauncherProvider", "add Internal Widget failed:", ex);
		}
		return allocatedAppWidgets;
	}

	/**
	 * When uri is null it is read from attribute index 10; needIntentResolve makes the shortcut
	 * fail unless some activity handles the parsed intent.
	 */
	private long addShortcut(SQLiteDatabase db, ContentValues values, TypedArray a, String uri, PackageManager packageManager, boolean needIntentResolve) {
		Resources res = context.getResources();

		final int iconResId = a.getResourceId(8, 0);
		final int titleResId = a.getResourceId(9, 0);

		Intent intent;
		try {
			if (uri == null) {
				uri = a.getString(10);
			}
			intent = Intent.parseUri(uri, 0);
			if (needIntentResolve && packageManager.queryIntentActivities(intent, 0).isEmpty()) {
				return -1;
			}
			// Both icon and title resources are required; the check runs after parsing, so a
			// malformed uri is reported first.
			if (iconResId == 0 || titleResId == 0) {
				Log.logWarn("Launcher.LauncherProvider", "Shortcut is missing title or icon resource ID");
				return -1;
			}
		} catch (URISyntaxException e) {
			Log.logWarn("Launcher.LauncherProvider", "Shortcut has malformed uri: " + uri);
			return -1;
		}
		final long id = nextItemId();
		// Only FLAG_ACTIVITY_NEW_TASK is kept; setFlags drops any flags present in the parsed uri.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		values.put("intent", intent.toUri(0));
		values.put("title", res.getString(titleResId));
		values.put("titleResource", res.getResourceName(titleResId));
		values.put("itemType", 1);
		values.put("spanX", 1);
		values.put("spanY", 1);
		values.put("iconType", 0);
		values.put("iconPackage", context.getPackageName());
		// The icon is stored as a resource name looked up in this app's package, so the resource
		// must come from this app's own resources.
		values.put("iconResource", res.getResourceName(iconResId));
		values.put("_id", id);
		if (LauncherProvider.dbInsertAndCheck(db, "favorites", null, values) < 0) {
			return -1;
		}
		return id;
	}
}
