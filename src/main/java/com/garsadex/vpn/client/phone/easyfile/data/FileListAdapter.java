/*
 * List adapter for file entries. It keeps a working list that the view shows, a snapshot of the
 * last set list for restoring after a search, and a selection held as parallel lists of entries
 * and positions. getView builds each row from the entry, the activity's search state and the
 * global transfer list. It wires the arrow and the checkbox to listeners that call back into the
 * activity or change the selection. Selection changes are reported to a SelectionCallback with the
 * selected and total counts.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.EsBaseFileActivity;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    /**
     * The list the view shows. After setFiles it is the caller's own list, not a copy, so removing
     * or restoring entries here also changes that list.
     */
    ArrayList<FileEntry> files = new ArrayList<FileEntry>();

    /**
     * Snapshot filled only by setFiles; restoreFiles refills files from it.
     */
    private ArrayList<FileEntry> allFiles = new ArrayList<FileEntry>();

    /**
     * Also serves as the Context for inflation and strings; the row listeners call onItemAction
     * and showItemMenu on it.
     */
    EsBaseFileActivity activity = null;

    private LayoutInflater inflater;

    private Context context = null;
    SelectionCallback selectionListener;
    /**
     * Kept in step with selectedPositions: every method here that changes one list changes the
     * other.
     */
    ArrayList<FileEntry> selectedFiles = new ArrayList<FileEntry>();
    /**
     * Indexes into files, so after files is replaced, filtered or restored without a reset they
     * point at other entries.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    // 是否显示复选框
    protected boolean showCheckBoxes = false;
    // 是否显示向右箭头
    protected boolean showArrows = true;
    // 是否隐藏
    protected boolean hidden = false;

    public FileListAdapter(EsBaseFileActivity base) {
        activity = base;
        context = activity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置是否显示选择框
     * 
     * @param showCheckBoxes
     */
    public void setShowCheckBoxes(boolean showCheckBoxes) {
        this.showCheckBoxes = showCheckBoxes;
    }

    /**
     * 设置是否显示箭头
     * 
     * @param showArrows
     */
    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Unlike clearSelection, it neither refreshes the view nor notifies the listener.
     */
    public void resetSelection() {
        this.selectedFiles.clear();
        this.selectedPositions.clear();
    }

    public ArrayList<FileEntry> getSelectedFiles() {
        return selectedFiles;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public ArrayList<FileEntry> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<FileEntry> files) {
        // A null argument is ignored and leaves both lists unchanged; the selection is not reset
        // here.
        if (files != null) {
            allFiles.clear();
            this.files = files;
            allFiles.addAll(files);
        }
    }

    public ArrayList<FileEntry> getAllFiles() {
        return allFiles;
    }

    /**
     * Only folder entries are taken out, matched by path. allFiles and the selection lists are
     * left as they are, so restoreFiles brings the folders back.
     */
    public void removeSelectedFromFiles() {
        for (int i = 0; i < selectedFiles.size(); ++i) {
            for (int j = 0; j < files.size(); ++j) {
                if (selectedFiles.get(i).isFolder()
                        && selectedFiles.get(i).getPath().equals(files.get(j).getPath())) {
                    files.remove(j);
                }
            }
        }
    }

    /**
     * 恢复搜索前的数据
     */
    public void restoreFiles() {
        // files is the list passed to setFiles, so that list's contents are replaced with the
        // snapshot too.
        files.clear();
        files.addAll(allFiles);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; the entry is reached through getFiles.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void selectAll() {
        // Positions already selected are skipped, so nothing is added twice. Example: with three
        // files and position 1 selected, this adds 0 and 2 and reports (3, 3).
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); ++i) {
                if (!selectedPositions.contains(i)) {
                    selectedFiles.add(files.get(i));
                    selectedPositions.add(i);
                }
            }
            notifyDataSetChanged();
        }

        // The listener is told even when files is empty, with the current selected count and 0.
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(selectedPositions.size(), files.size());
        }
    }

    public void clearSelection() {
        selectedFiles.clear();
        selectedPositions.clear();
        notifyDataSetChanged();

        if (null != selectionListener) {
            selectionListener.onSelectionChanged(selectedPositions.size(), files.size());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileViewHolder holder;
        String path;

        // Row views are recycled through a FileViewHolder kept in the view tag, so each child
        // below is reset for this position.
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = inflater.inflate(R.layout.es_file_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.check = (CheckBox) convertView.findViewById(R.id.file_select);
            holder.arrow = (ImageView) convertView.findViewById(R.id.file_arrow);
            holder.detail = (TextView) convertView.findViewById(R.id.file_detail);
            holder.typeStatus = (ImageView) convertView.findViewById(R.id.file_type_statue);
            convertView.setTag(holder);
        } else
            holder = (FileViewHolder) convertView.getTag();

        // check
        if (showCheckBoxes) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        // arrow
        if (showArrows) {
            holder.arrow.setVisibility(View.VISIBLE);
            // Folders get es_arrow and other entries es_right_arrow.
            if (files.get(position).isFolder()) {

                holder.arrow.setImageResource(R.drawable.es_arrow);
            } else {
                holder.arrow.setImageResource(R.drawable.es_right_arrow);
            }
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        // In search mode with a mode below 3, the detail line shows the entry's parent directory
        // instead of its size and time.
        if (activity.isSearchMode()
                && activity.getMode() < 3) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setSingleLine(true);
            holder.detail.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            path = files.get(position).getPath();
            // Example: "/__local/docs/a.txt" becomes "/__local/docs". For "/a.txt" the slash is at
            // index 0, so the path is shown unchanged.
            int lastSlashPos = path.lastIndexOf("/");
            if (lastSlashPos > 0) {
                path = path.substring(0, lastSlashPos);
            }
            holder.detail.setText(context.getString(R.string.location)
                    + ESCommon.getInstance().displayPathFromAbsolutePath(context, path,
                            R.string.file_local, R.string.file_private, R.string.file_public));
        } else if (files.get(position).isFolder()) {
            holder.detail.setVisibility(View.GONE);
        } else {
            // Non-folder entries show their size and modified time on one line, cut off at the
            // end.
            holder.detail.setSingleLine(true);
            holder.detail.setEllipsize(TextUtils.TruncateAt.END);
            holder.check.setTag(position);
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(context.getString(R.string.detail_size)
                    + EasyFileUtils.formatFileSize(context, files.get(position).getSize()) + " "
                    + context.getString(R.string.detail_time)
                    + EasyFileUtils.formatModifiedTime(context, files.get(position)
                            .getModifiedTime()));
        }

        // The arrow's click action depends on whether the entry is a folder.
        bindItemActions(holder.arrow, position);

        // check logic
        holder.check.setOnCheckedChangeListener(null);
        // The listener was removed first, so restoring a recycled checkbox's state does not fire a
        // change listener. It is set again below, with the current position in the tag.
        if (selectedPositions.contains(position)) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        holder.check.setTag(position);
        holder.check.setOnCheckedChangeListener(new ItemCheckChangeListener(this));

        // name
        int iconResId = EasyFileUtils.getFileIconResId(context, files.get(position).getExtension());
        holder.icon.setImageResource(iconResId);
        holder.name.setText(files.get(position).getName());

        // Transfer status icon, hidden by default. A linear scan of the global transfer list looks
        // for an entry with the same path. Paths under "/__local" show the upload icon and paths
        // under "/__cloud" the download icon, only when that entry's metadata count is 1. The scan
        // stops at the first icon shown.
        ArrayList<FileEntry> transferList = SettingManager.getInstance().getTransferList();
        holder.typeStatus.setVisibility(View.GONE);
        if (transferList != null) {
            for (int i = 0; i < transferList.size(); ++i) {
                FileEntry entry = transferList.get(i);
                if ((files.get(position).getPath().startsWith("/__local"))
                        && (files.get(position).getPath().equals(entry.getPath()))) {
                    if (entry.getMetadata().getCount() == 1) {
                        holder.typeStatus.setVisibility(View.VISIBLE);
                        holder.typeStatus.setImageResource(R.drawable.es_transfer_upload);
                        break;
                    }
                } else if ((files.get(position).getPath().startsWith("/__cloud"))
                        && (files.get(position).getPath().equals(entry.getPath()))) {
                    if (entry.getMetadata().getCount() == 1) {
                        holder.typeStatus.setVisibility(View.VISIBLE);
                        holder.typeStatus.setImageResource(R.drawable.es_transfer_download);
                        break;
                    }
                }
            }
        }

        // Hiding applies to each row's view; getCount still reports every file.
        if (hidden) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Tags the view with its position for the listener. Folders open through onItemAction; other
     * entries show the item menu.
     */
    private void bindItemActions(View popMenu, int position) {
        popMenu.setTag(position);
        if (files.get(position).isFolder()) {
            popMenu.setOnClickListener(new FileItemClickListener(this));
        } else {
            popMenu.setOnClickListener(new FileItemMenuListener(this));
        }
    }

    public void setSelectionListener(SelectionCallback selectionListener) {
        // Null is ignored, so a listener once set cannot be removed this way.
        if (null != selectionListener) {
            this.selectionListener = selectionListener;
        }
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedFiles.remove(files.get(position));
            // Integer.valueOf selects remove(Object), which removes the stored value; remove(int)
            // would drop whatever sits at that index.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedFiles.add(files.get(position));
            selectedPositions.add(position);
        }

        notifyDataSetChanged();

        // A listener must already be set through setSelectionListener; unlike selectAll and
        // clearSelection, this call has no null check.
        selectionListener.onSelectionChanged(selectedPositions.size(), files.size());
    }
}
