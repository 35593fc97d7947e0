package com.garsadex.vpn.client.service.line;

/**
 * Result of a line selection: the selected gateway URL as the user named it (domain form), the
 * same line as an IP URL, the selection type and the candidate lines.
 */
public class LineInfo {
    /** Selected line, domain form, e.g. https://vpn.example.com:443. */
    public final String selectedUrl;
    /** How the line was found; 2 means taken from the line cache. */
    public final int type;
    /** Selected line, IP form, e.g. https://192.0.2.1:443. */
    public final String ipUrl;
    /** All candidate lines the gateway offers. */
    public final String[] candidates;

    public LineInfo(String selectedUrl, int type, String ipUrl, String[] candidates) {
        this.selectedUrl = selectedUrl;
        this.type = type;
        this.ipUrl = ipUrl;
        this.candidates = candidates;
    }

    @Override
    public String toString() {
        return selectedUrl + "[" + ipUrl + "]";
    }
}
