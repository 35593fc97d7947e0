/*
 * Wraps a File so that toString gives only its name, not its path; a null file makes toString
 * throw.
 */
package com.garsadex.vpn.client.service.auth;

import java.io.File;

public class FileEntry {
    private File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public String toString() {
        return file.getName();
    }

}
