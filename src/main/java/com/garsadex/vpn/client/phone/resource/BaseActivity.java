/*
 * Base screen that applies orientation, keeps the last error dialog, and checks two device
 * policies on every resume: rooted-device denial and, outside BYOD builds, device ownership. While
 * started it listens for LocalMdmManager codes, which feed the same root check as the stored
 * "policy.root" value. Subclasses use its error dialog, keyboard and time-query helpers.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.OrientationUtils;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.CodeListener;
import com.garsadex.vpn.client.service.mdm.LocalMdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.timeqry.TimeQryService;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class BaseActivity extends FragmentActivity implements CodeListener {

    /**
     * Holds the dialog from the latest showError or showErrorWithListener call; each call
     * overwrites it, and onStart uses it to re-layout a dialog that is still showing.
     */
    private Dialog errorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.applyOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A dialog that survived the stop is asked to lay out again so its window fits the current
        // configuration.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.getWindow().getDecorView().requestLayout();
        }
        // Paired with the removal in onStop, so codes reach this activity only between onStart and
        // onStop.
        LocalMdmManager.getInstance().addCodeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalMdmManager.getInstance().removeCodeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRootPolicy();
        // Runs on every resume, so the dialog appears again each time the activity returns while
        // the condition still holds.
        if (!EMMUtils.isByodVersion() && !EMMUtils.isDeviceOwner(this)) {
            Log.logWarn("BaseActivity", "CYOD version is not device owner, show error dialog.");
            Dialog dialog = EMMUtils.createNotDeviceOwnerDialog(this);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    private void checkRootPolicy() {
        // Without a stored value this returns -1, which never equals 2, so no root dialog is shown
        // before the policy has been recorded.
        int policyWrongTimes = EMMPrefs.getInt2(this, "policy.root", -1);
        onWrongTimesChanged(policyWrongTimes);
    }

    protected void showErrorWithListener(Context context, String message,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.error)).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message).setPositiveButton(getString(R.string.ok), listener);
        errorDialog = builder.create();
        errorDialog.show();
    }

    protected void showError(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.error)).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message).setPositiveButton(getString(R.string.ok), null);
        errorDialog = builder.create();
        errorDialog.show();
    }

    protected void showErrorRes(Context context, int msg_res) {
        // Resolves the string through the passed context's resources, then behaves like showError.
        showError(context, context.getResources().getString(msg_res));
    }

    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        {
            View currentView = this.getCurrentFocus();
            // With nothing focused there is no window token to hide the keyboard from, so the
            // method returns.
            if (currentView == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public void onTimeQryService(TimeQryService service) {}

    protected void resetTimeQryUpdate() {
        SettingManager settingManager = SettingManager.getInstance();
        // Stores 0 as the global "timeqry_update" setting.
        settingManager.putGlobal("timeqry_update", Integer.valueOf(0));
    }

    @Override
    public void onCode(int code) {
        // MDM codes are handled as the same wrong-times value that is read from "policy.root".
        onWrongTimesChanged(code);
    }

    private void onWrongTimesChanged(int newValue) {
        boolean isDeniedRoot = AWorkAppState.getInstance().getSvpnSession().isRootDenied();
        // 2: the device is rooted and rooted devices are denied
        if (!isFinishing() && isDeniedRoot && (2 == newValue)) {
            showRootDeniedDialog();
        }
    }

    private void showRootDeniedDialog() {
        int theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        // On Lollipop and above the Material alert theme replaces the default dark device theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Dialog_Alert;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
        // The dialog cannot be cancelled, so OK is the only way out, and its LogoutClickListener
        // receives this activity.
        builder.setTitle(R.string.rcnav_sys_tip).setMessage(R.string.use_denied_of_root).setCancelable(false).setPositiveButton(
                android.R.string.ok, new LogoutClickListener(this));
        Dialog dialog = builder.create();
        dialog.show();
    }
}
