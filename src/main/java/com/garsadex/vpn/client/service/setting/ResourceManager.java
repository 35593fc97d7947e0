/*
 * Holds one process-wide copy of the parsed resource configuration, plus the current user's
 * favorites, history and recent files. load parses a JSON string with ConfigParser and keeps its
 * "Resource" section. It then runs parseRcs, parseRcGroups, parseEasylinks,
 * loadFavoritesAndHistory, loadRecent and loadIcons in that order. The order matters: a group is
 * listed only once parseRcs has filed entries under it, and saved favorites and history survive
 * only for entries that parseRcs marked available. Favorites, history and recent files live both
 * in memory and in SettingManager under "settings.favorite", "settings.history" and
 * "settings.recent", each a JSON object keyed by user name. The add, remove and clear methods
 * write that object back through saveSettings.
 */
package com.garsadex.vpn.client.service.setting;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.FileMetadata;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ConfigParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {
	public static boolean sEnabled = true; 
	
	private static final String TAG = "ResourceManager";

	/**
	 * Created lazily by getInstance and dropped by destroy; both methods lock on the class, so two
	 * threads cannot build two instances.
	 */
	private  static ResourceManager sInstance = null;

	/**
	 * Reused by buildDnsMap, which clears and refills it on every call instead of allocating a new
	 * map.
	 */
	Map<String, Object> dnsMap = null;
	/**
	 * Ids read from the "SD" section; shouldSkipRc rebuilds this map for every entry it checks.
	 */
	Map<String, Boolean> sdRcIds = null;
	/**
	 * Ids read from the "FileLock" section; like sdRcIds, it is rebuilt on each shouldSkipRc call.
	 */
	Map<String, Boolean> fileLockIds = null;
	/**
	 * Flags set while parseRcs runs and reset to false by clearState at the start of every load.
	 */
	private boolean hasSpecialRc = false;
	private boolean tcpOnly = false;
	private boolean hasNonTcpRc = false;
	/**
	 * Reused by getRemoteAppIds, which clears and refills the same list object on each call.
	 */
	private ArrayList<Integer> remoteAppIds = null;

	/**
	 * Only groups that own at least one available entry, kept in configuration order.
	 */
	ArrayList<Map<String, Object>> rcGroupList = new ArrayList<Map<String, Object>>();
	/**
	 * Every parsed group, including groups with no available entry.
	 */
	Map<String, Map<String, Object>> rcGroupById = new HashMap<String, Map<String, Object>>();
	/**
	 * Entries that passed the SSO and shouldSkipRc filters, grouped by their "rc_grp_id" value.
	 */
	Map<String, ArrayList<Map<String, Object>>> rcsByGroupId = new HashMap<String, ArrayList<Map<String, Object>>>();
	/**
	 * Every parsed entry keyed by "id", including entries the filters skipped, so getRc can still
	 * find those.
	 */
	Map<String, Map<String, Object>> rcById = new HashMap<String, Map<String, Object>>();
	Map<String, Map<String, Object>> easylinkById = new HashMap<String, Map<String, Object>>();
	/**
	 * Holds the "Resource" section of the last load; it becomes null if that section is absent.
	 */
	Map<String, Object> resource = new HashMap<String, Object>();

	/**
	 * Newest first and capped at 64 by addFavorite; favoriteById mirrors it for id lookups.
	 */
	private ArrayList<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
	/**
	 * Newest first; addHistory keeps at most ten entries.
	 */
	private ArrayList<Map<String, Object>> history = new ArrayList<Map<String, Object>>();

	private Map<String, Map<String, Object>> favoriteById = new HashMap<String, Map<String, Object>>();
	/**
	 * Entries that reached a group in parseRcs; saved favorites and history are kept only for
	 * these ids.
	 */
	private Map<String, Map<String, Object>> availableRcById = new HashMap<String, Map<String, Object>>();

	private ArrayList<FileEntry> recentList = new ArrayList<FileEntry>();
	/**
	 * Filled from the asset "es_icon.json" by loadIcons.
	 */
	private Map<String, String> iconMap = new HashMap<String, String>();
	/**
	 * Key of the current user inside each per-user settings object; load falls back to "TF_USER"
	 * when no name is stored.
	 */
	private String userName;

	private ResourceManager() {
	}

	public synchronized static ResourceManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResourceManager();
		}
		return sInstance;
	}
	/**
	 * Empties every collection and then nulls it, which is why the clear helpers check for null.
	 * Callers still holding this instance afterwards see null collections.
	 */
	private void release() {
		clearState();
		rcGroupList = null;
		rcGroupById = null;
		rcsByGroupId = null;
		resource = null;
		rcById = null;
		easylinkById = null;
		favorites = null;
		history = null;
		favoriteById = null;
		availableRcById = null;
		recentList = null;
		iconMap = null;
	}

	public synchronized static void destroy() {
		if (sInstance != null) {
			sInstance.release();
		}

		sInstance = null;
	}
	/**
	 * Returns false for a null or empty string, or when ConfigParser yields null. Otherwise it
	 * rebuilds all state and returns true. The work runs under the instance lock, the same lock
	 * the synchronized recent-list methods use.
	 */
	public boolean load(final String resJson) {

		if ((null == resJson) || (resJson.length() <= 0)) {
			return false;
		}

		synchronized (this) {
			// Clears the previous state before parsing, so stale entries never mix with the new
			// ones.
			clearState();
			resource = ConfigParser.parse(resJson);

			if (null == resource) {
				// A failed parse leaves an empty resource map, and load falls through to return
				// false.
				resource = new HashMap<String, Object>();
			} else {
				// If "Resource" is missing this becomes null. The parse steps then return early
				// with empty maps, and load still reports true.
				resource = (Map<String, Object>) resource.get("Resource");
				userName = SettingManager.getInstance().getSettingString("settings.userName", null);
				if(userName == null){
					userName = "TF_USER";
				}
				// parseRcs must come first: parseRcGroups reads rcsByGroupId, and
				// loadFavoritesAndHistory reads rcById and availableRcById.
				parseRcs();
				parseRcGroups();
				parseEasylinks();
				loadFavoritesAndHistory();
				loadRecent();
				loadIcons();
				
				return true;
			}
		}

		return false;

	}

	/**
	 * A null id yields null. Any parsed group is found here, even one absent from getRcGroups
	 * because it has no available entry.
	 */
	public Map<String, Object> getRcGroup(String rcGroupId) {

		if(rcGroupId == null){
			return null;
		}
		return rcGroupById.get(rcGroupId);

	}

	public ArrayList<Map<String, Object>> getRcGroups() {

		return rcGroupList;

	}

	public Map<String, Object> getEasylink(final String easylinkId) {

		return easylinkById.get(easylinkId);

	}

	/**
	 * A null id gives a new empty list, while an unknown id gives null from the map. Callers must
	 * handle both.
	 */
	public ArrayList<Map<String, Object>> getRcsByGroup(String rcGroupId) {

		if (rcGroupId != null && rcsByGroupId != null) {
			return rcsByGroupId.get(rcGroupId);
		} else {
			return new ArrayList<Map<String, Object>>();
		}
	}

	public Map<String, Object> getRc(String rcId) {
		if(rcId != null && rcById != null){
			return rcById.get(rcId);
		}else{
			return null;
		}
	}

	/**
	 * Returns the "Dns" section only when it parsed as a map; a missing section or any other value
	 * gives null.
	 */
	public Map<String, String> getDns() {
		final Object dns1 = (resource == null) ? null : resource.get("Dns");

		if ((null != dns1) && (dns1 instanceof Map)) {
			return (Map<String, String>) dns1;
		}

		return null;
	}

	/**
	 * Reads "Other.defaultRcId", which must parse as an integer above 0. The id is looked up in
	 * rcById, which also holds skipped entries. For example, "5" with entry 5 of type "0" returns
	 * that entry, and "0" returns null.
	 */
	public Map<String, Object> getDefaultRc() {
		// Only a resource of type 0 is returned as the default one.
		if (resource == null) {
			return null;
		}
		final Object other = resource.get("Other");

		if ((null == other) || (other instanceof String)) {
			return null;
		}

		final Map<String, String> otherMap = (Map<String, String>) other;
		final String defaultRcId = otherMap.get("defaultRcId");

		if (Integer.parseInt(defaultRcId) > 0) {
			Map<String, Object> rc = getRc(defaultRcId);
			if (rc != null
					&& Integer.parseInt((String) rc.get("type")) == 0) {
				return rc;
			}
		}

		return null;
	}

	/**
	 * Scans every parsed entry, including skipped ones. The result follows HashMap order, not
	 * configuration order, and each "type" must be an integer string.
	 */
	public ArrayList<Map<String, Object>> getRcsByType(int type) {

		ArrayList<Map<String, Object>> rcs = new ArrayList<Map<String, Object>>();

		for (Object id : rcById.keySet()) {
			Map<String, Object> rcMap = rcById.get(id);
			int rcType = Integer.parseInt((String) rcMap.get("type"));

			if (rcType == type) {
				rcs.add(rcMap);
			}
		}

		return rcs;

	}

	public boolean hasSpecialRc() {

		return hasSpecialRc;

	}

	/**
	 * Set by shouldSkipRc for type 2 entries when the SDK is supported, or at the end of parseRcs.
	 */
	public boolean isTcpOnly() {
		return tcpOnly;
	}

	public boolean hasNonTcpRc() {
		return hasNonTcpRc;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this manager's state.
	 */
	public ArrayList<Map<String, Object>> getFavorites() {

		return favorites;

	}

	public ArrayList<Map<String, Object>> getHistory() {

		return history;

	}

	public ArrayList<FileEntry> getRecentList() {

		return recentList;
	}

	public Map<String, String> getIconMap() {

		return iconMap;
	}

	/**
	 * Fails with false once 64 favorites exist. The check runs before the duplicate test, so
	 * re-adding an existing favorite also fails when the list is full.
	 */
	public boolean addFavorite(Map<String, Object> favorite) {
		String favId = (String) favorite.get("id");
		Map<String, Object> item = null;
		JSONArray favIds = new JSONArray();
		JSONObject favObj = null;
		if(favorites.size() >= 64){
			return false;
		}
		// A duplicate is removed first so it can be reinserted at the front; for example, adding B
		// to [A, B] gives [B, A].
		if (isFavorite(favorite)) {
			Log.logWarn(TAG,
					"Duplicated favorite detected, id=" + favId);
			Iterator<Map<String, Object>> iter = favorites.iterator();
			while (iter.hasNext()) {
				item = iter.next();

				if (item.get("id").equals(favId)) {
					iter.remove();
				}
			}

			favoriteById.remove(favId);
		}

		favorites.add(0, favorite);
		favoriteById.put(favId, favorite);

		// The saved array is rebuilt from the whole list, so stored order always matches memory,
		// newest first.
		for (Map<String, Object> rc : favorites) {
			favIds.put(rc.get("id"));
		}

		SettingManager settingManager = SettingManager.getInstance();
		// The existing settings object is reused, so other users' favorites stay untouched.
		Object obj = settingManager.lookupSetting("settings.favorite");

		if ((null != obj) && (obj instanceof JSONObject)) {
			favObj = (JSONObject) obj;
		} else {
			favObj = new JSONObject();
		}
		try {
			favObj.put(this.userName, favIds);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}
		settingManager.putSetting("settings.favorite", favObj);
		settingManager.saveSettings();

		return true;
	}

	/**
	 * Does nothing and logs a warning when the id is not a favorite. Otherwise, one pass removes
	 * the match and collects the remaining ids for saving.
	 */
	public void removeFavorite(Map<String, Object> favorite) {
		String favId = (String) favorite.get("id");
		JSONArray favIds = new JSONArray();
		JSONObject favObj = null;

		if (!isFavorite(favorite)) {
			Log.logWarn(TAG,
					"Attemp to remove favorite that doesn't exist, id="
							+ favId);
			return;
		}

		Iterator<Map<String, Object>> iter = favorites.iterator();
		
		while (iter.hasNext()) {
			Map<String, Object> item = iter.next();

			if (item.get("id").equals(favId)) {
				iter.remove();
			} else {
				favIds.put(item.get("id"));
			}
		}

		favoriteById.remove(favId);

		SettingManager settingManager = SettingManager.getInstance();
		Object obj = settingManager.lookupSetting("settings.favorite");

		if ((null != obj) && (obj instanceof JSONObject)) {
			favObj = (JSONObject) obj;
		} else {
			favObj = new JSONObject();
		}

		try {
			favObj.put(this.userName, favIds);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}
		settingManager.putSetting("settings.favorite", favObj);
		settingManager.saveSettings();

	}

	/**
	 * Membership is decided by the "id" value alone, not by map equality.
	 */
	public boolean isFavorite(Map<String, Object> rc) {

		return favoriteById.containsKey(rc.get("id"));

	}

	/**
	 * Ignores entries without a path. It works on a copy of the list and looks at no more than the
	 * first nine entries.
	 */
	public synchronized void removeRecent(FileEntry rc) {
		if (rc == null || rc.getPath() == null || rc.getPath().equals("")) {
			return;
		}

		int i = 1;
		Iterator<FileEntry> iter = null;
		ArrayList<FileEntry> items = new ArrayList<FileEntry>();

		items.addAll(recentList);
		iter = recentList.iterator();

		for (i = 1; iter.hasNext() && i < 10; ++i) {
			FileEntry item = iter.next();

			// Meeting an entry without a path ends the method with neither the list nor the
			// settings changed.
			if (item == null || item.getPath() == null || item.getPath().equals("")) {
				return;
			}

			if (item.getPath().equals(rc.getPath())) {
				items.remove(i - 1);
			}
		}

		// The contents are replaced in place, so lists already returned by getRecentList see the
		// removal.
		recentList.clear();
		recentList.addAll(items);
		
		Object recentObj = null;
		SettingManager settingManager = SettingManager.getInstance();
		Object obj = settingManager.lookupSetting("settings.recent");

		if ((null != obj) && (obj instanceof JSONObject)) {
			recentObj = (JSONObject)obj;
		} 
		else {
			// Without a saved recent object the in-memory removal stands, but nothing is written
			// to settings.
			return;
		}
		
		Object arr = ((JSONObject)recentObj).opt(this.userName);
		JSONObject recentArr = null;
		if((arr != null) && (arr instanceof JSONObject)){
			recentArr = (JSONObject)arr;
		}else{
			return;
		}

		try {
			// Stored entries are keyed by path, so removal needs only the path.
			recentArr.remove(rc.getPath());
			((JSONObject)recentObj).put(this.userName, recentArr);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}

		settingManager.putSetting("settings.recent", recentObj);
		settingManager.saveSettings();
	}

	/**
	 * Empties the in-memory list and drops only this user's key, keeping other users' recent
	 * files.
	 */
	public synchronized void clearRecent() {

		recentList.clear();
		JSONObject recentObj = null;
		SettingManager settingManager = SettingManager.getInstance();
		Object obj = settingManager.lookupSetting("settings.recent");

		if ((null != obj) && (obj instanceof JSONObject)) {
			recentObj = (JSONObject)obj;
		} 
		else {
			recentObj = new JSONObject();
		}

		recentObj.remove(this.userName);

		settingManager.putSetting("settings.recent", recentObj);
		settingManager.saveSettings();

	}

	/**
	 * Stamps the entry with the current time and puts it first. It then appends up to nine other
	 * entries with different paths, so at most ten remain. Each entry is serialized under its path
	 * using the field names that loadRecent reads back; for example, the metadata level is stored
	 * as "id" and restored with optInt("id").
	 */
	public synchronized void addRecent(FileEntry rc) {

		String rcId = rc.getPath();
		int i = 1;
		Iterator<FileEntry> iter = null;
		ArrayList<FileEntry> items = new ArrayList<FileEntry>();
		JSONObject recentObj = new JSONObject();
		JSONObject rcObj = new JSONObject();

		rc.setModifiedTime(System.currentTimeMillis());
		try {
			rcObj.put("isDirectory", rc.isFolder()).put("modifyTime", rc.getModifiedTime()).put("size", rc.getSize())
			.put("name", rc.getName()).put("imageName", rc.getExtension()).put("serverPath", rc.getPath())
			.put("id", rc.getMetadata().getLevel()).put("transferType", rc.getMetadata().getIndex()).put("compltedSize", rc.getMetadata().getTimestamp())
			.put("status", rc.getMetadata().getCount()).put("localPath", rc.getMetadata().getHash()).put("cookie", rc.getMetadata().getOwner())
			.put("isForceCover", rc.getMetadata().isEncrypted());
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}
		
		items.add(rc);
		
		try {
			recentObj.put(rc.getPath(), rcObj);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}
		
		iter = recentList.iterator();

		// Only entries that are kept count towards the limit
		while (iter.hasNext() && i < 10) {
			FileEntry item = iter.next();
			rcObj = new JSONObject();

			// An older entry with the same path is dropped, which moves a re-added file to the
			// front; for example, recent [X, Y] plus Y gives [Y, X].
			if (!item.getPath().equals(rcId)) {
				items.add(item);
				try {
					rcObj.put("isDirectory", item.isFolder()).put("modifyTime", item.getModifiedTime()).put("size", item.getSize())
					.put("name", item.getName()).put("imageName", item.getExtension()).put("serverPath", item.getPath())
					.put("id", item.getMetadata().getLevel()).put("transferType", item.getMetadata().getIndex()).put("compltedSize", item.getMetadata().getTimestamp())
					.put("status", item.getMetadata().getCount()).put("localPath", item.getMetadata().getHash()).put("cookie", item.getMetadata().getOwner())
					.put("isForceCover", item.getMetadata().isEncrypted());
				} catch (JSONException e) {
					Log.logWarnThrowable(TAG, "", e);
				}
				
				try {
					recentObj.put(item.getPath(), rcObj);
				} catch (JSONException e) {
					Log.logWarnThrowable(TAG, "", e);
				}
				++i;
			}
		}

		// The list reference is replaced, so lists returned earlier by getRecentList keep the old
		// contents.
		recentList = items;
		
		JSONObject obj = null;
		SettingManager settingManager = SettingManager.getInstance();
		Object typeObj = settingManager.lookupSetting("settings.recent");

		if ((null != typeObj) && (typeObj instanceof JSONObject)) {
			obj = (JSONObject) typeObj;
		} else {
			obj = new JSONObject();
		}

		try {
			// The user's stored object is replaced as a whole, so entries cut by the limit also
			// leave storage.
			obj.put(this.userName, recentObj);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}

		settingManager.putSetting("settings.recent", obj);
		settingManager.saveSettings();
		
	}

	/**
	 * Puts the entry first and appends up to nine older entries with other ids. For example,
	 * history [A, B, C] plus B gives [B, A, C], saved as ids in that order.
	 */
	public void addHistory(Map<String, Object> rc) {

		String rcId = (String) rc.get("id");

		int i = 1;
		Iterator<Map<String, Object>> iter = null;
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		JSONArray recentArr = new JSONArray();

		items.add(rc);
		recentArr.put(rcId);

		iter = history.iterator();

		// Only entries that are kept count towards the limit
		while (iter.hasNext() && i < 10) {
			Map<String, Object> item = iter.next();

			if (!item.get("id").equals(rcId)) {
				items.add(item);
				recentArr.put(item.get("id"));
				++i;
			}
		}

		history = items;

		JSONObject obj = null;
		SettingManager settingManager = SettingManager.getInstance();
		Object typeObj = settingManager.lookupSetting("settings.history");

		if ((null != typeObj) && (typeObj instanceof JSONObject)) {
			obj = (JSONObject) typeObj;
		} else {
			obj = new JSONObject();
		}

		try {
			obj.put(this.userName, recentArr);
		} catch (JSONException e) {
			Log.logWarnThrowable(TAG, "", e);
		}

		settingManager.putSetting("settings.history", obj);
		settingManager.saveSettings();
	}

	/**
	 * Checks for null because release sets the lists to null.
	 */
	private void clearList(ArrayList<Map<String, Object>> list) {

		if (list != null) {
			list.clear();
		}

	}

	private void clearRcGroupMap(Map<String, ArrayList<Map<String, Object>>> map) {

		if (map != null) {
			map.clear();
		}

	}

	private void clearRcMap(Map<String, Map<String, Object>> map) {

		if (map != null) {
			map.clear();
		}

	}

	/**
	 * Resets the flags and empties the maps and lists in place. userName, dnsMap, sdRcIds and
	 * remoteAppIds are left as they are.
	 */
	private void clearState() {

		hasSpecialRc = false;
		tcpOnly = false;
		hasNonTcpRc = false;
		
		// Clears the map from the previous load before load replaces the reference.
		if (resource != null) {
			resource.clear();
		}
		clearRcGroupMap(rcsByGroupId);
		clearRcMap(rcGroupById);
		clearRcMap(rcById);
		clearRcMap(easylinkById);
		clearRcMap(favoriteById);
		clearRcMap(availableRcById);
		clearList(rcGroupList);
		clearList(favorites);
		clearList(history);
		if (recentList != null) {
			recentList.clear();
		}
		if (iconMap != null) {
			iconMap.clear();
		}

	}

	/**
	 * Each entry gets host and port settings from the shared DNS map and is registered in rcById.
	 * SSO-authorized entries only set hasSpecialRc. Entries that shouldSkipRc rejects go no
	 * further. The rest are grouped by "rc_grp_id" and marked available.
	 */
	private void parseRcs() {

		if (resource == null) {
			return;
		}
		final Object rcs1 = resource.get("Rcs");

		// A missing "Rcs" section, or a String in its place, yields no entries.
		if ((null == rcs1) || (rcs1 instanceof String)) {
			return;
		}

		final Map<String, Object> rcs = (Map<String, Object>) rcs1;
		final Object obj = rcs.get("Rc");

		if (null == obj) {
			return;
		}

		ArrayList<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
		// A single entry arrives as a map and several as a list; both are turned into one list.
		// Any other type gives an empty list.
		if (obj instanceof ArrayList) {
			arr = (ArrayList<Map<String, Object>>) obj;
		} else if (obj instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) obj;
			arr.add(map);
		}

		// Built once per parse and passed to every entry.
		Map<String, Object> dnsMap = buildDnsMap();

		for (int i = 0; i < arr.size(); ++i) {
			Map<String, Object> rc = (Map<String, Object>) arr.get(i);
			SettingUtils.buildHostPortConfig(rc, dnsMap);
			String rcId = (String) rc.get("id");
			// Registered before any filter runs, so even hidden entries can be looked up by id.
			rcById.put(rcId, rc);

			if (SettingUtils.isSsoAuthorized(rc)) {
				hasSpecialRc = true;
				continue;
			}

			if (shouldSkipRc(rc)) {
				continue;
			}

			String rcGrpId = (String) rc.get("rc_grp_id");
			ArrayList<Map<String, Object>> rcList = rcsByGroupId.get(rcGrpId);

			if (rcList == null) {
				rcList = new ArrayList<Map<String, Object>>();
				rcsByGroupId.put(rcGrpId, rcList);
			}

			rcList.add(rc);
			this.availableRcById.put(rcId, rc);
		}

		// If no entry has set tcpOnly but one non-terminal type 1 entry was seen, tcpOnly becomes
		// true when the system configuration reports TCP entry support.
		if (!isTcpOnly() && hasNonTcpRc()) {
			Log.logDebug(TAG, "all tcp rc");
			if(SystemConfiguration.getInstance().isTcpRcSupported()){
				this.tcpOnly = true;				
			}
		}
	}

	/**
	 * Relies on parseRcs having already filled rcsByGroupId.
	 */
	private void parseRcGroups() {

		if (resource == null) {
			return;
		}
		rcGroupList.clear();

		final Object rcGroups1 = resource.get("RcGroups");

		if ((null == rcGroups1) || (rcGroups1 instanceof String)) {
			return;
		}

		final Map<String, Object> groups = (Map<String, Object>) rcGroups1;
		final Object obj = groups.get("Group");

		if (null == obj) {
			return;
		}

		ArrayList<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
		if (obj instanceof ArrayList) {
			arr = (ArrayList<Map<String, Object>>) obj;
		} else if (obj instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) obj;
			arr.add(map);
		}

		for (int i = 0; i < arr.size(); ++i) {
			Map<String, Object> rcGroup = arr.get(i);
			String groupId = (String) rcGroup.get("id");

			rcGroupById.put(groupId, rcGroup);

			// Every group goes into rcGroupById, but only groups with available entries go into
			// the visible list.
			if (rcsByGroupId.get(groupId) != null) {
				rcGroupList.add(rcGroup);
			}
		}

	}

	/**
	 * Reads "Easylink.ElnkRc", a single map or a list, and keys each item by its capitalised "Id"
	 * field.
	 */
	private void parseEasylinks() {

		if (resource == null) {
			return;
		}

		final Object easylinks1 = resource.get("Easylink");

		if ((null == easylinks1) || (easylinks1 instanceof String)) {
			return;
		}

		final Map<String, Object> easylinks = (Map<String, Object>) easylinks1;
		final Object obj = easylinks.get("ElnkRc");

		if ((null == obj) || (easylinks1 instanceof String)) {
			return;
		}

		ArrayList<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
		if (obj instanceof ArrayList) {
			arr = (ArrayList<Map<String, Object>>) obj;
		} else if (obj instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) obj;
			arr.add(map);
		}

		for (Map<String, Object> easylink : arr) {
			String easylinkId = (String) easylink.get("Id");
			easylinkById.put(easylinkId, easylink);
		}

	}

	/**
	 * Rebuilds recentList from this user's saved object, one FileEntry per key, using the same
	 * field names addRecent writes. Keys whose value is not a JSON object are dropped, and the
	 * cleaned object is saved back.
	 */
	public void loadRecent() {
		
		SettingManager settingManager = SettingManager.getInstance();
		recentList.clear();

		Object obj = settingManager.lookupSetting("settings.recent");
		JSONObject recentObj = null;
		JSONObject userRecentObj = null;
		// Lets the method work before load has set a name; in that case the name may stay null.
		if(userName == null){
			userName = SettingManager.getInstance().getSettingString("settings.userName", null);
		}
		if ((null != obj) && (obj instanceof JSONObject)) {
			recentObj = (JSONObject) obj;
			userRecentObj = (JSONObject) recentObj.opt(this.userName);
		} else {
			recentObj = new JSONObject();
		}
		
		if (userRecentObj == null) {
			userRecentObj = new JSONObject();
		} else {
			JSONObject rcObj = null;
			JSONObject recentTmpObj = new JSONObject();
			Iterator<String> itr = userRecentObj.keys();
			while(itr.hasNext()){
				String key = itr.next().toString();
				rcObj = userRecentObj.optJSONObject(key);
				if (rcObj != null) {
					FileEntry item = new FileEntry();
					item.setFolder(rcObj.optBoolean("isDirectory"));
					item.setModifiedTime(rcObj.optLong("modifyTime"));
					item.setSize(rcObj.optLong("size"));
					item.setName(rcObj.optString("name"));
					item.setExtension(rcObj.optString("imageName"));
					item.setPath(rcObj.optString("serverPath"));
					
					FileMetadata metadata = new FileMetadata();
					metadata.setLevel(rcObj.optInt("id"));
					metadata.setIndex(rcObj.optInt("transferType"));
					metadata.setCount(rcObj.optInt("status"));
					metadata.setTimestamp(rcObj.optLong("compltedSize"));
					metadata.setHash(rcObj.optString("localPath"));
					metadata.setOwner(rcObj.optString("cookie"));
					metadata.setEncrypted(rcObj.optBoolean("isForceCover"));
					item.setMetadata(metadata);
					try {
						recentTmpObj.put(key, rcObj);
					} catch (JSONException e) {
						Log.logWarnThrowable(TAG, "", e);
					}
					recentList.add(item);
				}
			}
			try {
				recentObj.put(this.userName, recentTmpObj);
			} catch (JSONException e) {
				Log.logWarnThrowable(TAG, "", e);
			}
		}
		
		// Saved even when nothing changed, so a missing setting becomes an empty object.
		settingManager.putSetting("settings.recent", recentObj);
		settingManager.saveSettings();
		
	}
	/**
	 * Reads the asset "es_icon.json" in one read sized by available(), decoded with the platform
	 * default charset. Its keys and values go into iconMap. Errors are logged, and values already
	 * added stay in the map.
	 */
	public void loadIcons(){
		
		String jsonStr = "";
		InputStream inputStream = null;
		
		try {
			inputStream = SFApplication.getContext().getAssets().open("es_icon.json");
		} catch (IOException e) {
			Log.logError(TAG, e.toString());
		}
		
		if (inputStream != null) {
			try {
				int size = inputStream.available();
				
				if (size != -1) {
					byte[] buffer = new byte[size];
					inputStream.read(buffer);
					jsonStr = new String(buffer);
				} 
			} catch (IOException e) {
				Log.logError(TAG, e.toString());
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.logError(TAG, e.toString());
				}
			}
			
			try {
				JSONObject obj = new JSONObject(jsonStr);
				
				Iterator<String> ito = obj.keys();
				while (ito.hasNext()) {
					String key = ito.next().toString();
					// An exception here ends the loop, keeping keys that were added before it.
					String tmpKey = obj.getString(key);
					iconMap.put(key, tmpKey);
				}
				
			} catch (JSONException e) {
				Log.logError(TAG, e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restores saved favorite and history ids for this user, in their saved order. An id is kept
	 * only when its entry exists and is in availableRcById. The cleaned arrays are then written
	 * back. For example, saved favorites ["3", "7"] where entry 7 was skipped come back as ["3"].
	 */
	private void loadFavoritesAndHistory() {

		
		SettingManager settingManager = SettingManager.getInstance();

		Object faviObj = settingManager.lookupSetting("settings.favorite");
		JSONObject favObj = null;
		JSONArray favArr = null;

		if ((null != faviObj) && (faviObj instanceof JSONObject)) {
			favObj = (JSONObject) faviObj;
			favArr = favObj.optJSONArray(this.userName);
		} else {
			favObj = new JSONObject();
		}

		if (favArr == null) {
			favArr = new JSONArray();
		} else {
			JSONArray favArrTmp = new JSONArray();
			int length = favArr.length();
			for (int i = 0; i < length; i++) {
				String val = favArr.optString(i);	
				Map<String, Object> favoritRc = getRc(val);

				if (favoritRc != null) {
					if (this.availableRcById.containsKey(val)) {
						favArrTmp.put(val);
						this.favorites.add(favoritRc);
						this.favoriteById.put(val, favoritRc);
					}
				}
			}
			try {
				favObj.put(this.userName, favArrTmp);
			} catch (JSONException e) {
				Log.logWarnThrowable(TAG, "", e);
			}
		}

		Object historyObj = settingManager.lookupSetting("settings.history");
		JSONObject histObj = null;
		JSONArray histArr = null;

		if ((null != historyObj) && (historyObj instanceof JSONObject)) {
			histObj = (JSONObject) historyObj;
			histArr = histObj.optJSONArray(this.userName);
		} else {
			histObj = new JSONObject();
		}

		if (histArr == null) {
			histArr = new JSONArray();
		} else {
			JSONArray tmpHisArr = new JSONArray();
			int length = histArr.length();
			for (int i = 0; i < length; i++) {
				String obj = histArr.optString(i);
				Map<String, Object> historyRc = getRc(obj);

				if (historyRc != null) {
					
					if (this.availableRcById.containsKey(obj)) {
						tmpHisArr.put(obj);
						this.history.add(historyRc);
					}
				}
			}
			try {
				histObj.put(this.userName, tmpHisArr);
			} catch (JSONException e) {
				Log.logWarnThrowable(TAG, "", e);
			}
		}

		// Both settings are saved even when nothing was dropped.
		settingManager.putSetting("settings.favorite", favObj);
		settingManager.putSetting("settings.history", histObj);
		settingManager.saveSettings();
	}

	/**
	 * Returns true when an entry must stay out of the groups, checking the rules in order. Along
	 * the way it can set tcpOnly or hasNonTcpRc. "type" and "attr" must be integer strings, and
	 * "svc" is lowercased before every comparison.
	 */
	private boolean shouldSkipRc(Map<String, Object> rc) {
		
		Map<String, Boolean> sdRcIds = parseSdRcIds();
		Map<String, Boolean> filelockRcIds = parseFileLockIds();
		int type = Integer.parseInt((String) rc.get("type"));
		int attr = Integer.parseInt((String) rc.get("attr"));
		String svc = rc.get("svc").toString().toLowerCase();
		String rcId = (String) rc.get("id");
		SystemConfiguration sysConf = SystemConfiguration.getInstance();
		boolean sdkSupported = sysConf.isSdkSupported();

		// Either bit 2 or bit 3 hides the entry; for example, an attr of "4", "8" or "12" is
		// skipped.
		if ((attr & (1 << 2 | 1 << 3)) != 0) {
			return true;
		}
		else if ((attr & (1 << 0)) != 0 && sdkSupported) {
			// With bit 0 set and the SDK supported, the entry is always skipped, but it still
			// marks tcpOnly for type 2 or hasNonTcpRc for a non-terminal type 1.
			if (2 == type) {
				tcpOnly = true;
			}else if(1 == type && !isTerminalService(svc)){
				hasNonTcpRc = true;
			}
			
			return true;
		} else if (svc.equals("vipall") && !sdkSupported) {
			return true;
		}
		else if (sdRcIds != null && sdRcIds.get(rcId) != null) {
			// Ids listed by parseSdRcIds or parseFileLockIds are hidden.
			return true;
		}
		else if (filelockRcIds != null && filelockRcIds.get(rcId) != null) {
			return true;
		}
		else if (type == 0) {
			// Web resources: skip file shares and disguised services other than http/https
			if (svc.equals("fileshare")) {
				return true;
			}
			
			if(!svc.equals("http") && !svc.equals("https")){
				// For type 0 entries that are not http or https, enable_disguise must be present;
				// matching trueValue hides them.
				Object enableDisguise = rc.get("enable_disguise");
				if(enableDisguise.toString().equals(SystemConfiguration.trueValue)){
					return true;
				}	
			}
		}
		// Entries reach here only after passing the checks above. Type 2 is kept and marks tcpOnly
		// when the SDK is supported. Otherwise it is kept only when "Other.pptp_grpolicy" equals
		// trueValue.
		if (2 == type) {
			if (sdkSupported) {
				tcpOnly = true;
				return false;
			}

			String grPolicy = (String) sysConf
					.getValue(3, "Other.pptp_grpolicy");
			if (grPolicy == null
					|| !grPolicy.equals(SystemConfiguration.trueValue)) {
				return true;
			}
		}else if(1 == type && !isTerminalService(svc)){
			// A non-terminal type 1 entry that is kept still records hasNonTcpRc.
			hasNonTcpRc = true;
		}
		// Last rule: an entry without an "ips" value is hidden.
		return rc.get("ips") == null;
	}

	/*
	 * build dns map
	 */
	public Map<String, Object> buildDnsMap() {
		// Splits "Dns.data" on ";" and each item on ":", mapping the second field to the third.
		// Blank items and items without exactly three fields are skipped; for example,
		// "a:h1:v1;;b:x" gives {h1=v1}. It assumes resource is not null.
		if (dnsMap == null) {
			dnsMap = new HashMap<String, Object>();
		} else {
			dnsMap.clear();
		}

		Map<String, Object> map = (resource.get("Dns") instanceof Map) ? (Map<String, Object>) resource.get("Dns") : null;
		if (map == null)
			return dnsMap;
		String data = (String) map.get("data");

		if (data == null || data.trim().equals(""))
			return dnsMap;

		String[] items = data.split(";");

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.trim().equals(""))
				continue;

			String[] ddd = item.split(":");

			if (ddd.length != 3)
				continue;

			dnsMap.put(ddd[1], ddd[2]);
		}

		return dnsMap;
	}

	/*
	 * parse the sd_rclist
	 */
	private Map<String, Boolean> parseSdRcIds() {
		// Returns the ids in "SD.rclist.rclist", split on commas without trimming, and only when
		// "SD.Global.enable" equals trueValue. For example, "3,5" gives {3, 5}.
		if (sdRcIds == null) {
			sdRcIds = new HashMap<String, Boolean>();
		} else {
			sdRcIds.clear();
		}

		Map<String, Object> sdMap = (resource.get("SD") instanceof Map) ? (Map<String, Object>) resource.get("SD") : null;

		if (sdMap == null)
			return sdRcIds;

		Map<String, String> globalMap = (Map<String, String>) sdMap
				.get("Global");

		if (globalMap == null)
			return sdRcIds;

		String enable = globalMap.get("enable");

		if (!enable.equals(SystemConfiguration.trueValue))
			return sdRcIds;

		Map<String, String> rclistMap = (Map<String, String>) sdMap
				.get("rclist");

		if (rclistMap == null)
			return sdRcIds;

		String rclistStr = rclistMap.get("rclist");

		if (rclistStr.trim().equals(""))
			return sdRcIds;

		String[] items = rclistStr.split(",");

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			sdRcIds.put(item, true);
		}

		return sdRcIds;
	}

	private Map<String, Boolean> parseFileLockIds() {
		// Splits "FileLock.data" on ";" and keeps the text before the first ":" of each item as an
		// id. For example, "4:x;9" gives {4, 9}.
		if (fileLockIds == null) {
			fileLockIds = new HashMap<String, Boolean>();
		} else {
			fileLockIds.clear();
		}

		Map<String, Object> sdMap = (resource.get("FileLock") instanceof Map) ? (Map<String, Object>) resource.get("FileLock") : null;

		if (sdMap == null)
			return fileLockIds;

		String data = (String) sdMap.get("data");

		if (data.trim().equals(""))
			return fileLockIds;

		String[] items = data.split(";");

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.trim().equals(""))
				continue;

			String[] ddd = item.split(":");

			fileLockIds.put(ddd[0], true);
		}

		return fileLockIds;
	}
	
	
	/**
	 * Collects the ids of available type 1 entries whose svc is "remoteapp" or ends with
	 * "sharedesk". Order follows HashMap iteration. The same list object is cleared on the next
	 * call, so earlier results change too.
	 */
	public ArrayList<Integer> getRemoteAppIds(){
		if(rcsByGroupId == null){
			return null;
		}
		
		if(remoteAppIds == null){
			remoteAppIds = new ArrayList<Integer>();
		}else{
			remoteAppIds.clear();
		}
		
		for(Map.Entry<String, ArrayList<Map<String, Object>>> entry: rcsByGroupId.entrySet()){
			ArrayList<Map<String, Object>> groupList = entry.getValue();
			for(int i=0; i<groupList.size(); i++){
				Map<String, Object> map = groupList.get(i);
				String svc = map.get("svc").toString().toLowerCase();
				int type = Integer.parseInt((String) map.get("type"));
				
				boolean isApp = svc.equals("REMOTEAPP".toLowerCase());
				boolean isVirDesk = svc.endsWith("SHAREDESK".toLowerCase());
				if(1 == type && (isApp || isVirDesk)){
				    remoteAppIds.add(Integer.parseInt((String) map.get("id")));
				}
			}
		}
		
		return remoteAppIds;
	}
	
	/**
	 * Compares against lowercased constants, so callers must pass svc already lowercased, as
	 * shouldSkipRc does. A null or empty svc gives false, and any svc ending with "virtualdesk"
	 * counts.
	 */
	public boolean isTerminalService(String svc){
		boolean isTermialService = false;
		
		if(!TextUtils.isEmpty(svc)){
			boolean TS = svc.equals("Terminal Service".toLowerCase());
			boolean APP = svc.equals("REMOTEAPP".toLowerCase());
			boolean shareDesk = svc.equals("SHAREDESK".toLowerCase());
			boolean virtualDesk = svc.endsWith("VIRTUALDESK".toLowerCase());
			
			if(TS || APP || shareDesk || virtualDesk){
				isTermialService = true;
			}
		}
		
		return isTermialService;
	}
}
