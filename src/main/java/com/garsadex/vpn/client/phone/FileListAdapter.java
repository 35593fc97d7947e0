/*
 * List adapter for browsing folders in ImportCertActivity. It starts at external storage and lists
 * only the entries that ImportCertFileFilter accepts. setDirectory swaps in a new folder, reloads
 * its listing and tells the list to redraw. When the view is not at the root, position 0 is an
 * extra up row that maps to the parent folder, and every file index is shifted by one.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.io.File;
import java.io.FileFilter;

/**
 * files adapter
 */
class FileListAdapter extends BaseAdapter
{
    final ImportCertActivity activity;
    
    private LayoutInflater inflater;
    private FileFilter     fileFilter;
    private File[]         files;
    /**
     * directory, atRoot and files are set together by setDirectory and must stay in step.
     */
    private File           directory;
    /**
     * Decides whether the up row exists; it is the caller's flag and is not derived from the path.
     */
    private boolean        atRoot;
    
    public FileListAdapter(ImportCertActivity activity)
    {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileFilter = new ImportCertFileFilter(this, activity);
        setDirectory(Environment.getExternalStorageDirectory(), true);
    }
    
    public void setDirectory(File directory, boolean atRoot)
    {
        this.directory = directory;
        this.atRoot = atRoot;
        // listFiles returns null when the path is not a readable directory or an I/O error occurs.
        // An empty array is used instead, so the count becomes 0, or 1 with the up row.
        this.files = directory.listFiles(fileFilter);
        if(this.files == null)
        {
            this.files = new File[0];
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // outside the root an extra "up" row comes first
        return atRoot ? files.length : files.length + 1;
    }
    
    @Override
    public Object getItem(int position)
    {
        File file;
        // For example, with atRoot false and three files, position 0 gives the parent folder and
        // position 3 gives files[2].
        if(position <= 0 && atRoot == false)
        {
            file = directory.getParentFile();
        }
        else
        {
            file = files[atRoot ? position : position - 1];
        }
        
        return file;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        if(convertView == null)
        {
            row = inflater.inflate(R.layout.filelist_row, null);
        }
        else
        {
            row = convertView;
        }
        // Same mapping as getItem: away from the root, the first row is drawn as the up entry.
        if(position <= 0 && atRoot == false)
        {
            ((ImageView) row.findViewById(R.id.filelist_icon)).setImageResource(R.drawable.folder_up);
            ((TextView) row.findViewById(R.id.filelist_name)).setText(R.string.cert_import_upper_dir);
        }
        else
        {
            File file = files[atRoot ? position : position - 1];
            if(file.isDirectory())
            {
                ((ImageView) row.findViewById(R.id.filelist_icon))
                        .setImageResource(R.drawable.folder);
            }
            else
            {
                ((ImageView) row.findViewById(R.id.filelist_icon))
                        .setImageResource(R.drawable.file);
            }
            ((TextView) row.findViewById(R.id.filelist_name)).setText(file.getName());
        }
        
        return row;
    }
}
