package com.garsadex.vpn.client.service.mdm;

import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the MDM plists to the server over the session channel (MdmSessionRequest over
 * MdmSessionService). The send* and postSync/postIdle calls block and return the reply; the other
 * post* calls run on one background thread and hand the reply to MdmWorkerModule.
 *
 * The message type tells the server what a request is:
 * 1 idle (policy pull), 2 sync request, 3 acknowledgement or report, 4 message, 5 front request
 * (server time), 6 file upload, 7 other request.
 */
public class MdmNetworkManager {
	private static final String TAG = "MdmNetworkManager";

	static final int MSG_IDLE = 1;
	static final int MSG_SYNC = 2;
	static final int MSG_ACK = 3;
	static final int MSG_MESSAGE = 4;
	static final int MSG_FRONT = 5;
	static final int MSG_UPLOAD = 6;
	static final int MSG_REQUEST = 7;

	/** Send and receive timeout handed to the session, in milliseconds. */
	private static final int SESSION_TIMEOUT = 30 * 1000;

	private final MdmSessionService session;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private MdmConfig config;
	private boolean started = false;
	private volatile boolean connected = false;

	MdmNetworkManager() {
		session = MdmSessionService.getInstance();
	}

	public static MdmNetworkManager getInstance() {
		return MdmNetworkManagerHolder.instance;
	}

	/**
	 * Starts the session with the registration's settings on first use. False while the device is
	 * not registered or the session cannot start.
	 */
	private synchronized boolean ensureStarted() {
		if (started) {
			return true;
		}
		MdmConfig cfg = MdmConfig.fromSettings();
		if (cfg == null) {
			// Right after a registration the settings are not read again yet (the service does that
			// when it starts work), so they are read here.
			com.garsadex.vpn.client.service.mdm.settings.MdmManager.init(SFApplication.getContext());
			cfg = MdmConfig.fromSettings();
		}
		if (cfg == null) {
			Log.logError(TAG, "mdm not registered, no session");
			return false;
		}
		if (!session.init()) {
			Log.logError(TAG, "session init fail");
			return false;
		}
		if (!session.setConfig(cfg.mobileId, cfg.token, cfg.serverAddress, cfg.serverPort, SESSION_TIMEOUT, SESSION_TIMEOUT)
				|| !session.startService()) {
			Log.logError(TAG, "session start fail");
			return false;
		}
		config = cfg;
		started = true;
		Log.logInfo(TAG, "session started: " + cfg);
		return true;
	}

	/**
	 * Stops the session; the next request starts it again with the settings then stored.
	 */
	public synchronized void stop() {
		if (started) {
			session.stopService();
			started = false;
		}
	}

	/**
	 * Hands a new token to the running session (MdmService.tokenHolder).
	 */
	public synchronized void updateToken(String token) {
		if (started && config != null) {
			config.token = token;
			session.setConfig(config.mobileId, token, config.serverAddress, config.serverPort, SESSION_TIMEOUT, SESSION_TIMEOUT);
		}
	}

	private byte[] request(int msgType, byte[] data) {
		if (!ensureStarted()) {
			return null;
		}
		MdmSessionRequest request = session.getSession(config, msgType);
		byte[] reply = request.sendRequestWithTimeout(data, SESSION_TIMEOUT);
		setConnected(request.isConnected());
		return reply;
	}

	/**
	 * A change of the connection's state is broadcast (CONNECT_STATUS): the lost-device policy counts
	 * its days without a connection from the last one.
	 */
	private void setConnected(boolean now) {
		if (connected != now) {
			connected = now;
			Context context = SFApplication.getContext();
			context.sendBroadcast(new Intent("com.garsadex.vpn.client.service.intent.action.CONNECT_STATUS")
					.setPackage(context.getPackageName()));
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public byte[] sendIdleRequest(byte[] data) {
		return request(MSG_IDLE, data);
	}

	public byte[] postIdleRequest(byte[] data) {
		return request(MSG_IDLE, data);
	}

	public byte[] postSyncRequest(byte[] data) {
		return request(MSG_SYNC, data);
	}

	public byte[] sendRequest(byte[] data) {
		return request(MSG_REQUEST, data);
	}

	public byte[] uploadFile(byte[] data, File file) {
		if (!ensureStarted()) {
			return null;
		}
		MdmSessionRequest request = session.getSession(config, MSG_UPLOAD);
		byte[] reply = request.uploadFile(data, file);
		setConnected(request.isConnected());
		return reply;
	}

	/**
	 * Sends a request in the background; the reply is not used.
	 */
	public void postRequest(byte[] data) {
		executor.execute(new MdmPostTask(this, MSG_REQUEST, data, MdmPostTask.REPLY_IGNORE));
	}

	public void postMessage(byte[] data) {
		executor.execute(new MdmPostTask(this, MSG_MESSAGE, data, MdmPostTask.REPLY_IGNORE));
	}

	/**
	 * Sends a report or acknowledgement; a policy result or a next command in the reply goes to
	 * MdmWorkerModule.
	 */
	public void postAckRequest(byte[] data) {
		executor.execute(new MdmPostTask(this, MSG_ACK, data, MdmPostTask.REPLY_RESULT));
	}

	/**
	 * Sends the server time request; the reply goes to MdmWorkerModule.processTimeRequestResponse.
	 */
	public void postFrontRequest(byte[] data) {
		executor.execute(new MdmPostTask(this, MSG_FRONT, data, MdmPostTask.REPLY_TIME));
	}

	/**
	 * Sends the acknowledgement of a command (null when the command needs none); a next command in
	 * the reply is handed back to MdmWorkerModule.
	 */
	public void processDevicePolicy(byte[] ack) {
		if (ack == null || ack.length == 0) {
			return;
		}
		executor.execute(new MdmPostTask(this, MSG_ACK, ack, MdmPostTask.REPLY_RESULT));
	}

	/**
	 * Asks the server for the global configuration; a pushed command in the reply is processed.
	 */
	public void sendConfigSyncRequest() {
		PlistDict dict = MdmMessageFactory.createStatusReport("", "Acknowledged");
		dict.put("request_type", "conf");
		try {
			postAckRequest(dict.toXml().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.logErrorThrowable(TAG, "build conf request fail", e);
		}
	}

	/**
	 * Drops the timed wait of the policy pull, so the running MdmService pulls at once.
	 */
	public void cancelPendingSync() {
		MdmService.requestSync(22);
	}

	/**
	 * Runs on the background thread: sends and routes the reply by kind.
	 */
	final void postNow(int msgType, byte[] data, int replyKind) {
		byte[] reply = request(msgType, data);
		if (reply == null) {
			Log.logError(TAG, "post fail, msgType=" + msgType);
			return;
		}
		if (reply.length == 0 || replyKind == MdmPostTask.REPLY_IGNORE) {
			return;
		}
		if (replyKind == MdmPostTask.REPLY_TIME) {
			MdmWorkerModule.getInstance().processTimeRequestResponse(reply);
			return;
		}
		try {
			ConfigItem item = PlistParser.parse(reply);
			if (item instanceof PlistDict) {
				PlistDict dict = (PlistDict) item;
				if (dict.containsKey("PolicyResult")) {
					MdmWorkerModule.getInstance().processResponseResult(reply);
				} else if (dict.containsKey("Command")) {
					MdmWorkerModule.getInstance().processDevicePolicy(reply);
				}
			}
		} catch (Exception e) {
			Log.logErrorThrowable(TAG, "parse reply fail", e);
		}
	}
}
