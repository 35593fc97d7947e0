/*
 * Pattern listener for verify mode: each completed drawing is encoded as a string and passed to
 * the submit callback, with no minimum-length check. If no callback is set, the drawing is
 * dropped. The other drawing events are ignored.
 */
package com.garsadex.vpn.client.phone.activitylock;

import java.util.List;

class SubmitPatternListener implements LockRecordListener
{
    final PatternLockLayout owner;

    SubmitPatternListener(PatternLockLayout layout)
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
        if(owner.submitListener != null)
        {
            String pattern = PatternCodec.toPatternString(records);
            this.owner.submitListener.onSubmit(pattern);
        }
    }

    @Override
    public void refreshRecords()
    {
    }

    @Override
    public void replaceRecords(List<LockRecord> records)
    {
    }
}
