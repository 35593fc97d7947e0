/*
 * Shows progress for one PackageInstaller session, whose id, app name, installer package name and
 * icon bytes arrive as intent extras. Status changes arrive as SessionEvent objects on the shared
 * EventBus. onEventMainThread drops events for other sessions, stores the status in installStatus
 * and calls onWrongTimesChanged, which redraws the screen for that status (0 installing, -1
 * failed, 1 complete, 2 close). onLogout must run before any redraw, because it inflates the
 * layout and fills the view fields that onWrongTimesChanged writes to. onDestroy undoes what
 * onCreate sets up: the bus registration, the receiver, the progress thread and the handler queue.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.LaunchIntentResolver;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InstallAppProgressActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "InstallAppProgressActivity";

    private Context hostContext;
    private String applicationName;
    private Drawable appIcon;
    private String installerPackageName;

    /**
     * Holds -1 when the extra is missing; every event and every redraw is matched against this id.
     */
    private int sessionId;

    private EventBus eventBus;

    private Button doneButton;
    private Button launchButton;
    private TextView appNameView;
    private ImageView appIconView;
    ImageView progressView;
    private TextView statusView;
    private LinearLayout buttonsPanel;
    private Intent launchIntent;

    /**
     * Starts at 0 so the first redraw shows the installing state; any value other than 0, -1, 1 or
     * 2 only logs an error.
     */
    private int installStatus = 0;

    /**
     * Created with the activity; state 0 starts it only while it is not alive, and the failure,
     * complete and destroy paths tell it to stop.
     */
    private RotateProgressThread progressThread = new RotateProgressThread(this);

    /**
     * onDestroy removes every callback and message queued here, so nothing posted to it runs after
     * the activity is gone.
     */
    RotationHandler handler = new RotationHandler(this);

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy, so the
     * two calls must stay paired.
     */
    private HomeKeyReceiver installReceiver = new HomeKeyReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which onLogout calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.logDebug(TAG, "onCreate");
        Intent intent = getIntent();
        hostContext = this;
        applicationName = intent.getStringExtra("application.name");
        installerPackageName = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME);
        sessionId =  intent.getIntExtra("session.id", -1);

        // The icon arrives as encoded image bytes; when the extra is absent appIcon stays null and
        // every state sets a null drawable on the icon view.
        byte[] array = intent.getByteArrayExtra("installing.application.icon.bitmap");
        if (array != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
            appIcon = new BitmapDrawable(getResources(), bitmap);
        }

        if (null == applicationName) {
            Log.logError(TAG, "Get application name fail");
        }

        if (null == installerPackageName)
            Log.logError(TAG, "Get mPackageName fail");

        this.eventBus = AWorkAppState.getInstance().getEventBus();
        // Registration must happen before any SessionEvent can arrive; onDestroy unregisters,
        // which keeps the bus from holding a destroyed activity.
        eventBus.register(this);
        // Inflates the layout and binds the views; the failure redraw just below dereferences
        // them, so this order cannot be swapped.
        onLogout();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        hostContext.registerReceiver(installReceiver, filter);

        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        // getSessionInfo returns null when the installer holds no session with this id.
        PackageInstaller.SessionInfo sessionInfo = packageInstaller.getSessionInfo(sessionId);
        if (sessionInfo == null) {
            // the session no longer exists, show the failure state
            installStatus = -1;
            // The failure state is shown at once; onResume redraws it again with -1, so the
            // failure toast appears on every resume.
            onWrongTimesChanged(sessionId);
        }
    }

    public void onLogout() {

        setContentView(R.layout.op_progress);
        buttonsPanel = (LinearLayout)findViewById(R.id.buttons_panel);
        buttonsPanel.setVisibility(View.INVISIBLE);
        doneButton = (Button)findViewById(R.id.done_button);
        launchButton = (Button)findViewById(R.id.launch_button);
        appNameView = (TextView)findViewById(R.id.tv_installing_app_name);
        progressView = (ImageView)findViewById(R.id.iv_install_progress);
        appIconView = (ImageView)findViewById(R.id.iv_installing_app_icon);
        statusView = (TextView)findViewById(R.id.tv_install_status);

        appNameView.setText(applicationName);
        doneButton.setOnClickListener(this);
        launchButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored installStatus; for a live session this first call is what starts
        // the progress thread.
        onWrongTimesChanged(sessionId);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        hostContext.unregisterReceiver(installReceiver);
        progressThread.stopRotating();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.logDebug(TAG, "onKeyDown:" + keyCode);
        boolean res = false;
        switch (keyCode) {
            // Back finishes the screen and consumes the key; every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            if (installerPackageName != null)
                Log.logInfo(TAG, "Finished installing " + installerPackageName);
            finish();
        } else if (v == launchButton) {
            // Launching needs a resolved intent and a package that is still installed; otherwise
            // the button is only disabled and the screen stays open.
            if (launchIntent == null || !isPackageInstalled(installerPackageName)) {
                launchButton.setEnabled(false);
            } else {
                startActivity(launchIntent);
                finish();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which this maps to
     * false.
     */
    private boolean isPackageInstalled(String packageName) {
        final PackageManager pm = getPackageManager();
        boolean isInstalled = false;
        try {
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.logDebug(TAG, "packagename is not found : " + packageName);
        }
        return isInstalled;
    }

    /**
     * States 0, -1 and 1 ignore a sessionId that differs from the field, but state 2 finishes the
     * screen whatever id is passed.
     */
    private void onWrongTimesChanged(int sessionId) {
        Log.logDebug(TAG, "InstallStatus:" + installStatus);
        switch (installStatus) {
            case 0:
                if (sessionId != this.sessionId) {
                    Log.logDebug(TAG, "sessionId:" + sessionId + "  mSessionId:" + this.sessionId);
                    return;
                }
                // The buttons stay hidden while installing, so Done and Launch cannot be pressed
                // before a result arrives.
                buttonsPanel.setVisibility(View.INVISIBLE);
                statusView.setText(R.string.package_installing);
                appIconView.setImageDrawable(appIcon);
                progressView.setImageResource(R.drawable.circle_loading);
                progressView.setVisibility(View.VISIBLE);
                appIconView.setVisibility(View.VISIBLE);
                if (!progressThread.isAlive())
                    progressThread.start();
                break;
            case -1:
                if (sessionId != this.sessionId) {
                    Log.logDebug(TAG, "sessionId:" + sessionId + "  mSessionId:" + this.sessionId);
                    return;
                }
                ToastUtils.showToast(hostContext, R.string.package_install_fail);
                statusView.setText(R.string.package_install_fail);
                appIconView.setImageDrawable(appIcon);
                progressView.setImageResource(R.drawable.install_processing_inner);
                // On failure the spinner is hidden and the buttons panel keeps its earlier
                // visibility, which is invisible unless a completed state showed it.
                progressView.setVisibility(View.INVISIBLE);
                progressThread.stopRotating();
                break;
            case 1:
                if (sessionId != this.sessionId) {
                    Log.logDebug(TAG, "sessionId:" + sessionId + "  mSessionId:" + this.sessionId);
                    return;
                }
                ToastUtils.showToast(hostContext, R.string.package_install_complete);
                buttonsPanel.setVisibility(View.VISIBLE);
                statusView.setText(R.string.package_install_complete);
                appIconView.setImageDrawable(appIcon);
                progressView.setImageResource(R.drawable.install_processing_inner);
                progressView.setVisibility(View.INVISIBLE);
                // The launch intent is looked up first through PackageManager and then through
                // LaunchIntentResolver; if both return null, Launch is disabled but Done still
                // works.
                launchIntent = getPackageManager().getLaunchIntentForPackage(installerPackageName);
                if (launchIntent == null)
                    launchIntent = LaunchIntentResolver.getLaunchIntent(hostContext, installerPackageName);

                if (launchIntent == null) {
                    Log.logError(TAG, "get launch intent fail!");
                    launchButton.setEnabled(false);
                }
                progressThread.stopRotating();
                break;
            case 2:
                Log.logDebug(TAG, "close installappProgress!");
                finish();
                break;
            default:
                Log.logError(TAG, "Invalid install status!");
        }
    }

    /**
     * greenrobot EventBus delivers to onEventMainThread on the UI thread, so the view updates
     * below are safe; events for other session ids are logged and dropped.
     */
    public void onEventMainThread(SessionEvent event) {
        int sessionId = event.sessionId;
        if (sessionId != this.sessionId) {
            Log.logDebug(TAG, "sessionId:" + sessionId + "  mSessionId:" + this.sessionId);
            return;
        }
        installStatus = event.status;
        onWrongTimesChanged(sessionId);
    }
}
