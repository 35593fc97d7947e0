/*
 * Shows a 1x1 pixel window in the top-right corner. An intent carrying extra_finish as true closes
 * it, both on first creation and when a running instance gets a new intent. Each resume starts
 * CoreService.
 */
package com.garsadex.vpn.client.phone.keeplive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class TransparentActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.logDebug("TransparentActivity", "LiveActivity -> onCreat");
		Window window = getWindow();
		window.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.height = 1;
		params.width = 1;
		window.setAttributes(params);

		finishIfRequested();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so finishIfRequested reads the new extras, not
		// those of the launch that created the activity.
		setIntent(intent);

		Log.logDebug("TransparentActivity", "LiveActivity -> onNewIntent");

		finishIfRequested();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startService(new Intent(this, CoreService.class));
	}

	private void finishIfRequested()
	{
		if (getIntent().getBooleanExtra("extra_finish", false))
			finish();
	}
}
