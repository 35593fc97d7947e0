/*
 * Builds and positions a popup toolbar beside a tapped row of a file list, and carries out the
 * actions chosen from it. showCloudToolPopup picks a local or remote toolbar by the item's path
 * prefix, and showTransferToolPopup builds one for a transfer entry. Each inflated toolbar gets
 * listener objects bound to this instance and the item, and showPopupWindow places it on screen
 * after dismissing any toolbar still showing. Later, doOperation acts on the inherited
 * selectedFiles according to operationType: it opens the upload or download screen, or starts a
 * download and refreshes the list. The popupWindow, popupListView and loadingDialog fields hold
 * the latest popup, list and progress dialog between these calls.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.EsBaseFileActivity;
import com.garsadex.vpn.client.phone.easyfile.EsDownLoadActivity;
import com.garsadex.vpn.client.phone.easyfile.EsUpLoadActivity;
import com.garsadex.vpn.client.service.easyfile.BaseFileManager;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows popup toolbars with the file operations available for a list item.
 */
public class EsToolView extends EsBaseFileActivity {
	/**
	 * The list from the latest show call; doOperation refreshes its adapter after starting a
	 * download.
	 */
	private ListView popupListView;
	/**
	 * Only the most recent popup is kept, so dismissing through showRenameDialog affects just that
	 * one.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Created by startProgramCounter and reused as long as it is still showing.
	 */
	private ProgressDialog loadingDialog = null;
	
	/**
	 * Stores the given context in the inherited field, which the dialogs, toasts and activity
	 * starts in this class use.
	 */
	public EsToolView(Context ctx) {
		context = ctx;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	// Builds the toolbar for a remote (cloud) file; buttons are enabled according to the storage permissions.
	private View buildCloudToolView(ListView listView, View parent, FileEntry item, BaseFileManager fileManager) {
		View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_tool_remote, null);
		View viewOpen = contentView.findViewById(R.id.tool_remote_open);
		View viewDownOpen = contentView.findViewById(R.id.tool_down_open);
		View viewDown = contentView.findViewById(R.id.tool_down);
		View viewDelete = contentView.findViewById(R.id.tool_remote_delete);

		ArrayList<FileEntry> vec = new ArrayList<FileEntry>();
		vec.add(item);
		
		// The control id taken from the item's path decides, through getPermissions with codes 2
		// and 1, which of the download and delete buttons are enabled.
		int controlId = ESCommon.getInstance().getStorageControlFromAbsolutePath(item.getPath());
		
		// Both download buttons need permission code 2. The plain download button also needs the
		// item to pass the download restriction check, so it can be off while download-and-open is
		// on.
		if(ESCommon.getInstance().getPermissions(controlId, 2)){
			viewDownOpen.setEnabled(true);

			if((ESCommon.getInstance().getPermissions(controlId, 2))
					&& EasyFileUtils.isNotRestrictedDownload(vec))
				viewDown.setEnabled(true);
			else
				viewDown.setEnabled(false);
		}else{
			viewDownOpen.setEnabled(false);
			viewDown.setEnabled(false);
		}
		
		// Delete needs permission code 1 and needs the item to be absent from the restricted list.
		if((ESCommon.getInstance().getPermissions(controlId, 1))
				&& EasyFileUtils.isNotInRestrictedList(vec))
			viewDelete.setEnabled(true);
		else
			viewDelete.setEnabled(false);
		
		viewOpen.setOnClickListener(new DirectOpenClickListener(this, fileManager, item)); // direct-open
		
		viewDownOpen.setOnClickListener(new DownloadActionListener(this, item));
		viewDown.setOnClickListener(new UploadActionListener(this, item));
		viewDelete.setOnClickListener(new DeleteClickListener(this, item, fileManager));

		return contentView;

	}

	/**
	 * Shows a dialog prompting the user whether to directly open the file or download again
	 * @param context context information
	 * @param selectedList the selected files; the first one is used
	 */
	protected void showLocalFileExistDialog(Context context, ArrayList<FileEntry> selectedList) {
		// Only the first selected entry is read, and an empty list throws here. The path is the
		// local home dir + "/__local/" + the name, so "a.pdf" gives <home>/__local/a.pdf. The
		// positive button opens that path and the negative one deletes the local copy.
		String strTemp = selectedList.get(0).getName();
		final String strPath = ESCommon.getInstance().getUserLocalHomeDir() + "/__local" + File.separator + strTemp;

		new AlertDialog.Builder(context)
		.setTitle(R.string.local_file_exist)
		.setPositiveButton(R.string.local_file_direcopen, new OpenFileDialogListener(this, context, strPath))
		.setNegativeButton(R.string.local_file_redownload, new DeleteLocalFileListener(this, selectedList, context)).create().show();
	}

