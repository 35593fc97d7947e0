/*
 * Base screen for browsing files on local and cloud storage: it builds the toolbar, search bar,
 * edit menu and pull-to-refresh list, and moves them between numbered modes through
 * onWrongTimesChanged. The mode numbers are 0 browse, 1 search, 2 select, 3 pick a target folder
 * and 4 pick an upload target. Clicks reach onClick, which records the chosen files and operation
 * type and then calls startOperation and doOperation to launch downloads, uploads, copies or moves
 * through TransferFM or worker threads. The list content goes through setFileList, which adds a
 * placeholder for empty folders and filters the entries for the current mode. A timer polls
 * RdpManager for the active session count shown on the program-list badge, and a transfer
 * broadcast receiver is registered while the screen is resumed.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.data.EsToolView;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.phone.easyfile.data.FileListAdapter;
import com.garsadex.vpn.client.phone.easyfile.data.RefreshCallback;
import com.garsadex.vpn.client.phone.easyfile.data.RefreshListView;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.easyfile.BaseFileManager;
import com.garsadex.vpn.client.service.easyfile.CloudFMListener;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The base activity class shared by the easy-file browser activities,
 * such as {@link EsLocalFileActivity}.
 */
public class EsBaseFileActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        RefreshCallback, CloudFMListener {

    /**
     * Set to the activity itself in onCreate; dialogs, toasts and system-service lookups below go
     * through it, so it is null until onCreate has run.
     */
    public Context context;

    /**
     * Plain spinner dialog created by showRootDeniedDialog and closed by dismissLoadingDialogs.
     */
    protected ProgressDialog progressDialog;
    /**
     * Loading dialog with a cancel button, built from the es_progress_dialog layout by
     * showCustomLoadingDialog and used for cloud-side transfers.
     */
    protected Dialog customProgressDialog;

    /**
     * Directory lister and sorter for the current storage; initViews calls loadSortType, which
     * uses it, so subclasses must assign it before calling initViews.
     */
    protected BaseFileManager fileBrowser;

    //Toolbar of easyfile window
    protected View titleBar = null;
    protected View fakeTitle = null;
    protected ImageView parentBackButton = null;
    protected TextView parentTitleView = null;
    protected ImageView programListButton = null;
    protected ImageView sortSettingButton = null;
    protected LinearLayout sortNameLayout = null;
    protected LinearLayout sortSizeLayout = null;
    protected LinearLayout sortTimeLayout = null;
    protected LinearLayout sortClassLayout = null;
    protected PopupWindow sortPopup = null;
    protected View sortView = null;
    protected View rootLayout = null;
    protected View menuParent = null;
    protected View editorParent = null;

    protected TextView checkCountView = null;
    protected TextView downloadMenuView = null;
    protected TextView uploadMenuView = null;
    protected TextView newMenuView = null;
    protected TextView deleteMenuView = null;
    protected TextView moreMenuView = null;

    protected Button copyButton = null;
    protected Button moveButton = null;
    protected Button renameButton = null;
    protected Button cancelButton = null;
    protected PopupWindow morePopup = null;

    protected ImageView selectAllView = null;
    protected Button searchEditorButton = null;
    protected Button editorSuccessButton = null;
    protected View searchParent = null;
    protected Button searchCancelButton = null;
    protected EditText searchKeyEdit = null;
    protected ImageView searchCleanView = null;

    protected View opeaterTitle = null;
    protected View opeaterDir = null;
    protected Button opeaterBackButton = null;
    protected Button opeaterNewButton = null;
    protected Button opeaterOkButton = null;
    protected Button opeaterCancelButton = null;
    protected TextView opeaterNameView = null;
    protected TextView fileDirView = null;
    protected TextView fileNameView = null;
    /**
     * Repeats refreshProgramState every second once startProgramCounter runs; onDestroy cancels
     * it.
     */
    private Timer programTimer = null;
    /**
     * Last session count compared against in refreshProgramState; startProgramCounter resets it to
     * -1 so that the first comparison always differs from a real count.
     */
    private int lastProgramState = -1;
    protected ListView listView = null;
    protected FileListAdapter adapter = null;

    /**
     * Index of the current sort order: 0 name, 1 size, 2 time, 3 class, matching both the onClick
     * cases and the order of sortCheckIds.
     */
    int sortType = 0;

    /**
     * Current screen mode as last passed to onWrongTimesChanged; setFileList and the opeater
     * buttons branch on it.
     */
    protected int mode = 0;
    /**
     * Check-mark views in the sort popup, in the same order as the sortType values, so
     * updateSortChecks can show the mark at index sortType.
     */
    private int[] sortCheckIds = {R.id.sort_name_check, R.id.sort_size_check,
                                  R.id.sort_time_check, R.id.sort_class_check};

    /**
     * Path restored into fileBrowser when a copy or move target pick is cancelled outside upload
     * mode.
     */
    protected String previousPath = null;
    /**
     * Target folder of a copy or move, captured when the OK button is pressed.
     */
    protected String currentDir = null;
    /**
     * Folder that was current when search mode was entered.
     */
    protected String searchDir = null;
    protected String searchKeyword = null;

    /**
     * Kind of pending transfer; startOperation and doOperation read 1 through 5, and the upload
     * menu sets 3.
     */
    public int operationType = 0;
    /**
     * Files chosen for the pending operation, filled from the adapter's selection before a target
     * folder is picked.
     */
    public ArrayList<FileEntry> selectedFiles = new ArrayList<FileEntry>();
    /**
     * Copy of the list that was shown when select mode (2) was entered; the opeater cancel button
     * puts it back into the adapter.
     */
    protected ArrayList<FileEntry> savedSelectedFiles = new ArrayList<FileEntry>();
    /**
     * Copy of the list taken on entering search mode (1); mode 3 lists it instead of the adapter's
     * files while searchActive is true.
     */
    protected ArrayList<FileEntry> searchResultFiles = new ArrayList<FileEntry>();
    protected ArrayList<FileEntry> pendingFiles = new ArrayList<FileEntry>();

