/*
 * Login-environment menu with a network-detect row and a network-authorization row. The network
 * row opens NetworkDetectActivity and forwards the inputVpnAddr extra from this screen's own
 * launch intent. On BYOD builds the authorization row is hidden.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.emm.EMMUtils;

/**
 * 登录环境检测响应类
 */
public class LoginEnvDetectActivity extends BaseActivity implements View.OnClickListener {

	Intent inputIntent ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_env_detect);
		initTitleBar();
		initViews();
		// Kept so onClick can copy inputVpnAddr into the next intent.
		inputIntent = getIntent();
	}

	private void initTitleBar() {
		new TitleBarBuilder(this)
				.setLeftImage(R.drawable.back)
				.setTitle(getString(R.string.login_env_detect_title))
				.setLeftClickListener(new CloseEnvDetectOnClickListener(this));
	}

	private void initViews() {
		RelativeLayout networkDetect = (RelativeLayout) findViewById(R.id.login_network_detect_layout);
		networkDetect.setOnClickListener(this);
		
		RelativeLayout authLayout = (RelativeLayout) findViewById(R.id.net_authorzation_layout);
		authLayout.setOnClickListener(this);
		
		if (EMMUtils.isByodVersion()) {
			// INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
			authLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_network_detect_layout) {
			Intent intent = new Intent(this, NetworkDetectActivity.class);
			if ( inputIntent != null ) {
				// The extra is passed through as is, and may be null if the launcher did not
				// supply it.
				intent.putExtra("inputVpnAddr", inputIntent.getStringExtra("inputVpnAddr"));
			}
			startActivity(intent);
		} else if (v.getId() == R.id.net_authorzation_layout) {
			Intent intent = new Intent(this, NetAuthorzationActivity.class);
			startActivity(intent);
		}
	}

}
