/*
 * Turns task callbacks into Handler messages and drives the detect sequence. The end of the audit
 * task starts the network task, and the end of the network task, or any cancel, finishes the run.
 * Success, progress and failure each send message 2, with arg1 set to 3, 1 and 2 respectively.
 */
package com.garsadex.vpn.client.detect;

import com.garsadex.vpn.client.detect.model.ManagedTask;
import com.garsadex.vpn.client.detect.model.ManagedTaskListener;
import com.garsadex.vpn.client.detect.model.NetTaskResult;
import com.garsadex.vpn.client.detect.model.Task;
import com.garsadex.vpn.client.detect.model.TaskResult;
import com.garsadex.vpn.client.service.utils.logger.Log;

class DetectTaskListener implements ManagedTaskListener
{

	final DetectManager owner;
	DetectTaskListener(DetectManager owner)
	{
		this.owner = owner;
	}

	public void postCancelResult(ManagedTask task, NetTaskResult result)
	{
		owner.sendMessage(2, 3, 0, result);
	}

	public void postAuditResult(ManagedTask task, NetTaskResult result)
	{
		owner.sendMessage(2, 1, 0, result);
	}

	@Override
	public void onSuccess(ManagedTask task, NetTaskResult result)
	{
		ManagedTask mTask = (ManagedTask) task;
		NetTaskResult nResult = (NetTaskResult) result;
		postCancelResult(mTask, nResult);
	}	
	
	@Override
	public void onProgress(ManagedTask task, NetTaskResult result)
	{
		ManagedTask mTask = (ManagedTask) task;
		NetTaskResult nResult = (NetTaskResult) result;
		postAuditResult(mTask, nResult);
	}

	@Override
	public void onFailure(ManagedTask task, NetTaskResult result)
	{
		owner.sendMessage(2, 2, 0, result);
	}
	
	@Override
	public void onResultCode(ManagedTask task, NetTaskResult result, int code)
	{
		// Code -1 means cancelled: the listener sends message 2 with arg1 4, counts the cancel and
		// finishes at once, so no later task starts.
		boolean bCanceled = (code == -1);
		
		Log.logDebug(DetectManager.TAG, "onTaskOver ...detect=" + task.getName() + ";result=" + code + "; info=" + result);
		if (bCanceled)
		{
			owner.sendMessage(2, 4, 0, result);
			++owner.mDetectOverCount;
			owner.finishDetect();
		} else if (task == owner.mIMSecurityDetect)
		{
			owner.mImSecurityInfo = owner.mIMSecurityDetect.produceResult();
			owner.writeResult(owner.mImSecurityInfo);
			owner.startNetworkDetect();
		} else if (task == owner.mNetworkDetect)
		{
			owner.mConnectionInfo = owner.mNetworkDetect.getListener();
			owner.writeResult(owner.mConnectionInfo);
			owner.finishDetect();
		} 
	}

}
