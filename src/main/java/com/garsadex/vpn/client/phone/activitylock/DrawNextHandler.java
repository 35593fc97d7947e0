/*
 * Finishes the first recording step: after a delay it clears the grid, shows the draw-again prompt
 * in the normal colour, re-enables input and sets the layout to step 1.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.awork.std.R;

import java.lang.ref.WeakReference;

class DrawNextHandler extends Handler{

	/**
	 * Held weakly so a queued delayed message does not keep the layout reachable; if it is
	 * cleared, handleMessage does nothing.
	 */
	private WeakReference<PatternLockLayout> activityRef;
	public DrawNextHandler (PatternLockLayout activity) {
		activityRef=new WeakReference<PatternLockLayout>(activity);
	}
	@Override
	public void handleMessage(Message msg)
	{
		PatternLockLayout layout = activityRef.get();
		if(layout == null) return;

			switch (msg.what)
			{
				case 291:
					layout.patternView.clearPattern();
					layout.tipsText.setText(R.string.pattern_lock_record_draw_next);
					layout.tipsText.setTextColor(layout.resources.getColor(R.color.pattern_lock_tips_normal));
					layout.patternView.setEnabled(true);
					layout.step = 1;
					break;
			}
	}
}
