package com.garsadex.vpn.client.service.mdm.operation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.authorization.manager.ApplyDetailsActivity;
import com.garsadex.vpn.client.phone.authorization.manager.ApprovalDetailsActivity;
import com.garsadex.vpn.client.phone.authorization.manager.MyApprovalActivity;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.MdmResourceUtil;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 采用通知方式获取授权消息
 * */
public class MdmAuthorizationNotification {

	private Context context = null;
	private MdmDbHelper dbHelper = null;
	public int pendingApplyCount = 0; //待处理的授权申请数量
	public int pendingResultCount = 0;//待处理的授权审批结果数量
	public String notificationTitle; 
	private NotificationManager notificationManager;
	private PowerManager powerManager;
	//构造函数
	public MdmAuthorizationNotification(Context context) {
		this.context = context;
		
		this.notificationManager = (NotificationManager) this.context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		this.dbHelper = new MdmDbHelper(context);
	}
	
	
	/*
	 * 处理授权申请信息
	 */
	public void handleAuthorizationCommand(PlistDict plistDict) {
		if (plistDict == null) {
			return;
		}
		PlistDict commandDict = (PlistDict) plistDict.get("Command");
		if (commandDict == null) {
			return;
		}
		/*字符串资源*/
		String titleString = context.getString(MdmResourceUtil.getStringId(context,
				"mdm_notification"));
		
		/*
		 * 处理申请信息
		 */		
		PlistArray applyInfoArray = (PlistArray)commandDict.get("ApplyInfo");

		if (applyInfoArray != null) {
			
			AuthorizationPolicy authorizationPolicy = new AuthorizationPolicy();
			for (ConfigItem item : applyInfoArray.getArray()) {
				PlistDict dict = (PlistDict)item;

				try {
					authorizationPolicy.setVacationId(NsUtils.getString(dict, "VacationId"));
					authorizationPolicy.setBeginTime(NsUtils.getLong(dict, "BeginTime") * 1000);
					authorizationPolicy.setEndTime(NsUtils.getLong(dict, "EndTime") * 1000);
					authorizationPolicy.setRightSettings(NsUtils.getInt(dict, "ReqRight"));
					authorizationPolicy.setCurrentTime(NsUtils.getLong(dict, "ReqTime") * 1000);
					authorizationPolicy.setApplicant(NsUtils.getString(dict, "Applicant"));
					notificationTitle = NsUtils.getString(dict, "Applicant")
							+ context.getResources().getString(R.string.application_authorization);
					authorizationPolicy.setReason(new String(Base64.decode(
							NsUtils.getString(dict, "Reason"), Base64.DEFAULT)));
					
					if (TextUtils.isEmpty(NsUtils.getString(dict, "VacationId"))) {
						continue; 
					}
					boolean bl = MdmDatabase.isVacationWaitingApproval(NsUtils.getString(dict,
							"VacationId"), dbHelper.getReadableDatabase());
					if (bl) {
						long endTime = 0;
						try {
							endTime = authorizationPolicy.getEndTime();
						} catch (Exception e) {
							Log.logError("MdmAuthorizationNotification", "EndTime change to long fail");
						}
						
						pendingApplyCount++;
						if (TimeUtils.getServerTime(context) > endTime) {		
							//假期已过期状态，设置为3
							authorizationPolicy.setStatus("3");
							MdmDatabase.insertApplicantAuthorization(dbHelper.getReadableDatabase()
									, authorizationPolicy);
							Intent intent = buildIntent(MyApprovalActivity.class, 
									authorizationPolicy.getVacationId(), "vacationId");
							showNotification(intent, titleString, notificationTitle, pendingApplyCount);
						} else {	
							//未过期，设置为0
							authorizationPolicy.setStatus("0");
							MdmDatabase.insertApplicantAuthorization(dbHelper.getReadableDatabase()
									, authorizationPolicy);
							Intent intent = buildIntent(ApprovalDetailsActivity.class, 
									authorizationPolicy.getVacationId(), "vacationId");
							showNotification(intent, titleString, notificationTitle, pendingApplyCount);
						}
					} else {
						Log.logInfo("MdmAuthorizationNotification", "dataBase have some vacationId so can not insert authorization");
					}
					
				} catch(Exception e) {
					Log.logError("MdmAuthorizationNotification", "set authorizationPolicy is fail");
				}
			}
		}
		
		PlistArray auditInfoArray = (PlistArray)commandDict.get("AuditInfo");

		if (auditInfoArray != null) {
			
			for (ConfigItem item : auditInfoArray.getArray()) {
				
				PlistDict dict = (PlistDict)item;
				AuthorizationPolicy authorizationPolicy = new AuthorizationPolicy();
				try{
					authorizationPolicy.setVacationId(NsUtils.getString(dict, "VacationId"));
					int result = NsUtils.getInt(dict, "Result");
					//审批结果作为状态保存，1表示通过
					authorizationPolicy.setStatus(result + "");
					
					authorizationPolicy.setAuditReply(new String
							(Base64.decode(NsUtils.getString(dict, "Reply"), Base64.DEFAULT)));
					
					boolean bl = MdmDatabase.hasPendingAuthorizationForVacation(authorizationPolicy
							.getVacationId(), dbHelper.getReadableDatabase());
					
					if (bl) {
						MdmDatabase.updateStatusAndReplyByVacationId(dbHelper.getReadableDatabase(),
								authorizationPolicy.getVacationId(),
								authorizationPolicy.getStatus(), authorizationPolicy.getAuditReply());				
						String id = MdmDatabase.getAuthorizationIdByVacationId(dbHelper.getReadableDatabase(),
								MdmManager.getValue("device_id"),
								authorizationPolicy.getVacationId());
						pendingResultCount++;
						
						Intent intent = buildIntent(ApplyDetailsActivity.class, id, "id");
						showNotification(intent, titleString, context.getResources().getString(R.string.approval_result), -pendingResultCount);
						
					
						//应用授权，设置GPS等的访问权限
						if (result == 1) {
							applyAuthorizationPolicy(authorizationPolicy.getVacationId());
						}
					} 
					
				} catch(Exception e) {
					Log.logError("MdmAuthorizationNotification", "set authorizationPolicyResult is fail");
				}
				
			}
		}
	}

	
	
