package com.garsadex.vpn.client.service.mdm.operation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmMessageFactory;
import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.MdmPolicyActivity;
import com.garsadex.vpn.client.service.mdm.PolicyStatus;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.MacAddressUtils;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistNumber;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.plist.PlistString;

import java.net.MalformedURLException;
import java.net.URL;

public class MdmOperation
{

	@SuppressLint("NewApi")
	public static PlistDict getDeviceInfo(PlistDict plist)
	{
		Log.logInfo("MdmOperation", "getDeviceInfo");
		PlistDict ret = MdmMessageFactory.createAcknowledgement(plist, "Acknowledged");

		PlistDict deviceInfo = new PlistDict();
		

		deviceInfo.put("DeviceType", CommonUtils.isTablet() ? "2" : "1");
		deviceInfo.put("DeviceName", getDeviceName());
		deviceInfo.put("DeviceBrand", nullToEmpty(android.os.Build.BRAND));
		deviceInfo.put("Model", nullToEmpty(android.os.Build.MODEL));
		deviceInfo.put("OSVersion", nullToEmpty(android.os.Build.VERSION.RELEASE));
		deviceInfo.put("CPUType", nullToEmpty(android.os.Build.CPU_ABI));
		deviceInfo.put("DeviceID", nullToEmpty(MdmManager.getValue("device_id")));
		deviceInfo.put("WiFiMAC", getWifiMac());

		String root = String.valueOf(RootDetector.isDeviceRooted());
		deviceInfo.put("IsRooted", root);
		CapacityHelper helper = new CapacityHelper();
		deviceInfo.put("DeviceCapacity", helper.getInternalTotalGb());
		deviceInfo.put("AvailableDeviceCapacity", helper.getInternalAvailableGb());
		deviceInfo.put("ExternalStorageCapacity", helper.getExternalTotalGb());
		deviceInfo.put("AvailableExternalStorageCapacity", helper.getExternalAvailableGb());
		deviceInfo.put("IMEI", nullToEmpty(MdmManager.getValue("imei")));
		deviceInfo.put("PhoneNumber", getPhoneNumber());

		deviceInfo.put("AWorkVersion", "7.6.3.4");
		deviceInfo.put("EmmAuthRank", getEmmAuthRank(SFApplication.getContext()));
		deviceInfo.put("AWorkSvnVersion", getAppVersionName());

		ret.put("QueryResponses", deviceInfo);

		return ret;
	}

	public static String getAppVersionName()
	{
		String versionName = "";
		Context ctx = SFApplication.getContext();
		String pkName = ctx.getPackageName();
		try
		{
			versionName = ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.logError("MdmOperation","get pack versionname error");
		}
		return versionName;

	}

	public static PlistDict restoreFactory(PlistDict plist)
	{
		PlistDict result = null;

		if (EMMUtils.isByodVersion())
		{
			Log.logWarn("MdmOperation", "This is byod, restore factory is forbidden");

			result = MdmMessageFactory.createAcknowledgement(plist, "Error");
		}
		else
		{
			Context ctx = SFApplication.getContext();

			ComponentName adminName = AdminReceiver.getComponentName(ctx);

			DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService("device_policy");

			if (!dpm.isAdminActive(adminName))
			{
				if (plist != null)
				{
					result = MdmMessageFactory.createAcknowledgement(plist, "Error");
				}
			}
			else
			{
				Log.logInfo("MdmOperation", "starting RestoreFactory...");

				if (plist != null)
				{
					result = MdmMessageFactory.createAcknowledgement(plist, "Error");
				}

				DeviceWipeThread t = new DeviceWipeThread("restoreFactoryThread");
				t.start();
			}

		}
		return result;
	}

	public static void checkOut()
	{
		PlistDict dict = new PlistDict();
		dict.put("MessageType", "CheckOut");
		dict.put("Topic", "com.apple.mgmt.External.b904cb37-0719-4c63-9c10-ea8d96885de9");
		dict.put("UDID", MdmManager.getValue("device_id"));

		String xmlString = dict.toXml();

		byte[] xmlBytes = xmlString.getBytes();

		MdmNetworkManager.getInstance().postRequest(xmlBytes);
	}

