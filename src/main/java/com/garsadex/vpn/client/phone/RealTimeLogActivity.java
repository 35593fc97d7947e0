/*
 * Shows two logs on screen. The real-time log comes from RealTimeLogModel and arrives through
 * onMessage. The engineer log comes from CallbackRegistry, arrives through onResult, and its view
 * starts hidden. onCreate binds the views and title bar, fills both texts from what the stores
 * already hold, then registers for new entries, and each callback hands the text to a UI-thread
 * task. The title bar menu offers clearing and exporting; saveLogToFile writes text to a file
 * under external storage and shareFile offers a file to other apps.
 */
package com.garsadex.vpn.client.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.nettest.Callback;
import com.garsadex.vpn.client.detect.nettest.CallbackRegistry;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.ScrollingPopupMenu;
import com.garsadex.vpn.client.phone.setting.RealTimeLogModel;
import com.garsadex.vpn.client.phone.setting.StringCallback;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Real Time Log Activity.
 */
public class RealTimeLogActivity extends BaseActivity implements
        Callback<String>, StringCallback {


    TextView realLogText = null;
    TextView engineerLogText = null;
    ScrollView realLogScroll = null;
    private ScrollView engineerLogScroll;
    private View titleBar;
    private ScrollingPopupMenu popupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the VPN state is none, the saved state is discarded and the app returns to its entry
        // screen. No layout or listeners are set up, so the view fields stay null.
        if (CommonUtils.isVpnStateNone()) {
            super.onCreate(null);
            Log.logWarn("RealTimeLog", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_settings_realtime_log);

            // Must run first, because the following steps use the views it binds.
            onLogout();

            showRootDeniedDialog();

            // Registered after the initial fill, so new entries are added to text that is already
            // shown.
            RealTimeLogModel.getInstance().setRealTimeUpdateListener(this);
            CallbackRegistry.getInstance().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registry registration is handled by onStop and onRestart, so only the model listener is
        // removed here.
        RealTimeLogModel.getInstance().unsetRealTimeUpdateListener();
    }

    public void onLogout() {
        realLogText = (TextView) findViewById(R.id.tv_realtime_log);
        realLogScroll = (ScrollView) findViewById(R.id.scroll_real_log);

        engineerLogText = (TextView) findViewById(R.id.tv_engineer_log);
        engineerLogScroll = (ScrollView) findViewById(R.id.scroll_engineer_log);
        // The engineer log view is hidden from the start, but its text is still filled and
        // updated.
        engineerLogScroll.setVisibility(View.GONE);

        realLogScroll.requestDisallowInterceptTouchEvent(true);
        realLogScroll.setSmoothScrollingEnabled(true);
        realLogScroll.setFillViewport(true);

        titleBar = new TitleBarBuilder(this)
                .setLeftImage(R.drawable.back)
                .setTitle(getString(R.string.log_realtime))
                .setRightImage(R.drawable.selector_more_titlebar)
                .setRightClickListener(new RealTimeLogRefreshListener(this))
                .setLeftClickListener(new RealTimeLogFinishListener(this)).build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered while stopped and registered again on restart, so onResult only fires while
        // the activity is started.
        CallbackRegistry.getInstance().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CallbackRegistry.getInstance().register(this);
    }

    private void showRootDeniedDialog() {
        realLogText.setText(getRealLogText());
        engineerLogText.setText(getEngineerLogText());
        scrollToBottom();
    }

    @Override
    public void onResult(String result) {
        if (result != null) {
            // Callbacks may arrive off the UI thread, so the view update is posted to it; null
            // results are dropped.
            runOnUiThread(new LogAppendTask(this, result));
        }
    }

    final String getEngineerLogText() {
        final LinkedList<String> values = CallbackRegistry.getInstance().getResults();
        final StringBuilder    sb     = new StringBuilder();

        // Each entry gets a trailing newline, so ["a", "b"] becomes "a\nb\n" and an empty list
        // gives an empty string.
        for (int i = 0; i < values.size(); ++i) {
            sb.append(values.get(i));
            sb.append("\n");
        }

        return sb.toString();
    }

    final void clearEngineerLog() {
        engineerLogText.setText("");
        // Clears both the view and the registry, so the entries do not come back on the next fill.
        CallbackRegistry.getInstance().reset();
    }

    final void scrollToBottom() {
        // Runs the scroll task later on the view's message queue rather than immediately.
        realLogScroll.post(new LogScrollTask(this));
    }

    final void showPopupMenu() {
        popupMenu = new ScrollingPopupMenu(this);
        // Ids 1 and 2 identify the clear and export items to the click listener.
        popupMenu.addItem(getString(R.string.clear_real_log), 1);
        popupMenu.addItem(getString(R.string.export_real_log), 2);

        popupMenu.setBackgroundAlpha(0.5F).setBackgroundResourceId(R.drawable.popup_bg);

        popupMenu.setOnItemClickListener(new LogExportOptionListener(this));
        // A new menu is built on each call and shown as a drop-down from the title bar, offset by
        // -100 horizontally.
        popupMenu.showAsDropDownAt(titleBar, -100, 0);
    }

    final void clearRealLog() {
        realLogText.setText("");
        RealTimeLogModel.getInstance().clear();
    }

    /**
     * Returns null when the text is empty (with a toast), the name is empty, the file cannot be
     * created, or the write fails; otherwise returns the written file.
     */
    final File saveLogToFile(String logText, String fileName) {
        File file = null;

        if (TextUtils.isEmpty(logText)) {
            Toast.makeText(RealTimeLogActivity.this, R.string.no_log_information, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(fileName)) {
            Log.logWarn("RealTimeLog", "Param file name is empty");
        } else {
            file = getOrCreateLogFile(fileName);

            if (file != null) {
                Log.logInfo("RealTimeLog", "File Path:" + file.getPath());
                boolean result = writeStringToFile(file, logText, false);
                Log.logInfo("RealTimeLog", "Write file result:" + result);

                if (!result) {
                    file = null;
                }
            }
        }

        return file;
    }

    public boolean writeStringToFile(File f, String s, boolean append) {
        boolean success = false;

        if (null == f || null == s) {
            return success;
        }

        BufferedWriter bw = null;
        try {
            // With append false the file is truncated, so saving again under the same name
            // replaces the old contents.
            bw = new BufferedWriter(new FileWriter(f, append));
            bw.write(s);
            success = true;
        } catch (IOException e) {
            Log.logErrorThrowable("RealTimeLog", "Write file fail.", e);
        } finally {
            if (null != bw) {
                try {
                    // Errors from close, which flushes the buffer, mark the write as failed.
                    bw.close();
                } catch (IOException e) {
                    success = false;
                    Log.logErrorThrowable("RealTimeLog", "Close file fail.", e);
                }
            }
        }

        return success;
    }

    final void shareFile(String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = com.garsadex.vpn.client.service.emm.EMMUtils.getFileUri(this, new File(filePath));
        // 设置文件格式
        intent.setDataAndType(uri, "application/txt");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read-grant flag lets the chosen app open the URI. If no activity handles the
        // chooser, the error is only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(intent,
                    getResources().getText(R.string.test_result_share_to)));
        } catch (ActivityNotFoundException e) {
            Log.logErrorThrowable("RealTimeLog", "Couldn't find Activity for intent", e);
        }
    }

    private File getOrCreateLogFile(String logFileName) {
        String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            // mkdirs creates every missing directory level.
            File directory = new File(defaultStoragePath + "/garsadex/log/");

            // The result of mkdirs is not checked. If the directory is still missing,
            // createNewFile throws and the catch returns null.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(defaultStoragePath + "/garsadex/log/", logFileName);

            // An existing file is reused as it is, and writeStringToFile then overwrites its
            // contents.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (Exception e) {
            Log.logWarnThrowable("RealTimeLog", "file is not exist ", e);
        }

        return null;
    }

    /**
     * Real Time log will be displayed on the screen while the client is running.
     * For example, user can view real time connecting status on screen.
     *
     * @param log
     */
    @Override
    public void onMessage(String log) {
        if (!TextUtils.isEmpty(log)) {
            // Null or empty lines are dropped; the rest are added on the UI thread.
            runOnUiThread(new LogAppendFormattedTask(this, log));
        }
    }

    final String getRealLogText() {
        // Reads the model's list field directly rather than through a method.
        LinkedList<String> logs = RealTimeLogModel.getInstance().mRealTimeLogs;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < logs.size(); ++i) {
            sb.append(logs.get(i));
            sb.append("\n");
        }

        return sb.toString();
    }


}
