package com.garsadex.vpn.client.service.utils.plist;

import android.util.Base64;

/**
 * A plist data value, written as Base64 text.
 */
public class PlistData extends ConfigItem {

    private final byte[] bytes;

    public PlistData(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * Decodes the Base64 text of a data element; whitespace inside the text is ignored.
     */
    public static PlistData fromBase64(String text) {
        return new PlistData(Base64.decode(text.replaceAll("\\s", ""), Base64.DEFAULT));
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    void appendXml(StringBuilder out, int level) {
        indent(out, level);
        out.append("<data>").append(Base64.encodeToString(bytes, Base64.NO_WRAP)).append("</data>\n");
    }

    @Override
    public String toString() {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
