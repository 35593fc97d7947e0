/*
 * Drives a cloud-storage file browser rooted at "/__cloud/<storage_id>". It also runs a
 * search-result view, a selection mode (mode 2) and a destination-folder picker (mode 3). Item
 * clicks and the back key start background list threads or tasks, and those report back through
 * onResult on success or onStatusChanged on failure, keyed by a message ID. The browser state
 * shared between these paths is held in searchActive, searchMode, searchDir, searchKeyword,
 * pendingFiles, mode and remoteCurrentDir. Across pause and recreate, the current directory and
 * any shown search are saved to the parent ResourceTabActivity in onPause and read back in
 * showRenameDialog.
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

public class EsPublicFileActivity extends EsBaseFileActivity implements AdapterView.OnItemClickListener {
    /**
     * Matches media eject and mount broadcasts with a "file" data scheme; it is registered with
     * mediaReceiver in onResume and unregistered in onPause.
     */
    private IntentFilter mediaFilter = null;
    private ReceiverMediaMount mediaReceiver = null;
    /**
     * Read from the "storage_id" intent extra, defaulting to 0; it builds the root path and is
     * handed to the parent through setRetryCount.
     */
    private int storageId = 0;
    /**
     * The parent's saved server address at start-up, used as the current path when a saved search
     * is restored.
     */
    String initialDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_file_local);
        mediaReceiver = new ReceiverMediaMount(this);
        mediaFilter = new IntentFilter();
        mediaFilter.addAction(android.content.Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(android.content.Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");
        // Must be created before showRenameDialog, which calls fileBrowser.init and may set its
        // current path.
        fileBrowser = new CloudFM(this, this);
        showRenameDialog();
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TransferFM.getInstance().setListener(this);
        EasyFileUtils.registerAppReceiver(this, mediaReceiver, mediaFilter);
        setTitle(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity is assumed to be embedded in a ResourceTabActivity; every parent access
        // casts getParent this way.
        ResourceTabActivity activity = (ResourceTabActivity) getParent();
        // Saved so the directory can be restored the next time showRenameDialog runs.
        activity.setServerAddress(fileBrowser.getCurrentAbsoluteDir());
        // Stays null unless search results are on screen, so any earlier saved search is cleared.
        // Otherwise the trimmed keyword and searchDir are saved for showRenameDialog to rerun the
        // search.
        String grPolicy = null;
        if (searchActive) {
            if (searchMode) {
                grPolicy = EasyFileUtils.trimSpacesAndDots(searchKeyEdit.getText().toString());
                activity.setVpnTypeName(searchDir);
            }
        }
        activity.setGrPolicy(grPolicy);
        // Pairs with the registerAppReceiver call in onResume, so the receiver is only live while
        // the activity is resumed.
        unregisterReceiver(mediaReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key never closes directly; onBackOperation steps up a level and only finishes
        // at the root.
        onBackOperation();
    }

    /**
     * Reads the storage id and saved state from the intent and parent, builds the views, and
     * starts the first load: either a rerun of a saved search or a listing of the storage root.
     */
    public void showRenameDialog() {
        ResourceTabActivity parent = (ResourceTabActivity) getParent();
        initialDir = parent.getServerAddress();
        Intent intent = getIntent();
        storageId = intent.getIntExtra("storage_id", 0);

        // With storage_id 5 both paths are "/__cloud/5"; localRootPath is the directory at which
        // onBackOperation finishes the activity instead of listing "..".
        localRootPath = "/__cloud" + File.separator + storageId;
        String cloudRootPath = "/__cloud" + File.separator + storageId;

        super.initViews("");
        // Only the download menu is offered here, and its click goes to PublicUploadClickListener.
        downloadMenuView.setVisibility(View.VISIBLE);
        uploadMenuView.setVisibility(View.GONE);
        downloadMenuView.setOnClickListener(new PublicUploadClickListener(
                this));
        fileBrowser.init();
        showRootDeniedDialog();
        // restore a previously saved search
        String spolicy = parent.getGrPolicy();
        // A non-null policy means onPause saved a shown search, so the search flags, keyword and
        // mode 1 are restored and the search is rerun.
        if (spolicy != null) {
            searchActive = true;
            searchMode = true;
            searchKeyword = "";
            searchEditorButton.setVisibility(View.GONE);
            searchCancelButton.setVisibility(View.VISIBLE);
            searchDir = parent.getVpnTypeName();
            searchKeyEdit.setText(spolicy);
            mode = 1;
            // Cleared right away so the saved search is restored only once.
            parent.setGrPolicy(null);
            fileBrowser.setCurrentAbsolutePath(initialDir);
            onWrongTimesChanged(1);
            new LoadSearchResultTask(this, spolicy).start();
        } else {
            new PublicDirListThread(this, cloudRootPath).start();
        }
        // Tells the parent which activity and which storage id are showing.
        parent.setUserNote(EsPublicFileActivity.class.getName());
        parent.setRetryCount(storageId);
    }

    @Override
    public void onItemAction(final FileEntry file, int position) {
        // Only modes below 2 open folders inside a search, as onBackOperation only goes back
        // through them.
        if (mode < 2 && searchActive) {
            // Opening a folder from the result list first snapshots the results into pendingFiles,
            // so onBackOperation can show them again without searching anew.
            if (file.isFolder()) {
                if (searchMode) {
                    searchMode = false;
                    pendingFiles.clear();
                    pendingFiles.addAll(adapter.getFiles());
                    // A non-empty searchKeyword marks that a folder was entered from the results,
                    // which onBackOperation checks before dropping the search.
                    searchKeyword = file.getPath();
                }
                searchEditorButton.setVisibility(View.VISIBLE);
                showRootDeniedDialog();
                new PublicEntryListThread(this, file).start();
            } else {
                fileBrowser.openFile(file);
            }
        } else if (mode == 2) {
            adapter.toggleSelection(position);
        } else if (mode == 3) {
            // In picker mode a folder becomes remoteCurrentDir. OK is enabled only if
            // isNotRestrictedUpload allows selectedFiles there, and New only if the storage's
            // permission check with 1 passes. Files are ignored.
            if (file.isFolder()) {
                opeaterBackButton.setVisibility(View.VISIBLE);
                fileDirView.setText(ESCommon
                        .getInstance()
                        .displayPathFromAbsolutePath(this, file.getPath(), R.string.file_local,
                                R.string.file_private, R.string.file_public));
                remoteCurrentDir = file.getPath();
                opeaterOkButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles,
                        remoteCurrentDir));
                opeaterNewButton.setEnabled(ESCommon.getInstance().getPermissions(
                        ESCommon.getInstance().getStorageControlFromAbsolutePath(remoteCurrentDir),
                        1));
                showRootDeniedDialog();
                new PublicCloudListThread(this, file).start();
            }
        } else {
            // Plain browsing opens folders with a reload thread and files through the file
            // manager.
            if (file.isFolder()) {
                showRootDeniedDialog();
                new PublicReloadThread(this, file).start();
            } else {
                fileBrowser.openFile(file);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Clicks are ignored while the list refreshes or when consumePulledFlag reports a pull.
        // Row positions are one ahead of the adapter's list, so row 1 is file index 0.
        if (!((RefreshListView) listView).isRefreshing()
                && !((RefreshListView) listView).consumePulledFlag()) {
            FileEntry file = (FileEntry) adapter.getFiles().get(pos - 1);
            onItemAction(file, pos - 1);
        }

    }

    @Override
    public void onBackOperation() {
        // In a search, back returns to the results, leaves the search, or goes to the parent
        // folder, depending on where the user is.
        if (mode < 2 && searchActive) {
            // Back at the folder the search ran in, the result snapshot in pendingFiles is shown
            // again, with pull-to-refresh turned off.
            if (fileBrowser.getCurrentAbsoluteDir().equals(searchDir)) {
                ((RefreshListView) listView).setRefreshEnable(false);
                searchMode = true;
                searchEditorButton.setVisibility(View.GONE);
                searchCancelButton.setVisibility(View.VISIBLE);
                parentTitleView.setText(R.string.search_result);
                ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                fileList.addAll(pendingFiles);
                setFileList(fileList);
                fileBrowser.setCurrentAbsolutePath(searchDir);
                searchDir = "";
            } else if (searchKeyword.equals("")) {
                searchMode = false;
                searchActive = false;
                pendingFiles.clear();
                onWrongTimesChanged(0);
                searchKeyEdit.setText("");
                parentTitleView.setText(ESCommon.getInstance().displayContentName(context,
                        searchDir, R.string.file_local, R.string.file_private, R.string.file_public));
                showRootDeniedDialog();
                new LoadRootTask(this).start();
            } else {
                showRootDeniedDialog();
                new LoadParentDirTask(this).start();
            }
        } else if (mode == 2) {
            onWrongTimesChanged(0);
        } else if (mode == 3) {
            // An empty remoteCurrentDir means the cloud roots are already shown, so back does
            // nothing in picker mode.
            if (!remoteCurrentDir.equals("")) {
                // The last segment is cut off, e.g. "/__cloud/5/docs" becomes "/__cloud/5";
                // reaching "/__cloud" shows the cloud root list with OK, New and back disabled or
                // hidden.
                int index = remoteCurrentDir.lastIndexOf("/");
                remoteCurrentDir = remoteCurrentDir.substring(0, index);
                if (remoteCurrentDir.equals("/__cloud")) {
                    ArrayList<FileEntry> fileList = ESCommon.getInstance().getRootCloud(this,
                            R.string.file_private, R.string.file_public);
                    setFileList(fileList);
                    opeaterOkButton.setEnabled(false);
                    remoteCurrentDir = "";
                    fileDirView.setText("/");
                    opeaterNewButton.setEnabled(false);
                    opeaterBackButton.setVisibility(View.INVISIBLE);
                } else {
                    showRootDeniedDialog();
                    new LoadPathTask(this).start();
                    fileDirView.setText(ESCommon.getInstance().displayPathFromAbsolutePath(this,
                            remoteCurrentDir, R.string.file_local, R.string.file_private,
                            R.string.file_public));
                    opeaterOkButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles,
                            remoteCurrentDir));
                }
            }
        } else if (fileBrowser.getCurrentAbsoluteDir() != null) {
            if (!fileBrowser.getCurrentAbsoluteDir().equals(this.localRootPath)) {
                showRootDeniedDialog();
                fileBrowser.listDirectory("..", true);
            } else {
                // At the storage root the parent's note and server address are cleared, so no
                // stale directory is restored, and the activity closes.
                ResourceTabActivity activity = (ResourceTabActivity) getParent();
                activity.setUserNote(null);
                activity.setServerAddress(null);
                finish();
            }
        } else {
            ResourceTabActivity activity = (ResourceTabActivity) getParent();
            activity.setUserNote(null);
            activity.setServerAddress(null);
            finish();
        }
    }

    @Override
    public void onResult(int msgID, Object result) {
        Log.logError("EsPublicFile", "did sucess msg type=" + msgID);
        if (isFinishing()) {
            return;
        }
        switch (msgID) {
            // In search mode the result list is not used; pendingFiles is shown instead and
            // finishRefresh gets false.
            case 0: {
                boolean showDefault = true;
                dismissLoadingDialogs();
                if (searchActive) {
                    showDefault = false;
                }
                ((RefreshListView) listView).finishRefresh(showDefault);
                enableControls();
                ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
                // While search results are on screen, pendingFiles is shown and result is not used.
                if (searchActive && searchMode) {
                    parentTitleView.setText(R.string.search_result);
                    fileList.addAll(pendingFiles);
                } else {
                    parentTitleView.setText(ESCommon.getInstance().displayContentName(context,
                            fileBrowser.getCurrentAbsoluteDir(), R.string.file_local,
                            R.string.file_private, R.string.file_public));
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
            // This listing also becomes both selectedFiles and pendingFiles.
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
            // The result map is opened through RdpVisitor with the client from the parent's
            // checkTwfidLogout. Any exception ends in an open_fail toast.
            case 3:
                dismissLoadingDialogs();
                try {
                    ResourceTabActivity parent = (ResourceTabActivity) getParent();
                    RdpVisitor visitor = new RdpVisitor();
                    visitor.setRdpClient(parent.checkTwfidLogout());
                    visitor.visit(this, (Map<String, Object>) result);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                dismissLoadingDialogs();
                setFileList((ArrayList<FileEntry>) result);
                break;
            case 5:
                dismissLoadingDialogs();
                toolView.refreshProgramState();
                setFileList((ArrayList<FileEntry>) result);
                break;
            case 6:
                dismissLoadingDialogs();
                onWrongTimesChanged(2);
                setFileList((ArrayList<FileEntry>) result);
                break;
            // After a listing with ID 7 or 8, the screen enters selection mode 2.
            case 7:
                dismissLoadingDialogs();
                mode = 2;
                setFileList((ArrayList<FileEntry>) result);
                onWrongTimesChanged(2);
                break;
            case 8:
                dismissLoadingDialogs();
                mode = 2;
                setFileList((ArrayList<FileEntry>) result);
                onWrongTimesChanged(2);
                break;
            // The list is refreshed only while the progress dialog is up, but the success toast
            // shows either way.
            case 18:
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    new RefreshAfterCopyTask(this).start();
                }
                Toast.makeText(this, R.string.copy_sucess, Toast.LENGTH_SHORT).show();
                break;
            case 19:
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    new RefreshAfterMoveTask(this).start();
                }
                Toast.makeText(this, R.string.move_sucess, Toast.LENGTH_SHORT).show();
                break;
            case 20:
                // After a delete while results are shown, each deleted entry is removed from
                // pendingFiles by equals. The loop walks a copy, so removals don't shift the
                // indexes being read: pending [a,b,c] with result [b] leaves [a,c].
                if ((progressDialog != null && progressDialog.isShowing()) || toolView.loadSortType()) {
                    if (searchActive && searchMode) {
                        ArrayList<FileEntry> file = (ArrayList<FileEntry>) result;
                        ArrayList<FileEntry> copyFile = new ArrayList<FileEntry>();
                        copyFile.addAll(pendingFiles);
                        int copySize = copyFile.size();
                        for (FileEntry item : file) {
                            for (int i = 0; i < copySize; i++) {
                                if (copyFile.get(i).equals(item)) {
                                    pendingFiles.remove(copyFile.get(i));
                                }
                            }
                        }
                        dismissLoadingDialogs();
                        toolView.refreshProgramState();
                        copyFile.clear();
                        copyFile.addAll(pendingFiles);
                        setFileList(copyFile);
                    } else {
                        new RefreshAfterDeleteTask(this).start();
                        Toast.makeText(this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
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
    public void onStatusChanged(int msgID, final int wrongTimes) {
        Log.logError("EsPublicFile", "did fail msg type=" + msgID + "error=" + wrongTimes);
        if (isFinishing()) {
            return;
        }
        // The failures for IDs 4, 6 and 20 listed here return early with their own toast; every
        // other failure falls through to the generic error toast.
        switch (msgID) {
            case 0:
                ((RefreshListView) listView).finishRefresh(false);
                enableControls();
                break;
            case 4:
                if (wrongTimes == 3) {
                    dismissLoadingDialogs();
                    Toast.makeText(this, R.string.folder_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 6:
                if (wrongTimes == 3) {
                    dismissLoadingDialogs();
                    Toast.makeText(this, R.string.cover_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 20:
                // Code 21 on a delete refreshes the list and shows delete_fail, but only under the
                // same condition as a successful delete.
                if (wrongTimes == 21
                        && ((progressDialog != null && progressDialog.isShowing()) || toolView
                                .loadSortType())) {
                    new RefreshAfterDeleteFailTask(this).start();
                    Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }
        dismissLoadingDialogs();
        toolView.refreshProgramState();
        applySortType(wrongTimes);
    }

    /**
     * Maps an error code to a message. Codes of 100 or more index es_local_error_type after
     * subtracting 100, and others index es_error_type. Out-of-range or non-positive indexes fall
     * back to 28 and 23: 105 gives local entry 5, 100 gives local entry 28, and 7 gives entry 7.
     */
    private void applySortType(int wrongTimes) {
        if (wrongTimes >= 100) {
            wrongTimes = wrongTimes - 100;
            if (wrongTimes >= getResources().getStringArray(R.array.es_local_error_type).length
                    || wrongTimes <= 0)
                wrongTimes = 28;
            Toast.makeText(this,
                    getResources().getStringArray(R.array.es_local_error_type)[wrongTimes],
                    Toast.LENGTH_SHORT).show();
        } else {
            if (wrongTimes >= getResources().getStringArray(R.array.es_error_type).length
                    || wrongTimes <= 0)
                wrongTimes = 23;
            Toast.makeText(this, getResources().getStringArray(R.array.es_error_type)[wrongTimes],
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLeave() {
        // Controls are disabled before the base class handles leaving.
        disableControls();
        super.onLeave();
    }
}
