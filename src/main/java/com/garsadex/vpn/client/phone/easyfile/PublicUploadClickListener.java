/*
 * Starts an upload of the files selected on the public-file screen, with operation type 4. It
 * snapshots the selection and the current directory, then stops with a toast for a too-large file
 * or too little space. A total under 2 MiB or a passing checkNetwork proceeds, and any larger
 * selection asks for confirmation with its size.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class PublicUploadClickListener implements View.OnClickListener
{
    /**
     * <p>当前EsPublicFileActivity activity.</p>
     */
    final EsPublicFileActivity activity;

    /**
     * Instantiates a new public upload click listener.
     * 构造PublicUploadClickListener类的新实例
     * @param activity the activity
     */
    PublicUploadClickListener(EsPublicFileActivity activity)
    {
        this.activity = activity;
    };

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        activity.operationType = 4;
        activity.selectedFiles.clear();
        // selectedFiles is cleared before it is refilled, so a selection from an earlier click
        // never carries over.
        activity.selectedFiles.addAll(activity.adapter.getSelectedFiles());
        activity.previousPath = activity.fileBrowser.getCurrentAbsoluteDir();

        if (EasyFileUtils.containsLargeFile(activity.selectedFiles))
        {
            Toast.makeText(activity, R.string.upload_size, Toast.LENGTH_SHORT).show();
        }
        else if (!EasyFileUtils.hasEnoughSpace(activity, activity.adapter.getSelectedFiles()))
        {
            Toast.makeText(activity, R.string.capacity_enough, Toast.LENGTH_SHORT).show();
        }
        else if (EasyFileUtils.getTotalSize(activity.selectedFiles) < 2097152L
                || activity.checkNetwork())
        {
            // A false result shows the capacity dialog first, and a true result starts the
            // operation at once.
            if (EasyFileUtils.isStorageLow(activity) == false)
            {
                activity.showCapacityDialog();
            }
            else
            {
                activity.startOperation();
            }
        }
        else
        {
            // Reached only when the total is at least 2097152 bytes and checkNetwork fails; for
            // example, 5 MiB is formatted into the check_file_size text.
            String str = activity.getString(R.string.check_file_size,
                    EasyFileUtils.formatFileSize(activity,
                            EasyFileUtils.getTotalSize(activity.selectedFiles)));
            activity.showNoWifiDialog("check_2M", str);
        }
    }
}
