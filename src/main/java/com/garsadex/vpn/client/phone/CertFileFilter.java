/*
 * Accepts files whose names end in .p12 or .pfx, except one named exactly cert.p12; the match is
 * case-sensitive, so a name ending in .P12 is rejected.
 */
package com.garsadex.vpn.client.phone;

import java.io.File;
import java.io.FileFilter;

class CertFileFilter implements FileFilter {

    final AuthActivity activity;

    CertFileFilter(AuthActivity authActivity)
    {
        this.activity = authActivity;
    }

    @Override
    public boolean accept(File file) {
        return ((file.getName().endsWith(".p12") || file.getName().endsWith(".pfx")) && !file
                .getName().equals("cert.p12"));
    }
}
