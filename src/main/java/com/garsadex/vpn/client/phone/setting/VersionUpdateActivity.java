/*
 * Shows whether a newer client version is available and starts the update flow. If no VPN state
 * exists, onCreate only restarts the app. If the launching intent carries a server version, it is
 * shown at once; otherwise UpdateManager is asked to check, with VersionUpdateListener receiving
 * the callback. Pressing update requires mounted external storage and opens ConnectActivity,
 * passing the version when known. onDestroy posts VersionUpdateCheckRunnable to the UI thread.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.UpdateManager;
import com.garsadex.vpn.client.update.UpdateMode;

import java.util.Locale;

/**
 * 版本更新界面Activity
 */

public class VersionUpdateActivity extends BaseActivity {
    private Button updateButton;
    private TextView availableTextView;

    /**
     * True when the version came from the intent; false while a manual check is pending.
     */
    boolean updateChecked = false;
    /**
     * Mode from UpdateManager.prepare, passed to checkVersion; -1 until onLogout runs.
     */
    int updateMode = -1;
    /**
     * Null or empty means no newer version is known.
     */
    String serverVersion = null;

    /**
     * Static entry that forwards to the instance showVersion.
     */
    static void showVersion(VersionUpdateActivity activity, String version) {
        activity.showVersion(version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonUtils.isVpnStateNone()) { // 正常流程不会出现这种情况，只有crash后才会出现
            super.onCreate(null);
            Log.logDebug("Activity.VersionUpdate", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_version_update);
            bindViews();
            onLogout();
            bindListeners();
        }
    }

    private void onLogout() {
        new TitleBarBuilder(this).setLeftImage(R.drawable.back).setLeftText(getString(R.string.update))
                .setLeftClickListener(new VersionUpdateCloseListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, which leads to the manual check below.
            serverVersion = intent.getStringExtra("com..vpn.client.awork.extra.SERVER_VERSION");
        }

        // prepare runs on both paths, before the version is either shown or checked.
        updateMode = UpdateManager.getInstance().prepare(UpdateMode.UpdateModeExclusive);
        if (!TextUtils.isEmpty(serverVersion)) {
            showVersion(serverVersion);
            updateChecked = true;
        } else {
            //手动检查版本更新
            showVersion(null);
            updateChecked = false;
            UpdateManager.getInstance().checkVersion(updateMode, new VersionUpdateListener(this));
        }
    }

    final void showRootDeniedDialog() {
        runOnUiThread(new VersionUpdateCheckRunnable(this));
    }

    void showVersion(final String serverVersion) {
        // Null or empty shows no_available; otherwise the text is the update_available label, a
        // colon and the version.
        if (TextUtils.isEmpty(serverVersion)) {
            availableTextView.setText(R.string.no_available);
        } else {
            String text = getString(R.string.update_available);
            availableTextView.setText(String.format(Locale.getDefault(), "%s: %s", text, serverVersion));
        }
    }

    private void bindViews() {
        updateButton = (Button) findViewById(R.id.btn_update);
        availableTextView = (TextView) findViewById(R.id.tv_check_available_update);
    }

    private void bindListeners() {
        updateButton.setOnClickListener(new VersionUpdateClickListener(this));
    }

    final void onUpdateClicked() {
        String status = Environment.getExternalStorageState();
        // Read-only storage is accepted as well as mounted; any other state only shows a toast.
        if (status.equals(Environment.MEDIA_MOUNTED)
                || (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
            startConnectActivity();
        } else {
            //未插入sd卡
            ToastUtils.showToastById(this, R.string.connect_update_no_storage_permission);
        }
    }

    /**
     * 启动操作
     */

    private void startConnectActivity() {
        Intent intent = new Intent(this, ConnectActivity.class);
        // The extra is left out only for null; an empty string is still passed.
        if (serverVersion != null) {
            intent.putExtra("version", serverVersion);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the UI thread, so runOnUiThread runs the runnable immediately, after
        // super.onDestroy.
        showRootDeniedDialog();
    }
}