	//根据审批结果设置GPS等的访问权限
	public void applyAuthorizationPolicy(String vacationId) {
		
		AuthorizationPolicy authorizationPolicy = MdmDatabase.getAuthorizationByVacationId
				(dbHelper.getReadableDatabase(), vacationId);
		
		long begin = authorizationPolicy.getBeginTime();
		long end = authorizationPolicy.getEndTime();
		long rightSetting = authorizationPolicy.getRightSettings();
		
		AuthorizationUtils authorizationUtils = new AuthorizationUtils(context);
		
		if ((rightSetting & 0x2) !=  0){
			authorizationUtils.setAuthorization(begin, end, "GPS");
		}
		
		if ((rightSetting & 0x4) !=  0){
			authorizationUtils.setAuthorization(begin, end, "OUTGOINGCALL");
		}
		
		if ((rightSetting & 0x8) !=  0){
			authorizationUtils.setAuthorization(begin, end, "SMS");
		}
		
		if((rightSetting & 0x10) != 0){
			authorizationUtils.setAuthorization(begin, end, "NETWORK");
		}
		
		Intent intentAuthorization = new Intent
				("com.garsadex.vpn.client.service.action.AUTHORIZATION_POLICY_UPDATE");
		context.sendBroadcast(intentAuthorization);
	}
	
	
	/*
	 * 创建Intent
	 */
	public Intent buildIntent(Class<?> cls, String id, String code) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		bundle.putString(code, id);
		intent.putExtras(bundle);
		return intent;
	}
	
	/*
	 * 利用Intent展示通知栏
	 */
	public void showNotification(Intent intent, String contentTitle, String contentText
			, int notificationId) {
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification.Builder builder = new Notification.Builder(context);
		
		Notification notification = builder
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(MdmResourceUtil.getDrawableId(context,
						"notification_online"))
				.getNotification();
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_SOUND	//声音
				 			  | Notification.DEFAULT_LIGHTS;	//指示灯
		if (!powerManager.isScreenOn()) {	//关屏状态时震动
			notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		}
		
		notificationManager.notify(notificationId, notification);
		
	}

}
