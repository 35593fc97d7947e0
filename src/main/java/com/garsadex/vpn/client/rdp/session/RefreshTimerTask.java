package com.garsadex.vpn.client.rdp.session;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.TimerTask;

/**
 * Ends the passing state (position 2 or 5) of a program row after its timeout: the row goes back to
 * position 1 and the list is redrawn on the UI thread.
 */
class RefreshTimerTask extends TimerTask
{
    final RefreshableItem item;
    final BaseAdapter adapter;

    RefreshTimerTask(RefreshableItem item, BaseAdapter adapter)
    {
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (item.position == 2 || item.position == 5)
                {
                    item.position = 1;
                }
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
