/*
 * List adapter for recently used files: setFiles takes a list and sorts it newest first by
 * modified time, and getView fills each row with icon, name and the parent folder shown as a
 * display location. Each row's arrow carries its position as a tag and a RecentItemClickListener,
 * which reads that tag plus the adapter's files and activity to open the file menu. Because those
 * listeners index the shared files list, a tagged position matches the right entry only while the
 * list is unchanged.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.EsRecentFileActivity;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;
import java.util.Collections;

public class RecentFileAdapter extends BaseAdapter
{
	private Context context = null;
	/**
	 * Package-visible so RecentItemClickListener can look up the clicked entry; it starts empty so
	 * getCount works before setFiles.
	 */
	ArrayList<FileEntry> files = null;
	private LayoutInflater inflater = null;
	EsRecentFileActivity activity = null;

	public RecentFileAdapter(EsRecentFileActivity act)
	{
		files = new ArrayList<FileEntry>();
		activity = null;
		context = act;
		activity = act;
		inflater = LayoutInflater.from(context);
		comparator = new TimeComparator();
	}

	public ArrayList<FileEntry> getFiles()
	{
		return files;
	}

	/**
	 * A null argument keeps the current list; otherwise the passed list itself is kept and sorted
	 * in place, and the list view is not notified here.
	 */
	public void setFiles(ArrayList<FileEntry> data)
	{
		if (data == null)
		{
			return;
		}
		synchronized (this)
		{
			files = data;
			// Lists of zero or one entry need no sort.
			if (files != null && files.size() > 1)
			{
				Collections.sort(files, comparator);
			}
		}
	}

	public int getCount()
	{
		int count = files.size();
		return count;
	}

	public Object getItem(int position)
	{
		// Returns the position boxed as an Integer rather than the FileEntry at it.
		return position;
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int position, View item, ViewGroup parent)
	{
		RecentViewHolder holder;
		// Rows are recycled: a new row is inflated and its child views cached in a
		// RecentViewHolder tag only when no old row is passed in.
		if (item == null)
		{
			holder = new RecentViewHolder();
			item = inflater.inflate(R.layout.es_recent_file_item, null);
			holder.icon = (ImageView) item.findViewById(R.id.file_icon);
			holder.name = (TextView) item.findViewById(R.id.file_name);
			holder.arrow = (ImageView) item.findViewById(R.id.file_arrow);
			holder.detail = (TextView) item.findViewById(R.id.file_detail);
			item.setTag(holder);
		}
		else
		{
			holder = (RecentViewHolder) item.getTag();
		}

		String f = files.get(position).getPath();
		int i = f.lastIndexOf("/");
		// Cuts the file name off to leave the parent folder, so "/sdcard/docs/a.txt" becomes
		// "/sdcard/docs"; a path with no slash, or whose only slash is at index 0, stays whole.
		if (i > 0)
		{
			f = f.substring(0, i);
		}

		// right arrow
		holder.arrow.setVisibility(View.VISIBLE);
		holder.arrow.setImageResource(R.drawable.es_right_arrow);

		holder.detail.setText(context.getString(R.string.location)
				+ ESCommon.getInstance().displayPathFromAbsolutePath(context, f, R.string.file_local, R.string.file_private,
						R.string.file_public));

		// Rebinding on every call sets the recycled arrow's tag to the current position, so a
		// click never reports the row the view showed before.
		bindItemClick(holder.arrow, position);

		holder.icon.setImageResource(EasyFileUtils.getFileIconResId(context, files.get(position).getExtension()));
		holder.name.setText(files.get(position).getName());
		return item;
	}

	private void bindItemClick(View view, int position)
	{
		view.setTag(position);
		view.setOnClickListener(new RecentItemClickListener(this));
	}

	/**
	 * Assigned in the constructor, so it is set before setFiles can sort.
	 */
	private TimeComparator comparator;
}
