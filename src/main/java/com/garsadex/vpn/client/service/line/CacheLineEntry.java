package com.garsadex.vpn.client.service.line;

/**
 * The cached line of one network kind: "selectedUrl;ipUrl", the network identity, the candidates
 * joined by ';' and the time of the selection in milliseconds. Empty strings when nothing is cached.
 */
class CacheLineEntry {
    final String line;
    final String info;
    final String candidate;
    final String time;

    CacheLineEntry() {
        this("", "", "", "");
    }

    CacheLineEntry(String line, String info, String candidate, String time) {
        this.line = line;
        this.info = info;
        this.candidate = candidate;
        this.time = time;
    }
}
