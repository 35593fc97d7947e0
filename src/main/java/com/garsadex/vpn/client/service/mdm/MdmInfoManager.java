/*
 * Keeps a local encrypted copy of a JSON info document fetched over HTTPS from the MDM server, and
 * parses its version and id fields into infoMap. getMdmInfoFile compares the current server base
 * URL with the one saved in preferences. When they differ or the local file is missing, it
 * downloads to a .tmp file, re-encrypts the content into the local path through updateCache, saves
 * the URL and reloads the map. A 404 is cached as an empty file, so the server is not asked again
 * until its URL changes. The constructor loads whatever local file already exists.
 */
package com.garsadex.vpn.client.service.mdm;

import android.text.TextUtils;
import android.util.JsonReader;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MdmInfoManager {
    public static final String TAG = MdmInfoManager.class.getSimpleName();

    /**
     * Null until an existing local file has been loaded; an empty file gives an empty map, so
     * getVersion returns null in both cases.
     */
    private Map<String, Object> infoMap = null;

    MdmInfoManager() {
        loadInfo(getMdmInfoFilePath());
    }

    /**
     * Reads the cached map only and never downloads; call getMdmInfoFile first so a server change
     * is picked up.
     */
    public String getVersion() {
        return infoMap == null ? null :
                (String)infoMap.get("version");

    }

    private String getServerBaseUrl() {
        try {
            URL u = new URL(MdmManager.getServerUrl());
            String host = u.getHost();
            int port = u.getPort();
            return port == -1 ? "https://" + host
                    : String.format(Locale.US, "https://%s:%d", host, port);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the local file, or null when the server URL is invalid, the download fails, or no
     * local file exists afterwards.
     */
    public File getMdmInfoFile() {
        File infoFile = null;

        String lastServerUrl = getCachedServerUrl();
        String serverUrl = getServerBaseUrl();
        File localFile = getMdmInfoFilePath();
        File tmpFile = getTempFile();

        if (TextUtils.isEmpty(serverUrl)) {
            Log.logError(TAG, "new server address is invalid!");
        } else {
            Log.logInfo(TAG, "cachedServerUrl:" + lastServerUrl);
            Log.logInfo(TAG, "serverUrl:" + serverUrl);

            // e.g. the same URL with an existing file skips the network entirely; a new URL or a
            // deleted local copy forces a download.
            boolean needUpdateCache = !(serverUrl.equals(lastServerUrl) && localFile.exists());
            if(needUpdateCache) {
                String remoteUrl = buildInfoUrl(serverUrl);
                
                // Removes any leftover temp file, so content from an earlier attempt is not taken
                // as the new download.
                tmpFile.delete();
                int ret = downloadMdmInfo(tmpFile, remoteUrl);
                // Keeps the old cache and saved URL and returns null, even when an older local
                // file exists.
                if (ret == -1) {
                    Log.logError(TAG, "download mdm info file failed!");
                    return infoFile;
                } else if (ret == 0) {
                    // On 404 an empty temp file is written, so updateCache stores an empty local
                    // file and records the URL.
                    tmpFile.delete();
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException e) {
                        Log.logErrorThrowable(TAG, "create mdm info file failed!", e);
                    }
                }

                Log.logInfo(TAG, "download mdm info file success ! update cache!");
                updateCache(tmpFile, serverUrl);

                // Removes the temp file after copying; in the empty-file case renameTo has already
                // moved it.
                tmpFile.delete();
            }

            if (!localFile.exists()) {
                Log.logError(TAG, "error mdm info file not exist!");
            } else {
                // Reloads when the cache was just replaced or nothing has been parsed yet.
                if (infoMap == null || needUpdateCache) {
                    loadInfo(localFile);
                }
                infoFile = localFile;
            }
        }

        return infoFile;
    }

    /**
     * Starts a fresh map each time, so fields missing from the new file disappear; empty or
     * unreadable content leaves the map empty.
     */
    private void loadInfo(File localFile) {
        if(localFile != null && localFile.exists()) {
            infoMap = new HashMap<>();

            if (localFile.length() != 0) {
                String content = readFileContent(localFile);
                if(content != null && content.length() != 0) {
                    parseInfo(infoMap, content);
                }
            }
        }
    }

    /**
     * Expects one top-level JSON object and keeps version as a string and id as a long, skipping
     * every other field. On an IOException, the fields read so far stay in data.
     */
    private Map<String, Object> parseInfo(Map<String, Object> data, String content) {
        String name = null;
        JsonReader reader = new JsonReader(new StringReader(content));

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                Log.logDebug(TAG, "mdm info parse name:" + name);
                if("version".equals(name)) {
                    data.put("version", reader.nextString());
                } else if ("id".equals(name)) {
                    data.put("id", reader.nextLong());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Log.logErrorThrowable(TAG, "parse mdm info failed! ", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // do nothing
            }
        }

        return data;
    }

    /**
     * Returns an empty string for an empty file without decrypting, matching the plain empty file
     * stored after a 404; non-empty files go through MdmManager.readDecrypted.
     */
    private String readFileContent(File file) {
        if (file != null) {
            if (file != null && file.exists()) {
                if (file.length() == 0) {
                    return "";
                }
                return MdmManager.readDecrypted(file.getAbsolutePath());
            }

            return null;
        }

        return null;
    }

    /**
     * Replaces the local file: an empty source is moved in as is, and a non-empty one is read and
     * written encrypted to the local path. The URL is saved whenever the source file exists.
     */
    private void updateCache(File file, String cachedServerUrl) {
        if(file != null && file.exists()) {
            File localFile = getMdmInfoFilePath();
            String localFilePath = localFile.getAbsolutePath();

            localFile.delete();
            if (file.length() == 0) {
                file.renameTo(localFile);
            } else {
                byte[] bytes = readBytes(file);
                if (bytes != null && bytes.length > 0) {
                    // Decodes with the platform default charset.
                    String content = new String(bytes, 0, bytes.length);
                    MdmManager.writeEncrypted(localFilePath, content);
                }
            }

            saveCachedServerUrl(cachedServerUrl);
        }
    }

    /**
     * Sizes the buffer from available() and reads once. Returns an empty array for an empty file,
     * and null when the file is missing, nothing was read or an exception occurred.
     */
    private byte[] readBytes(File file) {
        if (file != null && file.exists()) {
            if (file.length() == 0) {
                return new byte[0];
            }

            InputStream is = null;
            byte[] bytes = null;

            try {
                is = new FileInputStream(file.getAbsoluteFile());
                bytes = new byte[is.available()];
                int read = is.read(bytes);
                if(read <= 0) {
                    Log.logError(TAG, "read new mdm info file failed! " + file.getAbsoluteFile());
                    return null;
                }
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "read new mdm info file failed! ", e);
                bytes = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Null when no URL has been saved yet, so the next getMdmInfoFile with a valid server URL
     * downloads.
     */
    public String getCachedServerUrl() {
        return EMMPrefs.getString2(SFApplication.getContext(), "key.string.last_cached_mdm_server_url", null);
    }

    private void saveCachedServerUrl(String cacheedServerUrl) {
        EMMPrefs.putString(SFApplication.getContext(), "key.string.last_cached_mdm_server_url", cacheedServerUrl);
    }

    public File getMdmInfoFilePath() {
        // The path comes from the MdmManager value mdm_info_file_path; getTempFile appends .tmp to
        // the same value.
        String localFilePath =  MdmManager.getValue("mdm_info_file_path");
        File localFile = new File(localFilePath);
        return localFile;
    }

    private File getTempFile() {
        String localFilePath =  MdmManager.getValue("mdm_info_file_path") + ".tmp";
        File localFile = new File(localFilePath);
        return localFile;
    }

    public String buildInfoUrl(String serverUrl) {
        // Appends the fixed info path to the base URL built by getServerBaseUrl.
        return String.format(Locale.getDefault(), "%s%s",
                serverUrl, "/com/mdm_info.json");
    }

    /**
     * return 0 if get http 404
     * return 1 if get success
     * return -1 if get other  error
     */
    public int downloadMdmInfo(File localFile, String remoteUrl) {
        Log.logInfoFormat(TAG, "start download mdm info file localpath:%s from:%s", localFile.getAbsoluteFile(), remoteUrl);

        InputStream input = null;
        FileOutputStream output = null;
        HttpsURLConnection connection = null;

        // A failure to set up the connection also maps to -1.
        connection = openConnection(remoteUrl);
        if (connection == null) {
            Log.logError(TAG, "init https url connection fail.");
            return -1;
        }

        try {
            connection.connect();

            final int responseCode = connection.getResponseCode();
            Log.logDebug(TAG, "HTTP response code: " + responseCode);
            // Returns before any file is opened, so the target file stays as the caller left it.
            if (responseCode == 404) {
                return 0;
            }

            if (responseCode == 200) {
                // The content length is only logged; the loop reads until the end of the stream
                // whatever it says.
                int length = connection.getContentLength();
                Log.logInfo(TAG, "download  mdm info file length:" + length);

                // Opened only on 200, truncating any earlier content.
                output = new FileOutputStream(localFile, false);
                input = connection.getInputStream();

                int total = 0;
                byte[] data = new byte[4096];
                while (true) {
                    int r = input.read(data);
                    if (r == -1) {
                        break;
                    }
                    output.write(data, 0, r);
                    total += r;
                }
                Log.logInfo(TAG, "download  mdm info file over success! length:" + total);
            } else {
                return -1;
            }
        } catch (IOException e) {
            Log.logError(TAG, "Cannot download  mdm info file: " + e.getMessage());
            return -1;
        } finally {
            // Streams and the connection are closed on every path, including the early 404 and -1
            // returns.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {}
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {}
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return 1;
    }

    /**
     * Builds a GET connection on a TLS context initialised with the default key and trust
     * managers. It also sets the default hostname verifier, a 10 s connect and 60 s read timeout,
     * and follows redirects. Returns null on any setup exception; a non-https URL makes the cast
     * throw, which the last handler catches.
     */
    private HttpsURLConnection openConnection(String remoteUrl) {
        HttpsURLConnection urlConnection = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            URL url = new URL(remoteUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            // set up the SSL connection
            urlConnection.setSSLSocketFactory(sc.getSocketFactory());
            urlConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setInstanceFollowRedirects(true);

            return urlConnection;
        } catch (IOException e) {
            Log.logError(TAG, "Failed init https connection: " + e.getMessage());
        } catch (KeyManagementException e) {
            Log.logError(TAG, "Failed init https connection: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.logError(TAG, "Failed init https connection: " + e.getMessage());
        } catch (Exception e) {
            Log.logError(TAG, "Failed init https connection: " + e.getMessage());
        }

        return null;
    }

    /**
     * The holder creates the instance, which loads the local file, on the first call.
     */
    public static MdmInfoManager getInstance() {
        return MdmInfoManagerHolder.instance;
    }
}
