/*
 * Runs the client side of an EIM file-transfer channel. onMessage parses each server packet and
 * drives a per-task status map, while worker threads compress, check and send files through native
 * proxy calls. A task normally gets status 1 from an open message, 2 from the compress thread, 6
 * after a successful native transfer, and 7 at transfer end, which removes it from the map; 3
 * (cancel), 4 and 5 are the other exits. A one-second Timer counts ticks per task in taskTicks and
 * cancels a task after 30 ticks with no message for it. Results reach the connection through
 * updateTransfer and previewPicture.
 */
package com.garsadex.vpn.rdp.proto.channels.eim;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EIMVChannel extends BaseChannel
{
	private static final String TAG = "EIMVChannel";

	/**
	 * Passed to every native proxy call and also read by TransFileTask.
	 */
	int sessionId = 0;
	private final int progressMin = 0;
	private final int progressMax = 100;
	/**
	 * Set by cancelTask and cleared by an open or a confirmed cancel; while it is true,
	 * updateProgress drops progress reports.
	 */
	private boolean cancelled = false;
	private TransFileTask transferTask;;
	private Timer timer;
	/**
	 * startTimer replaces this on each start, since a cancelled TimerTask cannot be scheduled
	 * again.
	 */
	private TimerTask timerTask = new TimeoutTask(this);
	private boolean timerRunning = false;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> taskStatus = new HashMap<Integer, Integer>();
	@SuppressLint("UseSparseArrays")
	Map<Integer, Integer> taskTicks = new HashMap<Integer, Integer>();
	private boolean busy = false;

	EIMProxy proxy = new EIMProxy(this);

	public EIMVChannel(RdpConn conn, int sessionId)
	{
		super(10, conn);
		this.sessionId = sessionId;
	}

	public static void deleteTempFile()
	{
		// 压缩JPEG文件临时路径
		final String tempName = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "tempEasyFile.jpg";
		if (tempName != null)
		{
			File tempFile = new File(tempName);
			if (tempFile != null && tempFile.exists())
			{
				tempFile.delete();
			}
		}
	}

	@Override
	public void onMessage(int c, RdpPacket data)
	{
		// The fixed header holds result, type, subtype and task id as little-endian shorts,
		// followed by four skipped bytes; any message-specific short comes after them.
		int ret = data.readShortLE();
		int type = data.readShortLE();
		int subType = data.readShortLE();
		int taskid = data.readShortLE();
		data.skip(4);

		if (ret != 1 || type < 0 || subType < 0 || taskid < 0)
		{
			Log.logWarn(TAG, "rdp eim packet is invalid");
			return;
		}
		// Any valid message resets the task's tick count, but only while the timer runs, so tick
		// entries exist only for tasks seen after a compression started.
		if (timerRunning)
		{
			taskTicks.put(taskid, 0);
		}

		switch (c)
		{
		case 1:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_INIT");
			createSession();
			break;

		case 3:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_OPEN");
			// The status is saved because a failed open removes the entry; putting it back lets
			// cancelTask find the task and send the cancel.
			Integer prevStatus = taskStatus.get(taskid);
			if (updateTaskStatus(taskid, 1))
			{
				handleOpen(data.readShortLE(), taskid);
			}
			else
			{
				// A repeated open for an id already tracked fails and cancels that task.
				conn.previewPicture(31, taskid);
				taskStatus.put(taskid, prevStatus);
				cancelTask(taskid);
				Log.logWarn(TAG, "taskid:" + taskid + " type:" + c + " error!");
			}
			break;

		case 6:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_CHECK_ACK");
			handleFileCheck(data.readShortLE(), taskid);
			break;

		case 15:
			updateProgress(taskid, data.readShortLE());
			break;

		case 9:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_TRANS_END");
			// Status 7 succeeds only from 6 or 3, so an end message for a task in any other state
			// reports 25 instead of 24.
			if (updateTaskStatus(taskid, 7))
			{
				notifyTransfer(24, taskid);
			}
			else
			{
				notifyTransfer(25, taskid);
				Log.logWarn(TAG, "taskid:" + taskid + " type:" + c + " error!");
			}
			break;

		case 4:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_TRANS_CANCEL");
			// Status 4 succeeds only after a local cancel (3); either way the entry is removed and
			// 29 is reported.
			if (updateTaskStatus(taskid, 4))
			{
				cancelled = false;
			}
			else
			{
				Log.logWarn(TAG, "taskid:" + taskid + " type:" + c + " error!");
			}
			notifyTransfer(29, taskid);
			break;

		case 10:
			Log.logInfo(TAG, "taskid:" + taskid + " MsgConstants.NVC_RDP_EIM_TRANS_FAILD");
			updateTaskStatus(taskid, 5);
			notifyTransfer(25, taskid);
			break;

		default:
			break;
		}
	}

	void checkFile(String filePath, short taskid)
	{
		Log.logDebug("eim", "checkFile filePath:" + filePath + " taskId:" + taskid);
		proxy.eimCheck(sessionId, filePath, taskid);
	}

	/**
	 * The quality argument goes to TransFileThread, which compresses the file on its own thread
	 * and then asks the server to check it.
	 */
	public void startCompress(String filePath, short taskid, int arg)
	{
		new TransFileThread(this, taskid, filePath, arg).start();
	}

	private void startTransfer(short taskid)
	{
		// Only one TransFileTask is kept, so starting another cancels the previous one first.
		if (transferTask != null)
			transferTask.cancel(true);
		Log.logDebug(TAG, "startTransFile, taskid:" + taskid);
		transferTask = new TransFileTask(this, taskid);
		transferTask.execute(new Void[0]);
	}

	public void cancelTask(int taskid)
	{
		// Unknown ids are ignored, so a cancel that arrives after the entry was removed sends
		// nothing.
		if (taskStatus.get(taskid) != null)
		{
			cancelled = true;
			updateTaskStatus(taskid, 3);
			if (timerRunning)
			{
				taskTicks.put(taskid, 0);
			}
			proxy.eimTransCancel(sessionId, (short) taskid);
		}
	}

	public void createSession()
	{
		String type = "Android";
		proxy.eimCreate(sessionId, type);
	}

	/**
	 * Applies a status change and returns whether it was allowed. A new id accepts only 1; 2 needs
	 * 1 or 2; 3 needs 1, 2 or 6; 6 needs 2 or 3, and a refused change to any of these removes the
	 * entry. 4, 5 and 7 always remove the entry and return true only from 3, from 2, and from 6 or
	 * 3 respectively. Other values return false and leave the map unchanged. Example: 1, 2, 6, 7
	 * returns true at each step and leaves no entry.
	 */
	final boolean updateTaskStatus(int taskid, int to)
	{
		Log.logDebug(TAG, "taskid:" + taskid + " status:" + to);
		boolean ret = false;
		// An id without an entry returns false for every target except 1.
		if (to == 1 || taskStatus.get(taskid) != null)
		{
			switch (to)
			{
			case 1:
				if (taskStatus.get(taskid) == null)
				{
					taskStatus.put(taskid, to);
					ret = true;
				}
				else
				{
					taskStatus.remove(taskid);
				}
				break;
			case 2:
				if (taskStatus.get(taskid) == 1 || taskStatus.get(taskid) == 2)
				{
					taskStatus.put(taskid, to);
					ret = true;
				}
				else
				{
					taskStatus.remove(taskid);
				}
				break;
			case 3:
				if (taskStatus.get(taskid) == 2 || taskStatus.get(taskid) == 1
						|| taskStatus.get(taskid) == 6)
				{
					taskStatus.put(taskid, to);
					ret = true;
				}
				else
				{
					taskStatus.remove(taskid);
				}
				break;
			case 6:
				if (taskStatus.get(taskid) == 2 || taskStatus.get(taskid) == 3)
				{
					taskStatus.put(taskid, to);
					ret = true;
				}
				else
				{
					taskStatus.remove(taskid);
				}
				break;
			case 4:
				ret = taskStatus.get(taskid) == 3;
				taskStatus.remove(taskid);
				break;
			case 7:
				if (taskStatus.get(taskid) == 6 || taskStatus.get(taskid) == 3)
				{
					ret = true;
				}
				taskStatus.remove(taskid);
				break;
			case 5:
				ret = taskStatus.get(taskid) == 2;
				taskStatus.remove(taskid);
				break;
			default:
				Log.logWarn(TAG, "unknow status:" + to);
				break;
			}
			if (!ret)
			{
				Log.logDebug(TAG, "-retValue error  taskid:" + taskid + " status:" + to);
			}
		}

		return ret;
	}

	private void handleOpen(final int saveType, final int taskid)
	{
		// A fresh open clears any leftover cancel flag and the busy mark set by setBusy.
		cancelled = false;
		busy = false;
		if (saveType == 0)
		{
			// Save type 0 sends preview code 21 and type 1 sends 20; other values send nothing.
			conn.previewPicture(21, taskid);
		}
		else if (saveType == 1)
		{
			conn.previewPicture(20, taskid);
		}
	}

	private void handleFileCheck(int subType, int taskid)
	{
		Log.logDebug(TAG, "handleFileCheck, type:" + subType);
		if (subType == 0)
		{// 服务器不存在,开始传输
			startTransfer((short) taskid);
		}
		else if (subType == 1)
		{// 服务器存在
			notifyTransfer(26, taskid);
			taskStatus.remove(taskid);
		}
	}

	public void updateProgress(int taskid, int progress)
	{
		if (!cancelled)
		{
			// Progress reports stop at 99; only the end handler's code 24 reports a finished
			// transfer.
			if (progress == 100)
			{
				progress = 99;
			}
			conn.updateTransfer(22, taskid, progress);
		}
	}

	final void startTimer()
	{
		if (!timerRunning)
		{
			timer = new Timer();
			timerTask = new TimeoutTask(this);
			// The first check runs at once and then every 1000 ms, so 30 ticks is about 30 seconds
			// with no message for a task.
			timer.schedule(timerTask, 0, 1000);
			timerRunning = true;
			Log.logInfo(TAG, "start timer.");
		}
	}

	final void stopTimer()
	{
		// The timer keeps running while any task still has a tick entry.
		if (taskTicks.size() == 0 && timerRunning)
		{
			timer.cancel();
			timerTask.cancel();
			timerRunning = false;
			Log.logInfo(TAG, "stop timer.");
		}
	}

	private void notifyTransfer(int result, int taskid)
	{
		// Only tasks with a tick entry produce an update; the entry is removed first so the timer
		// can stop if this was the last one.
		if (taskTicks.get(taskid) != null)
		{
			taskTicks.remove(taskid);
			stopTimer();
			conn.updateTransfer(result, taskid, 0);
		}
	}

	public boolean isBusy()
	{
		return busy;
	}

	public void setBusy()
	{
		busy = true;
	}
}
