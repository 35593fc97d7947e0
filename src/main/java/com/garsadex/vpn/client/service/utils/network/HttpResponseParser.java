/*
 * Reads raw HTTP response text line by line. It records the status code, Location and
 * Content-Length, and stores each Set-Cookie pair in the HttpConnect cookie store under the host
 * held in global settings. After cookie handling, TWFID and MOBILETWFID are made equal, and the
 * resulting TWFID is saved to the twfid.twfid setting. parseHeaders stops at the blank line;
 * parseResponse does the same, then returns the rest as the body. Parsed values stay in this
 * instance's fields.
 */
package com.garsadex.vpn.client.service.utils.network;

import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class HttpResponseParser {
    private final HttpConnect connection;

    private String body;
    /**
     * Stays 0 unless a line starts with "HTTP/1.".
     */
    private int statusCode = 0;
    private String location;
    /**
     * Stays 0 without a Content-Length header; a value that is not an integer makes parsing throw
     * NumberFormatException.
     */
    private int contentLength = 0;

    public HttpResponseParser() {
        // Cookies parsed by this instance go into a freshly created HttpConnect.
        this.connection = new HttpConnect();
    }

    public HttpResponseParser(@NonNull HttpConnect connection) {
        this.connection = connection;
    }

    public void parseHeaders(String header) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(header));
        String line;

        String strCookie = null;

        while (null != (line = reader.readLine())) {
            line = line.trim();
            if (line.startsWith("HTTP/1.")) {
                // Example: "HTTP/1.1 302 Found" splits on whitespace into "HTTP/1.1", "302" and
                // "Found", giving 302.
                statusCode = Integer.parseInt(line.split("\\s+")[1]);
            } else if (line.startsWith("Set-Cookie: ")) {
                // Only the piece after the first ": " is kept, so a value that itself contains ":
                // " is cut at that point.
                strCookie = line.split(": ")[1];
            } else if (line.startsWith("Location: ")) {
                location = line.split(": ")[1];
            } else if (line.startsWith("Content-Length: ")) {
                contentLength = Integer.parseInt(line.split(": ")[1]);
            } else if (line.equals("")) {
                // The blank line ends the headers, and any body after it is left unread.
                break;
            }

            if (strCookie != null) {
                // Example: "TWFID=abc; path=/; secure" gives "TWFID=abc", "path=/" and "secure";
                // only TWFID=abc is stored, because path is an attribute and secure has no '='.
                String[] splits = strCookie.split(";\\s*");
                String host = (String) SettingManager.getInstance().getGlobal("global_host");
                //cookie in android, need to distinguish TWFID
                boolean bMobileTwfid = false;
                String mobileTwfid = null;

                for (String split : splits) {
                    // A value that contains '=' splits into more than two parts and is skipped.
                    String[] pairs = split.split("=");
                    if (pairs.length == 2 && !isCookieAttribute(pairs[0])) {
                        connection.setCookie(host, pairs[0], pairs[1]);
                        if ("MOBILETWFID".equals(pairs[0])) {
                            bMobileTwfid = true;
                            mobileTwfid = pairs[1];
                        }
                    }
                }

                // MOBILETWFID takes priority, and its value overwrites TWFID.
                if (bMobileTwfid) {
                    connection.setCookie(host, "MOBILETWFID", mobileTwfid);
                    connection.setCookie(host, "TWFID", mobileTwfid);
                } else {
                    // Without MOBILETWFID, whatever TWFID the store already holds for the host,
                    // possibly from an earlier response, is copied into MOBILETWFID.
                    String twfid = connection.getCookieValue(host, "TWFID");
                    connection.setCookie(host, "MOBILETWFID", twfid);
                }

                SettingManager.getInstance().putSetting("twfid.twfid",
                        connection.getCookieValue(host, "TWFID"));
            }
        }
    }

    /**
     * Handles headers the same way as parseHeaders, then gathers every remaining character as the
     * body and keeps it in the body field.
     */
    public String parseResponse(String response) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(response));
        String line;
        String strCookie = null;

        while (null != (line = reader.readLine())) {
            line = line.trim();
            if (line.startsWith("HTTP/1.")) {
                statusCode = Integer.parseInt(line.split("\\s+")[1]);
            } else if (line.startsWith("Set-Cookie: ")) {
                strCookie = line.split(": ")[1];
            } else if (line.startsWith("Location: ")) {
                location = line.split(": ")[1];
            } else if (line.startsWith("Content-Length: ")) {
                contentLength = Integer.parseInt(line.split(": ")[1]);
            } else if (line.equals("")) {
                break;
            }

            if (strCookie != null) {
                String[] splits = strCookie.split(";\\s*");
                String host = (String) SettingManager.getInstance().getGlobal("global_host");
                //cookie in android, need to distinguish TWFID
                boolean bMobileTwfid = false;
                String mobileTwfid = null;

                for (String split : splits) {
                    String[] pairs = split.split("=");
                    if (pairs.length == 2 && !isCookieAttribute(pairs[0])) {
                        connection.setCookie(host, pairs[0], pairs[1]);
                        if ("MOBILETWFID".equals(pairs[0])) {
                            bMobileTwfid = true;
                            mobileTwfid = pairs[1];
                        }
                    }
                }

                // session cookie values are not written to the log
                Log.logDebug("HttpHeadReader", line.startsWith("Set-Cookie: ") ? "Set-Cookie: <hidden>" : line);

                if (bMobileTwfid) {
                    connection.setCookie(host, "MOBILETWFID", mobileTwfid);
                    connection.setCookie(host, "TWFID", mobileTwfid);
                } else {
                    String twfid = connection.getCookieValue(host, "TWFID");
                    connection.setCookie(host, "MOBILETWFID", twfid);
                }

                SettingManager.getInstance().putSetting("twfid.twfid",
                        connection.getCookieValue(host, "TWFID"));
            }
        }

        // Reading by chars in 4096-char chunks keeps the body's own line breaks, unlike the
        // readLine loop above.
        StringBuilder bodyBuilder = new StringBuilder();
        char buffer[] = new char[4096];
        int ch;
        while (-1 != (ch = reader.read(buffer, 0, buffer.length))) {
            bodyBuilder.append(buffer, 0, ch);
        }

        body = bodyBuilder.toString();
        return body;
    }

    /**
     * Matching ignores case after trimming; flags such as secure carry no '=' and are already
     * dropped by the pair-length check.
     */
    private static boolean isCookieAttribute(String name) {
        String n = name.trim();
        return n.equalsIgnoreCase("path") || n.equalsIgnoreCase("domain")
                || n.equalsIgnoreCase("expires") || n.equalsIgnoreCase("max-age")
                || n.equalsIgnoreCase("samesite");
    }
}
