/*
 * Starts an upload of the files selected on the personal-file screen. It records operation type 4,
 * copies the adapter's selection into selectedFiles and remembers the current directory. It then
 * checks in order: a too-large file or too little space shows a toast and stops, and a total under
 * 2 MiB or a passing network check goes on. Otherwise a confirm dialog shows the total size.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class PersonalUploadClickListener implements View.OnClickListener
{
    /**
     * <p>当前EsPersonalFileActivity activity.</p>
     */
    final EsPersonalFileActivity activity;

    /**
     * Instantiates a new personal upload click listener.
     * 构造PersonalUploadClickListener类的新实例
     * @param activity the activity
     */
    PersonalUploadClickListener(EsPersonalFileActivity activity)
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
        activity.selectedFiles.addAll(activity.adapter.getSelectedFiles());
        // The directory is stored before any check, so it is set even when a toast ends the click.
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
            // When isStorageLow returns false the capacity dialog is shown, and only true leads
            // straight to startOperation.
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
            // 2097152 bytes is 2 MiB, so a 3 MiB selection whose network check fails ends up here,
            // and the message shows that size formatted.
            String str = activity.getString(R.string.check_file_size,
                    EasyFileUtils.formatFileSize(activity,
                            EasyFileUtils.getTotalSize(activity.selectedFiles)));
            activity.showNoWifiDialog("check_2M", str);
        }

    }
}
