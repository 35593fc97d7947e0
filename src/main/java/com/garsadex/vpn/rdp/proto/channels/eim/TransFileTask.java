/*
 * Runs the blocking native file transfer on an AsyncTask background thread; success moves the task
 * to status 6, and a failure or a refused status change cancels it.
 */
package com.garsadex.vpn.rdp.proto.channels.eim;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.utils.logger.Log;

class TransFileTask extends AsyncTask
{
	private static final String TAG = "EIMVChannel";

	final EIMVChannel channel;
	private int taskId;

	public TransFileTask(EIMVChannel channel, int taskId)
	{
		super();
		this.channel = channel;
		this.taskId = taskId;
	}

	protected String transferFile(Void... params)
	{
		Log.logInfo(TAG, "eimTransFile taskid:" + taskId);
		if (channel.proxy.eimTransFile(channel.sessionId, (short) taskId))
		{
			Log.logInfo(TAG, "eimTransFile TRANS_CLIENTOK taskid:" + taskId);
			// Status 6 needs the task to be at 2 or 3; any other state leads to cancelTask, which
			// sends nothing if the entry is already gone.
			if (!channel.updateTaskStatus(taskId, 6))
			{
				channel.cancelTask(taskId);
			}
		}
		else
		{
			channel.cancelTask(taskId);
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return transferFile((Void[]) params);
	}

}
