package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The cancel button of the "more" popup: it only closes the popup.
 */
class CancelMenuListener implements View.OnClickListener
{
    final EsBaseFileActivity activity;

    CancelMenuListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.morePopup != null && activity.morePopup.isShowing())
        {
            activity.morePopup.dismiss();
        }
    }
}
