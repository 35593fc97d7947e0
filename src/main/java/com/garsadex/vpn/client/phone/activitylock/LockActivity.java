/*
 * Hosts the lock screen. It reads the lock options from its intent, then adds a fingerprint or
 * gesture fragment into R.id.layout_lock according to the ticket auth type and which methods are
 * configured. A successful gesture verify returns through onWrongTimesChanged, which clears the
 * wrong count, unlocks the lock editor and posts an UnlockEvent. Operation requests from the
 * fragments open a bottom sheet, and logout shows a progress dialog. A DefaultStateEvent from the
 * event bus closes that dialog and replaces the task with ConnectActivity; the bus registration
 * made in onCreate is undone in onDestroy.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.NavigationTarget;
import com.garsadex.vpn.client.event.UnlockEvent;
import com.garsadex.vpn.client.event.svpn.DefaultStateEvent;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintAuthenticator;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.SheetDialog;
import com.garsadex.vpn.client.service.utils.ui.SheetDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * EasyApp Lock Activity
 */
public class LockActivity extends BaseActivity implements FragmentManager
        .OnBackStackChangedListener, WrongTimesListener, LockOperationListener {
    /**
     * 1 means a pattern is being recorded, which changes the fragment choice and the sheet label;
     * other values verify.
     */
    private int authType = 0;// Default Type Verify
    private TicketAuthManager ticketManager = null;
    private FragmentManager fragmentManager = null;
    private FingerprintAuthenticator fingerprintManager = null;
    private NavigationManager navigationManager = null;
    private SvpnModel appServices = null;
    private LockModelEditor lockEditor;
    /**
     * When true, back finishes the activity once no fragment can be popped.
     */
    private boolean allowGoBack = false;
    private boolean unusedFlag = false;
    private boolean fromSettings = false;
    private boolean showGesturePattern = false;     //是否是进入设置手势密码界面
    private boolean showFingerprintPattern = false; //是否是进入设置指纹界面
    /**
     * Created by onLogout and dismissed on a DefaultStateEvent or in onDestroy.
     */
    private ProgressDialog logoutProgress = null;
    SheetDialog sheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.logError("Lock.LockActivity", "Lock activity onCreate. " + getIntent().toUri(0));
        // requestFeature must run before setContentView, which Android requires for window
        // features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ticketManager = TicketAuthManager.getInstance();
        fragmentManager = getSupportFragmentManager();
        fingerprintManager = FingerprintAuthenticator.getInstance();
        navigationManager = AWorkAppState.getInstance().getNavigationManager();
        lockEditor = AWorkAppState.getInstance().getActivityLockListener();
        appServices = AWorkAppState.getInstance().getSvpnSession();
        // The isRegistered check keeps the same activity from being registered twice.
        if (!appServices.getEventBus().isRegistered(this)) {
            appServices.getEventBus().register(this);
        }
        // The intent options are read first because dispatchAuthFlow branches on them. The layout
        // is set before any fragment is added into R.id.layout_lock.
        showRootDeniedDialog();
        setContentView(R.layout.activity_lock);
        fragmentManager.addOnBackStackChangedListener(this);
        dispatchAuthFlow();
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * Reads the lock options from the launching intent.
     */
    private void showRootDeniedDialog() {
        Intent intent = getIntent();
        authType = intent.getIntExtra("EasyApp.Lock.AuthType", 0);
        allowGoBack = intent.getBooleanExtra("EasyApp.Lock.AllowGoBack", false);
        fromSettings = intent.getBooleanExtra("Lock.IsFromSettings", false);
        showGesturePattern = intent.getBooleanExtra("Lock.ShowGesturesPattern", false);
        showFingerprintPattern = intent.getBooleanExtra("Lock.ShowFingerprintPattern", false);
        Log.logError("Lock.LockActivity", "LockActivity Create.Type:" + authType + ". From settings:" + fromSettings);
    }

    private void dispatchAuthFlow() {
        // Settings entries add the requested fragment without a back-stack entry, while every
        // other path pushes one, which onBackPressed relies on.
        if (fromSettings) {
            if (showGesturePattern) {
                showGestureFragment(false);
            } else if (showFingerprintPattern) {
                showFingerFragment(false);
            } else {
                //not valid
                Log.logWarn("Lock.LockActivity", "This from settings, need some params!!!");
            }
        } else {
            // With TICKET_AUTH_FIGURE, gesture is shown only when fingerprint is unavailable and a
            // gesture exists, and fingerprint otherwise. TICKET_AUTH_BOTH in record mode on a
            // device without fingerprint hardware forces gesture. TICKET_AUTH_FREE in verify mode
            // with neither method configured unlocks, points home to the launcher and finishes
            // without showing a fragment.
            switch (ticketManager.getTicketAuthType()) {
                case TICKET_AUTH_FIGURE:
                    if (!fingerprintManager.isAvailable() && ticketManager.isGestureConfigured()) {
                        showGestureFragment(true);
                    } else {
                        showFingerFragment(true);
                    }
                    break;
                case TICKET_AUTH_GESTURE:
                    showGestureFragment(true);
                    break;
                case TICKET_AUTH_BOTH:
                case TICKET_AUTH_INVALID:
                    if (authType == 1 && !fingerprintManager.isHardwareDetected()) {
                        //不支持指纹，强制设置手势
                        showGestureFragment(true);
                        break;
                    }
                    if (!ticketManager.isTouchIdConfigured() && !ticketManager.isGestureConfigured()) {
                        //如果指纹和手势密码都没有设置，默认指纹
                        showFingerFragment(true);
                    } else {
                        if (ticketManager.isTouchIdConfigured()) {
                            //指纹，如果指纹和手势都设置了，指纹优先
                            showFingerFragment(true);
                        } else if (ticketManager.isGestureConfigured()) {
                            //手势
                            showGestureFragment(true);
                        } else {
                            showFingerFragment(true);
                        }
                    }
                    break;
                case TICKET_AUTH_FREE:
                    if (authType == 1) {
                        if (!fingerprintManager.isAvailable()) {
                            //不支持指纹
                            showGestureFragment(true);
                        } else {
                            //指纹
                            showFingerFragment(true);
                        }
                    } else {
                        if (ticketManager.isTouchIdConfigured()) {
                            //指纹
                            showFingerFragment(true);
                        } else if (ticketManager.isGestureConfigured()) {
                            //手势
                            showGestureFragment(true);
                        } else {
                            lockEditor.setLocked(false).updateHiddenTime().reset();
                            navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_LAUNCHER);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The fragment is added over the container's content rather than replacing it, and backStack
     * decides whether a back press can pop it.
     */
    private void showFingerFragment(boolean backStack) {
        FingerFragment fragmentFingerprint = new FingerFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (backStack) {
            transaction.addToBackStack("TAG.Fragment.Finger");
        }
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.layout_lock, fragmentFingerprint, "TAG.Fragment.Finger")
                .commit();
    }

    /**
     * TAG.Fragment.Gesture is the tag GestureFragment.restoreAllowGoBack searches for.
     */
    private void showGestureFragment(boolean backStack) {
        GestureFragment fragmentGesture = new GestureFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (backStack) {
            transaction.addToBackStack("TAG.Fragment.Gesture");
        }
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.layout_lock, fragmentGesture, "TAG.Fragment.Gesture")
                .commit();
    }

    @Override
    public void onWrongTimesChanged(int result) {
        Log.logDebugFormat("Lock.LockActivity", "UnLock Verify Success[%s]", result);
        lockEditor.setWrongTimes(0);
        lockEditor.setLocked(false).updateHiddenTime().reset();
        navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_LAUNCHER);
        //真正认证成功之后再发这个事件
        appServices.getEventBus().post(new UnlockEvent(true));
        switch (result) {
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A single entry, the first lock fragment, is never popped, so back then finishes the
        // activity only when allowGoBack is set. With two or more entries, for example after
        // onFinish pushes a gesture fragment, back returns to the previous screen.
        int index = fragmentManager.getBackStackEntryCount();
        if (index > 1) {
            fragmentManager.popBackStack();
        } else if (allowGoBack) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            final int bit = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            // Only intents carrying FLAG_ACTIVITY_REORDER_TO_FRONT move this task forward. Any
            // failure, such as a missing task-reorder permission, is logged rather than thrown.
            if ((intent.getFlags() & bit) > 0) {
                Context c = getApplicationContext();
                ActivityManager am = (ActivityManager) c.getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    //Bring our task to front.
                    int taskId = getTaskId();
                    final int flag = ActivityManager.MOVE_TASK_NO_USER_ACTION;
                    am.moveTaskToFront(taskId, flag);
                }
            }
        } catch (Exception e) {
            Log.logErrorThrowable("Lock.LockActivity", "moveTaskToFront failed.", e);
        }
    }

    @Override
    protected void onDestroy() {
        if (appServices.getEventBus().isRegistered(this)) {
            appServices.getEventBus().unregister(this);
        }
        // isFinishing tells a real finish apart from a destroy for recreation, and the result is
        // recorded under the runtime class name.
        navigationManager.putFlag(getClass().getName(), isFinishing());
        // The progress dialog is closed before the window goes away, so it is not left attached to
        // a destroyed activity.
        if (logoutProgress != null && logoutProgress.isShowing()) {
            logoutProgress.dismiss();
        }
        super.onDestroy();
        Log.logError("Lock.LockActivity", "Lock activity destroy.");
    }

    @Override
    public void finish() {
        super.finish();
        Log.logError("Lock.LockActivity", "Lock activity finished.");
    }

    public void onEventMainThread(DefaultStateEvent event) {
        Log.logError("Lock.LockActivity", "LockActivity receive LogoutEvent");
        if (logoutProgress != null && logoutProgress.isShowing()) {
            logoutProgress.dismiss();
        }
        // The isFinishing check keeps a repeated event from starting ConnectActivity a second
        // time.
        if (!isFinishing()) {
            startConnectActivity();
            finish();
        }
    }

    private void startConnectActivity() {
        Log.logError("Lock.LockActivity", "Go to Auth Activity");
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.putExtra("isFromLogout", true);
        intent.putExtra("allow_goto_launcher", false);
        // Clearing the task leaves ConnectActivity as the only activity, with the lock screen gone
        // from behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onFinish(boolean withAnim) {
        Log.logError("Lock.LockActivity", "Switch to gesture fragment");
        GestureFragment gestureFragment = new GestureFragment();
        Bundle args = new Bundle();
        args.putBoolean("EasyApp.Lock.AllowGoBack", true);
        gestureFragment.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.layout_lock, gestureFragment, "TAG.Fragment.Gesture")
                .addToBackStack("TAG.Fragment.Gesture")
                .commit();
    }

    @Override
    public void onLogout() {
        // The progress is shown before the logout starts and is closed when the DefaultStateEvent
        // arrives or the activity is destroyed.
        showLogoutProgress();
        lockEditor.updateHiddenTime();
        lockEditor.setLocked(false).reset();
        AWorkAppState.getInstance().getAWorkInterface().logout(false, true);
    }

    final void finishOrSkipRecord() {
        // Finish setting password
        if (ticketManager.isTicketEnabled()) {
            setResult(RESULT_CANCELED);
        } else {
            lockEditor.setLocked(false).reset();
            navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_LAUNCHER);
            Intent data = new Intent();
            data.putExtra("Key.Skip.Record", true);
            setResult(RESULT_OK, data);
            startService(new Intent(this, MdmService.class));
            finish();
        }
    }

    @Override
    public void onOperate(LockOperation operation) {
        showOperateSheet(operation);
    }

    private void showOperateSheet(LockOperation operation) {
        List<String> items = new ArrayList<>();
        String tag;
        // The switch item reads record or verify gesture depending on authType, and log off, when
        // present, comes last. The listener receives the operation together with the items. An
        // unrecognised operation is logged and the sheet opens with no items.
        if (authType == 1) {
            tag = getString(R.string.record_gesture);
        } else {
            tag = getString(R.string.verify_gesture_lock);
        }
        switch (operation) {
            case TAG_OPERATE_SWITCH_AND_LOGOUT:
                items.add(tag);
                items.add(getString(R.string.log_off));
                break;
            case TAG_OPERATE_LOGOUT:
                items.add(getString(R.string.log_off));
                break;
            case TAG_OPERATE_SWITCH_GESTURE:
                items.add(tag);
                break;
            case TAG_OPERATE_SWITCH_AND_SKIP:
                items.add(tag);
                break;
            default:
                Log.logWarn("Lock.LockActivity", "This is a Wrong Operate TAG");
        }
        SheetDialogBuilder builder = new SheetDialogBuilder();
        builder.setGravity(Gravity.BOTTOM)
                .setBackgroundColor(Color.TRANSPARENT)
                .setWindowAnimations(R.style.DialogRiseUpStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setItems(items, new LockOperationItemListener(this, operation));
        sheetDialog = builder.createSheetDialog();
        sheetDialog.show(getSupportFragmentManager(), "TAG.Fragment.Sheet.Dialog");
    }

    private void showLogoutProgress() {
        logoutProgress = new ProgressDialog(this);
        logoutProgress.setMessage(getString(R.string.logouting));
        logoutProgress.setCancelable(false);
        logoutProgress.show();
    }
}
