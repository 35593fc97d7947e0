/*
 * Shows the legal information layout under a title bar whose back button uses LegalBackListener
 * and whose title is fixed placeholder text. Unlike the other settings screens here, it has no
 * VPN-state restart check.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;

public class LegalInfoActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
      
		setContentView(R.layout.activity_legal_info);

		// 标题栏
		initTitleBar();
	}
	 
	private void initTitleBar()
	{
		new TitleBarBuilder(this).setLeftImage(R.drawable.back).setTitle("暂无").setLeftClickListener(new LegalBackListener(this));
	}
}
