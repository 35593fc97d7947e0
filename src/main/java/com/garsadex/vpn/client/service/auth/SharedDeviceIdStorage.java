package com.garsadex.vpn.client.service.auth;

import android.content.Context;
import android.os.Environment;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Device identifiers kept in a file on the shared external storage, so that they outlive a
 * reinstall of the app.
 */
public class SharedDeviceIdStorage {
    private static final String TAG = "SharedDeviceIdStorage";
    private static final String DIR_NAME = "garsadex";
    private static final String FILE_NAME = ".deviceid";

    private final File file;
    private final Properties values = new Properties();

    private SharedDeviceIdStorage(File file) {
        this.file = file;
    }

    /**
     * Returns the storage, or null when its folder on the external storage cannot be created or
     * written (no storage, or no storage permission).
     */
    public static SharedDeviceIdStorage create(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            Log.logError(TAG, "no external storage");
            return null;
        }
        File dir = new File(root, DIR_NAME);
        if ((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
            Log.logError(TAG, "can not write " + dir);
            return null;
        }
        SharedDeviceIdStorage storage = new SharedDeviceIdStorage(new File(dir, FILE_NAME));
        if (!storage.load()) {
            return null;
        }
        return storage;
    }

    private boolean load() {
        if (!file.exists()) {
            return true;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
            return true;
        } catch (IOException e) {
            Log.logErrorThrowable(TAG, "read " + file + " failed", e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    synchronized String getValue(DeviceIdType type) {
        return values.getProperty(type.name());
    }

    synchronized void putValue(DeviceIdType type, String value) {
        values.setProperty(type.name(), value);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            values.store(out, null);
        } catch (IOException e) {
            Log.logErrorThrowable(TAG, "write " + file + " failed", e);
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
    }
}
