/*
 * List adapter for file transfers: it loads the transfer list from SettingManager, converts each
 * entry with EasyFileUtils.convertToRemote, and sorts it into download, upload and transferred
 * groups. getView draws each row with a group header shown only on a group's first row, plus a
 * progress bar and status text for active transfers or a location for finished ones. The click
 * listeners in this package call removeFileAt and updateProgress to change or redraw single rows,
 * reading row positions from view tags. Adding, removing and refreshing synchronize on the
 * adapter.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.EsTransferFileActivity;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Collections;

public class TransferFileAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Package-visible so TransferItemClickListener can fetch the clicked entry; replaced on every
	 * loadFiles.
	 */
	ArrayList<FileEntry> files = null;
	EsTransferFileActivity activity = null;
	
	public TransferFileAdapter(EsTransferFileActivity activity)
	{
		inflater = LayoutInflater.from(activity);
		this.context = activity;
		this.activity = activity;
		
		// The list must exist before getCount is called, so loading happens in the constructor.
		loadFiles();
	}
	
	private void loadFiles()
	{
		// The list from SettingManager is converted and then sorted in place.
		files = SettingManager.getInstance().getTransferList();
		for (int i=0; i<files.size();i++)
		{
			EasyFileUtils.convertToRemote(files.get(i));
		}
		
		sortFiles();

	}

	/**
	 * Replaces the list with a fresh load and notifies the list view.
	 */
	public synchronized void refresh()
	{
		loadFiles();
		notifyDataSetChanged();
	}

	public int getCount()
	{
		int count = files.size();
		return count;
	}

	public Object getItem(int position)
	{
		return files.get(position);
	}
	
	public ArrayList<FileEntry> getFiles()
	{
		return files;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Appends without sorting or notifying, so a new entry may sit outside its group until
	 * sortFiles or refresh runs and the list is notified.
	 */
	public void addFile(FileEntry file)
	{
		if (file == null) {
			return;
		}
		synchronized (this) {
			files.add(file);
		}
		
	}
	/**
	 * Collections.sort is stable, so sorting by size then by state gives groups by state with
	 * sizes ascending inside each: upload 5, download 3, download 9 become download 3, download 9,
	 * upload 5; getView's header logic needs this grouping.
	 */
	public void sortFiles()
	{
		Collections.sort(files, new SizeComparator());
		Collections.sort(files, new StateComparator());
		
	}
	
	
	/**
	 * Matches by equals, removes only the first match, then notifies.
	 */
	public void removeFile(FileEntry file)
	{
		if (file == null) {
			return;
		}
		synchronized (this) {
			files.remove(file);
		}
		this.notifyDataSetChanged();
	}
	
	public void removeFileAt(int position)
	{
		// An out-of-range position is ignored, so a stale tag after the list shrank does nothing.
		if (position < 0 || position >= files.size()) {
			return;
		}
		synchronized (this) {
			files.remove(position);
		}
		this.notifyDataSetChanged();
	}
	 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TransferViewHolder holder;
		// Only a fresh row is inflated; a recycled row brings its TransferViewHolder in its tag.
		if (convertView == null)
		{
			holder = new TransferViewHolder();
			convertView = inflater.inflate(R.layout.es_file_transfer_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.file_type_icon);
			holder.statusIcon = (ImageView)convertView.findViewById(R.id.file_type_statue);
			holder.name = (TextView)convertView.findViewById(R.id.file_name);
			holder.progressText = (TextView)convertView.findViewById(R.id.file_progress);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			holder.arrow = (ImageView)convertView.findViewById(R.id.class_arrow_right);
			holder.titleLayout = convertView.findViewById(R.id.class_title_layout);
			holder.title = (TextView)convertView.findViewById(R.id.class_title);

			convertView.setTag(holder);
			
		}
		else
		{
			holder = (TransferViewHolder)convertView.getTag();
		}

		FileEntry file = files.get(position);
		// 0 = download, 1 = upload, 2 = transferred
		int iType = file.getMetadata().getIndex();
		
		// Percent is the metadata timestamp times 100 over the file size in long arithmetic, so
		// 512 of 2048 gives 25; a size of 0 or less leaves 0, so nothing divides by zero.
		long length = file.getSize();
		
		int percent = 0;
		if (length > 0)
			percent = (int)(file.getMetadata().getTimestamp() * 100L / length);

		// Bar and header are made visible first because a recycled row may have hidden them for a
		// transferred item or a repeated group.
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.titleLayout.setVisibility(View.VISIBLE);
		if (iType == 0)
		{	
			holder.title.setText(R.string.download_title);
			// The header shows only on a group's first row: it is hidden when the row above has
			// the same index, which holds only because sortFiles grouped the list.
			if (position > 0)
			{
				if (files.get(position - 1).getMetadata().getIndex() == 0)
				{
					// 当前项跟上一项属于同一个类
					holder.titleLayout.setVisibility(View.GONE);
				}
			}
			holder.progressBar.setProgress(percent);
			holder.progressText.setText(buildStatusText(file, percent, length, holder.statusIcon));
		}
		else if(iType == 1)
		{	
			holder.title.setText(R.string.upload_title);
			if (position > 0)
			{
				if (files.get(position - 1).getMetadata().getIndex() == 1)
				{
					// 当前项跟上一项属于同一个类
					holder.titleLayout.setVisibility(View.GONE);
				}
			}
			holder.progressBar.setProgress(percent);
			holder.progressText.setText(buildStatusText(file, percent, length, holder.statusIcon));
		}
		else if (iType == 2)
		{
			// Finished transfers show no bar or status icon; the text gives the parent folder as a
			// location instead, using the same last-slash cut as the recent list.
			holder.progressBar.setVisibility(View.GONE);
			holder.title.setText(R.string.tranction_title);
			if (position > 0)
			{
				if (files.get(position - 1).getMetadata().getIndex() == 2)
				{
					
					// 当前项跟上一项属于同一个类
					holder.titleLayout.setVisibility(View.GONE);
				}
			}
			String path = files.get(position).getPath();
			int index = path.lastIndexOf("/");
			if (index > 0)
				path = path.substring(0, index);
			
			path = context.getString(R.string.location) + ESCommon.getInstance().displayPathFromAbsolutePath(context,
					path, R.string.file_local, R.string.file_private, R.string.file_public);
			
			holder.progressText.setText(path);
			holder.statusIcon.setVisibility(View.GONE);
		}

		// status 4 = transfer failed
		if (file.getMetadata().getCount() == 4)
		{
			holder.progressText.setTextColor(Color.RED);
		}
		else
		{
			// Gray is set explicitly so a recycled row that showed a failure does not stay red.
			holder.progressText.setTextColor(Color.GRAY);
		}
	
		holder.name.setText(files.get(position).getName());
		holder.icon.setImageResource(EasyFileUtils.getFileIconResId(context,files.get(position).getExtension()));
		// Rebinding sets the arrow's tag to this position for TransferItemClickListener.
		bindItemClick(holder.arrow,position);
		
		return convertView;
	}
	
	private void bindItemClick(View view,int position)
	{
		view.setTag(position);
		view.setOnClickListener(new TransferItemClickListener(this));
	}
	
	/**
	 * Builds the row's status line and sets the status icon as a side effect; a null icon or file
	 * returns an empty string.
	 */
	private String buildStatusText(FileEntry file, int percent, long length, ImageView imageView)
	{
		String statusText ="";
		if (imageView == null)
		{
			return statusText;
		}
		
		if (file == null)
		{
			return statusText;
		}
		
		int status = file.getMetadata().getCount(); 
		// For a failed transfer this retry-limit field is read as the error code that picks the
		// message.
		int errorCode = file.getMetadata().getRetryLimit();
		switch(status)
		{
		case 0 : // ready
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.es_pedding);
			statusText = context.getString(R.string.readying);
			break;
		case 1 : // transferring
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.es_start);
			// Transferring with index 2 leaves the label empty, and the percent text is still
			// appended.
			if (file.getMetadata().getIndex() == 1)
			{
				statusText = context.getString(R.string.uploading);
			}
			else if (file.getMetadata().getIndex() == 0)
			{
				statusText = context.getString(R.string.downding);
			}
			break;
		case 2 : // paused
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.es_pause);
			statusText = context.getString(R.string.pauseing);
			break;
		case 3 : // finished
			imageView.setVisibility(View.GONE);
			// Finished and failed both return early, without the percent text.
			return context.getString(R.string.tranction_title);
		case 4: // failed
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.es_trans_failure);
			String sErrorType = "";
			// codes from 100 up are local errors
			if (errorCode >= 100)
			{
				// After removing 100, code 105 picks local entry 5; codes below 100 index the
				// remote array directly, and a zero, negative or too large index falls back to
				// entry 28 or 23 respectively.
				errorCode -= 100;
				if (errorCode >= context.getResources().getStringArray(R.array.es_local_error_type).length || errorCode <= 0)
					errorCode = 28;
				sErrorType =context.getResources().getStringArray(R.array.es_local_error_type)[errorCode];
			}
			else
			{
				if (errorCode >= context.getResources().getStringArray(R.array.es_error_type).length || errorCode <= 0)
					errorCode = 23;
				sErrorType =context.getResources().getStringArray(R.array.es_error_type)[errorCode];
			}
			return context.getString(R.string.transfer_failed)+ ": " + sErrorType;
		}
		// The done size is recomputed from the truncated percent, so size 3000 with 1000 done
		// shows 33% and 990 of 3000.
		statusText = statusText + percent + 
				"%("+ EasyFileUtils.formatFileSize(context, percent * length / 100) +
				 "/" + EasyFileUtils.formatFileSize(context, length) + ")";
		return statusText;
	}
	
	/**
	 * Redraws one row's bar and text in place without notifying the adapter; a null view, file or
	 * holder tag does nothing.
	 */
	public void updateProgress(View view,FileEntry file)
	{
		if (view == null)
			return;
		
		if (file == null)
			return;
		
		long length = file.getSize();
		
		int percent = 0;
		// Same ratio as getView but with float division: 1024 of 4096 gives 25.
		if (length > 0)
			percent = (int) ((float) file.getMetadata().getTimestamp() / length * 100);
		
		TransferViewHolder holder = null;
		
		holder = (TransferViewHolder)view.getTag();
		if (holder == null)
			return;
		
		holder.progressBar.setProgress(percent);
		// A percent above 100, meaning the timestamp exceeded the size, is logged with the source
		// path and the metadata hash as destination path.
		if (percent > 100)
		{
			Log.logError("efs","src path:" + file.getPath() + " dst path:" + file.getMetadata().getHash());
		}
		holder.progressText.setText(buildStatusText(file, percent, length, holder.statusIcon));
	}

}
