/*
 * Drives the open Wi-Fi unlock flow. setWatching starts or stops a repeating check task on a
 * Handler, and stopping it also broadcasts that the network policy applies again.
 * pushPasswordToServer sends either a probe or an unlock password to the server as a plist
 * dictionary, and reads the Result code from the reply. generatePassword makes a six-character
 * offline password and stores it encoded under the LAST preference key. A successful push of a
 * real password stores that password under the current key and empties the LAST key.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.operation.MdmCommandRunner;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.security.SecureRandom;

/**
 * 开放wifi助手类
 *   1.开启/停止轮询
 *   2.推送密码给服务器
 *   3.生成离线密码
 */
public class OpenWifiHelper {
	public final int maxAttempts = 6;
	
	//定时器
	Handler handler = new Handler();
	
	/**
	 * setWatching posts this task once. Any further runs depend on the task itself, and
	 * setWatching(false) removes whatever is still queued.
	 */
	Runnable checkRunnable = new WifiTimeoutTask(this);
	
	//自动生成密码字符组
	private final String passwordChars = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ";
	
	//计时的tick数
	int tickCount = 0;
	
	private Context context;
	
	public OpenWifiHelper(Context context)
	{
		this.context = context;
	}
	
	//开始轮询
	public void setWatching(boolean watch) {
		if (watch)
			handler.post(checkRunnable);
		else {
			handler.removeCallbacks(checkRunnable);//停止轮询
			tickCount = 0;
			// Stopping always restores the network policy, even if watching was never started.
			enableNetPolicy();
		}
	}
	
	/**
	 * Disabling and enabling send the same action, so receivers tell them apart only by the
	 * boolean extra.
	 */
	public void disableNetPolicy() {
		Intent intent = new Intent("com.garsadex.vpn.client.service.action.DISABLE_NET_POLICY");
		intent.putExtra("extra.disable_net_policy", true);
		context.sendBroadcast(intent);//广播通知禁用网络策略
	}
	
	public void enableNetPolicy() {
		Intent intent = new Intent("com.garsadex.vpn.client.service.action.DISABLE_NET_POLICY");
		intent.putExtra("extra.disable_net_policy", false);
		// Enabling also sends the WIFI_RIGHT_AWAR flag as false, which disabling does not send.
		intent.putExtra("extra.update.WIFI_RIGHT_AWAR", false);
		context.sendBroadcast(intent);//广播通知恢复网络策略
	}
	
	/**
	 * 给服务器推送密码信息
	 * @param password 获取的解锁密码或者发送的探测包
	 * @return true 发送成功，false 发送失败
	 */
	public static boolean pushPasswordToServer(String password, Context context, boolean hasWifi) {
		PlistDict param = new PlistDict();//存储请求参数
		// 先获取手机Mobileiphone
		String mobile_id = MdmManager.getValue("device_id");
		// Without a device id no request is made. The password is first used after this check, so
		// a null password throws NullPointerException at the equals call below instead of
		// returning false.
		if (mobile_id == null) {
			Log.logError("OpenWifiHelper", "mobileid is null!");
			return false;
		}

		// 如果有检测包
		if (password.equals("TEST_NETWORK")) {
			param.put("request_type", "probe_request");
			param.put("mobileid", mobile_id);
			Log.logDebug("OpenWifiHelper", "push test-network package to server!");
		} else {
			param.put("request_type", "unlock_password_info");
			param.put("mobileid", mobile_id);
			param.put("password", password);
			Log.logDebug("OpenWifiHelper", "push offline pwd to server!");
		}
		byte[] requestBuf = NsUtils.toBytes(param);// 将请求参数序列化为plist字节
		if (requestBuf == null) {
			Log.logError("OpenWifiHelper", "get NSDictionary bytes fail");
			return false;
		}
		// Synchronous call; a null reply counts as failure.
		byte[] responseBuf = MdmNetworkManager.getInstance().sendRequest(requestBuf);
		if (responseBuf == null) {
			Log.logError("OpenWifiHelper", "get response is null");
			return false;
		}

		try {
			// A reply that is not a plist dictionary throws, either in parsing or in the cast, and
			// the catch below turns that into false.
			PlistDict plistObject = (PlistDict) PlistParser
					.parse(responseBuf);
			// 取出返回码
			int result = NsUtils.getInt(plistObject, "Result", 0);
			Log.logInfo("OpenWifiHelper", "response from server:" + result);
			if (result == 1) {
				// Only real passwords are stored: the password goes encoded under the current key,
				// and the pending offline password under the LAST key is emptied.
				if (!password.equals("TEST_NETWORK"))
				{
					EMMPrefs.putString(
							context, "key.String.LOCK_PHONE_PASSWORD", MdmCommandRunner
									.encodePassword(password));
					EMMPrefs.putString(context,
							"key.String.LOCK_PHONE_PASSWORD_LAST", "");
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取生成的密码
	 *
	 * @return 成功则返回密码，失败则返回null
	 */
	public String generatePassword() {
		SecureRandom random = new SecureRandom();
		char[] str = new char[6];
		String syncPassword = "";
		// The outer loop allows up to three passes. Each pass appends six characters, so the
		// string is never empty, and the first pass stores the password and breaks.
		for (int j = 0; j < 3; j++) {
			try {
				for (int i = 0; i < 6; i++) {
					str[j] = passwordChars.charAt(random.nextInt(passwordChars.length()));
					syncPassword += str[j];
				}
				if (syncPassword.equals(""))
				{
					continue;
				}
				// Stored encoded as the pending offline password; a later successful push of a
				// real password empties this key.
				EMMPrefs.putString(context, "key.String.LOCK_PHONE_PASSWORD_LAST",
						MdmCommandRunner.encodePassword(syncPassword));
				Log.logInfo("OpenWifiHelper", "create offline pwd success!");
				break;
			} catch (Exception e) {
				// Any exception, including one from encoding or storing, makes the method return
				// null instead of a partial password.
				syncPassword = null;
				Log.logError("OpenWifiHelper", "create password fail");
				break;
			}
		}
		return syncPassword;
	}
	
	
	public void broadcastTroubleRemoval() {
		// Sent with no extras, so a receiver gets only the action.
		Intent intent = new Intent("troubleRemovel");
		context.sendBroadcast(intent);
	}
}