    protected Dialog sdcardDialog = null;
    private BadgeDrawable sessionBadge;
    protected EsToolView toolView;

    protected String title = "";
    /**
     * Path passed to ESCommon to look up the storage control type that drives the permission
     * checks for menus and buttons.
     */
    protected String localRootPath = "";
    /**
     * Cloud folder that uploads of operation type 3 go to; mode 3 resets it to an empty string
     * when the root path has no write permission.
     */
    protected String remoteCurrentDir = "";
    protected EsTransferBroadReciver transferReceiver = null;

    protected boolean searchMode = false;
    protected boolean searchActive = false;

    /**
     * Builds the item tool view and sets context before any subclass code can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolView = new EsToolView(this);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is a shared instance; a new callback bound to this activity replaces the
        // old one on each resume, so updates reach whichever screen resumed last.
        transferReceiver = EsTransferBroadReciver.getInstance();
        transferReceiver.setListener(new ReceiverCallback(this));

        // Only broadcasts with the com.garsadex.efs.transfer action reach the receiver.
        IntentFilter filter = new IntentFilter("com.garsadex.efs.transfer");
        EasyFileUtils.registerAppReceiver(this, transferReceiver, filter);

        // The cast requires the list's adapter to be a HeaderViewListAdapter wrapping a
        // BaseAdapter; any other adapter type throws ClassCastException here.
        if (listView != null && listView.getAdapter() != null) {
            ((BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(transferReceiver);
    }

    @Override
    protected void onDestroy() {
        if(programTimer != null){
            programTimer.cancel();
            programTimer.purge();
            programTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort_name:
                // Sort rows map to sortType values 0 to 3; sortBy saves the choice and reloads the
                // list in the background.
                sortBy(0);
                break;
            case R.id.sort_size:
                sortBy(1);
                break;
            case R.id.sort_time:
                sortBy(2);
                break;
            case R.id.sort_class:
                sortBy(3);
                break;

            case R.id.file_sort_setting:
                showSortPopup();
                break;
            case R.id.file_parent_back:
                onBackOperation();
                break;
            // Toggles selection: with at least one row selected it clears all rows and shows the
            // select-all icon, otherwise it selects every row and shows the clear icon.
            case R.id.select_all:
                if (adapter.getSelectedPositions().size() > 0) {
                    adapter.clearSelection();
                    selectAllView.setBackgroundResource(R.drawable.es_select_all);
                } else {
                    adapter.selectAll();
                    selectAllView.setBackgroundResource(R.drawable.es_clean_all);
                }
                break;
            // Leaving search clears the keyword and both search flags, returns to browse mode,
            // shows the spinner and reloads the folder on SearchCancelThread.
            case R.id.file_search_cancel:
                searchKeyEdit.setText("");
                searchActive = false;
                searchMode = false;
                onWrongTimesChanged(0);
                showRootDeniedDialog();
                (new SearchCancelThread(this)).start();
                break;
            // Entering select mode starts from an empty selection and writes a counter such as
            // "0/5" for five rows.
            case R.id.file_search_editor:
                adapter.resetSelection();
                selectAllView.setBackgroundResource(R.drawable.es_select_all);

                int selectedCount;
                // A single entry with time 0 and size 0 is the placeholder for an empty folder, so
                // the counter shows "0/0" and select-all is hidden.
                if (adapter.getCount() == 1 && adapter.getFiles().get(0).getModifiedTime() == 0 && adapter.getFiles()
                        .get(0).getSize() == 0) {
                    selectedCount = 0;
                    selectAllView.setVisibility(View.GONE);
                } else {
                    selectedCount = adapter.getCount();
                    selectAllView.setVisibility(View.VISIBLE);
                }

                checkCountView.setText("0" + "/" + selectedCount);
                updateButtons(false);

                onWrongTimesChanged(2);
                break;
            // Touching the search field switches to search mode (1).
            case R.id.file_search_key:
                onWrongTimesChanged(1);
                break;
            case R.id.file_search_clean:
                searchKeyEdit.setText("");
                break;
            case R.id.menu_new:
                showNewFolderDialog();
                break;
            case R.id.menu_delete:
                // Delete asks for confirmation first; DeleteConfirmListener and
                // DeleteCancelListener handle the two answers.
                new AlertDialog.Builder(this).setTitle(getString(R.string.delete_hint)).setNegativeButton(
                        R.string.cancel, new DeleteCancelListener(this)).setPositiveButton(R.string.ok,
                        new DeleteConfirmListener(this)).create().show();
                break;
            case R.id.menu_upload:
                // Snapshots the current selection into selectedFiles before mode 4 swaps the
                // adapter's content for the upload targets.
                selectedFiles.clear();
                selectedFiles.addAll(adapter.getSelectedFiles());
                operationType = 3;
                onWrongTimesChanged(4);
                break;
            case R.id.menu_more:
                showMorePopup();
                break;
            case R.id.editor_success:
                onWrongTimesChanged(0);
                break;
            case R.id.opeater_back:
                onBackOperation();
                break;
            case R.id.opeater_new:
                showNewFolderDialog();
                break;
            case R.id.opeater_cancel:
                // Both branches restore the list saved on entering select mode and go back to mode
                // 2; outside upload mode the browser path is first reset to previousPath.
                adapter.setHidden(false);
                if (mode == 4) {//upload
                    ArrayList<FileEntry> temp = new ArrayList<FileEntry>();
                    temp.addAll(savedSelectedFiles);
                    adapter.setFiles(temp);
                    onWrongTimesChanged(2);
                } else {
                    fileBrowser.setCurrentAbsolutePath(previousPath);
                    ArrayList<FileEntry> temp = new ArrayList<FileEntry>();
                    temp.addAll(savedSelectedFiles);
                    adapter.setFiles(temp);
                    onWrongTimesChanged(2);
                }
                break;
            case R.id.opeater_ok:
                // In upload mode an oversized file aborts with a toast and a return to select
                // mode; otherwise a connection that checkNetwork reports as needing a warning
                // shows the no-Wi-Fi dialog with the total size, and the dialog's listeners decide
                // whether to continue.
                if (mode == 4) {
                    if (EasyFileUtils.containsLargeFile(selectedFiles)) {
                      Toast.makeText(
                              this,
                              R.string.upload_size,
                              Toast.LENGTH_SHORT).show();
                      onWrongTimesChanged(2);
                    } else {
                      boolean isWifi = checkNetwork();
                      if (!isWifi) {
                        showNoWifiDialog("check_wifi",
                                getString(R.string.check_file_size,
                                        EasyFileUtils.formatFileSize(EsBaseFileActivity.this,
                                        EasyFileUtils.getTotalSize(selectedFiles))));
                        return;
                      }

                      startOperation();
                    }
                } else {
                    // The target folder comes from the browser on the local screen and from
                    // remoteCurrentDir, set in mode 3, on the cloud screen.
                    if (this instanceof EsLocalFileActivity) {
                        currentDir = fileBrowser.getCurrentAbsoluteDir();
                    } else {
                        currentDir = remoteCurrentDir;
                    }

                    // Local downloads (type 1) first check free space: too little space ends with
                    // a toast, and when EasyFileUtils.isStorageLow returns false the capacity
                    // dialog is shown and its listeners take over.
                    if (this instanceof EsLocalFileActivity && operationType == 1) {
                        if (!EasyFileUtils.hasEnoughSpace(this, selectedFiles)) {
                            Toast.makeText(this, R.string.capacity_enough, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!EasyFileUtils.isStorageLow(this)) {
                            showCapacityDialog();
                            return;
                        }
                    }

                    startOperation();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Wires the shared layout: finds every toolbar, search, menu and opeater view, adds a
     * RefreshListView to the liner container, and routes clicks and touches to this activity. It
     * must run after the content view is set and after fileBrowser is assigned, because
     * loadSortType pushes the saved sort order into fileBrowser.
     */
    protected void initViews(String title) {
        this.title = title;
        parentTitleView = (TextView) findViewById(R.id.file_parent_title);
        parentBackButton = (ImageView) findViewById(R.id.file_parent_back);
        titleBar = (View) findViewById(R.id.title_bar);
        sortSettingButton = (ImageView) findViewById(R.id.file_sort_setting);

        adapter = new FileListAdapter(this);
        // The list is created in code and added to the liner layout; onRefresh callbacks from it
        // come back to this activity as the RefreshCallback.
        listView = new RefreshListView(this);
        ((RefreshListView) listView).setOnRersh(this);

        ((LinearLayout) findViewById(R.id.liner)).addView(listView);

        rootLayout = (View) findViewById(R.id.root_layout);

        searchEditorButton = (Button) findViewById(R.id.file_search_editor);
        searchCleanView = (ImageView) findViewById(R.id.file_search_clean);
        searchKeyEdit = (EditText) findViewById(R.id.file_search_key);
        searchCancelButton = (Button) findViewById(R.id.file_search_cancel);
        checkCountView = (TextView) findViewById(R.id.check_count);

        searchParent = (View) findViewById(R.id.search_parent);
        menuParent = (View) findViewById(R.id.menu_parent);
        editorParent = (View) findViewById(R.id.editor_parent);

        selectAllView = (ImageView) findViewById(R.id.select_all);
        downloadMenuView = (TextView) findViewById(R.id.menu_download);
        uploadMenuView = (TextView) findViewById(R.id.menu_upload);
        newMenuView = (TextView) findViewById(R.id.menu_new);
        deleteMenuView = (TextView) findViewById(R.id.menu_delete);
        moreMenuView = (TextView) findViewById(R.id.menu_more);
        editorSuccessButton = (Button) findViewById(R.id.editor_success);
        opeaterOkButton = (Button) findViewById(R.id.opeater_ok);
        opeaterCancelButton = (Button) findViewById(R.id.opeater_cancel);
        opeaterBackButton = (Button) findViewById(R.id.opeater_back);
        opeaterNewButton = (Button) findViewById(R.id.opeater_new);
        opeaterNameView = (TextView) findViewById(R.id.opeater_name);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileDirView = (TextView) findViewById(R.id.file_dir);

        opeaterTitle = (View) findViewById(R.id.opeater_title);
        opeaterDir = (View) findViewById(R.id.opeater_dir);
        fakeTitle = (View) findViewById(R.id.fake_title);

        parentTitleView.setText(title);

        selectAllView.setOnClickListener(this);
        searchEditorButton.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        parentBackButton.setOnClickListener(this);
        sortSettingButton.setOnClickListener(this);

        searchKeyEdit.setOnClickListener(this);
        // The same watcher class is attached to the folder-name and rename inputs below.
        searchKeyEdit.addTextChangedListener(new NameInputWatcher(this, searchKeyEdit));

        newMenuView.setOnClickListener(this);
        deleteMenuView.setOnClickListener(this);
        uploadMenuView.setOnClickListener(this);
        moreMenuView.setOnClickListener(this);
        editorSuccessButton.setOnClickListener(this);
        opeaterOkButton.setOnClickListener(this);
        opeaterCancelButton.setOnClickListener(this);
        opeaterBackButton.setOnClickListener(this);
        opeaterNewButton.setOnClickListener(this);

        // These views call onTouch, which hides the soft keyboard when they are touched.
        listView.setOnTouchListener(this);
        searchCancelButton.setOnTouchListener(this);
        titleBar.setOnTouchListener(this);
        searchCleanView.setOnTouchListener(this);
        searchCleanView.setOnClickListener(this);

        Resources resources = getResources();
        programListButton = (ImageView) findViewById(R.id.btn_program_list);
        // The program-list button draws a badge over the session icon; it starts hidden and
        // startProgramCounter sets it from the live session count.
        sessionBadge = new BadgeDrawable(this, resources.getDrawable(R.drawable.btn_session_home),
                resources.getDrawable(R.drawable.redpoint));
        sessionBadge.setOffsetDp(7, 7);
        sessionBadge.setBadgeVisible(false);
        programListButton.setImageDrawable(sessionBadge);
        startProgramCounter();
        programListButton.setOnClickListener(new ProgramListClickListener(this));
        searchKeyEdit.setOnFocusChangeListener(new SearchFocusListener(this));
        searchKeyEdit.setOnKeyListener(new SearchKeyListener(this));

        // The selection callback must be set before any list is shown so that selection changes
        // can update the menu buttons.
        setListChangeListener();
        loadSortType();
    }

