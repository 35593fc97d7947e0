/*
 * An activity shown inside a ResourceTabActivity parent that browses local files through a LocalFM
 * browser, with modes for plain browsing, search results, multi-selection and picking a local or
 * cloud destination folder. Clicks and back presses branch on the shared fields mode,
 * searchActive, searchMode and remoteCurrentDir, and usually start a background thread. Results
 * come back through onResult or onStatusChanged by type code and refill the list. On pause the
 * current folder and any active search are stored in the parent, and showRenameDialog reads them
 * back when the activity is created again.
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
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.LocalFM;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

public class EsLocalFileActivity extends EsBaseFileActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Matches media eject and mount broadcasts; the "file" data scheme is required because these
	 * broadcasts carry a file URI, and a filter with no scheme would not match them.
	 */
	private IntentFilter mediaFilter = null;
	private MediaStateReceiver mediaReceiver = null;
	/**
	 * Directory the parent stored at the last onPause, read when the views are built.
	 */
	String tabPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.es_file_local);

		// fileBrowser must exist before showRenameDialog runs, because that method calls
		// fileBrowser.init().
		mediaReceiver = new MediaStateReceiver(this);
		mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addDataScheme("file");

		fileBrowser = new LocalFM(this, this);

		showRenameDialog();

		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-pointed on every resume so transfer callbacks reach the activity that is currently
		// visible.
		TransferFM.getInstance().setListener(this);
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// activity is in front.
		EasyFileUtils.registerAppReceiver(this, mediaReceiver, mediaFilter);		
		setTitle(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ResourceTabActivity activity = (ResourceTabActivity) getParent();
		activity.setServerAddress(fileBrowser.getCurrentAbsoluteDir());

		// When no search result list is showing, path stays null and setGrPolicy(null) clears any
		// stored search, so the next creation lists folders normally.
		String path = null;
		if (searchActive && searchMode) {
			path = EasyFileUtils.trimSpacesAndDots(searchKeyEdit.getText()
					.toString());
			activity.setVpnTypeName(searchDir);
		}
		activity.setGrPolicy(path);
		unregisterReceiver(mediaReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		onBackOperation();
	}

	public void showRenameDialog() {
		super.initViews("");

		ResourceTabActivity activity = (ResourceTabActivity) getParent();
		// Marks the top of local browsing: at this path, back finishes the activity instead of
		// going up.
		localRootPath = "/__local";

		fileBrowser.init();

		tabPath = activity.getServerAddress();
		showRootDeniedDialog();
		String error = activity.getGrPolicy();
		// A non-null value is the search keyword saved by onPause. It restores the search UI in
		// mode 1 and reloads the results with PathLoadThread; it is then cleared so the restore
		// happens only once.
		if (error != null) {
			searchActive = true;
			searchMode = true;
			searchKeyword = "";
			searchEditorButton.setVisibility(View.GONE);
			searchCancelButton.setVisibility(View.VISIBLE);
			searchDir = activity.getVpnTypeName();
			searchKeyEdit.setText(error);
			mode = 1;
			activity.setGrPolicy(null);
			onWrongTimesChanged(1);
			PathLoadThread pathLoadThread = new PathLoadThread(this, error);
			pathLoadThread.start();
		} else {
			LocalListThread localThread = new LocalListThread(this);
			localThread.start();
		}

		ResourceTabActivity activity1 = (ResourceTabActivity) getParent();
		// Records this activity in the parent; onBackOperation resets it to null when the user
		// leaves from the root.
		activity1.setUserNote(EsLocalFileActivity.class.getName());
	}

	@Override
	public void onItemAction(FileEntry fileEntry, int index) {
		// In search, opening a folder from the result list first copies the results into
		// pendingFiles and keeps the folder path in searchKeyword. onBackOperation uses both to
		// return to the results.
		if (mode < 2 && searchActive) {
			if (fileEntry.isFolder())// dir
			{
				if (searchMode) {
					searchMode = false;
					pendingFiles.clear();
					pendingFiles.addAll(adapter.getFiles());
					searchKeyword = fileEntry.getPath();
				}
				searchEditorButton.setVisibility(View.VISIBLE);
				showRootDeniedDialog();
				fileBrowser.listDirectory(fileEntry.getPath(), true);
			} else {
				fileBrowser.openFile(fileEntry);
			}
		} else if (mode == 2) {
			adapter.toggleSelection(index);
		}
		else if (mode == 4) {
			// In mode 4 a folder can only be entered if permission code 4 holds for its storage.
			// OK is enabled only when the selected files may be uploaded there, and New only when
			// permission code 1 holds.
			if (ESCommon.getInstance().getPermissions(
					ESCommon.getInstance().getStorageControlFromAbsolutePath(
							fileEntry.getPath()), 4)) {
				if (fileEntry.isFolder()) {
					opeaterBackButton.setVisibility(View.VISIBLE);
					opeaterNewButton.setVisibility(View.VISIBLE);
					remoteCurrentDir = fileEntry.getPath();
					opeaterOkButton.setEnabled(EasyFileUtils
							.isNotRestrictedUpload(selectedFiles,
									remoteCurrentDir));
					opeaterNewButton
							.setEnabled(ESCommon.getInstance()
									.getPermissions(
											ESCommon.getInstance()
													.getStorageControlFromAbsolutePath(
															remoteCurrentDir),
											1));
					showRootDeniedDialog();
					LocalCloudListThread cloudThread = new LocalCloudListThread(
							this, fileEntry);
					cloudThread.start();
				}
			}
		}
		else if (mode == 3) {
			// In mode 3 only folders react, and files are ignored.
			if (fileEntry.isFolder()) {
				opeaterBackButton.setVisibility(View.VISIBLE);
				showRootDeniedDialog();
				LocalDirListThread localDirThread = new LocalDirListThread(
						this, fileEntry);
				localDirThread.start();
			}
		} else {
			if (fileEntry.isFolder()) {
				showRootDeniedDialog();
				LocalFileListThread localFileThread = new LocalFileListThread(
						this, fileEntry);
				localFileThread.start();
			} else {
				fileBrowser.openFile(fileEntry);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		if (((RefreshListView) listView).isRefreshing()
				|| ((RefreshListView) listView).consumePulledFlag())
			return;
		// List positions are one higher than adapter indexes, so position 1 maps to file 0. Clicks
		// are dropped while the list is refreshing or when consumePulledFlag returns true.
		onItemAction((FileEntry) adapter.getFiles().get(position - 1),
				position - 1);
	}

	@Override
	public void onBackOperation() {
		// 远程云
		if (mode == 4) {
			// Removes the last path segment, e.g. "/__cloud/a/b" becomes "/__cloud/a". Reaching
			// "/__cloud" shows the private/public upload roots again and resets remoteCurrentDir
			// to "", and at "" back does nothing.
			if (!remoteCurrentDir.equals("")) {
				int index = remoteCurrentDir.lastIndexOf("/");
				remoteCurrentDir = remoteCurrentDir.substring(0, index);
				if (remoteCurrentDir.equals("/__cloud")) {
					adapter.setFiles(ESCommon.getInstance().getUploadList(
							this, R.string.file_private, R.string.file_public));
					adapter.notifyDataSetChanged();
					opeaterOkButton.setEnabled(false);
					remoteCurrentDir = "";
					fileDirView.setText("/");
					opeaterBackButton.setVisibility(View.GONE);
					opeaterNewButton.setEnabled(false);
				} else {
					showRootDeniedDialog();
					ParentListThread parentThread = new ParentListThread(this);
					parentThread.start();
					opeaterOkButton.setEnabled(EasyFileUtils
							.isNotRestrictedUpload(selectedFiles,
									remoteCurrentDir));
				}
			}
		} else if (mode < 2 && searchActive) {
			// Back from the folder first opened from the results puts back the saved result list
			// and resets the browser path to searchDir. Back on the result list itself
			// (searchKeyword "") leaves search and lists searchDir. In any deeper folder it goes
			// up one level.
			if (fileBrowser.getCurrentAbsoluteDir().equals(searchKeyword)) {
				((RefreshListView) listView).setRefreshEnable(false);
				searchEditorButton.setVisibility(View.GONE);
				searchCancelButton.setVisibility(View.VISIBLE);
				searchMode = true;
				parentTitleView.setText(getString(R.string.search_result));
				ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
				fileList.addAll(pendingFiles);
				setFileList(fileList);
				fileBrowser.setCurrentAbsolutePath(searchDir);
				searchKeyword = "";
			} else {
				if (searchKeyword.equals("")) {
					searchActive = false;
					searchMode = false;
					pendingFiles.clear();
					onWrongTimesChanged(0);
					searchKeyEdit.setText("");
					parentTitleView.setText(ESCommon.getInstance()
							.displayContentName(context, searchDir,
									R.string.file_local, R.string.file_private,
									R.string.file_public));
					showRootDeniedDialog();
					fileBrowser.listDirectory(searchDir, true);
				} else {
					showRootDeniedDialog();
					fileBrowser.listDirectory("..", false);
				}
			}
		}
		else if (mode == 2) {
			onWrongTimesChanged(0);
		}
		else if (mode == 3) {
			// "/__local/x" splits into "", "__local", "x" (length 3), so going up from it reaches
			// the root and the back button is hidden.
			if (fileBrowser.getCurrentAbsoluteDir().split("/").length == 3) {
				opeaterBackButton.setVisibility(View.INVISIBLE);
			}
			if (!fileBrowser.getCurrentAbsoluteDir().equals(localRootPath)) {
				showRootDeniedDialog();
				LocalParentListThread parentThread = new LocalParentListThread(this);
				parentThread.start();
			}
		} else {
			// At the root, or with no current folder, back finishes the activity. It also clears
			// the parent's note and stored folder so the next opening does not restore this
			// position.
			if (fileBrowser.getCurrentAbsoluteDir() != null) {
				if (!fileBrowser.getCurrentAbsoluteDir().equals(localRootPath)) {
					showRootDeniedDialog();
					fileBrowser.listDirectory("..", false);
				} else {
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
	}

	@Override
	public void onResult(int type, Object result) {
		Log.logError("EsLocalFile", "did sucess msg type=" + type);
		// Results can arrive from background work after finish() has been called; they are dropped
		// then.
		if (isFinishing()) {
			return;
		}

		switch (type) {
		case 0: {
			((RefreshListView) listView).finishRefresh(!searchActive);
			enableControls();
			ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
			dismissLoadingDialogs();
			// Directory listing finished: modes 3 and 4 show the path bar, and normal browsing
			// sets the title. While the result list is showing, the saved pendingFiles are
			// displayed instead of the returned list.
			if (mode == 3) {
				fileDirView.setText(ESCommon.getInstance().displayPathFromAbsolutePath(
						this, fileBrowser.getCurrentAbsoluteDir(), R.string.file_local,
						R.string.file_private, R.string.file_public));
				fileList = (ArrayList<FileEntry>) result;
			} else if (mode == 4) {
				fileDirView.setText(ESCommon.getInstance()
						.displayPathFromAbsolutePath(this, remoteCurrentDir,
								R.string.file_local, R.string.file_private,
								R.string.file_public));
				fileList = (ArrayList<FileEntry>) result;
			} else if (searchActive && searchMode) {
				parentTitleView.setText(getString(R.string.search_result));
				fileList.addAll(pendingFiles);
			} else {
				parentTitleView.setText(ESCommon.getInstance()
						.displayContentName(context, fileBrowser.getCurrentAbsoluteDir(),
								R.string.file_local, R.string.file_private,
								R.string.file_public));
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

		case 2: {
			dismissLoadingDialogs();
			listView.setEnabled(true);
			setFileList((ArrayList<FileEntry>) result);
			// The returned list becomes both the selection and the saved pending list.
			selectedFiles.clear();
			selectedFiles.addAll((ArrayList<FileEntry>) result);
			pendingFiles.clear();
			pendingFiles.addAll((ArrayList<FileEntry>) result);
			break;
		}

		case 3: {
			dismissLoadingDialogs();
			try {
				startActivity((Intent) result);
			} catch (Exception e) {
				Toast.makeText(this, R.string.no_application, Toast.LENGTH_SHORT).show();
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

		case 7: {
			dismissLoadingDialogs();
			// Both of these results switch the screen into selection mode 2.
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

		case 18: {
			// The refresh thread runs only if the progress dialog is still open; the success toast
			// shows in either case.
			if (progressDialog != null && progressDialog.isShowing()) {
				CopyDoneRefreshThread copyDoneThread = new CopyDoneRefreshThread(
						this);
				copyDoneThread.start();
			}
			Toast.makeText(this, R.string.copy_sucess, Toast.LENGTH_SHORT).show();
			break;
		}

		case 19: {
			if (progressDialog != null && progressDialog.isShowing()) {
				MoveDoneRefreshThread moveDoneThread = new MoveDoneRefreshThread(
						this);
				moveDoneThread.start();
			}
			Toast.makeText(this, R.string.move_sucess, Toast.LENGTH_SHORT).show();
			break;
		}

		case 20: {
			if ((progressDialog != null && progressDialog.isShowing())
					|| toolView.loadSortType()) {
				// While the search result list is showing, deleted entries are removed from
				// pendingFiles by equals and the list is redrawn, with no reload. The loop reads a
				// copy, so pendingFiles can shrink without disturbing the scan.
				if (searchActive && searchMode) {
					ArrayList<FileEntry> deletedFiles = (ArrayList<FileEntry>) result;
					ArrayList<FileEntry> sourceList = new ArrayList<FileEntry>();
					sourceList.addAll(pendingFiles);
					int count = sourceList.size();
					for (FileEntry source : deletedFiles) {
						for (int i = 0; i < count; i++) {
							if (sourceList.get(i).equals(source)) {
								pendingFiles.remove(sourceList.get(i));
							}
						}
					}
					dismissLoadingDialogs();
					toolView.refreshProgramState();
					sourceList.clear();
					sourceList.addAll(pendingFiles);
					setFileList(sourceList);
				} else {
					DeleteDoneRefreshThread deleteDoneThread = new DeleteDoneRefreshThread(
							this);
					deleteDoneThread.start();
					Toast.makeText(this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
				}
			} else {
				dismissLoadingDialogs();
				toolView.refreshProgramState();
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onStatusChanged(int type, int error) {
		Log.logError("EsLocalFile", "did fail msg type=" + type + "error=" + error);
		if (isFinishing()) {
			return;
		}

		switch (type) {
		case 0:
			((RefreshListView) listView).finishRefresh(false);
			enableControls();
			break;

		case 6: {
			// Error 3 here gets its own toast and returns early, so the general error toast at the
			// end is skipped.
			if (error == 3) {
				dismissLoadingDialogs();
				Toast.makeText(this, R.string.cover_file, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		}

		case 20: {
			// A delete failure with code 21 refreshes the list through DeleteFailRefreshThread and
			// also returns early.
			if (error == 21 && ((progressDialog != null && progressDialog.isShowing())
					|| toolView.loadSortType())) {
				DeleteFailRefreshThread deleteFailRefreshThread = new DeleteFailRefreshThread(
						this);
				deleteFailRefreshThread.start();
				Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		}

		default:
			break;
		}
		// Any other failure dismisses the dialogs and shows the text for its error code.
		dismissLoadingDialogs();
		toolView.refreshProgramState();
		applySortType(error);
	}

	// codes from 100 up index the local error texts, the rest the general ones
	private void applySortType(int error) {
		// An index outside the array, or zero and below, falls back to a fixed entry. For example
		// error 105 shows local entry 5, error 100 gives index 0 and falls back to entry 28, and
		// error 0 falls back to general entry 23.
		if (error >= 100) {
			int index = error - 100;
			if (index >= getResources().getStringArray(R.array.es_local_error_type).length
					|| index <= 0) {
				index = 28;
			}
			Toast.makeText(this,
					getResources().getStringArray(R.array.es_local_error_type)[index],
					Toast.LENGTH_SHORT).show();
		} else {
			if (error >= getResources().getStringArray(R.array.es_error_type).length
					|| error <= 0) {
				error = 23;
			}
			Toast.makeText(this,
					getResources().getStringArray(R.array.es_error_type)[error],
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLeave() {
		// Controls are disabled before the parent's onLeave runs.
		disableControls();
		super.onLeave();
	}

}
