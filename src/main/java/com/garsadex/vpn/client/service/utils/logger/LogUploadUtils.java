/*
 * Exchanges plist requests about device logs with a configured notify endpoint, exports logs to a
 * zip, and posts such a zip to a bug-report server. The log-upload query and the log push build
 * the same dict of request type and device id, send it through a LogUploadClient freshly built
 * from preferences, and map the reply's integer "Result" to a status code. exportLog writes a
 * timestamped zip at the external storage root. uploadBugReport posts a zip as a multipart form
 * and judges the server's JSON reply. Failures are logged and returned as codes or null rather
 * than thrown.
 */
package com.garsadex.vpn.client.service.utils.logger;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.https.FormFileBuilder;
import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class LogUploadUtils {

    private static final String TAG = "LogUploadUtils";

    /**
     * Returns 0 or 1 when the reply's Result has that value, and -1 when serializing, sending or
     * parsing fails, or when Result holds any other value.
     */
    public static int queryLogUploadEnabled() {
        Log.logDebug(TAG, String.format("begin to do queryLogUploadEnabled"));
        int ret = -1;

        PlistDict dict = new PlistDict();
        dict.put("request_type", "log_conf");
        dict.put("mobileid", MdmManager.getValue("device_id"));

        byte[] data = NsUtils.toBytes(dict);
        if (data == null) {
            Log.logError(TAG, "get NSDictionary bytes fail");
            return ret;
        }

        LogUploadClient client = createUploadClient();
        byte[] result = client.sendRequest(data);
        if (null == result) {
            Log.logError(TAG, "can't get queryLogUploadEnabled");
            return ret;
        }

        try {
            // The cast throws if the reply's root is not a dictionary, and the catch below then
            // yields -1.
            PlistDict response = (PlistDict) PlistParser.parse(result);
            ret = NsUtils.getInt(response, "Result");
            Log.logDebugFormat(TAG, "queryLogUploadEnabled Result:%d", ret);
            switch (ret) {
                case 0:
                    return 0;
                case 1:
                    return 1;
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "queryLogUploadEnabled fail", e);
        }
        return -1;
    }


    /**
     * Posts the file with a push_log request and moves the server's Result into another range: 0
     * becomes 2 and 1 becomes 3. Any other value or any failure gives -1, so the values stay
     * distinct from those of queryLogUploadEnabled.
     */
    public static int uploadLog(@NonNull File file) {
        Log.logDebug(TAG, String.format("begin to upload log:%s.", file.getAbsoluteFile()) + ", file size: " + file.length());
        int ret = -1;

        PlistDict dict = new PlistDict();
        dict.put("request_type", "push_log");
        dict.put("mobileid", MdmManager.getValue("device_id"));

        byte[] data = NsUtils.toBytes(dict);
        if (null == data) {
            Log.logError(TAG, "get NSDictionary bytes fail");
            return ret;
        }

        LogUploadClient client = createUploadClient();
        byte[] result = client.sendRequestWithFile(data, file);
        if (null == result) {
            Log.logError(TAG, "uploadLog failed.");
            return ret;
        }

        try {
            PlistDict response = (PlistDict) PlistParser.parse(result);
            ret = NsUtils.getInt(response, "Result");
            Log.logDebugFormat(TAG, "uploadLog Result:%d", ret);
            switch (ret) {
                case 0:
                    return 2;
                case 1:
                    return 3;
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "queryLogUploadEnabled fail", e);
        }

        return -1;
    }


    /**
     * Packs logs at the given level into a zip at the external storage root and returns it.
     * Returns null when storage is not mounted, the file cannot be created, or packing throws.
     */
    public static File exportLog(int logLevel) {
        // The name carries local time down to the second, so two exports in the same second get
        // the same file name.
        String zipFileName = String.format("androidLog_%s.zip", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Calendar.getInstance().getTime()));
        File file = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File sdcardRootPath = Environment.getExternalStorageDirectory();
            File zipFile = new File(sdcardRootPath.getAbsolutePath() + File.separator + zipFileName);
            // An existing file with that name is not recreated; packLogsWithSources is then given
            // that same file.
            if (!zipFile.exists()) {
                try {
                    boolean ret = zipFile.createNewFile();
                    if (!ret) {
                        Log.logError(TAG, "zipFile.createNewFile() failed.");
                        return null;
                    }
                } catch (IOException e) {
                    Log.logError(TAG, "zipFile.createNewFile() failed.");
                    return null;
                }
            }

            String zipFileRealPath = zipFile.toString();
            Log.logDebug(TAG, String.format("export path name:%s.", zipFileRealPath));
            try {
                Log.packLogsWithSources(zipFile, logLevel);
            } catch (IOException e) {
                Log.logErrorThrowable(TAG, "fail to export log:IOException.", e);
                return null;
            }

            file = new File(zipFileRealPath);
        } else {
            Log.logError(TAG, "can not opration sdcard");
        }
        return file;
    }

    public static File exportDefaultLog() {
        return exportLog(1);
    }


    /**
     * Reads URL, certificate path and password from preferences on every call, so each request
     * uses the current settings. Any of the three may be null.
     */
    private static LogUploadClient createUploadClient() {
        Context appCtx = SFApplication.getContext();
        UploadConfig uploadConfig = new UploadConfig(
                EMMPrefs.getStringOrNull(appCtx, "key.String.NOTIFY_URL"),
                EMMPrefs.getStringOrNull(appCtx, "key.String.NOTIFY_CERT"),
                EMMPrefs.getStringOrNull(appCtx, "key.String.NOTIFY_CERT_PASSWORD")
        );
        // The certificate password is deliberately left out of the log
        Log.logDebugFormat(TAG, "doom url:%s, cert path:%s", uploadConfig.url, uploadConfig.certPath);

        return new LogUploadClient(uploadConfig);
    }

    /**
     * Returns -1 for a null file or a null or empty response. Returns 2 when the JSON result is
     * "success" and carries an issue_id, and 3 for "error", any other result, or a reply that
     * cannot be parsed.
     */
    public static int uploadBugReport(File zipFile) {
        int ret = -1;

        if (null == zipFile) {
            return ret;
        }
        Log.logDebugFormat(TAG, "start upLoad to bug report");

        // The system property bugreport.url points the report at another server (a test host).
        String url = System.getProperty("bugreport.url", "http://bugreport.example/report.php");
        String response = postBugReport(url, zipFile);
        if (null == response) {
            Log.logError(TAG, "uploadLog failed.");
            return ret;
        }
        if (TextUtils.isEmpty(response))
            return ret;
        Log.logDebugFormat(TAG, "upload bug report result:" + response);
        try {
            // The JSON is cut from the first "{" to the last "}", so surrounding text is dropped;
            // "ok {\"result\":\"error\"} bye" yields {"result":"error"}. With no "{", start is -1,
            // substring throws, and the catch returns 3.
            int start = response.indexOf("{");
            int end = response.lastIndexOf("}") + 1;
            String jsonString = response.substring(start, end);
            JSONObject json = new JSONObject(jsonString);
            String result = json.getString("result");
            if (TextUtils.equals(result, "success")) {
                ret = 2;
                // The value is discarded, but getLong throws when issue_id is missing or not
                // numeric, so such a success ends in the catch and returns 3.
                json.getLong("issue_id");
                return ret;
            } else if(TextUtils.equals(result, "error")) {
                return 3;
            }
        } catch (Exception e) {
            Log.logErrorFormat(TAG, "upload error. %s ", response, e);
            return 3;
        }

        return 3;
    }


    /**
     * Sends user name, VPN host and device model as form fields, with the zip as the "file" part,
     * and returns the response text. Returns null when the request raises SFException; an unset
     * user name or host is sent as "unknown".
     */
    private static String postBugReport(String url, File file) {
        String result = null;
        String username = (String) SettingManager.getInstance().getSetting("settings.userName", "unknown");
        String server = EMMPrefs.getString2(SFApplication.getContext(), "key.string.VPN_HOST", "unknown");
        String mobileId = Build.MODEL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user", username);
        params.put("vpn", server);
        params.put("mobile", mobileId);
        HttpRequest request = null;

        try {
            request = HttpRequest.post(url, params);
            FormFileBuilder fileBuilder = new FormFileBuilder(file);
            fileBuilder.setPartName("file");

            request.setPostFile(fileBuilder);
            request.setRequestHeader("ACCEPT-CHARSET", "gzip");
            request.setConnectTimeout(10);

            result = request.getResponse();
        } catch (SFException e) {
            Log.logErrorThrowable(TAG, "upLoad to bug report error.", e);
        } finally {
            // Runs whether the response was read or SFException was thrown; request is still null
            // here if post itself threw.
            IoUtils.closeQuietly(request);
        }
        return result;
    }
}
