package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.CloudFM;

/**
 * The cancel button of the cloud loading dialog. It stops the running cloud job: operation 1 is
 * a copy, 2 a move and 6 a search. The blocking call then returns on its worker thread.
 */
class ProgressCancelListener implements View.OnClickListener
{
    final EsBaseFileActivity activity;

    ProgressCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.fileBrowser instanceof CloudFM)
        {
            CloudFM cloudFM = (CloudFM) activity.fileBrowser;
            if (activity.operationType == 1)
            {
                cloudFM.cancelCopy();
            }
            else if (activity.operationType == 2)
            {
                cloudFM.cancelMove();
            }
            else if (activity.operationType == 6)
            {
                cloudFM.cancelSearch();
            }
        }
        activity.dismissLoadingDialogs();
    }
}
