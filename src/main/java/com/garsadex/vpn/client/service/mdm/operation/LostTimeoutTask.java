package com.garsadex.vpn.client.service.mdm.operation;

/**
 * 设备丢失策略 定时
 *
 */
class LostTimeoutTask implements Runnable
{
	final LostPolicy owner;

	LostTimeoutTask(LostPolicy policy)
	{
		this.owner = policy;
	}

	public void run()
	{
		this.owner.handler.sendEmptyMessage(2);
	}
}