	private View buildLocalToolView(ListView listView, View parent, FileEntry item, BaseFileManager fileManager) {
		View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_tool_local, null);
		View viewOpen = contentView.findViewById(R.id.tool_local_open);

		View viewUpload = contentView.findViewById(R.id.tool_upload);
		
		ArrayList<FileEntry> vec = new ArrayList<FileEntry>();
		vec.add(item);
		
		// Upload is enabled only when the item passes the upload restriction check with an empty
		// second argument. An offline login then turns it off regardless of that check.
		if(EasyFileUtils.isNotRestrictedUpload(vec, "")){
			viewUpload.setEnabled(true);
		}else{
			viewUpload.setEnabled(false);
		}
		if(SettingManager.getInstance().isOfflineLogin()){
			viewUpload.setEnabled(false);
		}

		View viewDelete = contentView.findViewById(R.id.tool_delete);
		if(EasyFileUtils.isNotInRestrictedList(vec)){
			viewDelete.setEnabled(true);
		}else{
			viewDelete.setEnabled(false);
		}
		
		// Unlike the remote toolbar, delete here is gated only by the restricted list, with no
		// permission check.
		viewOpen.setOnClickListener(new OpenFileClickListener(this, fileManager, item));
		
		viewUpload.setOnClickListener(new SelectActionListener(this, item));
		viewDelete.setOnClickListener(new DeleteActionListener(this, item, fileManager));
		
