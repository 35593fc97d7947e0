/*
 * Runs on each timer tick for an EIMVChannel. It adds one to every task's tick count; at 30 ticks
 * it reports code 32, drops the task's tick entry, stops the timer if no entries remain, and
 * cancels the task.
 */
package com.garsadex.vpn.rdp.proto.channels.eim;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask
{
	private static final String TAG = "EIMVChannel";

	final EIMVChannel channel;

	public TimeoutTask(EIMVChannel channel)
	{
		super();
		this.channel = channel;
	}

	@Override
	public void run()
	{
		checkTimeouts();
	}

	private synchronized void checkTimeouts()
	{
		// The keys are copied first because entries are removed inside the loop.
		Object[] taskids = channel.taskTicks.keySet().toArray();
		for (int i = 0; i < taskids.length; i++)
		{
			Integer taskid = (Integer) taskids[i];
			Integer tick = channel.taskTicks.get(taskid);
			tick++;
			if (tick >= 30)
			{// 超时了
				Log.logInfo(TAG, "time out, taskid:" + taskid);
				channel.conn.updateTransfer(32, taskid, 0);
				if (channel.taskTicks.containsKey(taskid))
				{
					channel.taskTicks.remove(taskid);
					if (channel.taskTicks.size() == 0)
					{
						channel.stopTimer();
					}
				}
				channel.cancelTask(taskid);
			}
			else
			{
				channel.taskTicks.put(taskid, tick);
			}
		}
	}
}
