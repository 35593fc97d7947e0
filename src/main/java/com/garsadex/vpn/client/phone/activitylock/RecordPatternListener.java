/*
 * Runs the two-step recording of a new pattern through shared fields of the layout. A first
 * drawing of at least four points is saved as a string, the grid is locked, and postNextStep
 * schedules the switch to step 1. The second drawing must match the saved string; if it does not,
 * an error shows along with the reset button, and step stays 1 so the next drawing is compared
 * again. On a match, the saved string goes to the submit callback.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

class RecordPatternListener implements LockRecordListener
{
    final PatternLockLayout owner;

    RecordPatternListener(PatternLockLayout layout)
    {
        this.owner = layout;
    }

    @Override
    public void clearRecords()
    {
    }

    @Override
    public void addRecords(List<LockRecord> records)
    {
        // A drawing that is too short is rejected in either step without touching step or
        // savedPattern; for example, three points shows the error and the user simply draws again.
        if (records.size() < 4)
        {
            this.owner.tipsText.setText(R.string.pattern_lock_record_draw_error);
            this.owner.tipsText.setTextColor(this.owner.resources.getColor(R.color.pattern_lock_tips_error));
            this.owner.patternView.setDisplayMode(DisplayMode.Wrong);
            return;
        }

        if (this.owner.step == 0)
        {
            this.owner.savedPattern = PatternCodec.toPatternString(records);
            this.owner.patternView.setDisplayMode(DisplayMode.Correct);
            // Disabled so that no second drawing can arrive before the delayed step change
            // re-enables the grid.
            this.owner.patternView.setEnabled(false);
            this.owner.postNextStep();
            return;
        }

        String pattern = PatternCodec.toPatternString(records);
        if (!this.owner.savedPattern.equals(pattern))
        {
            this.owner.tipsText.setText(R.string.pattern_lock_record_draw_mismatch);
            this.owner.tipsText.setTextColor(this.owner.resources.getColor(R.color.pattern_lock_tips_error));
            this.owner.patternView.setDisplayMode(DisplayMode.Wrong);
            this.owner.resetButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.owner.tipsText.setText(R.string.pattern_lock_record_draw_done);
            this.owner.tipsText.setTextColor(this.owner.resources.getColor(R.color.pattern_lock_tips_normal));
            this.owner.patternView.setDisplayMode(DisplayMode.Correct);
            if (this.owner.submitListener != null)
                this.owner.submitListener.onSubmit(this.owner.savedPattern);
           return;
        }
    }

    @Override
    public void refreshRecords()
    {
        this.owner.tipsText.setTextColor(this.owner.resources.getColor(R.color.pattern_lock_tips_normal));
    }

    @Override
    public void replaceRecords(List<LockRecord> records)
    {
    }
}
