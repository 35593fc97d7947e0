package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;

public class GeofenceTipsActivity extends BaseActivity 
{
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	
	private Intent intent;
	
	private final String logTag = "GeofenceTipsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomDialog);
		setContentView(R.layout.custom_dialog_layout);
		intent = new Intent();
		messageView = (TextView) this.findViewById(R.id.dialog_message);
		positiveButton = (Button) this.findViewById(R.id.dialog_btn_positive);
		negativeButton = (Button) this.findViewById(R.id.dialog_btn_negative);
	}
}
