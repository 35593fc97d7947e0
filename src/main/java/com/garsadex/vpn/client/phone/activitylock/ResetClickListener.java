/*
 * When the reset button is clicked, recording restarts from the first drawing: step goes back to
 * 0, the grid is cleared, and the first prompt returns in the normal colour.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

class ResetClickListener implements View.OnClickListener
{
    final PatternLockLayout owner;

    ResetClickListener(PatternLockLayout layout)
    {
        this.owner = layout;
    }

    @Override
    public void onClick(View view)
    {
        this.owner.step = 0;
        this.owner.patternView.clearPattern();
        this.owner.tipsText.setText(R.string.pattern_lock_record_draw);
        this.owner.tipsText.setTextColor(this.owner.resources.getColor(R.color.pattern_lock_tips_normal));
        view.setVisibility(4);
    }
}
