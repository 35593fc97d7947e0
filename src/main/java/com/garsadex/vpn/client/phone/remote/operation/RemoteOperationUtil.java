package com.garsadex.vpn.client.phone.remote.operation;

import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.io.File;

/**
 * Sends the results of the remote operations (screenshot, photograph, records) to the MDM server.
 */
public class RemoteOperationUtil {
	private static final String TAG = "RemoteOperationUtil";

	/**
	 * Reports the result code of an operation with its content; true when the report was queued.
	 */
	public boolean sendScreenshotResult(int resultCode, String content) {
		PlistDict dict = new PlistDict();
		dict.put("request_type", "operation_result");
		dict.put("mobileid", MdmManager.getValue("device_id"));
		dict.putInt("Result", resultCode);
		dict.put("Content", content == null ? "" : content);
		return NetUtils.submitPlist(dict);
	}

	/**
	 * Uploads the image file at path; extra is the command's id, sent back with it.
	 */
	public void sendImage(int type, String path, String extra) {
		if (path == null || !new File(path).isFile()) {
			Log.logError(TAG, "no image to send: " + path);
			return;
		}
		PlistDict dict = new PlistDict();
		dict.put("request_type", "push_image");
		dict.put("mobileid", MdmManager.getValue("device_id"));
		dict.putInt("Type", type);
		dict.put("CommandUUID", extra == null ? "" : extra);
		try {
			byte[] reply = MdmNetworkManager.getInstance().uploadFile(dict.toXml().getBytes("UTF-8"), new File(path));
			Log.logInfo(TAG, "image sent, reply " + (reply == null ? "none" : reply.length + " bytes"));
		} catch (Exception e) {
			Log.logErrorThrowable(TAG, "send image fail", e);
		}
	}
}
