/*
 * Draws the pattern-lock screen inside the lock activity. Auth types 0 and 2 verify an existing
 * pattern and type 1 records a new one, as read from the host intent in onCreate. In verify mode
 * each submission goes to the lock model: success notifies the host WrongTimesListener, sets an OK
 * result and finishes the activity, while failure re-runs updateLockState, which picks among the
 * invalid, frozen and normal states. The frozen, invalid and forgot-pattern alert dialogs are
 * fragments found by tag, and their button callbacks come back here through AlertDialogListener to
 * log out or close. In record mode the drawn input is returned to the caller as an activity result
 * without checking.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.NavigationTarget;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogFragment;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogFragmentBuilder;
import com.garsadex.vpn.client.service.utils.ui.AlertDialogListener;
import com.garsadex.vpn.client.service.utils.ui.SheetDialog;
import com.garsadex.vpn.client.service.utils.ui.SheetDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GestureFragment extends Fragment implements MoreOperateListener, SubmitListener,
        AlertDialogListener {

    private static final String TAG_DIALOG_FROZEN = "dialog_pattern_frozen";
    private static final String TAG_DIALOG_INVALID = "dialog_pattern_invalid";
    private static final String TAG_DIALOG_FORGOT_PATTERN = "dialog_forgot_pattern";
    /**
     * dismissOtherDialogs walks only these tags, so a dialog tag that showDialog can build must
     * also be listed here or it stays open when another dialog opens.
     */
    private static final String[] dialogTags = new String[] {
            TAG_DIALOG_FROZEN, TAG_DIALOG_INVALID, TAG_DIALOG_FORGOT_PATTERN
    };

    /**
     * 0 and 2 verify a stored pattern and 1 records a new one. Only 0 lets onResume finish at once
     * when the model is not locked, and any other value makes getPromptText throw.
     */
    private int authType = 0;// Default Type Verify
    private Context context = null;
    private LockModel lockStateManager;
    private PatternLockLayout patternView = null;
    private WrongTimesListener verifyCallback = null;
    private NavigationManager navigationManager;
    private ActivityLockController authTracker;
    /**
     * Replaced each time showMoreSheet builds and shows a new sheet.
     */
    SheetDialog sheetDialog = null;
    /**
     * Holds the remaining freeze duration in milliseconds from getRemainingFrozenTime, not a point
     * in time. buildFrozenDialog reads it, so updateLockState must store it before the frozen
     * dialog is shown.
     */
    private long frozenUntil;
    private boolean allowGotoLauncher = false;
    private boolean allowGoBack = false;
    private boolean allowLogout = false;
    private boolean verifyOldPattern;
    private boolean fromSettings = false;

    /**
     * Copied from allowLogout in verify modes and forced false in record mode; decides whether the
     * more sheet offers a switch-user item.
     */
    private boolean showSwitchUser = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationManager = AWorkAppState.getInstance().getNavigationManager();
        // The lock model answers the password, frozen-time and wrong-count queries, while
        // authTracker is used only to reset the screen-off state after a type 0 unlock.
        authTracker = AWorkAppState.getInstance().getActivityLockManager();
        lockStateManager = AWorkAppState.getInstance().getActivityLockController();
        // readIntentExtras runs before restoreAllowGoBack so that a tagged fragment's arguments
        // can override the intent's AllowGoBack value.
        readIntentExtras();
        restoreAllowGoBack();
    }

    /**
     * allowLogout defaults to true and the other options to false or 0. Nothing is read when the
     * fragment has no activity yet.
     */
    private void readIntentExtras() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            authType = intent.getIntExtra("EasyApp.Lock.AuthType", 0);
            allowGotoLauncher = intent.getBooleanExtra("allow_goto_launcher", false);
            allowGoBack = intent.getBooleanExtra("EasyApp.Lock.AllowGoBack", false);
            allowLogout = intent.getBooleanExtra("EasyApp.Lock.AllowLogout", true);
            verifyOldPattern = intent.getBooleanExtra("EasyApp.Lock.IsVerifyOldPattern", false);
            fromSettings = intent.getBooleanExtra("Lock.IsFromSettings", false);
        }
    }

    private void restoreAllowGoBack() {
        // When a fragment with the gesture tag carries arguments, as the one created by
        // LockActivity.onFinish does, its AllowGoBack value replaces the intent extra. An
        // arguments bundle without the key yields false.
        Fragment gestureFragment = getFragmentManager().findFragmentByTag("TAG.Fragment.Gesture");
        if (gestureFragment != null) {
            Bundle args = gestureFragment.getArguments();
            if (args != null) {
                allowGoBack = args.getBoolean("EasyApp.Lock.AllowGoBack");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing WrongTimesListener, such as LockActivity, is kept. onSubmit
        // calls it after a successful verify, and onDetach clears it.
        if (context instanceof WrongTimesListener) {
            Log.logError("Lock.LockActivity", "Lock verify callback registered");
            verifyCallback = (WrongTimesListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        context = inflater.getContext();
        // Record mode never verifies an old pattern and never offers switch user, whatever the
        // intent said.
        if (authType != 1) {
            patternView = new PatternLockLayout(context, 0, verifyOldPattern, fromSettings);
            showSwitchUser = allowLogout;
        } else {
            patternView = new PatternLockLayout(context, 1, false, fromSettings);
            showSwitchUser = false;
        }
        // Verify modes draw under a translucent status bar. Record mode switches the decor view to
        // sticky immersive, or pads its top by the visible frame's top when its visibility already
        // equals exactly that flag.
        if (authType != 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Rect rect = new Rect();
                final Window window = getActivity().getWindow();
                View contentView = window.getDecorView();
                contentView.getWindowVisibleDisplayFrame(rect);
                if (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == contentView.getSystemUiVisibility()) {
                    contentView.setPadding(0, rect.top, 0, 0);
                } else {
                    contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
        // Both listeners are this fragment: onSubmit receives the drawn input and onMoreOperate
        // opens the bottom sheet.
        patternView.setFitsSystemWindows(true);
        patternView.setOnSubmitListener(this);
        patternView.setOnMoreOperateListener(this);
        return patternView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change discards any half-drawn pattern, so the user starts the gesture
        // again.
        patternView.clearPattern();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh runs first so that isLocked, hasPassword and the frozen time read current
        // values.
        lockStateManager.refresh();
        // Unless the intent allowed it, home navigation points to nothing while this screen is
        // showing.
        if (!allowGotoLauncher) {
            navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_NOTHING, getActivity().getIntent());
        }
        // Type 0 finishes straight away if the model already reports unlocked. Type 2 always
        // redraws its state, and record mode (type 1) skips the lock-state check.
        if (authType == 0 && !lockStateManager.isLocked()) {
            unlockAndFinish();
        } else if (authType != 1) {
            updateLockState(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        verifyCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses one of three screens. With no stored password, input is disabled and only the
     * invalid dialog is shown. While frozen, input is disabled and the frozen dialog is opened
     * only when verifyInput is true, after a failed submission; on resume an already open frozen
     * dialog just gets its minute count refreshed. Otherwise the frozen and invalid dialogs are
     * closed, input is enabled, and the tip shows either the normal prompt or the attempts left.
     */
    private void updateLockState(boolean verifyInput) {
        if (!lockStateManager.hasPassword()) {
            patternView.showTips(0, getString(R.string.pattern_lock_invalid_title));
            patternView.setLockInputEnabled(false);
            dismissOtherDialogs(TAG_DIALOG_INVALID);
            showDialog(TAG_DIALOG_INVALID);
            return;
        }
        frozenUntil = lockStateManager.getRemainingFrozenTime();
        if (frozenUntil > 0) {
            String tips = getString(R.string.pattern_lock_frozen_tips,
                    minutesRemaining(frozenUntil));
            patternView.clearPattern();
            patternView.showTips(0, tips);
            patternView.setLockInputEnabled(false);
            AlertDialogFragment frozenDialog = (AlertDialogFragment) findDialog(TAG_DIALOG_FROZEN);
            if (verifyInput) {
                dismissOtherDialogs(TAG_DIALOG_FROZEN);
                showDialog(TAG_DIALOG_FROZEN);
            } else if (frozenDialog != null) {
                String message = getString(R.string.pattern_lock_frozen_msg_text,
                        minutesRemaining(frozenUntil));
                frozenDialog.setMessage(message);
            }
        } else {
            dismissOtherDialogs(TAG_DIALOG_FORGOT_PATTERN);
            patternView.setLockInputEnabled(true);
            int wrongTimes = lockStateManager.getWrongTimes();
            int maxWrongTimes = lockStateManager.getMaxWrongTimes();
            if (wrongTimes == 0) {
                patternView.clearPattern();
                patternView.showTips(1, getPromptText());
            } else {
                // Attempts left is the maximum minus the wrong count, so with a maximum of 5 and 2
                // wrong tries the message receives 3.
                String text = getString(R.string.pattern_lock_auth_failed,
                        maxWrongTimes - wrongTimes);
                patternView.showTips(0, text);
            }
        }
    }

    private String getPromptText() {
        String text;
        switch (authType) {
            case 0:
            case 2:
                if (verifyOldPattern) {
                    text = getString(R.string.pattern_lock_verify_old_pattern);
                } else {
                    text = getString(R.string.pattern_lock_verify_pattern);
                }
                break;
            case 1:
                text = getString(R.string.pattern_lock_record_draw);
                break;
            default:
                // Any auth type other than 0, 1 or 2 reaches here and throws once updateLockState
                // asks for the zero-failure prompt.
                throw new IllegalArgumentException("Unknown Lock Type " + authType);
        }
        return text;
    }

    // Rounds the remaining time up to whole minutes.
    private static int minutesRemaining(long time) {
        // Adds one minute less a millisecond before truncating: 90000 ms gives 149999 ms, which is
        // 2 minutes; exactly 60000 ms gives 119999 ms, which is 1; and 1 ms gives 60000 ms, which
        // is 1.
        return (int) TimeUnit.MILLISECONDS.toMinutes(TimeUnit.MINUTES.toMillis(1) + time - 1);
    }

    /**
     * On a match, verify modes tell the host through onWrongTimesChanged(2), return RESULT_OK with
     * unlock type 2, point home navigation to the launcher and finish. A mismatch redraws the
     * state with verifyInput true, so a newly frozen lock opens its dialog.
     */
    @Override
    public void onSubmit(String input) {
        if (authType != 1) {
            if (lockStateManager.checkPassword(input)) {
                Log.logError("Lock.LockActivity", "try unLock, type:" + authType);
                verifyCallback.onWrongTimesChanged(2);
                Intent data = new Intent();
                data.putExtra("Key.Type.UnLock", 2);
                getActivity().setResult(Activity.RESULT_OK, data);
                navigationManager.setHomeNavigation(NavigationTarget.NAVIGATE_TO_LAUNCHER);
                unlockAndFinish();
            } else {
                updateLockState(true);
            }
        } else {
            // Record mode accepts the drawn input without checking and hands it back under the
            // AuthPassword extra. The preference flag is set before the activity finishes.
            Intent data = new Intent();
            data.putExtra("EasyApp.Lock.AuthPassword", input);
            data.putExtra("Key.Type.UnLock", 2);
            getActivity().setResult(Activity.RESULT_OK, data);
            EMMPrefs.putBoolean(context, "key.boolean.FIRST_ENTER_SECURE_LAUNCHER_AFTER_RECORD", true);
            getActivity().finish();
        }
    }

    /**
     * Used by the invalid dialog's positive button. It shows the logging-out state and logs out
     * without clearing the stored pattern, unlike logout.
     */
    final void reLogin() {
        resetPattern();
        AWorkAppState.getInstance().getAWorkInterface().logout(false, true);
    }

    final void onForgotPatternClicked() {
        dismissOtherDialogs(TAG_DIALOG_FORGOT_PATTERN);
        showDialog(TAG_DIALOG_FORGOT_PATTERN);
    }

    /**
     * Used by the frozen and forgot dialogs. The stored password and model state are cleared and
     * the gesture is marked unconfigured before the app-level reset-and-logout runs.
     */
    private void logout() {
        lockStateManager.clearPassword().reset();
        TicketAuthManager.getInstance().setGestureConfigured(false);
        resetPattern();
        AWorkAppState.getInstance().getAWorkInterface().resetAndLogout();
    }

    /**
     * The screen-off reset applies only to type 0. MdmService is started from the fragment's
     * context before the activity finishes.
     */
    private void unlockAndFinish() {
        if (authType == 0) {
            authTracker.resetScreenOff();
        }
        Intent intent = new Intent(context, MdmService.class);
        context.startService(intent);
        getActivity().finish();
    }

    /**
     * An existing dialog with the tag is returned as is, so repeated calls never stack copies. A
     * new one targets this fragment so that its button callbacks can reach the AlertDialogListener
     * methods below. An unknown tag returns null and shows nothing.
     */
    private DialogFragment showDialog(String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (dialog == null) {
            if (TAG_DIALOG_FROZEN.equals(tag)) {
                dialog = buildFrozenDialog();
            } else if (TAG_DIALOG_INVALID.equals(tag)) {
                dialog = buildInvalidDialog();
            } else if (TAG_DIALOG_FORGOT_PATTERN.equals(tag)) {
                dialog = buildForgotDialog();
            }
            if (dialog != null) {
                dialog.setTargetFragment(this, 0);
                dialog.show(fragmentManager, tag);
            }
        }
        return dialog;
    }

    private DialogFragment findDialog(String tag) {
        return (DialogFragment) getFragmentManager().findFragmentByTag(tag);
    }

    private void dismissDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * For example, dismissOtherDialogs(TAG_DIALOG_FROZEN) dismisses the invalid and forgot dialogs
     * if present and leaves the frozen one.
     */
    private void dismissOtherDialogs(String except) {
        for (String otherTag : dialogTags) {
            if (!otherTag.equals(except)) {
                dismissDialog(otherTag);
            }
        }
    }

    /**
     * Cannot be cancelled, so only its buttons close it. The positive button (forgot password)
     * logs out, and the negative (cancel) finishes the activity only when allowGoBack is set. The
     * message uses frozenUntil as stored by updateLockState.
     */
    private AlertDialogFragment buildFrozenDialog() {
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.error)
                .setMessageText(getString(R.string.pattern_lock_frozen_msg_text,
                        minutesRemaining(frozenUntil)))
                .setNegativeButtonId(android.R.string.cancel)
                .setPositiveButtonId(R.string.pattern_lock_forgot_pwd)
                .setCancelable(false);
        return builder.createAlertDialogFragment();
    }

    /**
     * Has only a relogin button and cannot be cancelled, so the invalid state is left only by
     * logging in again.
     */
    private AlertDialogFragment buildInvalidDialog() {
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.pattern_lock_invalid_title)
                .setMessageId(R.string.pattern_lock_invalid_message)
                .setPositiveButtonId(R.string.relogin_text)
                .setCancelable(false);
        return builder.createAlertDialogFragment();
    }

    private AlertDialogFragment buildForgotDialog() {
        AlertDialogFragmentBuilder builder = new AlertDialogFragmentBuilder();
        builder.setTitleId(R.string.pattern_lock_forgot_pwd)
                .setMessageId(R.string.pattern_lock_forgot_pwd_content)
                .setNegativeButtonId(R.string.cancel)
                .setPositiveButtonId(R.string.relogin_text)
                .setCancelable(false);
        return builder.createAlertDialogFragment();
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {

    }

    @Override
    public void onCancelled(AlertDialogFragment dialog) {

    }

    /**
     * Dispatches on the tag the dialog was shown under: frozen and forgot both clear the pattern
     * and log out, while invalid only logs in again.
     */
    @Override
    public void onPositiveClicked(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if (TAG_DIALOG_FROZEN.equals(tag)) {
            logout();
        } else if (TAG_DIALOG_INVALID.equals(tag)) {
            reLogin();
        } else if (TAG_DIALOG_FORGOT_PATTERN.equals(tag)) {
            logout();
        }
    }

    @Override
    public void onNegativeClicked(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the frozen dialog's cancel acts, and only when going back is allowed; other
        // negative buttons do nothing here.
        if (TAG_DIALOG_FROZEN.equals(tag) && allowGoBack) {
            getActivity().finish();
        }
    }

    private void resetPattern() {
        patternView.showLoggingOut();
    }

    @Override
    public void onMoreOperate() {
        showMoreSheet();
    }

    private void showMoreSheet() {
        // Build items
        List<String> items = new ArrayList<>();
        // Forgot password is always the first item and switch user, when shown, the second, so
        // item positions depend on showSwitchUser. The listener is given this fragment to act on
        // the choice.
        items.add(getString(R.string.pattern_lock_forgot_pwd));
        if (showSwitchUser) {
            items.add(getString(R.string.pattern_lock_switch_usr));
        }
        SheetDialogBuilder builder = new SheetDialogBuilder();
        SheetItemListener itemClickListener = new SheetItemListener(this);
        builder.setGravity(Gravity.BOTTOM)
                .setBackgroundColor(Color.TRANSPARENT)
                .setWindowAnimations(R.style.DialogRiseUpStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setItems(items, itemClickListener);
        sheetDialog = builder.createSheetDialog();
        sheetDialog.show(getFragmentManager(), "FRAGMENT_TAG_GESTURE_SHEET_DIALOG");
    }
}
