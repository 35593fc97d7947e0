/*
 * Confirms a share of the selected files. It starts the operation at once when checkNetwork passes
 * or the remote directory is local. Otherwise it shows a dialog with the total size of
 * selectedFiles.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class ShareSizeConfirmListener implements View.OnClickListener
{
    /**
     * <p>当前EsShareActivity activity.</p>
     */
    final EsShareActivity activity;

    /**
     * Instantiates a new share size confirm listener.
     * 构造ShareSizeConfirmListener类的新实例
     * @param activity the activity
     */
    ShareSizeConfirmListener(EsShareActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        // Any remote directory under "/__local", such as "/__local/docs", skips the network check
        // and starts directly.
        boolean isLocal = activity.remoteCurrentDir.startsWith("/__local");

        if (activity.checkNetwork() || isLocal)
        {
            activity.startOperation();

        }
        else
        {
            // The dialog text uses the formatted total of selectedFiles.
            String str = activity.getString(R.string.check_file_size,
                    EasyFileUtils.formatFileSize(activity,
                            EasyFileUtils.getTotalSize(activity.selectedFiles)));

            activity.showNoWifiDialog("check_wifi", str);
        }

    }
}
