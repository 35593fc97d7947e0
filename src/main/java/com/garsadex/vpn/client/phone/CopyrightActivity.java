package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * <pre>
 *  This activity shows copyright information.
 * </pre>
 */
public class CopyrightActivity extends  BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (SystemConfiguration.getInstance().isCrashed())
		{
			// After a crash, the saved state is dropped and the app restarts from its entry
			// screen.
			super.onCreate(null);
			Log.logWarn("CopyrightActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
			return;
		}

		super.onCreate(savedInstanceState);

		//出现crash时，不进入copyright页
		Boolean fromMenuClick = (Boolean) SettingManager.getInstance().getGlobal("from_menu", false);
		if (!fromMenuClick && SystemConfiguration.getInstance().isCrashed())
		{
			Intent intent = new Intent(this, ConnectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (isChild())
		{
			// As a child activity, the layout's fake title is hidden and the real activity title
			// is set.
			setContentView(R.layout.copyright);
			findViewById(R.id.fake_title).setVisibility(View.GONE);
			setTitle(R.string.copyright);
		}
		else
		{
			// requestFeature must be called before setContentView, or the window feature cannot be
			// applied.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(R.drawable.bg_white);
			setTitle(null);
			setContentView(R.layout.copyright);
		}
	}
}
