/*
 * Turns screen broadcasts into launches of TransparentActivity. On screen off it opens the
 * one-pixel window without a finish flag, so the window stays. On screen on or unlock it sends the
 * same activity with extra_finish set, which makes it finish itself.
 */
package com.garsadex.vpn.client.phone.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class ScreenStateReceiver extends BroadcastReceiver
{
	final CoreService service;

	ScreenStateReceiver(CoreService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.logInfo("CoreService", "onreceive " + intent.getAction());
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
		{
			Intent mIntent = new Intent(context, TransparentActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity
			// and so has no task to start into.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("extra_finish", true);
			context.startActivity(mIntent);
		}
		
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Intent mIntent = new Intent(context, TransparentActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
		
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Intent mIntent = new Intent(context, TransparentActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("extra_finish", true);
			context.startActivity(mIntent);
		}
	}
}
