/*
 * Runs on the worker module's thread and handles its messages one at a time. A state gate drops
 * every message except start until start arrives. After that, policy commands go through
 * handleCommand, whose reply goes to MdmNetworkManager, while response, server-time and upload
 * payloads go to MdmOperation. handleCommand parses a plist command, chooses an action by its
 * RequestType, may request a policy refresh, and builds an Acknowledged reply unless the branch
 * answers the command itself.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.mdm.operation.PolicyRefreshMonitor;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.NSNumber;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.plist.PlistString;

final class WorkerHandler extends Handler {
	/**
	 * 0 means stopped and 1 means started; because it begins at 0, any message posted before start
	 * is discarded.
	 */
	private int state;
	final MdmWorkerModule module;
	public WorkerHandler(MdmWorkerModule module, Looper looper) {
		super(looper);
		this.state = 0;
		this.module =  module;
	}

	@Override
	public void handleMessage(Message msg) {
	    Log.logError("MdmWorkerModule","handleMessage: " + messageName(msg.what));

		// A stop that arrives while already stopped is also dropped here, which changes nothing.
		if (state == 0 && msg.what != 1) {
			Log.logDebug("MdmWorkerModule",
					"WorkerThread not start yet, discard message");
			return;
		}

		switch (msg.what) {
		case 1: // MSG_START
			state = 1;
			break;
		case 2: // MSG_STOP
			state = 0;
			break;
		case 3: { // MSG_PROCESS_DEVICE_POLICY
			byte[] plistData = (byte[]) msg.obj;
			// The reply may be null, from empty or unparsable input or a skipped acknowledgement,
			// and it is passed on either way.
			byte[] response = handleCommand(plistData);
			MdmNetworkManager.getInstance().processDevicePolicy(response);
			break;
		}
		case 4: { // MSG_PROCESS_RESPONSE_RESULT
			byte[] plistData = (byte[]) msg.obj;
			MdmOperation.handlePolicyResult(SFApplication.getContext(),
					plistData);
			break;
		}
		case 5: // MSG_PROCESS_TIME_REQUEST_RESPONSE_RESULT
			MdmOperation.handleServerTime(SFApplication.getContext(),
					(byte[]) msg.obj);
			break;
		case 6:
			MdmOperation.handleUploadResult(SFApplication.getContext(),
					(byte[])msg.obj);
			break;
		default:
			super.handleMessage(msg);
			break;
		}

	}

	/**
	 * 返回消息的名称，用于日志
	 */
	private String messageName(int what) {
		// Values without a name fall back to the number, so message 6 is logged as "6".
		String msgName = Integer.toString(what);
		switch (what) {
		case 1:
			msgName = "MSG_START";
			break;
		case 2:
			msgName = "MSG_STOP";
			break;
		case 3:
			msgName = "MSG_PROCESS_DEVICE_POLICY";
			break;
		case 4:
			msgName = "MSG_PROCESS_RESPONSE_RESULT";
			break;
		case 5:
			msgName = "MSG_PROCESS_TIME_REQUEST_RESPONSE_RESULT";
			break;
		}
		return msgName;
	}

	private byte[] handleCommand(byte[] plistData) {
		byte[] result = null;
		boolean updatePolicy = false;
		boolean skipAck = false;
		// Null or empty input returns null without dispatching or acknowledging anything.
		if (plistData != null && plistData.length > 0) {
			try {

				// If the root or Command entry is not a dictionary, the cast throws
				// ClassCastException, which is caught below, so the result is null.
				PlistDict plist = (PlistDict) PlistParser
						.parse(plistData);
				PlistDict dict = (PlistDict) plist
						.get("Command");
				// A missing RequestType becomes the empty string. That reaches the unknown branch
				// and, because of the check below, gets no acknowledgement.
				String requestType = ((PlistString) dict
						.get("RequestType", PlistString.of("")))
						.getValue();
				Log.logError("MdmWorkerModule", "request type:" + requestType);

				PlistDict answer = null;
				// A non-null device-info answer is sent in place of the generic acknowledgement.
				if ("DeviceInformation".equals(requestType)) {
					answer = MdmOperation.getDeviceInfo(plist);
					Log.logError("MdmWorkerModule",
							"request server time when server request device info");
					NetUtils
							.requestServerTime();
				} else if ("EraseDevice".equals(requestType)) {
					// The erase answers its command itself (restoreFactory's report).
					MdmService.dispatch(10, plist);
					skipAck = true;
				} else if ("RemoveProfile".equals(requestType)) { // 撤销授权
					MdmService.dispatch(8, plist);
				} else if ("ClearSecurityData".equals(requestType)) { // 清除用户数据
					MdmService.dispatch(19);
				} else if ("InstalledApplicationList".equals(requestType)) { // 获取应用程序列表
					// The command is acknowledged directly here, so skipAck prevents a second
					// reply.
					MdmOperation.ackCommand(plist);
					updatePolicy = true;
					skipAck = true;
				} else if (PolicyRefreshMonitor.isPolicyRefresh(requestType)) {
					MdmService.dispatch(7, plist);
					updatePolicy = true;
					skipAck = true;
				} else if ("Message".equals(requestType)) { // 发送消息
					MdmService.dispatch(9, plist);
				} else if ("VacationInfo".equals(requestType)) { // 假期信息
					MdmService.dispatch(11,
							plist);
				} else if ("conf".equals(requestType)) { // 直接下推配置
					Log.logInfo("MdmWorkerModule", "parse global conf");
					MdmService.dispatch(12, plist);
				} else if ("GetImage".equals(requestType)) {
					MdmService.dispatch(13, plist);
					skipAck = true;
				} else if ("GetLocation".equals(requestType)) {
					MdmService.dispatch(14, plist);
					skipAck = true;
				} else if ("PullLog".equals(requestType)) {
					// parameter is read from the Command dictionary and defaults to 1. The value 1
					// uploads the log inline on this thread; any other value, such as 7, becomes
					// dispatch(20, 7, 0, plist).
					int lastDays = ((NSNumber) dict.get(
							"parameter", new NSNumber(1))).intValue();
					Log.logErrorFormat("MdmWorkerModule",
							"pull log flags:%s", lastDays);
					if (lastDays == 1) {
						module.doUploadLog();
					} else {
						MdmService.dispatch(20,lastDays,0,plist);
					}

					skipAck = true;
				} else if ("Upgrade".equals(requestType)) {
					MdmService.dispatch(17, plist);
				} else if ("PushApp".equals(requestType)) {
					MdmService.dispatch(18,plist);
				} else {
					Log.logWarnFormat("MdmWorkerModule",
							"unknown requestType:%s", requestType);
				}

				Log.logError("MdmWorkerModule", "Should update policy status:"
						+ updatePolicy);
				// Runs after the dispatch, and only for InstalledApplicationList and the
				// policy-refresh types.
				if (updatePolicy) {
					NetUtils
							.requestPolicy();
				}

				// Example: Message dispatches 9 and leaves skipAck false and answer null, so it is
				// answered Acknowledged. An unknown but non-empty type is acknowledged too.
				if (!skipAck && !requestType.isEmpty() && answer == null) {
					answer = MdmMessageFactory.createAcknowledgement(plist,"Acknowledged");
				}
				// Send acknowledgement
				if (answer != null) {
					result = NsUtils.toBytes(answer);
				}

			} catch (Exception e) {
				// The raw payload is logged as a String decoded with the platform default charset.
				Log.logErrorThrowable("MdmWorkerModule",
						"exec command fail,plist:" + new String(plistData), e);
			}
		}

		return result;
	}
}
