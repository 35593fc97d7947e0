/*
 * Moves MDM command and policy work onto one background HandlerThread. The public methods only
 * post messages to a WorkerHandler, which handles them in arrival order on that thread and drops
 * all but start until start has been handled. doUploadLog is the one task carried out here, and
 * WorkerHandler calls it for a PullLog command.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Handler;
import android.os.HandlerThread;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.logger.LogUploadUtils;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;

import java.io.File;

/**
 * 本地策略和命令处理模块 Mdm策略和命令处理类
 * 
 */
public class MdmWorkerModule {

	private Handler handler;
	private HandlerThread workerThread = new HandlerThread(
			"MDMWorkerThread");

	/**
	 * 获取单例
	 * 
	 * @return 返回操作这个类的实例
	 */
	public static MdmWorkerModule getInstance() {
		return MdmWorkerModuleHolder.instance;
	}

	/**
	 * 开始Mdm策略和命令处理
	 */
	public void start() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 停止Mdm策略和命令处理
	 */
	public void stop() {
		// Once stop is handled, later payload messages are discarded until start is posted again.
		handler.sendEmptyMessage(2);
	}

	/**
	 * 处理Mdm策略
	 */
	public void processDevicePolicy(byte[] plistData) {
		// The byte array is queued by reference, not copied, and is parsed later on the worker
		// thread.
		handler.obtainMessage(3, plistData)
				.sendToTarget();
	}

	public void processResponseResult(byte[] plistData) {
		handler.obtainMessage(4, plistData)
				.sendToTarget();
	}

	public void processTimeRequestResponse(byte[] plistData) {
		handler.obtainMessage(
				5, plistData)
				.sendToTarget();
	}

	MdmWorkerModule() {
		// The thread is started before getLooper, which waits until the thread's looper exists.
		workerThread.start();
		handler = new WorkerHandler(this,workerThread.getLooper());
	}

	final void doUploadLog() {
		Log.logInfo("MdmWorkerModule", "doUploadLog...");
		File logFile = LogUploadUtils.exportDefaultLog();
		try {
			PlistDict root = new PlistDict();
			root.put("request_type", "push_log");
			root.put("mobileid", MdmManager.getValue("device_id"));

			byte[] content = NsUtils.toBytes(root);
            byte[] response = MdmNetworkManager.getInstance().uploadFile(content,logFile);
            if(response == null) {
                Log.logError("MdmWorkerModule", "upload log file failed. response is null.");
            } else {
                PlistDict plist = (PlistDict)PlistParser.parse(response);
                int resultCode = NsUtils.getInt(plist,"Result");
                Log.logErrorFormat("MdmWorkerModule", "log upload result:%d",resultCode);
            }

		} catch (Exception e) {
			Log.logErrorThrowable("MdmWorkerModule", "fail to send log.", e);
		}

		// The exported file is deleted after every attempt, whether the upload succeeded, failed
		// or threw.
		if (null != logFile && logFile.exists()) {
			logFile.delete();
		}
	}

}