    // Blocking dialog shown when the SD card has been removed
    public void onLogout() {
        // The dialog cannot be cancelled by Back or by an outside touch, so the user has to press
        // OK and run NoSdcardOkListener.
        sdcardDialog = new AlertDialog.Builder(this).setTitle(R.string.reject_sdcard).setPositiveButton(R.string.ok,
                new NoSdcardOkListener(this)).create();
        sdcardDialog.setCanceledOnTouchOutside(false);
        sdcardDialog.setCancelable(false);
        sdcardDialog.show();
    }

    /**
     * Shows the non-cancelable spinner with the load_now message; an already showing spinner is
     * kept, so repeated calls do not stack dialogs.
     */
    protected void showRootDeniedDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.load_now));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Same reuse rule as the spinner; the custom dialog's cancel button goes to
     * ProgressCancelListener.
     */
    protected void showCustomLoadingDialog() {
        if (customProgressDialog == null || !customProgressDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.es_progress_dialog, null);
            customProgressDialog = new AlertDialog.Builder(this).setView(view).create();
            TextView textView = (TextView) view.findViewById(R.id.progress_msg);
            textView.setText(R.string.load_now);
            view.findViewById(R.id.progress_cancel).setOnClickListener(new ProgressCancelListener(EsBaseFileActivity.this));

            customProgressDialog.setCancelable(false);
            customProgressDialog.setCanceledOnTouchOutside(false);
            customProgressDialog.show();
        }
    }

    /**
     * Closes whichever of the two loading dialogs is showing; calling it when neither exists does
     * nothing.
     */
    public void dismissLoadingDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /**
     * Asks for a new folder name. The cancel label sits on the positive slot and OK on the neutral
     * slot, so NewFolderDialogListener handles the OK press.
     */
    protected void showNewFolderDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.es_new_menu_dialog, null);
        EditText newMenuDialog = (EditText) view.findViewById(R.id.new_menu_dialog);
        newMenuDialog.addTextChangedListener(new NameInputWatcher(this, newMenuDialog));
        Dialog dialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.new_menu_dialog).setPositiveButton(
                R.string.cancel, new NewFolderCancelListener(this)).setNeutralButton(R.string.ok,
                new NewFolderDialogListener(this, newMenuDialog)).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // bring up the soft keyboard for the name input
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(newMenuDialog, 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Prefills the name of the first selected file. get(0) throws when nothing is selected, and
     * the more menu enables rename only when exactly one row is selected.
     */
    private void showRenameDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.es_new_menu_dialog, null);
        EditText newMenuDialog = (EditText) view.findViewById(R.id.new_menu_dialog);

        FileEntry selectedFile = adapter.getSelectedFiles().get(0);
        if (selectedFile != null) {
            newMenuDialog.setText(selectedFile.getName());
            newMenuDialog.addTextChangedListener(new NameInputWatcher(this, newMenuDialog));
            Dialog dialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.rename_opeater).setPositiveButton(R.string.cancel,
                    new RenameCancelListener(this)).setNeutralButton(R.string.ok, new RenameDialogListener(this, newMenuDialog)).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // bring up the soft keyboard for the name input
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(newMenuDialog, 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Closes the more menu so that the rename dialog is not left with the popup behind it.
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
    }

    /**
     * Opens the rename dialog for the first selected file. Subclasses use the name
     * showRenameDialog for their own screen set-up, so the rename button reaches the dialog
     * through this method.
     */
    void selectAllFile() {
        showRenameDialog();
    }

    /**
     * Does nothing here; the back buttons call it, so each subclass supplies its own navigation.
     */
    protected void onBackOperation() {

    }

    /**
     * Refreshes the badge at once, then schedules ProgramCounterTask every 1000 ms after a 1000 ms
     * delay on a timer thread that onDestroy cancels.
     */
    private void startProgramCounter(){
        lastProgramState = -1;
        refreshProgramState();

        programTimer = new Timer("Program Counter Refresh Timer");
        programTimer.schedule(new ProgramCounterTask(this), 1000, 1000);
    }

    /**
     * Reads the live session count from RdpManager: a count of 0 hides the badge and the button,
     * and a count of 3 shows the button with a badge of 3.
     */
    void refreshProgramState(){
        int count = RdpManager.getInstance().countActiveSessions();
        if(count != lastProgramState){
            if(count == 0){
                sessionBadge.setBadgeVisible(false);
                programListButton.setVisibility(View.INVISIBLE);
            }else{
                sessionBadge.setBadgeVisible(true);
                sessionBadge.setCount(count);
                programListButton.setVisibility(View.VISIBLE);
            }
            programListButton.invalidate();
        }
    }

    /**
     * Opens the sort menu below the title, at half the sort button's left edge horizontally (a
     * left of 600 px gives x 300) and at the top of the list container.
     */
    protected void showSortPopup() {
        if (sortPopup == null || !sortPopup.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            sortView = inflater.inflate(R.layout.es_file_sort, null);

            sortNameLayout = (LinearLayout) sortView.findViewById(R.id.sort_name);
            sortSizeLayout = (LinearLayout) sortView.findViewById(R.id.sort_size);
            sortTimeLayout = (LinearLayout) sortView.findViewById(R.id.sort_time);
            sortClassLayout = (LinearLayout) sortView.findViewById(R.id.sort_class);

            sortNameLayout.setOnClickListener(this);
            sortSizeLayout.setOnClickListener(this);
            sortTimeLayout.setOnClickListener(this);
            sortClassLayout.setOnClickListener(this);

            int listViewTop = this.findViewById(R.id.liner).getTop();
            int sortLeftHorizontal = sortSettingButton.getLeft() / 2;

            sortPopup = new PopupWindow(sortView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

            // A background drawable is set so that outside touches can close the popup together
            // with setOutsideTouchable.
            sortPopup.setBackgroundDrawable(new ColorDrawable(0));
            sortPopup.setOutsideTouchable(true);
            sortPopup.setFocusable(true);
            sortPopup.setContentView(sortView);
            sortPopup.showAtLocation(rootLayout, Gravity.TOP | Gravity.LEFT, sortLeftHorizontal, listViewTop);

            updateSortChecks();
        }
    }

    /**
     * Loads the stored sort order, with 0 (name) when nothing is stored, and hands it to
     * fileBrowser, which must already exist.
     */
    private void loadSortType() {
        sortType = EasyFileUtils.getSharedInt(this, "sort_type", 0);
        fileBrowser.setCurrentSortType(sortType);
    }

    /**
     * The check mark is visible only at index sortType; the others stay INVISIBLE so the row
     * layout keeps its space.
     */
    private void updateSortChecks() {
        for (int i = 0; i < sortCheckIds.length; i++) {
            if (i == sortType) {
                sortView.findViewById(sortCheckIds[i]).setVisibility(View.VISIBLE);
            } else {
                sortView.findViewById(sortCheckIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Closes the popup either way, but changes the check marks and the browser order only when the
     * type differs from the current one.
     */
    private void applySortType(int type) {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }

        if (type != sortType) {
            sortType = type;
            updateSortChecks();
            fileBrowser.setCurrentSortType(sortType);
        }
    }

    /**
     * The chosen type is saved under "sort_type" even when it matches the current one; the spinner
     * stays up while SortRefreshThread reloads the list.
     */
    private void sortBy(int type) {
        applySortType(type);
        EasyFileUtils.putSharedInt(this, "sort_type", type);
        showRootDeniedDialog();
        (new SortRefreshThread(this)).start();
    }

    /**
     * Puts a listing into the adapter and resets the list's adapter, then applies the rules of the
     * current mode.
     */
    protected void setFileList(ArrayList<FileEntry> data) {
        // A null or empty listing becomes one blank FileEntry, so the adapter always has at least
        // one row.
        if (data == null || data.size() == 0) {
            data = new ArrayList<FileEntry>();
            data.add(new FileEntry());
        }

        // a single empty entry stands for an empty folder
        if (data.size() == 1 && data.get(0).getModifiedTime() == 0 && data.get(0).getSize() == 0) {
            adapter.setHidden(true);
        } else {
            adapter.setHidden(false);
        }

        adapter.setFiles(data);
        listView.setAdapter(adapter);

        // filterFiles and keepDirectories change data in place after it has been handed to the
        // adapter; mode 3 drops unwritable folders and the selected folders themselves and keeps
        // only folders, and mode 4 keeps only folders.
        if (mode == 3) {
            filterFiles(data);
            keepDirectories(data);
        } else if (mode == 4) {
            keepDirectories(data);
        } else if (mode == 2) {
            adapter.clearSelection();
        } else if (mode == 1) {
            adapter.setShowArrows(true);
            titleBar.setVisibility(View.VISIBLE);
            sortSettingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each selected file, walks the list and removes folders without permission 1 as well as
     * any folder whose path equals a selected folder's path, so a folder cannot be chosen as its
     * own copy or move target.
     */
    public void filterFiles(ArrayList<FileEntry> list) {
        if (list != null && list.size() > 0) {
            // With no selected files the outer loop never runs, so nothing is removed, including
            // the unwritable folders.
            for (int i = 0; i < selectedFiles.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).isFolder() && !ESCommon.getInstance().getPermissions(
                            ESCommon.getInstance().getStorageControlFromAbsolutePath(list.get(j).getPath()),
                            1)) {
                        list.remove(j);
                        // Stepping j back after a removal makes the loop look at the entry that
                        // moved into slot j.
                        j--;
                        continue;
                    }

                    if (selectedFiles.get(i).isFolder() && selectedFiles.get(i).getPath().equals(list.get(j).getPath())) {
                        list.remove(j);
                        j--;
                    }
                }
            }
        }
    }

    // Keeps only the folders of the list, used when picking a target folder.
    public ArrayList<FileEntry> keepDirectories(ArrayList<FileEntry> list) {
        // A null or empty list is returned as given; otherwise the same list object is refilled
        // with its folders and returned.
        if (list == null || list.size() <= 0) {
            return list;
        }

        ArrayList<FileEntry> temp = new ArrayList<FileEntry>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isFolder()) {
                temp.add(list.get(i));
            }
        }
        list.clear();
        list.addAll(temp);

        return list;
    }

    /**
     * Switches the toolbar and the file list to the given operation mode.
     * @param operateMode
     *            The mode that can define the operation state.
     */
    protected void onWrongTimesChanged(int operateMode) {
        ResourceTabActivity tabActivity = (ResourceTabActivity) this.getParent();
        mode = operateMode;
        switch (operateMode) {
            case 0:
                {
                    // This block does nothing at runtime.
                    View tabView = null;
                    if (tabView != null) {
                        tabView.setVisibility(View.VISIBLE);
                    }
                }

                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }

                ((RefreshListView) listView).setRefreshEnable(true);
                selectAllView.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                sortSettingButton.setVisibility(View.VISIBLE);
                searchEditorButton.setVisibility(View.VISIBLE);
                searchParent.setVisibility(View.VISIBLE);
                fakeTitle.setVisibility(View.VISIBLE);
                editorParent.setVisibility(View.GONE);
                searchCancelButton.setVisibility(View.GONE);
                menuParent.setVisibility(View.GONE);
                opeaterTitle.setVisibility(View.GONE);
                opeaterDir.setVisibility(View.GONE);
                opeaterBackButton.setVisibility(View.GONE);
                opeaterNewButton.setVisibility(View.GONE);

                searchKeyEdit.setText("");
                adapter.setShowCheckBoxes(false);
                adapter.setShowArrows(true);

                // Mode 0 brings back the adapter's saved file list, then clears the selection
                // before redrawing.
                adapter.restoreFiles();
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                listView.setEnabled(true);

                break;
            case 1:
                ((RefreshListView) listView).setRefreshEnable(false);
                titleBar.setVisibility(View.GONE);
                sortSettingButton.setVisibility(View.GONE);
                searchEditorButton.setVisibility(View.GONE);
                searchCancelButton.setVisibility(View.VISIBLE);

                adapter.setShowCheckBoxes(false);
                adapter.setShowArrows(false);
                adapter.notifyDataSetChanged();

                // The list is disabled while the keyword is typed; searchKeyword and searchDir are
                // reset for the new search.
                listView.setEnabled(false);
                searchMode = true;
                searchKeyword = "";
                searchDir = fileBrowser.getCurrentAbsoluteDir();

                searchResultFiles.clear();
                searchResultFiles.addAll(adapter.getFiles());
                parentTitleView.setText(getString(R.string.search_result));
                break;
            case 2:
                {
                    View tabView = null;
                    if (tabView != null) {
                        tabView.setVisibility(View.GONE);
                    }
                }
                
                ((RefreshListView) listView).setRefreshEnable(false);
                titleBar.setVisibility(View.VISIBLE);
                fakeTitle.setVisibility(View.VISIBLE);
                searchParent.setVisibility(View.GONE);
                opeaterTitle.setVisibility(View.GONE);
                opeaterDir.setVisibility(View.GONE);
                opeaterBackButton.setVisibility(View.GONE);
                opeaterNewButton.setVisibility(View.GONE);
                menuParent.setVisibility(View.VISIBLE);
                editorParent.setVisibility(View.VISIBLE);

                adapter.setShowCheckBoxes(true);
                adapter.setShowArrows(false);
                adapter.notifyDataSetChanged();

                // Saves what the list shows now so that the opeater cancel button can restore it.
                savedSelectedFiles.clear();
                savedSelectedFiles.addAll(adapter.getFiles());
                break;
            case 3:
                ((RefreshListView) listView).setRefreshEnable(false);
                editorParent.setVisibility(View.GONE);
                fakeTitle.setVisibility(View.GONE);
                menuParent.setVisibility(View.GONE);

                opeaterTitle.setVisibility(View.VISIBLE);
                opeaterDir.setVisibility(View.VISIBLE);
                opeaterOkButton.setEnabled(true);

                fileDirView.setText("");
                ArrayList<FileEntry> files = new ArrayList<FileEntry>();

                // The picker starts from the saved search results when a search is active,
                // otherwise from the folder on screen.
                if (searchActive) {
                    files.addAll(searchResultFiles);
                } else {
                    files.addAll(adapter.getFiles());
                }

                if (this instanceof EsLocalFileActivity) {
                    // On the local screen the back button is hidden only at localRootPath, and
                    // new-folder stays enabled.
                    if (localRootPath.equals(fileBrowser.getCurrentAbsoluteDir())) {
                        //hide the back-button when in the root folder
                        opeaterBackButton.setVisibility(View.INVISIBLE);
                    } else {
                        //otherwise display the back-button.
                        opeaterBackButton.setVisibility(View.VISIBLE);
                    }
                    opeaterNewButton.setEnabled(true);
                } else {
                    // On the cloud screen, without permission 1 on the root path the picker shows
                    // only the cloud roots with new-folder disabled; with it, remoteCurrentDir
                    // becomes the current folder and new-folder follows that folder's permission.
                    boolean hasPermission = ESCommon.getInstance().getPermissions(ESCommon.getInstance()
                            .getStorageControlFromAbsolutePath(localRootPath), 1);

                    //without permission on the root path, just show the root list.
                    if (!hasPermission) {
                        files.clear();
                        files.addAll(ESCommon.getInstance().getRootCloud(this, R.string.file_private, R.string.file_public));
                        remoteCurrentDir = "";
                        opeaterBackButton.setVisibility(View.INVISIBLE);
                        opeaterNewButton.setEnabled(false);
                    }else{
                        remoteCurrentDir = fileBrowser.getCurrentAbsoluteDir();
                        opeaterNewButton.setEnabled(ESCommon.getInstance().getPermissions(ESCommon.getInstance()
                                .getStorageControlFromAbsolutePath(remoteCurrentDir), 1));
                        opeaterBackButton.setVisibility(View.VISIBLE);
                    }
                }

                opeaterNewButton.setVisibility(View.VISIBLE);
                adapter.setShowCheckBoxes(false);
                adapter.setShowArrows(false);
                // setFileList applies the mode 3 filters, so the picker shows only folders and
                // leaves out the folders being moved.
                setFileList(files);
                adapter.notifyDataSetChanged();
                break;
            case 4:
                ((RefreshListView) listView).setRefreshEnable(false);
                searchParent.setVisibility(View.GONE);
                editorParent.setVisibility(View.GONE);
                menuParent.setVisibility(View.GONE);
                fakeTitle.setVisibility(View.GONE);

                opeaterTitle.setVisibility(View.VISIBLE);
                opeaterBackButton.setVisibility(View.GONE);
                opeaterNewButton.setVisibility(View.VISIBLE);
                opeaterNewButton.setEnabled(false);
                opeaterDir.setVisibility(View.VISIBLE);
                fileDirView.setText("/");
                
                // Needs at least one selected file; the label is the first file's name in the info
                // string, then the selection count, then the upload action text.
                String info = getString(R.string.operater_info, adapter.getSelectedFiles().get(0).getName());
                String infos = info + adapter.getSelectedFiles().size() + getString(R.string.upload_action);
                fileNameView.setText(infos);
                opeaterOkButton.setText(R.string.menu_upload);
                // Replaces the list with the upload targets and drops the selected entries from
                // it; OK stays disabled in this mode.
                adapter.setFiles(ESCommon.getInstance().getUploadList(this, R.string.file_private, R.string.file_public));
                adapter.setShowCheckBoxes(false);
                adapter.setShowArrows(false);
                adapter.removeSelectedFromFiles();
                adapter.notifyDataSetChanged();
                opeaterOkButton.setEnabled(false);
                break;

            default:
                ((RefreshListView) listView).setRefreshEnable(true);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if(v.getId() != R.id.file_search_key)//hide the soft keyboard when touching outside the search field
    	{
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
        return false;
    }

    private void setListChangeListener() {
        adapter.setSelectionListener(new SelectionCallbackImpl(this));
    }

    /**
     * Writes the private mShowing field, which it looks up on the dialog class's superclass,
     * through reflection; failures such as a missing field are printed and otherwise ignored.
     */
    protected void setDialogShowing(DialogInterface dialog, boolean isShowing) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // set the dialog's private mShowing flag through reflection
            field.set(dialog, isShowing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the more menu from the display: 1080 by 1920 px gives a 720 by 768 px popup anchored
     * at the bottom. Copy is enabled with any selection; move and rename need permission 1 on
     * localRootPath, and rename also needs exactly one selected row.
     */
    protected void showMorePopup() {
        if (morePopup == null || !morePopup.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.es_popwindow_more, null);
            copyButton = (Button) view.findViewById(R.id.copy_opeater);
            moveButton = (Button) view.findViewById(R.id.move_opeater);
            renameButton = (Button) view.findViewById(R.id.rename_opeater);
            cancelButton = (Button) view.findViewById(R.id.cacenl_opeater);

            //adapt menu items according to permission.
            int dirType = ESCommon.getInstance().getStorageControlFromAbsolutePath(localRootPath);
            if (adapter.getSelectedPositions().size() == 0) {
                copyButton.setEnabled(false);
                moveButton.setEnabled(false);
                renameButton.setEnabled(false);
            } else if (adapter.getSelectedPositions().size() == 1) {
                copyButton.setEnabled(true);
                moveButton.setEnabled(ESCommon.getInstance().getPermissions(dirType, 1));
                renameButton.setEnabled(ESCommon.getInstance().getPermissions(dirType, 1));
            } else {
                copyButton.setEnabled(true);
                moveButton.setEnabled(ESCommon.getInstance().getPermissions(dirType, 1));
                renameButton.setEnabled(false);
            }

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            morePopup = new PopupWindow(view, width * 2 / 3, height * 2 / 5, true);
            morePopup.setBackgroundDrawable(new ColorDrawable(0));
            morePopup.setOutsideTouchable(true);
            morePopup.setFocusable(true);
            morePopup.setContentView(view);
            morePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

            copyButton.setOnClickListener(new CopyClickListener(this));
            moveButton.setOnClickListener(new MoveClickListener(this));
            renameButton.setOnClickListener(new SelectAllClickListener(this));
            cancelButton.setOnClickListener(new CancelMenuListener(this));
        }
    }

    /**
     * Asks whether to overwrite a file of the same name; the cancel label is on the positive slot
     * and the confirm label on the neutral slot.
     */
    public void showCoverDialog() {
        Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.cover_file).setPositiveButton(R.string.cancel,
                new CoverOkListener(this)).setNeutralButton(R.string.cover_ok,
                new CoverCancelListener(this)).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    //common cloud/local update buttons
    void updateButtons(boolean hasChecked) {
        //update download button
        int dirType = ESCommon.getInstance().getStorageControlFromAbsolutePath(localRootPath);
        boolean download = ESCommon.getInstance().getPermissions(dirType, 2);
        downloadMenuView.setEnabled(download && hasChecked &&
                                    EasyFileUtils.isNotRestrictedDownload(adapter.getSelectedFiles()));

        //update upload button
        uploadMenuView.setEnabled(hasChecked && EasyFileUtils.isNotRestrictedUpload(adapter.getSelectedFiles(), ""));

        if (SettingManager.getInstance().isOfflineLogin()) {
            uploadMenuView.setEnabled(false);
        }

        //update delete button
        boolean delete = ESCommon.getInstance().getPermissions(dirType, 1);
        deleteMenuView.setEnabled(delete && hasChecked && EasyFileUtils.isNotInRestrictedList(adapter.getSelectedFiles()));

        moreMenuView.setEnabled(hasChecked);
        newMenuView.setEnabled(ESCommon.getInstance().getPermissions(dirType, 1));
    }

    public void showItemMenu(View v, FileEntry file ) {
      toolView.showCloudToolPopup(listView, v, fileBrowser, file);
    }

    public void onItemAction(FileEntry file, int position) {
    }

    @Override
    public void onLeave() {
        disableControls();
        new RootListThread(this).start();
    }

    @Override
    public void onResult(int type, Object result) {
    }

    @Override
    public void onStatusChanged(int type, int error) {
    }

    /**
     * While pull-to-refresh is enabled, touches that reach the activity go to the list so that it
     * can track the pull gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView != null && ((RefreshListView) listView).getRefreshEnable()) {
            return listView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private int networkType;
    private int networkSubtype;

    // returns false when the user should be warned about a transfer without Wi-Fi
    public boolean checkNetwork() {
        boolean ret = true;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            networkType = netInfo.getType();
            networkSubtype = netInfo.getSubtype();

            // The 2G or 3G suffix only marks the log line; EDGE and GPRS count as 2G and any other
            // subtype is logged as 3G.
            String subType = " (3G)";
            if (networkSubtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkSubtype == TelephonyManager.NETWORK_TYPE_GPRS) {
                subType = " (2G)";
            }
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                Log.logError("EsBaseFile", "Detected network type: Wifi.");
            } else {
                String type = netInfo.getSubtypeName();
                Log.logError("EsBaseFile", "Detected network type: " + type + subType);
                int confirmed = EasyFileUtils.getSharedInt(context, "check_wifi", 1);
                if (confirmed == 1) {
                    ret = false;
                }
            }
        } else {
            if (!SettingManager.getInstance().isOfflineLogin()) {
                Toast.makeText(context, R.string.connect_failed, Toast.LENGTH_SHORT).show();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The wifi argument is the settings key handed to both listeners along with the "don't show
     * again" checkbox, so they can store the user's choice.
     */
    public void showNoWifiDialog(final String wifi, String desc) {
        LayoutInflater factory = LayoutInflater.from(context);
        View layout = factory.inflate(R.layout.welcome_nowifi_dialog, null);
        final CheckBox checkbox = (CheckBox) layout
                .findViewById(R.id.welcome_nowifi_chkNoMoreHints);
        TextView txt = (TextView) layout.findViewById(R.id.welcome_nowifi_text);
        txt.setText(desc);

        new AlertDialog.Builder(context).setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(layout).setCancelable(false)
                .setPositiveButton(R.string.ok, new CheckedContinueListener(this, checkbox, wifi))
                .setNegativeButton(R.string.cancel, new CheckedConfirmListener(this, checkbox, wifi))
                .create().show();
    }

    protected void showCapacityDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.capacity_precent)
                .setNegativeButton(R.string.cancel, new CapacityCancelListener(this))
                .setPositiveButton(R.string.ok, new CapacityOkListener(this)).create().show();
    }

    /**
     * For types 1 to 3 a case-insensitive name clash between the target listing and the selection,
     * such as "a.txt" against "A.TXT", shows the overwrite dialog and returns true. Types 4 and 5
     * run doOperation(false) and return true. Every other case, including types 1 to 3 without a
     * clash, runs doOperation(true) and returns false.
     */
    public boolean startOperation() {
        if (operationType == 3 || operationType == 2 || operationType == 1) {
            ArrayList<FileEntry> fileList = adapter.getAllFiles();

            // ask before overwriting a file with the same name
            for (int i = 0; i < fileList.size(); i++) {
                String name = fileList.get(i).getName();
                for (int j = 0; j < selectedFiles.size(); j++) {
                    if (selectedFiles.get(j).getName().equalsIgnoreCase(name)) {
                        showCoverDialog();
                        return true;
                    }
                }
            }
        } else if (operationType == 4 || operationType == 5) {
            doOperation(false);
            return true;
        }

        doOperation(true);
        return false;
    }

    /**
     * Types 1 and 2 show a spinner (local screen) or the cancellable dialog (cloud screen) and run
     * on a worker thread; types 3 and 4 call TransferFM directly on the calling thread. isOpera is
     * passed on unchanged.
     */
    protected void doOperation(boolean isOpera) {
        if (operationType == 1) {
            if (this instanceof EsLocalFileActivity) {
                showRootDeniedDialog();
            } else {
                showCustomLoadingDialog();
            }

            (new DownloadThread(this, isOpera)).start();
        } else if (operationType == 2) {
            if (this instanceof EsLocalFileActivity) {
                showRootDeniedDialog();
            } else {
                showCustomLoadingDialog();
            }

            (new UploadThread(this, isOpera)).start();
        } else if (operationType == 3) {
            int result = TransferFM.getInstance().initContext(context).uploadFile(selectedFiles, remoteCurrentDir, 0, isOpera, null);
            // A result of 0 shows the hint toast, a result below the selection size (for example 1
            // of 3) shows the partial-failure toast, and any larger result shows the total-failure
            // toast; the screen then returns to select mode and the root is listed again.
            if (result == 0) {
                Toast.makeText(context, R.string.dwonload_hint, Toast.LENGTH_SHORT).show();
            } else if (result < selectedFiles.size()) {
                Toast.makeText(context, R.string.upload_part_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.upload_all_fail, Toast.LENGTH_SHORT).show();
            }
            onWrongTimesChanged(2);
            fileBrowser.listDirectory("/", true);
        } else if (operationType == 4) {
            long size = 0L;
            long length = 0L;

            // Adds up the selected sizes: 300 and 500 bytes give 800, which is more than 700
            // available bytes, so the low-space dialog is shown and nothing is downloaded.
            for (int i = 0; i < selectedFiles.size(); i++) {
                length = selectedFiles.get(i).getSize();
                size += length;
            }

            if (size > EasyFileUtils.getAvailableSpace(context)) {
                showSdcardLowDialog();
            } else {
                TransferFM.getInstance().initContext(context).downloadFile(selectedFiles, 0, isOpera, null);
                Toast.makeText(context, R.string.dwonload_hint, Toast.LENGTH_SHORT).show();
                adapter.clearSelection();
            }
        }
    }

    private void showSdcardLowDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sdcard_size_low))
                .setPositiveButton(R.string.ok, new SdcardLowOkListener(this))
                .create().show();
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Paired with enableControls; onLeave disables these controls while the root listing reloads.
     */
    protected void disableControls() {
        opeaterBackButton.setEnabled(false);
        searchKeyEdit.setEnabled(false);
        sortSettingButton.setEnabled(false);
        searchEditorButton.setEnabled(false);
        searchCancelButton.setEnabled(false);
    }

    /**
     * Also unhides the list rows, which setFileList hides for an empty-folder placeholder.
     */
    protected void enableControls() {
        opeaterBackButton.setEnabled(true);
        searchKeyEdit.setEnabled(true);
        sortSettingButton.setEnabled(true);
        searchEditorButton.setEnabled(true);
        searchCancelButton.setEnabled(true);
        adapter.setHidden(false);
    }

    /**
     * Posts InitListRunnable to the main thread, so worker threads can call it to rebuild the
     * list.
     */
    final void refreshFileList() {
        EasyFileUtils.runOnMainThread(new InitListRunnable(this));
    }
}
