package com.garsadex.vpn.client.service.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsadex.vpn.client.service.mdm.PolicyStatus;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps the MDM device state that decides camera and screen capture restrictions: the device
 * policy status (the single row of table policy_status in files/mdm_notify.db, which MdmDatabase
 * creates) and whether the device is inside a geofence.
 */
public final class CaptureStateHelper {

    private static final String TAG = "CaptureStateHelper";
    private static final String DB_NAME = "mdm_notify.db";
    private static final String TABLE = "policy_status";
    private static final String PREFS_NAME = "capture_state";
    private static final String KEY_INSIDE = "geofence_inside";

    private CaptureStateHelper() {
    }

    /**
     * Returns the stored policy status, or null when none has been stored or it cannot be read.
     */
    public static PolicyStatus getPolicyStatus(Context context) {
        File dbFile = new File(context.getFilesDir(), DB_NAME);
        if (!dbFile.exists()) {
            return null;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = database.query(TABLE, new String[] {"reigster_user", "defsktop_mode",
                    "device_invalid", "device_rooted", "app_invalid", "password_format",
                    "lastest_connect"}, null, null, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            PolicyStatus status = new PolicyStatus();
            status.backupUrl = cursor.isNull(0) ? "" : cursor.getString(0);
            status.passwordPolicy = cursor.getInt(1);
            status.deviceInvalid = cursor.getInt(2) != 0;
            status.deviceRooted = cursor.getInt(3) != 0;
            status.appInvalid = cursor.getInt(4) != 0;
            status.passwordFormat = cursor.getInt(5);
            status.latestConnect = cursor.getLong(6);
            // The table keeps no server column: the server is the one of the stored registration.
            status.serverUrl = serverAddress();
            return status;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "read policy status fail", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The MDM server of the registration as protocol://host:port, or "" when none is stored.
     */
    private static String serverAddress() {
        String serverUrl = MdmManager.getServerUrl();
        try {
            URL url = new URL(serverUrl);
            return String.format("%s://%s", url.getProtocol(), url.getAuthority());
        } catch (MalformedURLException e) {
            return serverUrl == null ? "" : serverUrl;
        }
    }

    /**
     * Stores the policy status in the policy_status row; returns false when nothing was written.
     */
    public static boolean saveStatus(Context context, PolicyStatus status) {
        if (status == null) {
            return false;
        }
        File dbFile = new File(context.getFilesDir(), DB_NAME);
        if (!dbFile.exists()) {
            // MdmDatabase creates the file with its tables and the default policy_status row on
            // first use.
            MdmDatabase.getUnreadNotificationCount(context);
        }
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase(dbFile.getPath(), Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("reigster_user", status.backupUrl == null ? "" : status.backupUrl);
            values.put("defsktop_mode", status.passwordPolicy);
            values.put("device_invalid", status.deviceInvalid ? 1 : 0);
            values.put("device_rooted", status.deviceRooted ? 1 : 0);
            values.put("app_invalid", status.appInvalid ? 1 : 0);
            values.put("password_format", status.passwordFormat);
            values.put("lastest_connect", status.latestConnect);
            int rows = database.update(TABLE, values, null, null);
            if (rows == 0) {
                return database.insert(TABLE, null, values) != -1;
            }
            return true;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "save policy status fail", e);
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Whether the device is inside a geofence, as last set by setInside.
     */
    public static boolean isInside(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_INSIDE, false);
    }

    public static void setInside(Context context, boolean inside) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_INSIDE, inside).commit();
    }

    /**
     * Whether this device is registered with MDM, i.e. its registration files are present.
     */
    public static boolean isMdmPolicyExist(Context context) {
        try {
            return MdmManager.checkFilesExist();
        } catch (Exception e) {
            // The file paths are unset before MdmManager.init.
            Log.logWarn(TAG, "mdm files not known yet");
            return false;
        }
    }

    /**
     * Whether the MDM policies are in force on this device.
     */
    public static boolean isActive(Context context) {
        return isMdmPolicyExist(context);
    }

    /**
     * Without MDM no policy restricts the camera.
     */
    public static boolean shouldAllowCamera(Context context) {
        return !isActive(context);
    }

    /**
     * Without MDM no policy restricts screen capture.
     */
    public static boolean shouldAllowScreenCapture(Context context) {
        return !isActive(context);
    }
}
