package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

/**
 * Click on preview slot 0. The slot is updated first, then the label shows the upload text and
 * slot 0's size.
 */
class PreviewSlot0Listener implements View.OnClickListener
{
    /**
     * <p>当前EIMPreviewActivity activity.</p>
     */
    final EIMPreviewActivity activity;

    /**
     * Instantiates a new preview slot0 listener.
     * 构造PreviewSlot0Listener类的新实例
     * @param activity the activity
     */
    PreviewSlot0Listener(EIMPreviewActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        activity.selectScale(0);
        activity.nameView.setText(activity.getString(R.string.upload) + " : "
                + activity.buildSizeLabel(0));
    }
}
