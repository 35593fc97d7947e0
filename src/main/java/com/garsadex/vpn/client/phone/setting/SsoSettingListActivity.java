/*
 * Lists the SSO items from SsoManager and lets the user edit the account and password of one item
 * or of several at once. In single mode a row tap opens the edit dialog for that row. In
 * multi-select mode a tap toggles the row's check box and its SsoItem.selected flag, and
 * onEditClicked gathers the selected indices into the same dialog. enterMultiSelectMode and
 * exitMultiSelectMode swap two button frames and clear all selections through
 * showRootDeniedDialog. Busy, saving, about and failure dialogs are built by id in onCreateDialog.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SsoItem;
import com.garsadex.vpn.client.service.setting.SsoManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;

import java.util.ArrayList;

/**
 * SSO 设置列表页面
 */
public class SsoSettingListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Ids for the managed dialogs in onCreateDialog; each id must be distinct for the switch to
     * pick the right dialog.
     */
    private static final int DIALOG_BUSY = 1;
    private static final int DIALOG_SAVING = 2;
    private static final int DIALOG_ABOUT = 3;
    private static final int DIALOG_SAVE_FAIL = 4;
    private static final int DIALOG_MULTISAVE_FAIL = 5;

    /**
     * Wraps the settings list itself, so flag changes on items show once the adapter is notified.
     */
    SsoAccountAdapter settingAdapter = null;
    /**
     * Decides in onItemClick whether a tap toggles a selection or opens the editor.
     */
    boolean multiSelectMode = false;

    /**
     * Indices coming from the list view are used directly as indices into this list.
     */
    private ArrayList<SsoItem> settings = null;
    Handler handler = new SsoSettingHandler(this);

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves no content view and settings null, so none of the list code runs.
        if (SystemConfiguration.getInstance().isCrashed()) { // 正常流程不会出现这种情况，只有crash后才会出现
            return;
        }

        setContentView(R.layout.sso_setting_list);
        setTitle(R.string.setting_item_sso);
        onLogout();
    }

    /**
     * Loads the SSO items, attaches the adapter and item click handler, and wires the three
     * buttons.
     */
    protected void onLogout() {
        settings = SsoManager.getInstance().getSsoItems();
        settingAdapter = new SsoAccountAdapter(this, settings);
        ListView lv = (ListView) findViewById(R.id.settingListView);
        lv.setAdapter(settingAdapter);
        lv.setOnItemClickListener(this);

        View btnCreate = findViewById(R.id.btn_batch);
        btnCreate.setOnClickListener(new SsoCreateClickListener(this));

        View btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new SsoDeleteClickListener(this));

        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new SsoEditClickListener(this));

        // Ends in single mode, which also clears any selected flags already set on the items.
        exitMultiSelectMode();
    }

    /**
     * The platform calls this for showDialog ids. Every dialog built here is made non-cancelable,
     * so the back key does not dismiss it. DIALOG_SAVE_FAIL and DIALOG_MULTISAVE_FAIL build
     * identical dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_BUSY:
                d = new ProgressDialog(this);
                ((ProgressDialog) d).setMessage(getString(R.string.waiting));
                ((ProgressDialog) d).setIndeterminate(true);
                break;
            case DIALOG_SAVING:
                d = new ProgressDialog(this);
                ((ProgressDialog) d).setMessage(getString(R.string.saving));
                ((ProgressDialog) d).setIndeterminate(true);
                break;
            case DIALOG_ABOUT:
                builder.setTitle(R.string.sso_about_title).setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(R.string.sso_about_text)
                        .setPositiveButton(getString(R.string.ok), null);
                d = builder.create();
                break;
            case DIALOG_SAVE_FAIL:
                builder.setTitle(R.string.setting_edit_fail)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.sso_dlg_save_fail)
                        .setPositiveButton(getString(R.string.ok), null);
                d = builder.create();
                break;
            case DIALOG_MULTISAVE_FAIL:
                builder.setTitle(R.string.setting_edit_fail)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.sso_dlg_save_fail)
                        .setPositiveButton(getString(R.string.ok), null);
                d = builder.create();
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }
        // The super call returns null for ids it does not know.
        if (d != null) {
            d.setCancelable(false);
        }
        return d;
    }

    /**
     * Builds the edit dialog for the given indices. With one index the title carries that item's
     * rcName and the name field is pre-filled with its account; with several, the title is generic
     * and the fields start empty. The password field is never pre-filled.
     */
    private void showEditDialog(ArrayList<Integer> selectedIndices) {
        final ArrayList<Integer> selectedindices = selectedIndices;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (selectedIndices.size() == 1) {
            builder.setTitle(getResources().getString(R.string.sso_title) + " - "
                    + settings.get(selectedIndices.get(0)).rcName);
        } else {
            builder.setTitle(getResources().getString(R.string.sso_multi_setting));
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.sso_setting, null);
        final EditText name = ((EditText) v.findViewById(R.id.ssoUserEditText));
        final EditText password = ((EditText) v.findViewById(R.id.ssoPassEditText));
        if (selectedindices.size() == 1) {
            name.setText(settings.get(selectedIndices.get(0)).account);
        }
        builder.setView(v);
        // The listener gets the fields themselves, so their text is read when Save is pressed, not
        // when the dialog is built.
        builder.setPositiveButton(getString(R.string.save),
                new SsoSaveClickListener(this, name, password, selectedindices));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Clears selected on every item and invalidates the adapter, so rows are redrawn from the
     * cleared flags.
     */
    final void showRootDeniedDialog() {
        for (SsoItem si : settings) {
            si.selected = false;
        }
        settingAdapter.notifyDataSetInvalidated();
    }

    final void enterMultiSelectMode() {
        multiSelectMode = true;
        showRootDeniedDialog();
        findViewById(R.id.frame_single).setVisibility(View.GONE);
        findViewById(R.id.frame_multiple).setVisibility(View.VISIBLE);
    }

    final void exitMultiSelectMode() {
        multiSelectMode = false;
        showRootDeniedDialog();
        findViewById(R.id.frame_single).setVisibility(View.VISIBLE);
        findViewById(R.id.frame_multiple).setVisibility(View.GONE);
    }

    /**
     * Collects the indices of selected items in list order. For example, with items 0 and 2
     * selected, it passes [0, 2] and the dialog gets the multi-setting title. With nothing
     * selected, a short toast appears instead.
     */
    final void onEditClicked() {
        ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
        int count = settings.size();
        for (int i = 0; i < count; ++i) {
            if (settings.get(i).selected) {
                selectedIndices.add(i);
            }
        }
        if (selectedIndices.size() > 0) {
            showEditDialog(selectedIndices);
        } else {
            Toast toast = Toast.makeText(this, R.string.sso_selection_empty, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    // --------------------------------
    // OnItemClickListener
    // --------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (multiSelectMode) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.ssoCheckBox);
            // The box is toggled directly and its new state is copied into the item, so the flag
            // matches what is shown without a list refresh.
            cb.setChecked(!cb.isChecked());
            settings.get(position).selected = cb.isChecked();
        } else {
            // Single mode edits only the tapped row, through the same path as a one-item
            // selection.
            ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
            selectedIndices.add(position);
            showEditDialog(selectedIndices);
        }
    }
}
