/*
 * Feeds a ListView one row per FileEntry for choosing files to upload, reusing row views through a
 * holder kept in each view's tag. Each row shows an icon and a name, plus size and modified time
 * for files only. The checkbox and arrow are always hidden. The selection list is kept apart from
 * the file list and getView never reads it.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

public class EsUploadAdapter extends BaseAdapter {
	/**
	 * setFiles swaps in the caller's list itself, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
	private Context context = null;
	private LayoutInflater inflater;

	/**
	 * The adapter owns this list: setSelectedFiles copies entries into it, while getSelectedFiles
	 * hands out this same list.
	 */
	private ArrayList<FileEntry> selectedFiles = new ArrayList<FileEntry>();

	public EsUploadAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setFiles(ArrayList<FileEntry> files) {
		// A null list is ignored and the previous files stay.
		if (files != null) {
			this.files = files;
		}
	}

	public ArrayList<FileEntry> getFiles() {
		return files;
	}

	public ArrayList<FileEntry> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(ArrayList<FileEntry> selectedFiles) {
		this.selectedFiles.clear();
		// A null argument throws here, after the old selection has already been cleared.
		this.selectedFiles.addAll(selectedFiles);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New views are inflated and their subviews looked up once. Recycled views bring their
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.es_file_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			holder.select = (CheckBox) convertView.findViewById(R.id.file_select);
			holder.arrow = (ImageView) convertView.findViewById(R.id.file_arrow);
			holder.detail = (TextView) convertView.findViewById(R.id.file_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// These are hidden on every bind, recycled or not, so the upload list never shows a
		// selection box or an arrow.
		holder.select.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);
		// Folders hide the detail line. Files set it visible again because a recycled row may have
		// come from a folder.
		if (files.get(index).isFolder()) {
			holder.detail.setVisibility(View.GONE);
		} else {
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail
					.setText(context.getString(R.string.detail_size)
							+ EasyFileUtils.formatFileSize(context, files.get(index).getSize()) + " "
							+ context.getString(R.string.detail_time)
							+ EasyFileUtils.formatModifiedTime(context, files.get(index).getModifiedTime()));
		}
		
		holder.icon.setImageResource(EasyFileUtils.getFileIconResId(context,files.get(index).getExtension()));

		holder.name.setText(files.get(index).getName());

		return convertView;
	}
}