	private static String nullToEmpty(String value)
	{
		if (value == null)
		{
			value = "";
		}
		return value;
	}
	private static String getWifiMac()
	{
		String wifiMac = MacAddressUtils.getMacAddress(SFApplication.getContext());
		if(wifiMac==null){
			wifiMac="";
		}
		return wifiMac;
	}
	@SuppressLint("HardwareIds")
	private static String getPhoneNumber()
	{
		Context cxt = SFApplication.getContext();
		TelephonyManager telephonyManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		
		String phoneNumber = "";
		
		if(telephonyManager != null)
		{
			if (
					ActivityCompat.checkSelfPermission(cxt, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(cxt, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
				) 
			{
				phoneNumber = telephonyManager.getLine1Number();
			}
		}
		
		return phoneNumber;
	}

	public static String getDeviceName()
	{
		BluetoothAdapter ba = null;
		String bluetoothName = null;
		try
		{
			ba = BluetoothAdapter.getDefaultAdapter();
		}
		catch (Exception ex)
		{
			ba = SFApplication.getBluetoothAdapter();
		}

		if (ba != null)
		{
			bluetoothName = ba.getName();
		}

		if ((bluetoothName == null) || (bluetoothName.length() == 0))
		{
			bluetoothName = android.os.Build.MODEL;
		}

		if ((bluetoothName == null) || (bluetoothName.length() == 0))
		{
			bluetoothName = "unknown";
		}

		return bluetoothName;
	}

	public static void requestDeviceAdmin(Activity context)
	{
		DevicePolicyManager dPM = (DevicePolicyManager) context.getSystemService("device_policy");

		ComponentName deviceAdmin = new ComponentName(context, AdminReceiver.class);

		boolean isActive = dPM.isAdminActive(deviceAdmin);

		Log.logInfo("MdmOperation", "isActive:" + isActive);

		if (isActive)
		{
			Log.logInfo("MdmOperation", "has Device Policy");
		}
		else
		{
			Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");

			intent.putExtra("android.app.extra.DEVICE_ADMIN", deviceAdmin);

			context.startActivityForResult(intent, 0);
		}
	}

	public static void requestDevicePolicy(Context context)
	{
		Log.logDebug("MdmOperation", "request device policy ********");
		if (!EMMUtils.isAdminActive(context))
		{
			Intent intent = new Intent(context, MdmPolicyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void ackCommand(PlistDict plist)
	{
		PlistString str = (PlistString) plist.get("CommandUUID", new ConfigItem[]
		{ PlistString.valueOf("") });

		String CommandUUID = str.getValue();

		AppListReporter reporter = new AppListReporter(SFApplication.getContext(), CommandUUID);

		reporter.startReport();
	}

	public static int getEmmAuthRank(Context context)
	{
		boolean isByod = EMMUtils.isByodVersion();

		if(isByod)
		{
			return 2;
		}
		
		return 3;
	}

	public static void handlePolicyResult(Context context, byte[] xmlBytes)
	{
		if (context == null)
		{
			Log.logError("MdmOperation", "context is null");
			return;
		}

		if (xmlBytes == null)
		{
			Log.logError("MdmOperation", "plist is null");
			return;
		}

		try
		{
			PlistDict rootDict = (PlistDict) PlistParser.parse(xmlBytes);

			PlistArray policyResultArray = (PlistArray) rootDict.get("PolicyResult", new ConfigItem[0]);

			if ((policyResultArray != null) && (policyResultArray.getArray() != null) && (policyResultArray.getArray().length >= 1))
			{
				PlistDict policyResult = (PlistDict) policyResultArray.getArray()[0];

				PlistNumber.valueOf(0L);

				long deviceState = NsUtils.getLong(policyResult, "DeviceStatus");
				long rootStatus = NsUtils.getLong(policyResult, "RootStatus");
				long password = NsUtils.getLong(policyResult, "PasswordRules");
				long latestActiveTime = NsUtils.getLong(policyResult, "LatestActiveTime");
				String backupUrl = NsUtils.getString(policyResult, "UserName");

				PolicyStatus status = new PolicyStatus();

				if (((1L & deviceState) != 0L) || ((2L & deviceState) != 0L))
				{
					status.deviceInvalid = true;
				}
				else
				{
					status.deviceInvalid = false;
				}

				status.appInvalid = ((deviceState & 2L) != 0L);

				status.deviceRooted = (rootStatus != 0L);

				status.passwordFormat = ((int) (password % 3L));

				status.latestConnect = (1000L * latestActiveTime);

				status.backupUrl = backupUrl;

				status.serverUrl = MdmManager.getServerUrl();

				try
				{
					URL url = new URL(status.serverUrl);

					status.serverUrl = String.format("%s://%s", url.getProtocol(), url.getAuthority());
				}
				catch (MalformedURLException e)
				{
					Log.logErrorFormat("MdmOperation", "mdm server url format invalid,%s", status.serverUrl);
				}
				catch (Exception e)
				{
					Log.logErrorThrowable("MdmOperation", "mdm server url is not valid url", e);
				}

				boolean success = CaptureStateHelper.saveStatus(context, status);

				if (!success)
				{
					Log.logError("MdmOperation", "save device status fail");
				}
				else
				{
					// 发送广播
					Intent intent = new Intent("com.garsadex.vpn.client.service.action.POLICY_STATUS");

					context.sendBroadcast(intent);
				}

			}
			else
			{
				Log.logError("MdmOperation", "array invalid");
			}
		}
		catch (Exception e)
		{
			Log.logErrorThrowable("MdmOperation", "parse device policy fail", e);
		}
	}

	public static void handleServerTime(Context context, byte[] xmlBytes)
	{
		if (context == null)
		{
			Log.logError("MdmOperation", "context is null");
			return;
		}

		if (xmlBytes == null)
		{
			Log.logError("MdmOperation", "plist is null");
			return;
		}

		try
		{
			PlistDict rootDict = (PlistDict) PlistParser.parse(xmlBytes);

			long serverTime = NsUtils.getLong(rootDict, "time");

			long minOffsetToGMT = NsUtils.getLong(rootDict, "minOffsetToGMT");

			long currentMillis = SystemClock.elapsedRealtime();

			Log.logInfo("MdmOperation", "get server time. Time:" + serverTime + "  minOffsetToGMT:" + minOffsetToGMT);
			Log.logInfo("MdmOperation", "Time after boot is :" + currentMillis);
			Log.logInfo("MdmOperation", "update server time to  :" + TimeUtils.formatDateTimeWithOffset(serverTime, minOffsetToGMT));
			EMMPrefs.putLong(context, "key.long.SERVER_TIME", serverTime);
			EMMPrefs.putLong(context, "key.long.KEY_TIME_MIN_OFFSET_TO_GMT", minOffsetToGMT);
			EMMPrefs.putLong(context, "key.long.MILLIS_AFTER_BOOT", currentMillis);

			Intent intent = new Intent("com.garsadex.client.service.action.ACTION_GET_TIME_SUCESS_FROM_SERVER_STRING");

			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			Log.logErrorThrowable("MdmOperation", "parse time fail", e);
		}
	}

	public static void handleUploadResult(Context context, byte[] xmlBytes)
	{
		if (context == null)
		{
			Log.logError("MdmOperation", "context is null");
			return;
		}

		if (xmlBytes == null)
		{
			Log.logError("MdmOperation", "plist is null");
			return;
		}

		try
		{
			PlistDict rootDict = (PlistDict) PlistParser.parse(xmlBytes);

			int Result = NsUtils.getInt(rootDict, "Result");

			Log.logDebug("MdmOperation", "upload call record or sms result is " + ((Result == 0) ? "OK" : "fail"));
		}
		catch (Exception e)
		{
			Log.logErrorThrowable("MdmOperation", "parse call record or sms upload result fail", e);
		}
	}
}
