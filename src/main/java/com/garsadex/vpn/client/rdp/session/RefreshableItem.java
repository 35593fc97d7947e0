/*
 * A list entry with timing fields, a label and an icon that can arm a one-shot refresh.
 * scheduleRefresh(true) replaces any pending timer with a new Timer that runs a RefreshTimerTask
 * for the adapter after 10 seconds and then cancels its own thread. scheduleRefresh(false) cancels
 * a pending timer.
 */
package com.garsadex.vpn.client.rdp.session;

import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshableItem implements Comparable<Object>
{
	public long		startTime    = 0;
	public long		endTime      = 0;
	public long		lastUsedTime = 0;
	public long		elapsedTime  = 0;
	public int		position     = 0;
	public String	label        = null;
	public Drawable	icon         = null;
	
	private Timer	timer        = null;

	public int compareTo(Object other)
	{
		// Ordering follows the difference of the hash codes and uses none of the time fields.
		return this.hashCode() - other.hashCode();
	}

	public void scheduleRefresh(boolean on, BaseAdapter adapter)
	{
		if( on)
		{
			if( timer != null)
				timer.cancel();
			final Timer t = new Timer();
			timer = t;
			final TimerTask task = new RefreshTimerTask(this, adapter);
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					try
					{
						task.run();
					}
					finally
					{
						t.cancel();
					}
				}
			}, 1000*10);
		}
		else if( timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
