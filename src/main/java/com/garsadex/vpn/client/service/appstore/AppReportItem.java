/*
 * Per-package fields for one installed-app report, filled by AppReporter and by the size
 * callbacks.
 */
package com.garsadex.vpn.client.service.appstore;

class AppReportItem {
    final AppReporter reporter;

    String name;
    String identifier;
    String version;
    long codeSize;
    long dataAndCacheSize;
    String mark;
    int status;

    AppReportItem(AppReporter reporter) {
        this.reporter = reporter;
    }

}
