package com.garsadex.vpn.client.service.utils.storage;

import android.content.Context;

import com.garsadex.vpn.client.service.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for downloads: deleting by path, sizing a partial download, and saving bytes to the
 * app's private files directory.
 */
public final class FileStorage {

    private FileStorage() {
    }

    /**
     * Returns true when the file is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Returns the size in bytes, or 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Replaces the private file name with data.
     */
    public static void saveFile(Context context, String name, byte[] data) throws IOException {
        FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(data);
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