		return contentView;

	}
	
	private View buildTransferToolView(ListView listView, View parent, FileEntry item, BaseFileManager fileManager){
		
		View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_tool_transfer, null);
		View cancleView = contentView.findViewById(R.id.tool_transfer_cancel);
		View continueView = contentView.findViewById(R.id.tool_transfer_continue);
		View stopView = contentView.findViewById(R.id.tool_transfer_stop);
		
		// Cancel always shows, while continue and stop depend on the metadata count. A count of 0
		// or 1 shows stop, 2 shows continue, and 3 or 4 hide both. Any other value leaves the
		// visibility the layout was inflated with.
		cancleView.setVisibility(View.VISIBLE);
		
		if(item.getMetadata().getCount() == 0){ //等待状态
			continueView.setVisibility(View.GONE);
			stopView.setVisibility(View.VISIBLE);
		}else if(item.getMetadata().getCount() == 1){//开始状态
			continueView.setVisibility(View.GONE);
			stopView.setVisibility(View.VISIBLE);
		}else if(item.getMetadata().getCount() == 2){//暂停状态
			continueView.setVisibility(View.VISIBLE);
			stopView.setVisibility(View.GONE);
		}else if(item.getMetadata().getCount() == 3){//完成状态
			continueView.setVisibility(View.GONE);
			stopView.setVisibility(View.GONE);
		}else if(item.getMetadata().getCount() == 4){
			continueView.setVisibility(View.GONE);
			stopView.setVisibility(View.GONE);
		}
		
		// The cancel, resume and pause listeners also receive the list and the row view.
		cancleView.setOnClickListener(new CancelTaskClickListener(this, listView, parent, item));
		continueView.setOnClickListener(new ResumeTaskClickListener(this, item, parent, listView));
		stopView.setOnClickListener(new PauseTaskClickListener(this, item, parent, listView));
		
		return contentView;
	}

	public void showCloudToolPopup(ListView listView, View parent, BaseFileManager fileManager, FileEntry item) {
		// Null arguments make this a no-op. The list must have a child at position 0, and parent
		// must carry an Integer tag with its list position, or the lines below throw.
		if (listView == null || parent == null || item == null)
			return;

		popupListView = listView;
		
		// Example: a 100 px row gives an ExpectedHeight of 150, and a 900 px list then fits
		// showItemCount = 6 such slots.
		int Height = parent.getHeight();
		int width = listView.getChildAt(0).getWidth();
		int ExpectedHeight = Height + Height / 2;
		int showItemCount = listView.getHeight() / ExpectedHeight;

		View contentView = null;
		// A path starting with neither prefix gets no toolbar, and nothing is shown.
		if (item.getPath().startsWith("/__local")) {
			contentView = buildLocalToolView(listView, parent, item, fileManager);
		} else if (item.getPath().startsWith("/__cloud")) {
			contentView = buildCloudToolView(listView, parent, item, fileManager);
		}

		// set the background for popup window and set layout position
		if (contentView != null) {
			LinearLayout pop_fill = (LinearLayout) contentView.findViewById(R.id.pop_fill);
			pop_fill.setGravity(Gravity.CENTER);

			int popYOffset;
			// The toolbar goes below the row, offset by 7/10 of the row height (70 px for a 100 px
			// row), in two cases. One is when the row's index within the visible part, plus one,
			// is under showItemCount. The other is when a row at least two positions further down
			// is still visible. Otherwise it goes above the row at -Height with the top
			// background. For example, tag 3, first visible 0 and showItemCount 6 give 6 > 4, so
			// below.
			if (showItemCount > ((Integer) parent.getTag()).intValue() + 1 - listView.getFirstVisiblePosition()) {
				pop_fill.setBackgroundResource(R.drawable.es_tool_bottom);
				popYOffset = Height * 7 / 10;
			} else if (listView.getLastVisiblePosition() > ((Integer) parent.getTag()).intValue() + 1) {
				pop_fill.setBackgroundResource(R.drawable.es_tool_bottom);
				popYOffset = Height * 7 / 10;
			} else {
				pop_fill.setBackgroundResource(R.drawable.es_tool_top);
				popYOffset = -Height;
			}
			showPopupWindow(parent, contentView, width, ExpectedHeight, popYOffset);
		}
	}
	
	public void showTransferToolPopup(ListView listView, View parent, BaseFileManager fileManager, FileEntry item){
		
		if(listView == null || parent == null || item == null)
			return;
		
		popupListView = listView;
		
		int Height = parent.getHeight();
		int width = listView.getChildAt(0).getWidth();
		// The transfer toolbar is a third of the row width, for example 360 px for a 1080 px row.
		// Its ExpectedHeight adds only a third of the row, for example 133 for 100 px.
		int width1 = width/3;
		int ExpectedHeight = Height + Height/3;
		int showItemCount = listView.getHeight() / ExpectedHeight;

		View contentView = buildTransferToolView(listView, parent, item, fileManager);
			//set the background for popup window
			if (contentView != null) {
				LinearLayout pop_fill = (LinearLayout) contentView.findViewById(R.id.pop_fill);
				pop_fill.setGravity(Gravity.CENTER);
	
				int popYOffset;
				// Makes the same below/above choice as showCloudToolPopup, using the transfer
				// backgrounds.
				if (showItemCount > ((Integer) parent.getTag()).intValue() + 1 - listView.getFirstVisiblePosition()) {
					pop_fill.setBackgroundResource(R.drawable.es_tool_transfer_bottom);
					popYOffset = Height * 7 / 10;
				} else if (listView.getLastVisiblePosition() > ((Integer) parent.getTag()).intValue() + 1) {
					pop_fill.setBackgroundResource(R.drawable.es_tool_transfer_bottom);
					popYOffset = Height * 7 / 10;
				} else {
					pop_fill.setBackgroundResource(R.drawable.es_tool_transfer_up);
					popYOffset = -Height;
				}
				showPopupWindow(parent, contentView, width1, ExpectedHeight, popYOffset);
			}
		
	}
	
	private void showPopupWindow(View parent, View contentView, int width, int ExpectedHeight, int popYOffset){
		// Dismisses any toolbar still showing before the field is replaced, so at most one toolbar
		// is open.
		showRenameDialog();
		
		// The window height is a fixed 84 dp converted to pixels (252 px at density 3), not the
		// ExpectedHeight argument.
		int dimensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84, context.getResources().getDisplayMetrics());
		popupWindow = new PopupWindow(contentView, width, dimensionHeight, true);
		// A background drawable, here fully transparent, lets outside touches and the back key
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // set the background as transparent
		popupWindow.setOutsideTouchable(true); // clicking outside the Popup window will hide it
		popupWindow.setFocusable(true);  
		
		int x, y;
		int[] location = new int[2];
		// The position is absolute: the row's on-screen top-left corner, plus popYOffset
		// vertically.
		parent.getLocationOnScreen(location);
		x = location[0];
		y = location[1] + popYOffset;
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}
	
	// Dismisses the toolbar popup if it is showing.
	public void showRenameDialog() {
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
        }     
	}  
	
	public void startProgramCounter(){
	      // A new dialog is made only when none is showing, so repeated calls don't stack dialogs.
	      if(loadingDialog == null || !loadingDialog.isShowing()){
	    	  loadingDialog = new ProgressDialog(context);
	    	  loadingDialog.setMessage(context.getString(R.string.load_now));
	    	  loadingDialog.show();
	      }
	}
	
	public void refreshProgramState(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		 }
	}

	void showDeleteConfirmDialog(BaseFileManager fileManager, ArrayList<FileEntry> selectedList) {
		new AlertDialog.Builder(context)
		.setTitle(R.string.delete_hint)
		.setNegativeButton(R.string.cancel, new CancelDeleteListener(this))
		.setPositiveButton(R.string.ok, new ConfirmClearListener(this, fileManager, selectedList)).create().show();
	}

	@Override
	protected void doOperation(boolean isEncode) {
		// operationType 3 opens the upload screen, 4 starts a download directly and 5 opens the
		// download screen, each for the first selected file. Other values do nothing.
		// selectedFiles must hold at least one entry.
		if (operationType == 3) {
			if (null != selectedFiles.get(0)) {
				// 跳转到上传页面
				Intent upload = new Intent(context, EsUpLoadActivity.class);
				// Passes the same four extras as startDownloadActivity: name, path, extension as
				// icon, and size.
				Bundle b = new Bundle();
				b.putString("file_name", selectedFiles.get(0).getName());
				b.putString("file_path", selectedFiles.get(0).getPath());
				b.putString("file_icon", selectedFiles.get(0).getExtension());
				b.putLong("file_size", selectedFiles.get(0).getSize());
				upload.putExtras(b);
				context.startActivity(upload);
			}
		} else if (operationType == 4) {
			if (null != selectedFiles.get(0)) {
				// When the file is larger than the free space, only the low-space dialog shows. No
				// download starts and the list is not refreshed.
				if (selectedFiles.get(0).getSize() > EasyFileUtils.getAvailableSpace(context)) {
					updateSortChecks();
					return;
				}
				
				// Passes 0 and null to the download together with the caller's isEncode flag, then
				// confirms with a short toast.
				TransferFM.getInstance().initContext(context).downloadFile(selectedFiles.get(0), 0, isEncode, null);
			
				Toast toast = Toast.makeText(context, R.string.dwonload_hint, Toast.LENGTH_SHORT);
				toast.show();
			}
			// This refresh runs even when the first entry is null.
			if(popupListView != null && popupListView.getAdapter() != null){
				// A RefreshListView wraps its adapter in a HeaderViewListAdapter for its header,
				// so the BaseAdapter must be unwrapped before notifying. A plain list's adapter is
				// cast directly.
				if(popupListView instanceof RefreshListView){
					((BaseAdapter) ((HeaderViewListAdapter)popupListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}else{
					((BaseAdapter) popupListView.getAdapter()).notifyDataSetChanged();
				}
			}
			
		} else if (operationType == 5) {

			FileEntry item = selectedFiles.get(0);
			if (item != null) {
				startDownloadActivity(item);
			}

		}
	}

	// Tells the user that the storage space is too low.
	private void updateSortChecks() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.sdcard_size_low)
				.setPositiveButton(R.string.ok, new SdcardFullOkListener(this))
				.create().show();
	}

	private void startDownloadActivity(FileEntry item) {
		// Unlike operation 4, this only hands the item's details to the download screen instead of
		// starting a transfer here.
		Intent openFile = new Intent(context, EsDownLoadActivity.class);
		Bundle b = new Bundle();
		b.putString("file_name", item.getName());
		b.putString("file_path", item.getPath());
		b.putString("file_icon", item.getExtension());
		b.putLong("file_size", item.getSize());
		openFile.putExtras(b);
		context.startActivity(openFile);
	}

	// Whether the progress dialog is showing.
	public boolean loadSortType() {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			return false;
		}
		return true;
	}

	@Override
	protected void showCapacityDialog() {

		new AlertDialog.Builder(context)
				.setTitle(R.string.capacity_precent)
				.setNegativeButton(R.string.cancel,
						new CapacityCancelListener(this))
				.setPositiveButton(R.string.ok, new CapacityOkListener(this))
				.create().show();
	}
}
