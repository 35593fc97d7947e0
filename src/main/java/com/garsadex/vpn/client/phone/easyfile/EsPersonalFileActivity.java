/*
 * Shows one cloud storage's personal file tree as a list, and routes taps and Back by the base
 * class's mode field and search flags: plain browsing, browsing inside search results,
 * multi-selection in mode 2 and a destination-folder picker in mode 3. Listing, search, copy, move
 * and delete are started as separate tasks and threads. Their results come back through onResult
 * and their failures through onStatusChanged, each keyed by an int type. onPause saves the current
 * directory and any showing search into the parent ResourceTabActivity, and showRenameDialog reads
 * them back on creation, clearing the saved keyword so a search is restored only once. The media
 * receiver is registered in onResume and unregistered in onPause, so those two calls must stay
 * paired.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.data.RefreshListView;
import com.garsadex.vpn.client.service.connection.RdpVisitor;
import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Registers itself as the list's item click listener in onCreate. onItemClick corrects the row
 * index and hands the entry to onItemAction.
 */
public class EsPersonalFileActivity extends EsBaseFileActivity implements AdapterView.OnItemClickListener {

    //----------------------------------------------
    // 变量
    // ----------------------------------------------
    private IntentFilter mediaFilter = null;
    /**
     * Together with mediaFilter, matches media eject and mount broadcasts that use a file scheme.
     * Both are built once in onCreate and registered again on every resume.
     */
    private MediaEventReceiver mediaReceiver = null;
    /**
     * Storage id from the "storage_id" intent extra, or 0 when the extra is absent. It forms
     * localRootPath and is passed to the parent through setRetryCount.
     */
    private int storageId = 0;
    /**
     * Directory saved in the parent by the last onPause. When a search is restored it becomes the
     * current path again.
     */
    String rootDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_file_local);
        mediaReceiver = new MediaEventReceiver(this);
        mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");
        fileBrowser = new CloudFM(this, this);
        // Does the directory setup and the first listing, so it must run after fileBrowser is
        // created.
        this.showRenameDialog();
        listView.setOnItemClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the transfer listener to this activity on every resume.
        TransferFM.getInstance().setListener(this);
        // Must stay matched with the unregisterReceiver call in onPause.
        EasyFileUtils.registerAppReceiver(this, mediaReceiver, mediaFilter);
        setTitle(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current directory for showRenameDialog. The keyword is saved only while the
        // result list itself is showing; otherwise null is written, and showRenameDialog then
        // lists the root instead of searching.
        ResourceTabActivity r = (ResourceTabActivity) getParent();
        r.setServerAddress(fileBrowser.getCurrentAbsoluteDir());
        String searchKey = null;
        if (searchActive && searchMode) {
            searchKey = EasyFileUtils.trimSpacesAndDots(searchKeyEdit.getText().toString());
            r.setVpnTypeName(searchDir);
        }
        r.setGrPolicy(searchKey);
        unregisterReceiver(mediaReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back is routed through onBackOperation instead of the default finish.
        onBackOperation();
    }


    /**
     * 初始化个人目录，恢复上次的搜索状态或列出存储根目录
     */
    public void showRenameDialog() {

        ResourceTabActivity r = (ResourceTabActivity) getParent();
        rootDir = r.getServerAddress();
        Intent intent = getIntent();
        storageId = intent.getIntExtra("storage_id", 0);
        // For storage id 3 the root is "/__cloud/3", since File.separator is "/" on Android. Back
        // finishes the screen once this path is current.
        localRootPath = "/__cloud" + File.separator + storageId;
        String rootLocalPath = "/__cloud" + File.separator + storageId;
        super.initViews("");
        fileBrowser.init();
        downloadMenuView.setVisibility(View.VISIBLE);
        uploadMenuView.setVisibility(View.GONE);
        downloadMenuView.setOnClickListener(new PersonalUploadClickListener(this));
        showRootDeniedDialog();

        // A non-null keyword means onPause left a search showing. The search state and buttons are
        // rebuilt and the search runs again, and the parent's copy is cleared so it is used only
        // once.
        String keyword = r.getGrPolicy();
        if (keyword != null) {
            searchActive = true;
            searchMode = true;
            searchKeyword = "";
            searchEditorButton.setVisibility(View.GONE);
            searchCancelButton.setVisibility(View.VISIBLE);
            searchDir = r.getVpnTypeName();
            searchKeyEdit.setText(keyword);
            mode = 1;
            r.setGrPolicy(null);
            fileBrowser.setCurrentAbsolutePath(rootDir);
            onWrongTimesChanged(1);
            new SearchTask(this, keyword).start();
        } else {
            new PersonalDirListThread(this, rootLocalPath).start();
        }
        // Stores this class name and the storage id in the parent. onBackOperation clears the name
        // and the saved address when it finishes the screen.
        r.setUserNote(EsPersonalFileActivity.class.getName());
        r.setRetryCount(storageId);
    }

    /**
     * Dispatches a tapped entry by mode. Folders open in the search, picker or plain browsing
     * flow, mode 2 toggles selection, and files open directly except in mode 3, where they are
     * ignored.
     */
    @Override
    public void onItemAction(FileEntry e, int position) {
        if (mode < 2 && searchActive) {
            if (e.isFolder()) {
                // Only the first folder opened from the result list saves the results into
                // pendingFiles and records that folder as searchKeyword, the point where Back
                // restores the results. Deeper folders keep that snapshot.
                if (searchMode) {
                    searchMode = false;
                    pendingFiles.clear();
                    pendingFiles.addAll(adapter
                            .getFiles());
                    searchKeyword = e.getPath();
                }
                searchEditorButton.setVisibility(View.VISIBLE);
                showRootDeniedDialog();
                new PersonalEntryListThread(this, e)
                        .start();
            } else {
                fileBrowser.openFile(e);
            }
        } else if (mode == 2) {
            adapter.toggleSelection(position);
        } else if (mode == 3) {
            if (e.isFolder()) {
                opeaterBackButton.setVisibility(View.VISIBLE);
                fileDirView.setText(ESCommon.getInstance().displayPathFromAbsolutePath
                        (this, e.getPath(), R.string.file_local, R.string.file_private, R.string.file_public));
                remoteCurrentDir = e.getPath();
                // OK follows EasyFileUtils.isNotRestrictedUpload for the chosen files and this
                // folder. New is enabled only when the folder's storage control grants permission
                // 1.
                opeaterOkButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles, remoteCurrentDir));
                opeaterNewButton
                        .setEnabled((ESCommon
                                .getInstance()
                                .getPermissions(
                                        ESCommon.getInstance().getStorageControlFromAbsolutePath(
                                                (remoteCurrentDir)),
                                        1)));

                showRootDeniedDialog();
                new PersonalCloudListThread(this, e).start();
            }
        } else {
            if (e.isFolder()) {
                showRootDeniedDialog();
                new PersonalReloadThread(this, e).start();
            } else {
                fileBrowser.openFile(e);
            }
        }
    }

    /**
     * Item单击
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive during a refresh or right after a pull gesture are ignored, so a pull
        // is not handled as a tap.
        if (((RefreshListView) listView).isRefreshing() || ((RefreshListView) listView).consumePulledFlag()) {
            return;
        }
        // List rows are one ahead of the adapter files, so row 1 maps to index 0.
        position -= 1;
        FileEntry e = (FileEntry) adapter
                .getFiles().get(position);
        onItemAction(e, position);
    }


    /**
     * 返回操作
     */
    @Override
    public void onBackOperation() {
        if (mode < 2 && searchActive) {
            // Back from the folder where the search was left shows the saved results again. An
            // empty searchKeyword means the results list itself is showing, so Back ends the
            // search.
            if (fileBrowser.getCurrentAbsoluteDir()
                    .equals(searchKeyword)) {
                ((RefreshListView) listView).setRefreshEnable(false);
                searchEditorButton.setVisibility(View.GONE);
                searchCancelButton.setVisibility(View.VISIBLE);
                searchMode = true;
                parentTitleView.setText(R.string.search_result);
                ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                fileList.addAll(pendingFiles);
                setFileList(fileList);
                fileBrowser.setCurrentAbsolutePath(searchDir);
                searchKeyword = "";
            } else if (searchKeyword.equals("")) {
                pendingFiles.clear();
                searchActive = false;
                searchMode = false;
                onWrongTimesChanged(0);
                searchKeyEdit.setText("");
                parentTitleView.setText(ESCommon.getInstance().displayContentName(
                        context, searchDir,
                        R.string.file_local, R.string.file_private, R.string.file_public));
                showRootDeniedDialog();
                new ReturnToRootTask(this).start();
            } else {
                showRootDeniedDialog();
                new ParentDirTask(this).start();
            }
        } else if (mode == 2) {
            // In selection mode Back only calls onWrongTimesChanged(0), the same call that ends a
            // search, and lists nothing again.
            onWrongTimesChanged(0);
        } else if (mode == 3) {
            // An empty remoteCurrentDir means the picker shows the cloud roots, so Back does
            // nothing there.
            if (!remoteCurrentDir.equals("")) {
                // Drops the last path segment: "/__cloud/3/docs" becomes "/__cloud/3". Going from
                // "/__cloud/3" to "/__cloud" shows the root list again, with OK and New disabled
                // and Back hidden.
                int pos = remoteCurrentDir.lastIndexOf("/");
                remoteCurrentDir = remoteCurrentDir.substring(0, pos);
                if (remoteCurrentDir.equals("/__cloud")) {
                    setFileList(ESCommon
                            .getInstance().getRootCloud(this, R.string.file_private, R.string.file_public));
                    opeaterOkButton.setEnabled(false);
                    remoteCurrentDir = "";
                    fileDirView.setText("/");
                    opeaterNewButton.setEnabled(false);
                    opeaterBackButton.setVisibility(View.INVISIBLE);
                } else {
                    showRootDeniedDialog();
                    new RefreshDirTask(this).start();
                    fileDirView.setText(ESCommon.getInstance().displayPathFromAbsolutePath(this, remoteCurrentDir, R.string.file_local
                            , R.string.file_private, R.string.file_public));

                    opeaterOkButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles, remoteCurrentDir));
                }
            }
        } else {
            // Plain browsing moves up with "..". At localRootPath, or when no directory is set, it
            // clears the parent's saved class name and address so no stale directory is restored,
            // and then finishes.
            if (fileBrowser.getCurrentAbsoluteDir() != null) {
                if (!fileBrowser.getCurrentAbsoluteDir().equals(localRootPath)) {
                    showRootDeniedDialog();
                    fileBrowser.listDirectory("..", true);
                } else {
                    ResourceTabActivity r = (ResourceTabActivity) getParent();
                    r.setUserNote(null);
                    r.setServerAddress(null);
                    this.finish();
                }
            } else {
                ResourceTabActivity r = (ResourceTabActivity) getParent();
                r.setUserNote(null);
                r.setServerAddress(null);
                this.finish();
            }
        }
    }

    @Override
    public void onResult(int type, Object result) {
        Log.logError("EsPersonalFile", "did sucess msg type=" + type);
        // Results that arrive after finish() are dropped, so the views of a closing screen are not
        // touched.
        if (isFinishing()) {
            return;
        }
        switch (type) {
            // Type 0 ends a refresh. finishRefresh gets true only outside a search, controls are
            // enabled again, and the title and list are rebuilt.
            case 0: {
                dismissLoadingDialogs();
                ((RefreshListView) listView).finishRefresh(searchActive ? false : true);
                enableControls();
                ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                // Search results come from pendingFiles. The list in result is used only for normal
                // browsing.
                if (searchActive && searchMode) {
                    parentTitleView.setText(R.string.search_result);
                    fileList.addAll(pendingFiles);
                } else {
                    parentTitleView.setText(ESCommon.getInstance().displayContentName(
                            context, fileBrowser.getCurrentAbsoluteDir(),
                            R.string.file_local, R.string.file_private, R.string.file_public));
                    fileList = (ArrayList<FileEntry>) result;
                }
                setFileList(fileList);
                break;
            }
            case 1: {
                dismissLoadingDialogs();
                setFileList((ArrayList<FileEntry>) result);
                break;
            }
            // Type 2 copies the listed entries into selectedFiles and pendingFiles as well as into
            // the adapter, and enables the list again.
            case 2: {
                dismissLoadingDialogs();
                listView.setEnabled(true);
                setFileList((ArrayList<FileEntry>) result);
                selectedFiles.clear();
                selectedFiles.addAll((ArrayList<FileEntry>) result);
                pendingFiles.clear();
                pendingFiles.addAll((ArrayList<FileEntry>) result);
                break;
            }
            // Type 3 hands a result map to RdpVisitor with the client taken from the parent. Any
            // exception, including a failed Map cast, becomes an open_fail toast.
            case 3: {
                dismissLoadingDialogs();
                try {
                    ResourceTabActivity r = (ResourceTabActivity) getParent();
                    RdpVisitor visitor = new RdpVisitor();
                    visitor.setRdpClient(r.checkTwfidLogout());
                    visitor.visit(this,
                            (Map) result);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                dismissLoadingDialogs();
                setFileList((ArrayList<FileEntry>) result);
                break;
            }
            case 5: {
                dismissLoadingDialogs();
                toolView.refreshProgramState();
                setFileList((ArrayList<FileEntry>) result);
                break;
            }
            case 6: {
                dismissLoadingDialogs();
                onWrongTimesChanged(2);
                setFileList((ArrayList<FileEntry>) result);
                break;
            }
            // Types 7 and 8 switch to selection mode before showing the list.
            case 7: {
                dismissLoadingDialogs();
                mode = 2;
                setFileList((ArrayList<FileEntry>) result);
                onWrongTimesChanged(2);
                break;
            }
            case 8: {
                dismissLoadingDialogs();
                mode = 2;
                setFileList((ArrayList<FileEntry>) result);
                onWrongTimesChanged(2);
                break;
            }
            // Copy and move reload only while their progress dialog is still showing. The success
            // toast appears either way.
            case 18:
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    new ReloadAfterCopyTask(this).start();
                }
                Toast.makeText(this, R.string.copy_sucess,
                        Toast.LENGTH_SHORT).show();
                break;
            case 19:
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    new ReloadAfterMoveTask(this).start();
                }
                Toast.makeText(this, R.string.move_sucess,
                        Toast.LENGTH_SHORT).show();
                break;
            // A delete success is handled only while the progress dialog shows or
            // toolView.loadSortType() returns true. Otherwise the dialogs are closed and the tool
            // state is refreshed.
            case 20:
                if ((progressDialog != null && progressDialog.isShowing())
                        || toolView.loadSortType()) {
                    // In the result list, deleted entries are removed from pendingFiles in place
                    // instead of reloading a directory. With pending [a, b, c] and deleted [b],
                    // the list becomes [a, c], and this branch shows no toast.
                    if (searchActive && searchMode) {
                        ArrayList<FileEntry> deleteSelectedFiles = (ArrayList<FileEntry>) result;
                        ArrayList<FileEntry> list = new ArrayList<FileEntry>();
                        // The loops read a copy, so removing from pendingFiles does not shift the
                        // indices being read. Matches use FileEntry.equals.
                        list.addAll(pendingFiles);
                        int count = list.size();
                        for (FileEntry deleteFile : deleteSelectedFiles) {
                            for (int i = 0; i < count; i++) {
                                if (list.get(i).equals(deleteFile)) {
                                    pendingFiles.remove(list.get(i));
                                }
                            }
                        }
                        dismissLoadingDialogs();
                        toolView.refreshProgramState();
                        list.clear();
                        list.addAll(pendingFiles);
                        setFileList(list);
                    } else {
                        new ReloadAfterDeleteTask(this).start();
                        Toast.makeText(this,
                                R.string.delete_sucess, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    dismissLoadingDialogs();
                    toolView.refreshProgramState();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onStatusChanged(int type, int error) {
        Log.logError("EsPersonalFile", "did fail msg type=" + type + "error=" + error);
        // A few type and error pairs show a specific toast and return early. Every other failure
        // ends in the shared tail, which closes the dialogs, refreshes the tool state and shows a
        // message through applySortType.
        if (isFinishing()) {
            return;
        }
        switch (type) {
            // A failed refresh still finishes the refresh and enables the controls, then falls
            // through to the shared tail.
            case 0:
                ((RefreshListView) listView).finishRefresh(searchActive ? false : true);
                enableControls();
                break;
            case 4:
                // Error 3 shows folder_exist for type 4 and cover_file for type 6 instead of the
                // generic message.
                if (error == 3) {
                    dismissLoadingDialogs();
                    Toast.makeText(this, R.string.folder_exist,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 6:
                if (error == 3) {
                    dismissLoadingDialogs();
                    Toast.makeText(this, R.string.cover_file, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                break;
            case 20:
                // A delete failure with error 21 starts DeleteFailTask and returns. It uses the
                // same dialog-or-loadSortType condition as a delete success.
                if (error == 21
                        && ((progressDialog != null && progressDialog.isShowing())
                        || toolView.loadSortType())) {
                    new DeleteFailTask(this).start();
                    Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                break;
            default:
                break;
        }
        dismissLoadingDialogs();
        toolView.refreshProgramState();
        applySortType(error);
    }

    /**
     * 根据错误号弹出错误提示
     *
     * @param errorCode
     */
    private void applySortType(int errorCode) {
        // Codes of 100 and above index es_local_error_type after 100 is subtracted, so 105 shows
        // entry 5. Lower codes index es_error_type directly.
        if (errorCode >= 100) {
            errorCode = errorCode - 100;
            // An index at or past the array end, or zero and below, falls back to entry 28 here
            // and to entry 23 in the other array. So entry 0 is never shown, and code 100 shows
            // entry 28.
            if (errorCode >= getResources()
                    .getStringArray(R.array.es_local_error_type).length
                    || errorCode <= 0) {
                errorCode = 28;
            }
            Toast.makeText(
                    this,
                    getResources().getStringArray(R.array.es_local_error_type)[errorCode],
                    Toast.LENGTH_SHORT).show();
        } else {
            if (errorCode >= getResources().getStringArray(R.array.es_error_type).length
                    || errorCode <= 0) {
                errorCode = 23;
            }
            Toast.makeText(this,
                    getResources().getStringArray(R.array.es_error_type)[errorCode],
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLeave() {
        super.onLeave();
    }
}
