/*
 * Accepts files whose names end in ".p12" or ".pfx", except one named exactly "cert.p12"; matching
 * is case-sensitive, so "A.P12" is rejected.
 */
package com.garsadex.vpn.client.phone;

import java.io.File;
import java.io.FileFilter;

class P12FileFilter implements FileFilter {
    final CertManageActivity activity;

    P12FileFilter(CertManageActivity certManageActivity) {
        this.activity = certManageActivity;
    }

    @Override // java.io.FileFilter
    public boolean accept(File file) {
        return (file.getName().endsWith(".p12") || file.getName().endsWith(".pfx")) && !file.getName().equals("cert.p12");
    }
}
