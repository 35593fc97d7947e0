/*
 * Click handler for the more-operations button that forwards each click to the layout's
 * more-operation callback, and does nothing if none is set.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.view.View;

class OperateClickListener implements View.OnClickListener
{
    final PatternLockLayout owner;

    OperateClickListener(PatternLockLayout layout)
    {
        this.owner = layout;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.moreOperateListener != null)
            this.owner.moreOperateListener.onMoreOperate();
    }
}
