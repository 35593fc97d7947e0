/*
 * FileFilter that FileListAdapter uses to list only directories whose names do not start with a
 * dot, plus files ending in .p12 or .pfx.
 */
package com.garsadex.vpn.client.phone;

import java.io.File;
import java.io.FileFilter;

/**
 * certificate file filter
 */
class ImportCertFileFilter implements FileFilter
{
    final FileListAdapter adapter;
    final ImportCertActivity activity;
    
    ImportCertFileFilter(FileListAdapter adapter, ImportCertActivity activity)
    {
        this.adapter = adapter;
        this.activity = activity;
    }

    /**
     * The extension test lowercases the name first, so CERT.P12 also passes.
     */
    @Override
    public boolean accept(File file)
    {
        // visible directories or .p12/.pfx files
        return ((file.isDirectory() && !file.getName().startsWith(".")) || file.getName()
                .toLowerCase().endsWith(".p12") || file.getName()
                .toLowerCase().endsWith(".pfx"));
    }
}
