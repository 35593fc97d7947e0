/*
 * Static helpers for the easyfile feature: file type detection and opening, size and time
 * formatting, storage space checks, transfer-list restriction checks, and path conversion between
 * local and remote form. Preferences live in the private "easyfile" SharedPreferences file, and
 * the storage checks read their directory from its "storage_path" key. Entries are inspected
 * through FileEntry and its FileMetadata, where index 0 is checked as a download, 1 as an upload,
 * and 2 triggers the local/remote path swap. Both conversion helpers mutate the entry they are
 * given and return that same object.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EasyFileUtils {
    /**
     * Extension lists matched by getMimeType as plain suffixes of the lowercased name, without
     * requiring a dot before them.
     */
    private final static String[] IMAGE_EXTENSIONS = {"png", "gif", "jpg", "jpeg", "bmp"};
    private final static String[] AUDIO_EXTENSIONS = {"mp3", "wav", "ogg", "midi"};
    private final static String[] VIDEO_EXTENSIONS = {"mp4", "rmvb", "avi", "flv"};
    private final static String[] ARCHIVE_EXTENSIONS = {"jar", "zip", "rar", "gz"};
    private final static String[] WEB_EXTENSIONS = {"htm", "html", "php", "jsp"};
    private final static String[] TEXT_EXTENSIONS = {"txt", "java", "c", "cpp", "py", "xml", "json", "log"};
    private final static String[] WORD_EXTENSIONS = {"doc", "docx"};
    private final static String[] EXCEL_EXTENSIONS = {"xls", "xlsx"};
    private final static String[] PPT_EXTENSIONS = {"ppt", "pptx"};
    private final static String[] PDF_EXTENSIONS = {"pdf"};
    private final static String[] APK_EXTENSIONS = {"apk", "img"};
    private final static String[] CONTACT_EXTENSIONS = {"vcf"};

    public final static String [] ILLEGAL_NAME_CHARS = {"/", "\"", "|", "\\", "<", ">", "*", "?", ":", "$", "^"};

    /*
     * return true if the first item's name exists in the local dir.
     */
    public static boolean isInLocalDir(Context context, ArrayList<FileEntry> itemList) {
        boolean exist = false;
        String path = ESCommon.getInstance().getUserLocalHomeDir() + "/__local" + File.separator;
        // listFiles gives null when the __local directory is missing or unreadable, which reports
        // false.
        File[] files = new File(path).listFiles();
        if(null == files)
            return exist;
        else {
            for (int index = 0; index <files.length; index++) {
                // Precondition: itemList must hold at least one entry, since only get(0) is looked
                // at; the comparison ignores case, so "A.TXT" matches a local "a.txt".
                if(itemList.get(0).getName().equalsIgnoreCase(files[index].getName())) {
                    exist = true;
                    return exist;
                }
            }
            // Reached only when no local name matched.
            Log.logDebug("EsUtil", "path " + itemList.get(0).getPath());

        }
        return exist;
    }

    public static String buildImageFileName() {
        // The name has one-second resolution, so two calls within the same second return the same
        // name.
        long dateTaken = System.currentTimeMillis();
        Date offsetDate = new Date(dateTaken);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = sdf.format(offsetDate);
        String result = "IMG_" + date + ".jpg";
        return result;
    }

    public static void runOnMainThread(final Runnable r) {
        Context context = SFApplication.getContext();
        // Compares thread ids: on the main thread r runs synchronously before this returns; from
        // any other thread it is posted to the main looper and runs later, so callers must not
        // expect its effects on return.
        if (context.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            Handler mainThread = new Handler(SFApplication.getContext().getMainLooper());
            mainThread.post(r);
        } else {
            r.run();
        }
    }

    public static int getFileIconResId(Context context, String fileName) {
        Map<String, String> iconMap = ResourceManager.getInstance().getIconMap();
        // Icons are loaded lazily when the map is null or empty; the lookup key is the whole
        // lowercased name passed in.
        if(iconMap == null || iconMap.size() == 0) {
            ResourceManager.getInstance().loadIcons();
            iconMap = ResourceManager.getInstance().getIconMap();
        }

        int resId = -1;
        String resName = iconMap.get(fileName.toLowerCase());
        if(resName != null) {
            resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        // getIdentifier returns 0 for an unknown resource, so both a missing map entry and an
        // unknown drawable fall back to the generic "file" drawable.
        if(resId <= 0) {
            resId = context.getResources().getIdentifier("file", "drawable", context.getPackageName());
        }
        return resId;
    }

    public static String formatFileSize(Context context, long length) {
        String result = null;
        // Thresholds are binary units and strictly greater-than, so exactly 1048576 bytes prints
        // as "1024.00KB"; anything up to 1 MiB, even under 1024 bytes, is shown in KB, e.g. 512
        // gives "0.50KB" and 1536 gives "1.50KB".
        if (length > 1073741824) {
            result = new DecimalFormat("##0.00").format(length / (float) 1073741824) + "GB";
        } else if (length > 1048576) {
            result = new DecimalFormat("##0.00").format(length / (float) 1048576) + "MB";
        } else {
            result = new DecimalFormat("##0.00").format(length / (float) 1024) + "KB";
        }
        return result;
    }

    public static String formatModifiedTime(Context context, long modified) {
        // The system 12/24-hour setting may be null when never set; only the value "24" selects
        // the 24-hour layout.
        String time = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        String result = null;
        if(time == null || !time.equals("24")) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = new Date(modified);
            // 12-hour form: the date, then the hour without padding (%tl), minutes, and an
            // uppercase AM/PM marker (%Tp), e.g. "3:05 PM".
            result = sDateFormat.format(dt) + " " + String.format("%tl", dt) + ":" + String.format("%tM", dt) + " " + String.format("%Tp", dt);
        } else {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dt = new Date(modified);
            result = sDateFormat.format(dt);
        }
        return result;
    }

    public static int getSharedInt(Context context, String key, int defValue) {
        // All preference helpers share the private "easyfile" file; the put variants use commit,
        // which writes synchronously on the calling thread.
        SharedPreferences sharedPreferences = context.getSharedPreferences("easyfile", Context.MODE_PRIVATE);
        int result = sharedPreferences.getInt(key, defValue);
        return result;
    }

    public static void putSharedInt(Context context, String key, int value) {
        SharedPreferences setting = context.getSharedPreferences("easyfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getSharedString(String key, String defValue) {
        // Uses the application context, so this one needs no Context argument.
        Context context = SFApplication.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("easyfile", Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(key, defValue);
        return result;
    }

    public static void putSharedString(Context context, String key, String value) {
        SharedPreferences setting = context.getSharedPreferences("easyfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Registers a receiver for broadcasts sent inside this app. From API 33 the receiver has to
     * say whether other apps may reach it, and from API 34 leaving that out throws.
     */
    public static Intent registerAppReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    public static int openFile(Context context, Intent intent, String path) {
        // Result codes: 133 for a null argument or a name without a usable MIME type, 132 when the
        // file does not exist, 0 once the intent is prepared and the activity query returns a
        // list; after the existence check the intent is modified in place whatever the outcome.
        int result = 133;
        if (context == null || path == null || intent == null) {
            return result;
        }

        File file = new File(path);
        if (!file.exists()) {
            result = 132;
            return result;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String mimeType = getMimeType(file.getName());

        // Archives and unknown extensions map to an empty type, so e.g. "backup.zip" returns 133
        // with flags and action set but no data on the intent.
        if (mimeType == null || mimeType.equals("")) {
            return result;
        }
        // From API 24 a file: URI given to another app throws, so the viewer gets a content URI
        // from the app's FileProvider (declared in the manifest) with read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    "com.garsadex.vpn.client.awork.std.fileProvider", file), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        // Only a null list keeps 133; an empty list of matching activities still yields 0.
        if (list != null) {
            result = 0;
        }
        return result;
    }

    private static String getMimeType(String filename) {
        // Order matters because suffixes are matched without a dot: "report.doc" reaches the Word
        // check before TEXT_EXTENSIONS, whose "c" would also match it; the first list with a
        // matching suffix wins.
        if (endsWithAnySuffix(filename, IMAGE_EXTENSIONS)) {
            return "image/*";
        } else if (endsWithAnySuffix(filename, WEB_EXTENSIONS)) {
            return "text/html";
        } else if (endsWithAnySuffix(filename, PDF_EXTENSIONS)) {
            return "application/pdf";
        } else if (endsWithAnySuffix(filename, PPT_EXTENSIONS)) {
            return "application/vnd.ms-powerpoint";
        } else if (endsWithAnySuffix(filename, EXCEL_EXTENSIONS)) {
            return "application/vnd.ms-excel";
        } else if (endsWithAnySuffix(filename, WORD_EXTENSIONS)) {
            return "application/msword";
        } else if (endsWithAnySuffix(filename, VIDEO_EXTENSIONS)) {
            return "video/*";
        } else if (endsWithAnySuffix(filename, TEXT_EXTENSIONS)) {
            return "text/plain";
        } else if (endsWithAnySuffix(filename, APK_EXTENSIONS)) {
            return "application/vnd.android.package-archive";
        } else if (endsWithAnySuffix(filename, ARCHIVE_EXTENSIONS)) {
            return "";
        } else if (endsWithAnySuffix(filename, AUDIO_EXTENSIONS)) {
            return "audio/*";
        }  else if (endsWithAnySuffix(filename, CONTACT_EXTENSIONS)) {
            return "text/x-vcard";
        }
        return "";
    }

    private static boolean endsWithAnySuffix(String filename, final String[] extNameSet) {
        boolean res = false;
        for (String extName : extNameSet)
            if (filename.toLowerCase(Locale.getDefault()).endsWith(extName)) {
                res = true;
                break;
            }
        return res;
    }

    public static void restrictToGalleryApp(Context context, Intent intent) {
        if (intent != null) {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    // Pins the intent to the first resolved activity whose package name contains
                    // "gallery"; when none does, the intent is left as it was.
                    if (list.get(index).activityInfo.packageName.toLowerCase().contains("gallery")) {
                        intent.setPackage(list.get(index).activityInfo.packageName);
                        break;
                    }
                }
            }
        }
    }

    public static long getAvailableSpace(Context context) {
        long available = 0;
        // The directory comes from the "storage_path" preference; when it does not exist the
        // result is 0 bytes.
        String path = getSharedString("storage_path", "");
        File dir = new File(path);
        if (dir.exists()) {
            StatFs fs = new StatFs(dir.getPath());
            long blockSize = fs.getBlockSize();
            // The int block count is widened to long by the long block size, e.g. 1,000,000 blocks
            // of 4096 bytes give 4,096,000,000 without overflow.
            available = fs.getAvailableBlocks() * blockSize;
        }
        return available;
    }

    public static long getTotalSpace(Context context) {
        long total = 0;
        String path = getSharedString("storage_path", "");
        File dir = new File(path);
        if (dir.exists()) {
            StatFs fs = new StatFs(dir.getPath());
            long blockSize = fs.getBlockSize();
            // Same widening to long as in getAvailableSpace.
            total = fs.getBlockCount() * blockSize;
        }
        return total;
    }

    public static boolean hasEnoughSpace(Context context, ArrayList<FileEntry> entryList) {
        boolean result = false;
        // A null list counts as fitting.
        if(entryList == null) {
            result = true;
            return result;
        }

        long totalSize = 0;
        for(int i = 0; i < entryList.size(); i++) {
            totalSize += entryList.get(i).getSize();
        }

        long availableSpace = getAvailableSpace(context);
        // Equal sizes fit: 500 bytes needed with 500 available returns true; a missing storage
        // directory gives 0 available, so any positive total fails.
        if(availableSpace >= totalSize) {
            result = true;
            return result;
        }

        return result;
    }

    /*
     * Returns true only while more than 5% of the storage is still available.
     */
    public static boolean isStorageLow(Context context) {
        boolean result = false;
        // A total of 0, e.g. when the storage directory is missing, returns false early and keeps
        // 0 out of the divisor.
        if(getTotalSpace(context) <= 0) {
            result = false;
            return result;
        }

        float percent = getAvailableSpace(context)/(getTotalSpace(context)*1.0f);
        // Example: 10 GB available of 100 GB gives 0.10, above 0.05, so true; 4 GB of 100 GB gives
        // 0.04 and false.
        if(percent > 0.05F) {
            result = true;
            return result;
        }
        return result;
    }

    public static long getTotalSize(ArrayList<FileEntry> entryList) {
        long result = 0;
        // A null list sums to 0.
        if(entryList != null) {
            for(int i = 0; i < entryList.size(); i++) {
                result += entryList.get(i).getSize();
            }
        }
        return result;
    }

    public static boolean containsLargeFile(ArrayList<FileEntry> entryList) {
        boolean result = false;
        // A null or empty list has no large file.
        if(entryList == null || entryList.size() == 0) {
            return false;
        }

        for(int i = 0; i < entryList.size(); i++) {
            // The threshold is inclusive at 1 GiB: an entry of exactly 1073741824 bytes counts as
            // large.
            if(entryList.get(i).getSize() >= 1073741824L) {
                result = true;
                return result;
            }
        }

        return result;
    }

    /*
     * Returns false if an entry with the same path is in the transfer list with a count below 2.
     */
    public static boolean isNotInRestrictedList(ArrayList<FileEntry> downloadList) {
        boolean result = false;
        ArrayList<FileEntry> restrictList = SettingManager.getInstance().getTransferList();
        // A null transfer list or a null argument means nothing is restricted.
        if(restrictList == null || downloadList == null) {
            return true;
        }
        for(int i = 0; i < downloadList.size(); i++) {
            for(int j = 0; j < restrictList.size(); j++) {
                // Paths are compared exactly; the scan stops at the first entry whose path is in
                // the transfer list with a count below 2, regardless of its metadata index, unlike
                // the download and upload variants.
                if(downloadList.get(i).getPath().equals(restrictList.get(j).getPath())
                        && restrictList.get(j).getMetadata().getCount() < 2) {
                    return result;
                }
            }
        }
        return true;
    }

    public static boolean isNotRestrictedDownload(ArrayList<FileEntry> downloadList) {
        boolean result = false;
        ArrayList<FileEntry> transferList = SettingManager.getInstance().getTransferList();
        if(transferList == null || downloadList == null) {
            return true;
        }
        for(int i = 0; i < downloadList.size(); i++) {
            for(int j = 0; j < transferList.size(); j++) {
                // Only transfer entries with index 0 block here; an upload entry (index 1) on the
                // same path with count 1 does not.
                if(downloadList.get(i).getPath().equals(transferList.get(j).getPath())
                        && transferList.get(j).getMetadata().getCount() < 2
                        && transferList.get(j).getMetadata().getIndex() == 0) {
                    return result;
                }
            }
        }

        return true;
    }

    public static boolean isNotRestrictedUpload(ArrayList<FileEntry> uploadList, String path) {
        boolean result = false;
        ArrayList<FileEntry> transferList = SettingManager.getInstance().getTransferList();
        if(transferList == null || uploadList == null) {
            return true;
        }
        for(int i = 0; i < uploadList.size(); i++) {
            for(int j = 0; j < transferList.size(); j++) {
                FileEntry entry = transferList.get(j);
                // Only transfer entries with index 1 block here.
                if(uploadList.get(i).getPath().equals(entry.getPath())
                        && entry.getMetadata().getCount() < 2
                        && entry.getMetadata().getIndex() == 1) {
                    return result;
                }
            }
        }

        return true;
    }

    public static FileEntry convertToRemote(FileEntry entry) {
        if(entry == null) {
            return null;
        } else {
            FileMetadata meta = entry.getMetadata();
            // parentDir takes the hash for every entry, whatever its index; only index 2 also
            // swaps path and hash.
            entry.setParentDir(meta.getHash());
            if(meta.getIndex() == 2) {
                // Example with local home "/data/u": hash "/data/u/__local/a.txt" and path "P"
                // become path "/__local/a.txt", hash "P", parentDir "/data/u/__local/a.txt";
                // convertToLocal then restores path "P" and hash "/data/u/__local/a.txt".
                String oldPath = entry.getPath();
                String newPath = meta.getHash();
                // When no local home is known, the hash becomes the path unchanged.
                if(ESCommon.getInstance().getUserLocalHomeDir() != null) {
                    if(newPath.startsWith(ESCommon.getInstance().getUserLocalHomeDir())) {
                        newPath = newPath.substring(ESCommon.getInstance().getUserLocalHomeDir().length());
                    }
                }
                entry.setPath(newPath);
                meta.setHash(oldPath);
            }
        }
        return entry;
    }

    /**
     * Mutates and returns the same entry: for a finished entry (index 2) the path takes the hash
     * and the hash takes parentDir, undoing convertToRemote.
     */
    public static FileEntry convertToLocal(FileEntry entry) {
        if(entry == null) {
            return null;
        } else {
            FileMetadata meta = entry.getMetadata();
            if(meta.getIndex() == 2) {
                entry.setPath(meta.getHash());
                // Relies on parentDir still holding the value convertToRemote copied there; if
                // parentDir changed in between, that new value becomes the hash.
                meta.setHash(entry.getParentDir());
            }
        }
        return entry;
    }

    public static String getFileMd5(File file) {
        String value = null;
        // Returns null for a null or missing file, and also when any exception occurs while
        // reading, since value is only set after the whole file has been digested.
        if(file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Feeds only the len bytes actually read, so a short final read does not hash leftover
            // buffer content.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 makes the digest a non-negative number, so the hex string never starts with
            // a minus sign.
            BigInteger bi = new BigInteger(1, digest.digest());
            // BigInteger drops leading zeros, so the hex string is padded back to 32 digits.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released on read failures too.
            if(in  != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String trimSpacesAndDots(String origin) {
        String result = "";
        if(origin == null) {
            return result;
        } else {
            result = origin;
        }
        // Leading spaces are removed but leading dots are kept, while trailing spaces and dots are
        // both removed: "  a.b. ." becomes "a.b", " .x" becomes ".x", and null gives an empty
        // string.
        while (!result.equals("")) {
            if(result.charAt(0) == ' ') {
                result = (String)result.subSequence(1, result.length());
            } else {
                break;
            }
        }

        while (!result.equals("")) {
            if(result.charAt(result.length() - 1) == ' ' || result.charAt(result.length() - 1) == '.') {
                result = (String)result.subSequence(0, result.length() - 1);
            } else {
                break;
            }
        }
        return result;
    }

    public static boolean pathExists(String path) {
        boolean exist = false;
        if(path == null) {
            return exist;
        }
        String fullPath = path;
        // Only paths starting with "/__local" are resolved under the user's local home; any other
        // path is checked as given, and null returns false.
        if(fullPath.startsWith("/__local")) {
            fullPath = ESCommon.getInstance().getUserLocalHomeDir() + path;
        }

        exist = new File(fullPath).exists();
        return exist;
    }

    public static String truncateToBytes(String origin, int maxBytes) {
        String result = "";
        if(origin == null)
            return result;
        else {
            char[] chars = origin.toCharArray();
            int sum = 0;
            for(int i = 0; i < chars.length; i++) {
                // The limit is checked before each char is added, so the last char can carry the
                // total past maxBytes; with UTF-8, the Android default, "aé" and maxBytes 2 gives
                // "aé" (3 bytes) while "éa" gives "é", and maxBytes 0 or less gives an empty
                // string.
                if(maxBytes <= sum) {
                    break;
                }
                sum += String.valueOf(chars[i]).getBytes().length;
                result += chars[i];
            }
        }
        return result;
    }
}
