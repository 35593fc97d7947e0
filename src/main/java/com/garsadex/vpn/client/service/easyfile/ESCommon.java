/*
 * Wraps a native file-service library and maps virtual paths to local folders, display labels and
 * permission bits. Paths are either "/__local/..." or "/__cloud/<storageId>/...". initCloudApi
 * feeds the native startup with the session and line data from SystemConfiguration and marks the
 * shared instance as initialised. destroy undoes that through clean and drops the instance, so the
 * next getInstance builds a new one. The cloud helpers re-read the remote app path list on every
 * call; each entry is a map of strings such as storage_id, isPrivatePath, text and
 * storage_control.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.Context;

import com.garsadex.vpn.client.service.easyfile.common.EFSConfig;
import com.garsadex.vpn.client.service.easyfile.common.EFSException;
import com.garsadex.vpn.client.service.easyfile.common.EFSPathFile;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESCommon {

    /**
     * Prefix of local virtual paths; getPhysicalPathFromAbsolutePath prepends the user home dir to
     * these paths to reach the real folder.
     */
    public static final String kLocalDir = "/__local";
    public static final String kCloudDir = "/__cloud";
    private static ESCommon mInstance = null;
    private String mUserLocalHomeDir = null;
    /**
     * Here it only sets the initial capacity of the cache map; nothing in this class limits how
     * many entries the map holds.
     */
    public static final int MAX_CACHE_NUM = 100;
    /**
     * Becomes true only after efsStartup returns without throwing, and decides whether clean calls
     * efsCleanup.
     */
    private boolean mIsInit = false;
    private Map<String, ArrayList<FileEntry>> mCacheMap = new HashMap<String, ArrayList<FileEntry>>(MAX_CACHE_NUM);

    static {
        // Runs when the class is first initialised, so the library is loaded before any native
        // method below can be called.
        System.loadLibrary("svpn");
    }

    public native void efsStartup(EFSConfig config) throws EFSException;

    public native void efsCleanup();

    public native void efsUpdateSession(String session, int vpnHandle);

    public native int efsCreateJob(int listener) throws EFSException;

    public native void efsCancel(int jobId) throws EFSException;

    public native void efsDestroyJob(int jobId);

    private ESCommon() {
    }

    public static synchronized ESCommon getInstance() {
        if (mInstance == null) {
            mInstance = new ESCommon();
        }
        return mInstance;
    }

    public Map<String, ArrayList<FileEntry>> getCacheMap() {
        return mCacheMap;
    }

    public boolean initCloudApi() {
        // Cleared before startup so listings cached under a previous session are not reused.
        mCacheMap.clear();
        EFSConfig config = new EFSConfig();
        // Same folder that getUserLocalHomeAbsolutePath returns, so native code and Java code
        // agree on the local root.
        config.mLocalRootPath = getUserLocalHomeDir() + kLocalDir;
        config.mSession = SystemConfiguration.getInstance().getTwfid();
        config.mVpnIp = SystemConfiguration.getInstance().getRealLine().getIp();
        config.mVpnPort = SystemConfiguration.getInstance().getRealLine().getPort();
        Log.logInfo("efs", "efsStartup session");
        try {
            efsStartup(config);
        } catch (EFSException e) {
            Log.logWarn("efs", "efsStartup exception error:" + e.getError());
            // A failed startup leaves mIsInit as it was, so a flag set by an earlier successful
            // init stays true.
            return false;
        }
        mIsInit = true;

        return true;
    }

    private void clean() {
        Log.logInfo("efs", "efsCleanup session");
        // The cache is emptied even when startup never succeeded; native cleanup and the session
        // reset run only after a successful init.
        mCacheMap.clear();
        if (mIsInit) {
            efsCleanup();
            EasyFileSession.reset();
            mIsInit = false;
        }
    }

    public static void destroy() {
        if (mInstance != null) {
            mInstance.clean();
        }
        // Cleared even when there was no instance, so the next getInstance always builds a fresh
        // object.
        mInstance = null;
    }

    public String getUserLocalHomeDir() {
        String userLocalHomeDir = "";
        // Result is <storage_path>/easyfile/<userName>; an empty stored path gives
        // "/easyfile/<userName>".
        String rootPath = EasyFileUtils.getSharedString("storage_path", "");
        String tmpPath = rootPath + File.separator + "easyfile";
        String userNamePath = (String) SettingManager.getInstance().getSetting("settings.userName", "");
        // replace characters that are not allowed in a directory name
        for (int i = 0; i < EasyFileUtils.ILLEGAL_NAME_CHARS.length; i += 1) {
            userNamePath = userNamePath.replace(EasyFileUtils.ILLEGAL_NAME_CHARS[i], "_");
        }
        tmpPath += File.separator + userNamePath;
        userLocalHomeDir = tmpPath;
        return userLocalHomeDir;
    }

    public String getUserLocalHomeAbsolutePath() {
        return getUserLocalHomeDir() + kLocalDir;
    }

    /**
     * Example: "/__cloud/5/docs/a.txt" splits to "", "__cloud", "5", "docs", "a.txt", giving
     * storage id 5 and path "/docs/a.txt". Both "/__cloud/5" and "/__cloud/5/" give path "/",
     * because split drops trailing empty strings.
     */
    public EFSPathFile getCloudPathInfoFromAbsolutePath(String absolutePath) {
        EFSPathFile output = new EFSPathFile();
        String[] paths = absolutePath.split("/");
        if (paths.length < 3) {
            Log.logWarn("efs", "getCloudPathInfoFromAbsolutePath failed, path" + absolutePath);
            // Paths with fewer than three segments, such as "/__cloud", return null rather than an
            // empty object.
            output = null;
        } else {
            try {
                output.mRappStorageId = Integer.parseInt(paths[2]);
            } catch (NumberFormatException e) {
                // A non-numeric id is only logged; the storage id field keeps whatever value the
                // new EFSPathFile started with.
                Log.logWarnThrowable("efs", "path:" + absolutePath, e);
            }
            StringBuilder sb = new StringBuilder();
            if (paths.length < 4 && absolutePath.endsWith("/")) {
                sb.append('/');
            } else {
                sb.append('/');
                for (int i = 3; i < paths.length; i += 1) {
                    if (i == paths.length - 1) {
                        sb.append(paths[i]);
                    } else {
                        sb.append(paths[i]).append(File.separator);
                    }
                }
            }
            output.mPathFile = sb.toString();
        }
        return output;
    }

    /**
     * Local paths give -1, which matches no real storage id. Otherwise the third segment is
     * parsed, and a short or non-numeric path throws out of this method.
     */
    private int getStoreIDFromAbsolutePath(String absolutePath) {
        int storeID = -1;
        if (absolutePath.startsWith(kLocalDir)) {
            storeID = -1;
        } else {
            String[] paths = absolutePath.split("/");
            storeID = Integer.parseInt(paths[2]);
        }
        return storeID;
    }

    public boolean isPrivateFolderWithAbsolutePath(String absolutePath) {
        boolean ret = false;
        if (absolutePath.startsWith(kLocalDir)) {
            ret = false;
        } else {
            ArrayList<Map<String, Object>> remoteAppPaths = SystemConfiguration.getInstance().getRemoteAppPaths();
            if (remoteAppPaths != null) {
                int storeID = getStoreIDFromAbsolutePath(absolutePath);
                for (Map<String, Object> item : remoteAppPaths) {
                    String storage_id = (String) item.get("storage_id");
                    // The first entry whose storage_id matches and whose isPrivatePath is "true"
                    // ends the search; a non-numeric storage_id throws NumberFormatException.
                    if ((Integer.parseInt(storage_id) == storeID)
                            && (((String) item.get("isPrivatePath")).equals("true"))) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds one folder entry per remote app path, with path "/__cloud/<storage_id>". Private
     * entries get the idsJumpTo label. Non-private entries get the domain label, suffixed with the
     * part of text after its last backslash. Example: text "CORP\\share" gives "Domain(share)".
     * Entries whose isPrivatePath is neither "true" nor "false" get no name.
     */
    public ArrayList<FileEntry> getRootCloud(Context context, int idsJumpTo, int idsDomain) {
        ArrayList<FileEntry> outList = new ArrayList<FileEntry>();
        ArrayList<Map<String, Object>> remoteAppPaths = SystemConfiguration.getInstance().getRemoteAppPaths();
        boolean privatePath = false;
        if (remoteAppPaths != null) {
            int length = remoteAppPaths.size();
            for (int i = 0; i < length; i += 1) {
                FileEntry item = new FileEntry();
                Map<String, Object> map = remoteAppPaths.get(i);
                if (map.get("isPrivatePath").equals("true")) {
                    item.setName(context.getString(idsJumpTo));
                    privatePath = true;
                } else if (map.get("isPrivatePath").equals("false")) {
                    String domain = context.getString(idsDomain);
                    int lastIndex = map.get("text").toString().lastIndexOf("\\");
                    // The suffix is dropped when text has no backslash, or when the list size
                    // minus one (only if a private entry appeared earlier) equals 1.
                    if ((lastIndex == -1) || ((remoteAppPaths.size() - (privatePath ? 1 : 0)) == 1)) {
                        item.setName(domain);
                    } else {
                        item.setName(domain + "(" + map.get("text").toString()
                                .substring(lastIndex + 1) + ")");
                    }
                }
                item.setPath(kCloudDir + File.separator + (String) map.get("storage_id"));
                item.setExtension("folder");
                item.setFolder(true);
                outList.add(item);
            }
        }
        return outList;
    }

    public ArrayList<FileEntry> getUploadList(Context context, int idsJumpTo, int idsDomain) {
        ArrayList<FileEntry> clouds = getRootCloud(context, idsJumpTo, idsDomain);
        ArrayList<FileEntry> uploadList = new ArrayList<FileEntry>();
        // getRootCloud never returns null, so in practice the result is the filtered copy of every
        // root.
        if (clouds != null) {
            for (int i = 0; i < clouds.size(); i += 1) {
                int control = getStorageControlFromAbsolutePath(clouds.get(i).getPath());
                // 4: upload permission bit
                if (getPermissions(control, 4)) {
                    uploadList.add(clouds.get(i));
                }
            }
        } else {
            uploadList = null;
        }
        return uploadList;
    }

    /**
     * Only local paths have a physical location; "/__local/a.txt" becomes "<home>/__local/a.txt".
     * Cloud and unknown paths give null.
     */
    public String getPhysicalPathFromAbsolutePath(String absolutePath) {
        String result = null;
        if (absolutePath.startsWith(kLocalDir)) {
            result = getUserLocalHomeDir() + absolutePath;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Replaces the virtual prefix with a readable label. Example: "/__local/x/y" becomes "/<local
     * label>/x/y". For "/__cloud/5/docs", the part "/5" is removed and the label is chosen by the
     * private flag, then the matching root, then the domain string. Paths with neither prefix give
     * "".
     */
    public String displayPathFromAbsolutePath(
            Context context,
            String absolutePath,
            int idsLocal,
            int idsJumpTo,
            int idsDomain) {
        String ret = "";
        ArrayList<FileEntry> clouds = getRootCloud(context, idsJumpTo, idsDomain);
        if (absolutePath.startsWith(kLocalDir)) {
            String tmpPath = absolutePath.substring(kLocalDir.length());
            ret = "/" + context.getString(idsLocal) + tmpPath;
        } else if (absolutePath.startsWith(kCloudDir)) {
            // "/__cloud" and "/__cloud/" are the cloud root itself and show as "/".
            if (absolutePath.length() <= kCloudDir.length() + 1) {
                ret = "/";
            } else {
                String storeIDPath = "/" + getStoreIDFromAbsolutePath(absolutePath);
                String replacePath = absolutePath.substring(kCloudDir.length());
                // Compares against the parsed id, so the id segment is only removed when it is
                // written the way Integer prints it.
                if (replacePath.startsWith(storeIDPath)) {
                    replacePath = replacePath.substring(storeIDPath.length());
                }
                if (isPrivateFolderWithAbsolutePath(absolutePath)) {
                    ret = "/" + context.getString(idsJumpTo) + replacePath;
                } else {
                    if (clouds != null) {
                        for (int i = 0; i < clouds.size(); i += 1) {
                            // The first root that absolutePath equals or lies under supplies the
                            // label.
                            if (absolutePath.equals(clouds.get(i).getPath())
                                    || absolutePath.startsWith(clouds.get(i).getPath() + "/")) {
                                ret = "/" + clouds.get(i).getName() + replacePath;
                                return ret;
                            }
                        }
                    }
                    ret = "/" + context.getString(idsDomain) + replacePath;
                }
            }
        }
        return ret;
    }

    /**
     * Returns only the last name shown for a path, using the same label choices as
     * displayPathFromAbsolutePath.
     */
    public String displayContentName(
            Context context,
            String absolutePath,
            int idsLocal,
            int idsJumpTo,
            int idsDomain) {
        String ret = "";
        ArrayList<FileEntry> clouds = getRootCloud(context, idsJumpTo, idsDomain);
        if (absolutePath.startsWith(kLocalDir)) {
            if (absolutePath.equals(kLocalDir)) {
                ret = context.getString(idsLocal);
            } else {
                ret = absolutePath.substring(
                        absolutePath.lastIndexOf("/") + 1, absolutePath.length());
            }
        } else if (absolutePath.startsWith(kCloudDir)) {
            if (absolutePath.length() <= kCloudDir.length() + 1) {
                ret = "/";
            } else {
                String storeIDPath = "/" + getStoreIDFromAbsolutePath(absolutePath);
                // The extra +1 drops the slash after "/__cloud". Example: "/__cloud/5/docs" leaves
                // "5/docs", which does not start with "/5" and is kept whole. It contains "/", so
                // the result is "docs". "/__cloud/5" leaves "5" with no slash, so a root label is
                // used.
                String replacePath = absolutePath.substring(kCloudDir.length() + 1);
                if (replacePath.startsWith(storeIDPath)) {
                    replacePath = replacePath.substring(storeIDPath.length());
                }
                if (isPrivateFolderWithAbsolutePath(absolutePath)) {
                    if (replacePath.contains("/")) {
                        ret =
                                absolutePath.substring(
                                        absolutePath.lastIndexOf("/") + 1,
                                        absolutePath.length());
                    } else {
                        ret = context.getString(idsJumpTo);
                    }
                } else {
                    if (replacePath.contains("/")) {
                        ret =
                                absolutePath.substring(
                                        absolutePath.lastIndexOf("/") + 1,
                                        absolutePath.length());
                    } else {
                        if (clouds != null) {
                            for (int i = 0; i < clouds.size(); i += 1) {
                                if (absolutePath.equals(clouds.get(i).getPath())
                                        || absolutePath.startsWith(clouds.get(i).getPath() + "/")) {
                                    ret = clouds.get(i).getName();
                                    return ret;
                                }
                            }
                        }
                        ret = context.getString(idsDomain);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the permission bits for a path. Local paths get 7. Cloud paths get the
     * storage_control of the first entry with a matching storage_id and a non-null control. Any
     * other path, or no match, gives 0.
     */
    public int getStorageControlFromAbsolutePath(String absolutePath) {
        int storageControl = 0;
        if (absolutePath.startsWith(kLocalDir)) {
            // local storage has every permission bit set
            storageControl = 7;
        } else if (absolutePath.startsWith(kCloudDir)) {
            String[] paths = absolutePath.split("/");
            // Throws on a cloud path without a numeric third segment, such as "/__cloud".
            int storeID = Integer.parseInt(paths[2]);
            ArrayList<Map<String, Object>> remoteAppPaths =
                    SystemConfiguration.getInstance().getRemoteAppPaths();
            if (remoteAppPaths != null) {
                int length = remoteAppPaths.size();
                for (int i = 0; i < length; i += 1) {
                    Map<String, Object> item = remoteAppPaths.get(i);
                    String tmpID = (String) item.get("storage_id");
                    if (Integer.parseInt(tmpID) == storeID) {
                        String strStorageControl = (String) item.get("storage_control");
                        if (strStorageControl != null) {
                            storageControl = Integer.parseInt(strStorageControl);
                            break;
                        }
                    }
                }
            }
        }
        return storageControl;
    }

    /**
     * True when any bit of permission is also set in control. Example: control 5 with permission 4
     * gives 4 and true; with permission 2 it gives 0 and false.
     */
    public boolean getPermissions(int control, int permission) {
        int power = control & permission;
        if (power > 0) {
            return true;
        } else {
            return false;
        }
    }
}
