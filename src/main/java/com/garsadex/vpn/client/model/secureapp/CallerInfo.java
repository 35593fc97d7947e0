/*
 * Immutable record of the app that launched this one, holding what is needed to switch back to it
 * later and the VPN address and user in effect at that time.
 */
package com.garsadex.vpn.client.model.secureapp;

import android.content.Intent;

/**
 * 用来方便参数传递封装的POJO类
 * 
 */
public final class CallerInfo {
	/**
	 * 调起来源应用的包名
	 */
	public final String packageName;
	/**
	 * 应用ssoId
	 */
	public final String ssoId;
	/**
	 * 应用类型
	 */
	public final int packType;
	/**
	 * 调起来源应用的taskId
	 */
	public final int taskId;
	/**
	 * 回退时启动的第一个Activity
	 */
	public final Intent intent;
	/**
	 * 调起该Activity的vpn地址
	 */
	public final String vpnAddress;
	/**
	 * 调起该Activity的vpn用户
	 */
	public final String username;

	public CallerInfo(String packageName, String ssoId, int packType, int taskId, Intent intent, String vpnAddress,
			String username) {
		super();
		this.packageName = packageName;
		this.ssoId = ssoId;
		this.packType = packType;
		this.taskId = taskId;
		this.intent = intent;
		this.vpnAddress = vpnAddress;
		this.username = username;
	}

	/**
	 * Returns null for a null intent. Otherwise every field comes from an extra, and a missing
	 * extra leaves strings null, packType 0 and taskId -1, which SecureAppManager rejects as an
	 * invalid caller.
	 */
	public static CallerInfo fromIntent(Intent intent) {
		if (intent == null)
			return null;
		// The base intent is read as a Parcelable extra. It is the first thing started on the way
		// back, before the task id is used.
		Intent baseIntent = intent.getParcelableExtra("com.garsadex.easyapp.extra_awork_go_back_base_intent");
		return new CallerInfo(intent.getStringExtra("com.garsadex.easyapp.extra_awork_go_back_package"),
				intent.getStringExtra("com.garsadex.easyapp.extra_sso_id"), intent.getIntExtra("com.garsadex.easyapp.extra_pack_type", 0),
				intent.getIntExtra("com.garsadex.easyapp.extra_awork_go_back_task_id", -1), baseIntent,
				intent.getStringExtra("com.garsadex.easyapp.extra_caller_vpn_address"),
				intent.getStringExtra("com.garsadex.easyapp.extra_caller_vpn_user"));
	}

	@Override
	public String toString() {
		return "{packageName=" + packageName + ", ssoId=" + ssoId + ", packType=" + packType + ", taskId=" + taskId
				+ ", intent=" + intent + ", vpnAddress=" + vpnAddress + ", username=" + username + "}";
	}

}
