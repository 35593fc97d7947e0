/*
 * Compresses a JPEG on its own thread. If the task can move to status 2, it starts the channel's
 * timeout timer and asks the server to check the compressed file.
 */
package com.garsadex.vpn.rdp.proto.channels.eim;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.util.Util;

class TransFileThread extends Thread
{
	private static final String TAG = "EIMVChannel";

	final EIMVChannel channel;
	final short taskId;
	final int quality;
	final String filePath;

	TransFileThread(EIMVChannel channel, short taskId, String filePath, int quality)
	{
		super();
		this.channel = channel;
		this.taskId = taskId;
		this.filePath = filePath;
		this.quality = quality;
	}

	@Override
	public void run()
	{
		if (channel.updateTaskStatus(taskId, 2))
		{
			channel.startTimer();
			String newFilePath = Util.compressJpeg(filePath, quality);
			// A null path from compressJpeg reports code 33 and leaves the task at status 2.
			if (newFilePath == null)
			{
				Log.logWarn(TAG, "file not found, maybe sdcard has gone.");
				channel.conn.updateTransfer(33, taskId, 0);
			}
			else
			{
				channel.checkFile(newFilePath, taskId);
			}
		}
		else
		{
			channel.cancelTask(taskId);
			Log.logWarn(TAG, "transFile state failed, taskId:" + taskId);
		}
	}
}
