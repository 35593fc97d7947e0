package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 运行在设备不同状态情况下
 *
 */
class LostReceiver extends BroadcastReceiver
{
	final LostPolicy owner;

	LostReceiver(LostPolicy policy)
	{
		this.owner = policy;
	}

	public void onReceive(Context context, Intent intent)
	{
		this.owner.handler.sendEmptyMessage(1);
	}
}
