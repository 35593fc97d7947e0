package com.garsadex.vpn.client.service.utils.file;

import android.content.Context;

import com.garsadex.vpn.client.service.utils.IoUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes UTF-8 text files in the app's private files directory.
 */
public final class FileStorage {

    private FileStorage() {
    }

    /**
     * Returns the whole file as text; throws when the file is missing or unreadable.
     */
    public static String readFile(Context context, String name) throws IOException {
        FileInputStream in = context.openFileInput(name);
        try {
            return IoUtils.readToString(in, "UTF-8");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the file with the given text.
     */
    public static void writeFile(Context context, String name, String content) throws IOException {
        FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
