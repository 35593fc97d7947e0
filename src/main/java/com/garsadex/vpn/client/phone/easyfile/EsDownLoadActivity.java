/*
 * Shows and drives the download of one remote file whose name, path, icon key and size arrive as
 * intent extras. After the views are built, startDownload either picks up a matching running
 * transfer or starts a new one. Two paths then keep the screen current: TransferFM receives this
 * activity's handler in onResume, and a broadcast receiver filtered on the transfer action gets a
 * listener bound to this activity. The progress field is the percentage that every status line
 * reads, and each update overwrites dstPath and fileName. finish detaches the handler from
 * TransferFM before the activity closes.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileSession;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;

public class EsDownLoadActivity extends BaseActivity
{
	private ProgressBar progressBar = null;
	private TextView nameView = null;
	private TextView infoView = null;
	private ImageView iconView = null;

	private Button cancelButton = null;
	private ImageView backButton = null;
	private EsTransferBroadReciver receiver;
	/**
	 * Whole percentage from 0 to 100, truncated by the int cast; startDownload and onTaskUpdate
	 * set it and every status line reads it.
	 */
	private int progress = 0;
	String fileName = "";
	String filePath = "";
	String fileIcon = "";
	String dstPath = "";
	long fileSize = 0;
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.es_download);
		Intent intent = getIntent();
		if (null == intent)
		{
			finish();
			return ;
		}
		fileName = intent.getStringExtra("file_name");
		filePath = intent.getStringExtra("file_path");
		fileIcon = intent.getStringExtra("file_icon");
		// -1 is the default for a missing extra, so the check below uses it to mark the size as
		// absent.
		fileSize = intent.getLongExtra("file_size", -1);
		
		handler = new DownloadHandler(this);
		
		// All four extras must be present, otherwise the activity closes without building views
		// and receiver stays null for onDestroy.
		if (fileName !=null && filePath != null && fileIcon != null && fileSize != -1)
			initViews();
		else
			finish();
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-attached on every resume; finish detaches it, so after the activity closes TransferFM
		// no longer holds this screen's handler.
		TransferFM.getInstance().setHandler(handler);
	}



	@Override
	protected void onDestroy()
	{
		// the receiver is only registered once the views were set up
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}



	@Override
	public void finish()
	{
		TransferFM.getInstance().setHandler(null);
		handler = null;
		super.finish();
	}



	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.file_parent_back);
        View textView = this.findViewById(R.id.file_parent_title);
        textView.setVisibility(View.GONE);
        
        cancelButton = (Button) this.findViewById(R.id.down_cancel);
        iconView = (ImageView) this.findViewById(R.id.down_icon);
        infoView = (TextView) this.findViewById(R.id.down_info);
        nameView = (TextView) this.findViewById(R.id.down_name);
        progressBar = (ProgressBar) this.findViewById(R.id.down_progress);
        
        
        cancelButton.setOnClickListener(new CancelTransferClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        
        
        receiver = EsTransferBroadReciver.getInstance();
        receiver.setListener(new DownloadPathReceiver(this));
        IntentFilter mFilter = new IntentFilter("com.garsadex.efs.transfer");
        // Registered here and unregistered in onDestroy, so its lifetime matches the views that
        // were built.
        EasyFileUtils.registerAppReceiver(this, receiver, mFilter);
        
        startDownload();
    }
	
	private void startDownload() {
		FileEntry fileEntry = new FileEntry();

		fileEntry.setFolder(false);
		fileEntry.setExtension(fileIcon);
		fileEntry.setSize(fileSize);
		fileEntry.setName(fileName);
		fileEntry.setPath(filePath);

		// If a running type-0 task already has this file's path (compared ignoring case), the
		// screen shows that task's progress instead of starting a second download.
		FileEntry file = TransferFM.getInstance().getTransferingTaskFromType(0);

		if (null != file
				&& file.getPath().equalsIgnoreCase(fileEntry.getPath())) {

			FileEntry transferInfo = SettingManager.getInstance()
					.getTransferInfo(file);
			// The stored metadata timestamp is used as the number of bytes already transferred;
			// for example 500 of a 2000-byte file gives (500/2000)*100 = 25 percent.
			long transferSize = transferInfo.getMetadata().getTimestamp();
			// A non-positive size would divide by zero, so progress stays 0.
			if (fileSize <= 0)
				progress = 0;
			else
				progress = (int) (((float) transferSize / (float) fileSize) * 100);
		} else {
			if (null != fileEntry) {

				long availableSize = EasyFileUtils.getAvailableSpace(this);
				// When the file is larger than the free space, the dialog is shown and the method
				// returns before any view is filled, so the bar and labels keep their layout
				// defaults.
				if (fileEntry.getSize() > availableSize) {
					showLowSpaceDialog();
					return;
				} else
					TransferFM.getInstance().initContext(this)
							.downloadFile(fileEntry, 2, false, null);
			}
		}
		progressBar.setProgress(progress);

		nameView.setText(fileName);

		iconView.setBackgroundResource(EasyFileUtils.getFileIconResId(this,
                fileIcon));
        // The shown byte count is estimated from the percentage rather than read from the
        // transfer: size 2000 at 25 percent shows 2000*25/100 = 500 of 2000.
        infoView.setText(getString(R.string.downloading_file)
                + "\n("
                + progress
                + "%, "
                + EasyFileUtils.formatFileSize(this, (fileSize * progress / 100))
                + "/" + EasyFileUtils.formatFileSize(this, fileSize) + ")");
	}
	
	private void showLowSpaceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AlertDialog dialog = builder.setTitle(getString(R.string.sdcard_size_low))
                .setPositiveButton(R.string.ok, new LowSpaceDialogListener(this))
                .create();
        dialog.show();
	}
	
	void handleTransferIntent(Intent intent) {
		// Statuses handled below: 0 readying, 1 downloading, 2 pausing, 3 opens the finished file
		// and closes, 4 closes, and any other value shows the failure text.
		int transferStatus = intent.getIntExtra("transfer_statue", 0);
		dstPath = intent.getStringExtra("file_dst_path");
		fileName = intent.getStringExtra("file_name");
		// This local filePath shadows the field and is only stored as the hash of the recent-file
		// record; the field keeps the path this screen tracks.
		String filePath = intent.getStringExtra("file_path");

		String statusText = null;
		switch (transferStatus) {
		case 2:

			statusText = getString(R.string.pauseing);
			break;
		case 0:
			statusText = getString(R.string.readying);
			break;
		case 1:
			statusText = getString(R.string.downloading_file);
			break;
		case 3:

			Intent newIntent = new Intent();
			// Only result 0 launches the prepared intent; 132 and 133 each show a toast, and any
			// other result closes the screen without a message.
			int result = EasyFileUtils.openFile(this, newIntent, dstPath);
			if (result == 0) {
				try {
					this.startActivity(newIntent);
					FileEntry fileEntry = new FileEntry();
					ESCommon esCommon = ESCommon.getInstance();
					// The recorded path is dstPath with the user's local home directory cut off,
					// e.g. home "/h/u" and dstPath "/h/u/doc.pdf" give "/doc.pdf"; this relies on
					// dstPath starting with that directory.
					int cutPosn = esCommon.getUserLocalHomeDir().length();
					fileEntry.setPath(dstPath.substring(cutPosn));
					fileEntry.setName(fileName);
					fileEntry.setExtension(fileIcon);
					fileEntry.setSize(fileSize);
					fileEntry.getMetadata().setHash(filePath);
					EasyFileSession.getInstance().addRecord(fileEntry);
				} catch (Exception e) {

					Toast.makeText(this, R.string.no_application,
							Toast.LENGTH_SHORT).show();
				}
			} else if (result == 132) {
				Toast.makeText(this, R.string.misiing_file, Toast.LENGTH_SHORT)
						.show();
			} else if (result == 133) {
				Toast.makeText(this, R.string.no_application, Toast.LENGTH_SHORT)
						.show();
			}
			this.finish();
			return;
		case 4:
			statusText = getString(R.string.transfer_failed);
			this.finish();
			return;
		default:
			statusText = getString(R.string.transfer_failed);
			break;
		}

		// Statuses other than 3 and 4 redisplay the last computed percentage, because the intent
		// carries no progress value.
		progressBar.setProgress(progress);
		infoView.setText(statusText + "\n(" + progress + "%, " + EasyFileUtils.formatFileSize(this, (fileSize * progress / 100)) + "/"
				+ EasyFileUtils.formatFileSize(this, fileSize) + ")");
	}

	private void updateProgress(FileEntry file) {

		// The metadata count carries the transfer status, and only status 1 refreshes the bar and
		// text here.
		int transferStatus = file.getMetadata().getCount();
		dstPath = file.getMetadata().getHash();
		fileName = file.getName();

		if (transferStatus == 1) {
			String statusText = getString(R.string.downloading_file);
			progressBar.setProgress(progress);
			infoView.setText(statusText + "\n(" + progress + "%, " + EasyFileUtils.formatFileSize(this, (fileSize * progress / 100)) + "/"
					+ EasyFileUtils.formatFileSize(this, fileSize) + ")");
		}

	}

	final void onTaskUpdate(FileEntry file) {

		file = file.copy();
		
		if (fileSize <= 0)
			progress = 0;
		else
			progress = (int) (((float) file.getMetadata().getTimestamp() / (float) fileSize) * 100);
		
		String filePath = file.getPath();
		
		// Updates for other files are filtered out by an exact, case-sensitive comparison with the
		// path this screen was opened for.
		if (filePath != null && this.filePath.equals(filePath))
			updateProgress(file);
	}

}
