/*
 * Process-wide singleton, reached through getInstance, that tracks EMM authorization. A repeating
 * timer fires AuthTimerCallback, whose check result codes reach AuthTimerHandler on the main
 * looper through sendResultMessage; AuthorizationAuth reports parsed results back through
 * applyResult, which can change the timer period and stores the server rank. The challenge field
 * links both directions: each request payload records the random and rank it sends, and
 * verifyRandom compares one reply against them. Construction also reads the client rank and copies
 * two key files from assets when they are absent.
 */
package com.garsadex.vpn.client.service.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.RepeatingTimer;
import com.garsadex.vpn.client.service.utils.TimerCallback;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AuthorManager {

    boolean enabled;
    private boolean resultReceived;

    private boolean checkEnabled = false; // default is false

    /**
     * Last code stored by setAuthorizationResult; notifyResult posts it again.
     */
    private int authorizationResult;
    private int authorRank; // 服务器认证返回的Rank
    private int clientRank; // 客户端验证得到的Rank

    /**
     * Timer period in milliseconds, one hour by default; replaced when the server sends a
     * different positive interval.
     */
    long timerIntervalMs;
    private final TimerCallback timerCallback;
    AuthTimerHandler handler;
    RepeatingTimer timer;
    public String userName;
    /**
     * Run of consecutive failed timer checks while the server answered; AuthTimerCallback
     * increments it and resets it at five.
     */
    int failureCount;
    /**
     * Challenge from the most recently built request payload; each new payload overwrites it.
     */
    public AuthChallenge challenge;
    Context appContext;

    /**
     * Runs once, from AuthorManagerHolder; SFApplication's context must already exist, since the
     * rank and the asset copies read through it.
     */
    AuthorManager() {
        this.timerIntervalMs = 3600000L;

        failureCount = 0;
        timerCallback = new AuthTimerCallback(this);

        // Bound to the main looper, so results reach AuthTimerHandler on the main thread whichever
        // thread posts them.
        handler = new AuthTimerHandler(this, Looper.getMainLooper());
        timer = new RepeatingTimer("AuthorManagerTimer");

        challenge = new AuthChallenge();

        appContext = SFApplication.getContext();

        initRank();

        checkKeyFiles();
    }

    /**
     * Read once at construction; later changes to the EMM rank are not seen by this object.
     */
    private void initRank() {
        clientRank = MdmOperation.getEmmAuthRank(appContext);
        Log.logDebug(TAG, "init clent rank to " + clientRank);
    }

    public int getClientRank() {
        return clientRank;
    }

    /**
     * Clears both flags and the stored password-auth flag, and stops periodic checks; with
     * checkEnabled false, the next checkAuthorized simply starts the timer again.
     */
    public void resetAuthorization() {
        setResultReceived(false);
        setCheckEnabled(false);
        saveUsingPasswordAuth(appContext, false);
        timer.stop();
    }

    public void setResultReceived(boolean received) {
        resultReceived = received;
    }

    public void setCheckEnabled(boolean enabled) {
        checkEnabled = enabled;
    }

    public void saveUsingPasswordAuth(Context context, boolean usingPasswordAuth) {
        EMMPrefs.putBoolean(context, "key.boolean.USING_PASSWORD_AUTH", usingPasswordAuth);
    }

    public boolean isUsingPasswordAuth(Context ctx) {
        return EMMPrefs.getBoolean2(ctx, "key.boolean.USING_PASSWORD_AUTH", false);
    }

    /**
     * Returns true only when checking is enabled, no result has arrived yet and the PAST_AUTH_EMM
     * cookie is not "1"; that case posts -5 instead of starting the timer. Every other case starts
     * the timer and returns false.
     */
    public boolean checkAuthorized() {
        Log.logInfo(TAG, "is authed / is authored : " + checkEnabled + "/" + resultReceived);
        boolean ret = false;
        if (checkEnabled && !resultReceived) {
            boolean pastAuth = isPastAuthEmm();
            Log.logInfo(TAG, "isPastAuthEmm: " + pastAuth);
            if (pastAuth) {
                getInstance().startTimer();
            } else {
                sendResultMessage(-5);
                ret = true;
            }
        } else {
            getInstance().startTimer();
        }

        return ret;
    }

    /**
     * Reads the cookie for the current global host; a missing cookie gives null, which counts as
     * not passed.
     */
    private boolean isPastAuthEmm() {
        String globalHost = (String) SettingManager.getInstance().getGlobal("global_host");
        HttpConnect httpConn = new HttpConnect();
        String vpnResult = httpConn.getCookieValue(globalHost, "PAST_AUTH_EMM");
        return TextUtils.equals(vpnResult, "1");
    }

    /**
     * Called from AuthorizationAuth.parseCheckResult after each check whose reply object was
     * found.
     */
    public void applyResult(AuthorizationResult result) {
        setAuthorizationResult(result.code, result.interval, result.rank);
    }

    /**
     * Minutes become milliseconds, so 30 gives 1,800,000; the timer is rescheduled with a
     * one-second delay only when that value is positive and differs from the current period, so -1
     * or an unchanged interval leaves it running as is.
     */
    public void setAuthorizationResult(int result, int timeIntervalMinute, int rank) {

        authorizationResult = result;

        int timeInterval = (timeIntervalMinute * 1000) * 60;
        if ((timeInterval > 0) && (timerIntervalMs != (long) timeInterval)) {
            timerIntervalMs = (long) timeInterval;
            timer.reschedule(1000L, timerIntervalMs);
        }

        // The rank goes to the global setting only when positive and changed; -1 from a failed
        // parse keeps the old one.
        if ((rank > 0) && (authorRank != rank)) {
            authorRank = rank;
            SettingManager.getInstance().putGlobal("aurhor_rank",
                    String.valueOf(authorRank));
        }

        Log.logInfo(TAG, "setAuthorizationResult: " + result + "|" + timeInterval + "|" + rank);
        // Marked as received even for error codes, so later checkAuthorized calls stop posting -5.
        setResultReceived(true);
    }

    public void notifyResult() {
        sendResultMessage(authorizationResult);
    }

    /**
     * Posts message 0 with the code in arg1; the handler's queue delivers it on the main looper,
     * so any thread may call this.
     */
    public void sendResultMessage(int result) {
        Message message = handler.obtainMessage(0);
        message.arg1 = result;
        handler.sendMessage(message);
    }

    /**
     * First run after one second, then every timerIntervalMs.
     */
    public void startTimer() {
        timer.start(timerCallback, 1000L, timerIntervalMs);
    }

    /**
     * Downloads the key from the global host and swaps it in through a temporary file; returns
     * true once the bytes are written, a null body leaves the existing file untouched, and any
     * exception is logged and gives false.
     */
    public boolean updateAuthorKey() {

        boolean result = false;

        String globalHost = (String) SettingManager.getInstance().getGlobal("global_host");
        String authrokey = globalHost + "/com/emm_pubkey_svpn.enc.key";

        try {
            byte[] keyData = new HttpConnect().requestBytes(authrokey, null, "GET", null);

            if (keyData != null) {
                // 下载到临时文件
                File tmpKeyFile = new File(appContext.getFilesDir(), "emm_pubkey_svpn.enc.key.tmp");
                if (tmpKeyFile.exists()) {
                    tmpKeyFile.delete();
                }
                FileOutputStream out = new FileOutputStream(tmpKeyFile);
                try {
                    out.write(keyData);
                } finally {
                    IoUtils.closeQuietly(out);
                }
                tmpKeyFile.setReadable(true);

                // 删除原文件
                File keyFile = new File(appContext.getFilesDir(), "emm_pubkey_svpn.enc.key");
                if (keyFile.exists()) {
                    keyFile.delete();
                }

                // 重命名
                tmpKeyFile.renameTo(keyFile);

                Log.logInfo(TAG, "update author key success");
                result = true;
            }
        } catch (Exception ex) {
            Log.logError(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Posts DelayedAuthCheck with no delay on a Handler bound to the calling thread's looper, so
     * it runs after the current message; the caller must be on a thread with a looper.
     */
    final void delayedCheck() {
        Handler vpnHandler = new Handler();
        vpnHandler.postDelayed(new DelayedAuthCheck(AuthorManager.this), 0);
    }

    /**
     * Maps result codes to localized text: -4 and 1 give an empty string, 7 is the code
     * AuthTimerCallback substitutes after five failures in a row, and unlisted codes get the
     * generic unknown text.
     */
    public String getErrorMessage(int errorCode) {
        String info = "";

        switch (errorCode) {
            case -6:
                info = appContext.getString(R.string.authorization_timereheck_random);
                break;

            case -5:
                info = appContext.getString(R.string.authorization_no_check);
                break;

            case -4:
            case 1:
                info = "";
                break;

            case -3:
                info = appContext.getString(R.string.authorization_timereheck_paraerror);
                break;

            case -2:
                info = appContext.getString(R.string.authorization_timereheck_rank_error);
                break;

            case -1:
                info = appContext.getString(R.string.authorization_timereheck_illegal);
                break;

            case 0:
                info = appContext.getString(R.string.authorization_timereheck_error);
                break;

            case 2:
                info = appContext.getString(R.string.authorization_timereheck_freize);
                break;

            case 7:
                info = appContext.getString(R.string.authorization_timereheck_fake_net_error);
                break;

            default:
                info = appContext.getString(R.string.authorization_timereheck_unkown);
        }

        return info;
    }

    /**
     * Same value as getClientRank; it is the rank AuthorizationAuth puts in each payload.
     */
    public int getRank() {
        return clientRank;
    }

    /**
     * Both files are always checked; returns true only when neither needed copying or each copy
     * succeeded.
     */
    private boolean checkKeyFiles() {

        boolean flag = ensureKeyFile("emm_pubkey_svpn.enc.key", false);

        boolean sxfRegFlag = ensureKeyFile("emm_pubkey_sxf.key", false);
        flag = flag && sxfRegFlag;

        return flag;
    }

    /**
     * Copies the asset of the same name into the files directory when the file is missing or force
     * is set; an existing file is kept as it is.
     */
    private boolean ensureKeyFile(String keyFileName, boolean force) {

        boolean flag = true;

        File keyFile = new File(appContext.getFilesDir(), keyFileName);
        if (!keyFile.exists() || force) {
            keyFile.delete();

            if (extractAsset(appContext, keyFile, keyFileName)) {
                if (!keyFile.setReadable(true)) {
                    Log.logError(TAG, "set read able failed");
                    flag = false;
                }
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Streams the asset in 1 KB chunks; on an exception false is returned and the output may
     * already hold part of the data.
     */
    private boolean extractAsset(Context context, File output, String assetName) {

        boolean result = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(assetName);

            outputStream = new FileOutputStream(output);

            int length;
            byte[] buffer = new byte[1024];
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                Log.logError(TAG, e.getMessage());
            }
        }

        if (!result) {
            Log.logError(TAG, "Extract key file failed");
        }

        return result;
    }

    /**
     * Checks a parsed reply against the stored challenge once: ready is cleared on first use, so a
     * later reply passes through unchanged. A code of 1 whose reply rank is below the sent rank
     * becomes -2; otherwise any random mismatch becomes -6. Example: sent rank 3 and random 42;
     * reply code 1 with rank 2 gives -2, and code 1 with rank 3 but random 7 gives -6.
     */
    public int verifyRandom(AuthChallenge challenge, int respCode) {
        if (this.challenge.ready) {
            this.challenge.ready = false;

            if ((respCode == 1)
                    && (this.challenge.rank > challenge.rank)) {
                respCode = -2;
            } else if (this.challenge.random != challenge.random) {
                Log.logError(TAG, "author check random error");
                respCode = -6;
            }
        }

        return respCode;
    }

    /**
     * Returns true only for HTTP 200 from the global host; size is passed as the connect timeout,
     * and any exception counts as unreachable.
     */
    public boolean checkServerConnect(int size) {
        boolean result = false;

        try {
            String globalHost = (String) SettingManager.getInstance().getGlobal("global_host");

            HttpRequest downloader = HttpRequest.get(globalHost);
            try {
                downloader.setConnectTimeout(size);

                long code = downloader.getResponseCode();
                result = (code == 200);
                Log.logDebug(TAG, "detect vpn url " + globalHost + " " + code);
            } finally {
                IoUtils.closeQuietly(downloader);
            }
        } catch (Exception ex) {
            Log.logError(TAG, "check connect server error:" + ex.getMessage());
        }

        return result;
    }

    /**
     * The instance is built when AuthorManagerHolder is first initialized, which class loading
     * performs once.
     */
    public static final AuthorManager getInstance() {
        return AuthorManagerHolder.instance;
    }

    private static final String TAG = "AuthorManager";
}
