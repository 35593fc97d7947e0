/*
 * Runs one remote desktop session. The constructor builds the options, tray icon list, tray
 * bitmap, native NGS instance and a handler thread. connect starts a ConnThread, and native
 * callbacks come back through onChannelConnected, process, fetchUpdateRect and setCursor. A
 * volatile status word is pushed to the registered RdpConnListener, and its bit 0x10000000 gates
 * input and repaints. Channel objects are created lazily as the native side reports each type and
 * are routed by id in process. Teardown runs in order: close, then disconnect (stop work, join the
 * thread), then destroy (native and bitmap), then the handler thread quits.
 */
package com.garsadex.vpn.rdp.proto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.channels.audin.AudinChannel;
import com.garsadex.vpn.rdp.proto.channels.clipboard.ClipboardVChannel;
import com.garsadex.vpn.rdp.proto.channels.eim.EIMVChannel;
import com.garsadex.vpn.rdp.proto.channels.logon.LogonReadChannel;
import com.garsadex.vpn.rdp.proto.channels.logon.LogonReadVChannel;
import com.garsadex.vpn.rdp.proto.channels.logon.LogonWriteChannel;
import com.garsadex.vpn.rdp.proto.channels.logon.LogonWriteVChannel;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.ComHeartbeatVChannel;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.ComReadVChannel;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.RappReadVChannel;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.RappWriteVChannel;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.RappWriteVChannelBase;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.ShellWriteChannelV2;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.VDIComReadVChannelV20;
import com.garsadex.vpn.rdp.proto.channels.heartbeat.VDIComWriteVChannelV20;
import com.garsadex.vpn.rdp.proto.channels.sound.SoundVChannel;
import com.garsadex.vpn.rdp.proto.tray.TrayIconList;
import com.garsadex.vpn.rdp.util.crypto.CryptoException;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public final class RdpConn {
	private static final String TAG = "RdpConn";

	/**
	 * Daemon timer created in connect and cancelled and cleared in disconnect, so it is null
	 * between sessions.
	 */
	public volatile Timer timer = null;
	/**
	 * Non-null while a session thread exists. connect will not start a second one, and disconnect
	 * joins it before clearing it.
	 */
	private volatile Thread rdpThread = null;
	/**
	 * Handler on msgThread's looper that carries messages 3, 14 and 20. close sets it to null, so
	 * no method that posts through it may run after close.
	 */
	private volatile Handler msgHandler = null;
	private volatile HandlerThread msgThread = null;
	
	// NGS Instance
	NgsInstance ngs = null;
	public RdpEnvironment csService = null;
	RdpConnListener rdpConnListener = null;
	
	public ComHeartbeatVChannel comReadVChannel = null;
	public RappWriteVChannelBase comWriteVChannel = null;
	public LogonReadChannel logonReadVChannel = null;
	public LogonWriteChannel logonWriteVChannel = null;
	public ClipboardVChannel clipboardVChannel = null;
	public SoundVChannel soundVChannel = null;
	public AudinChannel audinVChannel = null;
	public EIMVChannel eimVChannel = null;
	public TrayBitmap qbmp = null;
	public CursorRegion cursor = null;
	public TrayIconList tray = null;
	public Options options = null;
	public Map<Long, RdpProgram> rdpProgramMap = null;
	
	/**
	 * toString reads status>>28 as the base status and the low 28 bits as the rdp status. Bit
	 * 0x10000000 must be set before input is sent or updateRect repaints.
	 */
	private volatile int status = 0;
	/**
	 * Written only through the unrecoverable(boolean) setter; this class only reads it back.
	 */
	private volatile boolean unrecoverable = false;
	/**
	 * Set while a SRAP resolution request is pending. dealSrapResolution, onSrapResolutionTimeout
	 * and disconnect clear it. While it is set, sendInput drops input and sendVCPacket reports
	 * success without sending.
	 */
	private volatile boolean waitingResolutionAck = false;
	
	/**
	 * The handler thread is started here rather than in connect, so messages can be posted before
	 * any session exists. Only close stops that thread.
	 */
	public RdpConn(Bundle settings, RdpEnvironment vpn) throws RdpException {
		// read all settings
		this.csService = vpn;
		this.options = new Options(this);
		this.options.setOptions(settings);
		this.tray = new TrayIconList();
		this.qbmp = new TrayBitmap(this);
		this.ngs = new NgsInstance(this);
		this.rdpProgramMap = new TreeMap<Long, RdpProgram>();
		msgThread = new HandlerThread(String.format("RDP handler [@%h]", this));
		msgThread.start();
		msgHandler = new ConnHandler(msgThread.getLooper(), this);
	}
	
	/**
	 * Gives log labels for native loop codes 0 to 7; any other value gets the unknown label.
	 */
	private String processLoopResultToString(int err) {
		String result = "";
		switch (err) {
			case 0:
				result = "RDP_LOOP_ERR_NONE";
				break;
			case 1:
				result = "RDP_LOOP_ERR_INIT";
				break;
			case 2:
				result = "RDP_LOOP_ERR_PEER_CLOSE";
				break;
			case 3:
				result = "RDP_LOOP_ERR_PEER_DISCONN";
				break;
			case 4:
				result = "RDP_LOOP_ERR_SELF_CLOSE";
				break;
			case 5:
				result = "RDP_LOOP_ERR_SELF_DISCONN";
				break;
			case 6:
				result = "RDP_LOOP_ERR_MEM";
				break;
			case 7:
				result = "RDP_LOOP_ERR_OTHER";
				break;
			default:
				result = "UNKNOW LOOP RESULT";
				break;
		}
		return result;
	}
	
	/**
	 * Turns the native loop result into a status for the caller. Codes 2 to 5 give 1073741825
	 * (0x40000001) and all others give 1073741824 (0x40000000). For example, err 3 yields base
	 * status 4 and rdp status 1 in toString. Code 6 also calls RdpManager.requestRelease.
	 */
	final int processLoopResult(int err) {
		Log.logDebug(TAG, "ngs loop result "+err+", "+processLoopResultToString(err));
		int ret = 1073741824;
		switch (err) {
			case 2: // RDP_LOOP_ERR_PEER_CLOSE
				ret = 1073741825;
				break;
			case 3: // RDP_LOOP_ERR_PEER_DISCONN
				ret = 1073741825;
				break;
			case 4: // RDP_LOOP_ERR_SELF_CLOSE
				ret = 1073741825;
				break;
			case 5: // RDP_LOOP_ERR_SELF_DISCONN
				ret = 1073741825;
				break;
			case 6: // RDP_LOOP_ERR_MEM
				RdpManager.getInstance().requestRelease();
				break;
			case 7: // RDP_LOOP_ERR_OTHER
				ret = 1073741824;
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * The timeout in milliseconds goes to ConnThread. A call made while rdpThread is set only logs
	 * a warning, so call disconnect first, as reconnect does.
	 */
	public void connect(final int timeout) {
		Log.logDebug(TAG, "Rdp connect, timeout is " + timeout + "ms");
		if (null != rdpThread) {
			Log.logWarn(TAG, "rdp thread is not null, and status is:" + Integer.toHexString(status));
			return;	
		}
		// A daemon Timer does not keep the JVM alive after other threads end.
		timer = new Timer(String.format("RDP timer [@%h]", this), true);
		rdpThread = new ConnThread(this, String.format("RDP main [@%h]", this), timeout);
		rdpThread.start();
	}
	
	/**
	 * Does the same as changeStatus; used only by onReQueryConfFinish.
	 */
	private void notifyStatus(int newstat) {
		status = newstat;
		if (null != rdpConnListener) {
			rdpConnListener.onRdpStatus(newstat);
		}
	}
	
	/**
	 * A null bundle, or an error other than 1, ends in a failure status. State 7 picks 1073741829,
	 * which repaint still lets through. On success, a usable ip replaces options.ip and the
	 * session reconnects with a 30 s timeout.
	 */
	public void onReQueryConfFinish(Bundle result) {
		if (null == result) {
			notifyStatus(1073741824);
		}
		else {
			final int reQueryStatus = result.getInt("state");
			final int queryRet = result.getInt("error");
			Log.logInfo(TAG, "ectest onReQueryConfFinish status:" + reQueryStatus + " error:" + queryRet);
			
			// a query result other than 1 means the query failed
			if (1 != queryRet) {
				if (7 == reQueryStatus) {
					notifyStatus(1073741829);
				}
				else {
					notifyStatus(1073741824);
				}
			}
			else {
				String ip = result.getString("ip");
				if (null != ip && !ip.equalsIgnoreCase("0.0.0.0")) {
					options.ip = ip;
					processReconnect(30000);
				}
				else {
					notifyStatus(1073741824);
				}
			}
		}
	}
	
	/**
	 * Readies a fresh session: marks EIM busy, resizes the bitmap if options changed (as after
	 * switchOrient), applies the VPN config, picks cookie use and reinitializes NGS. If the reinit
	 * fails, no thread starts and the status becomes failure.
	 */
	private void processReconnect(int timeout) {
		if (null != eimVChannel) {
			eimVChannel.setBusy();
		}
		if (qbmp.getWidth() != options.width 
				|| qbmp.getHeight() != options.height) {
			qbmp.resize();
		}
		options.setVpnCfg();
				
		// Connection types 1 and 4 always use the cookie.
		if (1 == options.rcType
				|| 4 == options.rcType) {
			options.useCookie = true;
		}
		else {
			// For types 2, 3 and 5 the cookie is used only when retainTime is positive. Any other
			// type, such as 0, turns it off.
			if (this.isRappOrRdocOrSdesk() && this.options.retainTime > 0) {
				options.useCookie = true;
			}
			else
				options.useCookie = false;
		}
		
		
		if (!ngs.ngsReinit(this)) {
			Log.logError(TAG, "ngs reinit failed.");
			changeStatus(1073741824);
		}
		else {
			connect(timeout);
		}
	}
	
	/**
	 * disconnect must come first, so that the rdpThread check in connect lets the new thread
	 * start.
	 */
	public void reconnect(int timeout) {
		Log.logDebug(TAG, "Rdp reconnect, timeout is " + timeout + "ms");
		disconnect();
		processReconnect(timeout);
	}
	
	/**
	 * Stops channel activity but keeps the channel objects. The init methods create a channel only
	 * when its field is null, so a reconnect reuses them.
	 */
	public void stopTimer() {
		if(comReadVChannel != null) {
			comReadVChannel.stopHeartbeat();
		}
		
		if (clipboardVChannel != null) {
			clipboardVChannel.stopMonitor(true);
		}
		
		if (soundVChannel != null) {
			soundVChannel.stopPlayer();
		}
		if (audinVChannel != null) {
			audinVChannel.stop();
		}
	}
	
	/**
	 * Keeps at most one message 3 pending on the handler thread, so repeated calls from native
	 * callbacks merge into one.
	 */
	public void posDisconnect() {
		if (!msgHandler.hasMessages(3)) {
			msgHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Order matters: stop the timers and channel work, ask NGS to disconnect, then join the main
	 * thread. Thread.join on the current thread never returns, so rdpThread itself must not call
	 * this.
	 */
	public void disconnect() {
		Log.logDebug(TAG, "rdpconn disconnect, curr status is:" + Integer.toHexString(status));
		waitingResolutionAck = false;
		stopTimer();
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		ngs.ngsDisconnect();
		try {
			if (null != rdpThread) {
				rdpThread.join();
			}
		} catch (InterruptedException e) {
			Log.logInfoThrowable(TAG, "rdpConn InterruptedException", e);
		} finally {
			// Cleared even after an interrupt, so connect can start a new thread.
			rdpThread = null;
		}
	}
	
	/**
	 * ngs and qbmp become null after this. fetchUpdateRect then does nothing, and the bitmap size
	 * getters fall back to options.
	 */
	private void destroy() {
		Log.logDebug(TAG, "begin to destroy memory.");
		if (null != soundVChannel) {
			soundVChannel.closePlayer();
		}
		 
		if (null != audinVChannel) {
			audinVChannel.close();
		}
		
		if (null != ngs) {
			ngs.ngsUninit();
			ngs = null;
		}
		
		if (null != qbmp) {
			qbmp.recycleBitmap();
			qbmp = null;
		}
		
		System.gc();
	}
	
	/**
	 * Message 61455 goes out on the write channel while the session is still up, before
	 * disconnect. After the handler thread quits, the instance cannot be reused.
	 */
	public void close() {
		Log.logDebug(TAG, "begin to close rdp.");
		if (comWriteVChannel != null) {
			comWriteVChannel.dispatchMessage(61455, null);
		}

		disconnect();
		destroy();
		
		msgThread.quit();
		msgHandler.removeCallbacksAndMessages(null);
		msgHandler = null;
		Log.logDebug(TAG, "rdp close end.");
	}
	
	/**
	 * For SRAP sessions of type 4 or with a positive retainTime, this asks the server to resize in
	 * place. It sets status 536870914 (0x20000002), which lacks bit 0x10000000 and so blocks
	 * input, then arms a 30 s timeout. If the session is not eligible or the request fails to
	 * send, it does a full reconnect.
	 */
	public void switchOrient(int width, int height) {
		Log.logDebug(TAG, "begin to switch orient, width:" + width + ", height:" + height);
		options.width = width;
		options.height = height;
		if (options.isSrap && (options.rcType==4 
				|| options.retainTime>0)) {
			stopTimer();
			changeStatus(536870914);	
			waitingResolutionAck = true;
			if (ngs.sendSrapResolutionReq(width, height)) {
				// message 20 reports a missing resolution ack
				msgHandler.removeMessages(20);
				msgHandler.sendEmptyMessageDelayed(20, 30000L);
				return;
			}
		}
		reconnect(30000);
	}
	
	/**
	 * Paired with onDeactive for UI visibility. Note that the clipboard stopMonitor gets false
	 * here but true from stopTimer.
	 */
	public void onActive() {
		if (clipboardVChannel != null) {
			clipboardVChannel.startMonitor();
		}
		
		if (null != soundVChannel) {
			soundVChannel.activatePlayer();
		}
		
		if (null != audinVChannel) {
			audinVChannel.resume();
		}
	}
	
	public void onDeactive() {
		if (clipboardVChannel != null) {
			clipboardVChannel.stopMonitor(false);
		}
		
		if (null != soundVChannel) {
			soundVChannel.deactivatePlayer();
		}
		
		if (null != audinVChannel) {
			audinVChannel.pause();
		}
	}
	
	public void registerListener(RdpConnListener listener) {
		rdpConnListener = listener;
	}
	
	/**
	 * Draws the icons into the tray area of qbmp.
	 */
	public void onDrawTrayView() {
		qbmp.drawTrayIcons(tray);
	}
	
	public void changeStatus(int newStatus) {
		status = newStatus;
		if (null != rdpConnListener) {
			rdpConnListener.onRdpStatus(newStatus);
		}
	}
	
	public void openDocResult(int rcid, int result) {
		if (null != rdpConnListener) {
			rdpConnListener.onRemoteEvent(rcid, result);
		}
	}
	
	public void reflashApps(int hwnd, int type) {
		if (null != rdpConnListener) {
			rdpConnListener.onStatusEvent(hwnd, type);
		}
	}
	
	public void previewPicture(int what, int taskId) {
		if (null != rdpConnListener) {
			rdpConnListener.postEvent(what, taskId);
		}
	}
	
	public void updateTransfer(int what, int taskId, int progress) {
		if (null != rdpConnListener) {
			rdpConnListener.postEventWithArgs(what, taskId, progress);
		}
	}

	/**
	 * For example, 268435456 passes the bit test and 1073741829 passes the exact match. 536870914
	 * (0x20000002) is dropped because bit 0x10000000 is clear.
	 */
	public void repaint(final int t, final int l, final int b, final int r) {
		// bit 0x10000000 of the status is set while the RDP session is usable
		if (null != rdpConnListener
				&& ((status&0x10000000) != 0
						|| status == 1073741829)) {
			rdpConnListener.invalidateRect(t, l, b, r);
		}
	}
	
	/**
	 * NGS fills the four ints, which then go to repaint as t, l, b, r. Tray icons are redrawn
	 * first when any exist and element 3 lies below the tray top.
	 */
	public void fetchUpdateRect() {
		int[] updateRect = new int[] {0, 0, 0, 0};
		if (null != ngs) {
			ngs.fetchRect(updateRect);
			if (getTrayCount() > 0 && updateRect[3] > qbmp.getTrayTop()) {
				qbmp.drawTrayIcons(tray);
			}
			
			repaint(updateRect[0], updateRect[1], updateRect[2], updateRect[3]);
		}
	}
	
	public void updateCursorPosition(int x, int y) {
		if (null != rdpConnListener) {
			rdpConnListener.onScreenUpdate(x, y);
		}
	}
	
	public void showSoftInput(int x, int y, boolean PWA_IconIsEnable) {
		if (null != rdpConnListener) {
			rdpConnListener.onCursorPosition(x, y, PWA_IconIsEnable);
		}
	}
	
	public void logonError(final int reason, final String msg) {
		if (null != rdpConnListener) {
			rdpConnListener.onError(reason, msg);
		}
	}
	
	/**
	 * Types 2, 3 and 5. Logon channels use this set, while shell channels also admit type 4.
	 */
	public boolean isRappOrRdocOrSdesk() {
		return 2==options.rcType || 
				3==options.rcType ||
				5 == options.rcType;
	}
	
	public boolean isRappOrRdocOrSdeskOrVdesk() {
		return 2==options.rcType 
				|| 3==options.rcType 
				|| 4==options.rcType
				|| 5 == options.rcType;
	}
	
	/**
	 * With display mode below 2, every eligible type gets ComReadVChannel. Otherwise type 4 gets
	 * the VDI v20 reader and other types get RappReadVChannel. The channel is built once per
	 * connection object.
	 */
	private void initShellRChannel() {
		if (null == comReadVChannel && isRappOrRdocOrSdeskOrVdesk()) {
			if (csService.getDisplayMode() < 2) {
				comReadVChannel = new ComReadVChannel(this);
			}
			else if (options.rcType == 4) {
				comReadVChannel = new VDIComReadVChannelV20(this);
			} else {
				comReadVChannel = new RappReadVChannel(this);
			}
		}
	}
	
	/**
	 * Picks writers by the same mode and type rules as initShellRChannel.
	 */
	private void initShellWChannel() {
		if (null == comWriteVChannel && isRappOrRdocOrSdeskOrVdesk()) {
			if (csService.getDisplayMode() < 2) {
				comWriteVChannel = new RappWriteVChannel(this);
			}
			else if (options.rcType == 4) {
				comWriteVChannel = new VDIComWriteVChannelV20(this);
			} else {
				comWriteVChannel = new ShellWriteChannelV2(this);
			}
		}
	}
	
	private void initLogonRChannel() {
		if (null == logonReadVChannel && isRappOrRdocOrSdesk()) {
			logonReadVChannel = new LogonReadVChannel(this);
		}
	}
	
	private void initLogonWChannel() {
		if (null == logonWriteVChannel && isRappOrRdocOrSdesk()) {
			logonWriteVChannel = new LogonWriteVChannel(this);
		}
	}
	
	/**
	 * The channel is not built here. A ClipboardInitTask is queued on the UI thread, and the
	 * environment's context must be an Activity or the cast throws ClassCastException.
	 */
	private void initClipChannel() {
		if (this.options.clipboardIncomingEnabled
				|| this.options.clipboardOutgoingEnabled) {
			Activity uiActivity = (Activity)csService.getContext();
			uiActivity.runOnUiThread(new ClipboardInitTask(this));
		}
	}
	
	private void initSndChannel() {
		if(null == soundVChannel) {
			soundVChannel = new SoundVChannel(this);
		}
	}
	
	private void initAudinChannel() {
		if (null == audinVChannel) {
			audinVChannel = new AudinChannel(this);
		}
	}

	/**
	 * Public, unlike the other init methods. It hands the channel the native instance from NGS.
	 */
	public void initEIMChannel() {
		if (null == eimVChannel) {
			Log.logDebug(TAG, "initEIMChannel");
			eimVChannel = new EIMVChannel(this, ngs.getNGSInstance());
		}
	}
	
	/**
	 * Native channel type codes. Read types 1, 3, 5, 6, 7 and 10 are the same ids that process
	 * routes, and unlisted types are ignored.
	 */
	public void onChannelConnected(int channelType) {
		Log.logDebug(TAG, "channels type:" + channelType);
		
		switch (channelType) {
		case 1:
			initShellRChannel();
			break;
				
		case 2:
			initShellWChannel();
			break;
	
		case 3:
			initLogonRChannel();
			break;
				
		case 4:
			initLogonWChannel();
			break;
			
		case 5:
			initClipChannel();
			break;
			
		case 6:
			initSndChannel();
			break;
			
		case 7:
			initAudinChannel();
			break;

		case 10:
			initEIMChannel();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the sound and audio input channels react. They are stopped but kept for reuse.
	 */
	public void onChannelDisconnected(int channelType) {
		switch (channelType) {
		case 6:
			if (null != soundVChannel) {
				soundVChannel.stopPlayer();
			}
			break;
		case 7:
			if (null != audinVChannel) {
				audinVChannel.stop();
			}
			break;

		default:
			break;
		}	
	}
	
	public void onChannelSrapReconn(int channelType) {
		switch (channelType) {
		default:
			break;
		}
	}
	
	/**
	 * Finishes an in-place resize. It clears the wait and the pending timeout, disposes the tray
	 * icons, resizes the bitmap and gives the new bitmap to NGS. If NGS rejects it, a disconnect
	 * is posted. A bitmap OutOfMemoryError calls requestRelease instead of propagating.
	 */
	public void dealSrapResolution(int w, int h) {
		Log.logDebug(TAG, "dealSrapResolution, w:" + w
				+ ", h:" + h);
		
		waitingResolutionAck = false;
		msgHandler.removeMessages(20);
		
		try {
			// dispose the tray icons first
			reset();
			
			qbmp.resize();
			if(!ngs.resizeWindow(getBitmap(), options.width, options.height)){
				posDisconnect();
			}
			else {
				// Only SRAP types 1 and 4 get 268435456 back here. In other cases the status stays
				// at 536870914 until something else changes it.
				boolean isAppMode = ((options.rcType==1) 
						|| (options.rcType==4));
				if (options.isSrap && isAppMode)
					changeStatus(268435456);
				
				if (audinVChannel != null) {
					audinVChannel.resume();
				}
			}
		} catch (OutOfMemoryError e) {
			Log.logErrorThrowable(TAG, "Failed allocating memory for screen bitmap.", e);
			RdpManager.getInstance().requestRelease();
		}
	}
	
	/**
	 * Runs when message 20 fires with no ack. It queues message 3 directly, without the duplicate
	 * check that posDisconnect does.
	 */
	public void onSrapResolutionTimeout() {
		Log.logDebug(TAG, "onSrapResolutionTimeout");
		waitingResolutionAck = false;
		msgHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Unlike repaint, only bit 0x10000000 lets the update through, so status 1073741829 is dropped
	 * here.
	 */
	public void updateRect(final int t, final int l, final int b, final int r) {
		if (null != rdpConnListener && (status&0x10000000) != 0) {
			rdpConnListener.invalidateRect(t, l, b, r);
		}
	}
	
	public void setCookie(int cookieAddr, int cookieLen, int vmIdAddr, byte[] vmIdData) {
		
	}
	
	/**
	 * The new shape keeps the old cursor's position, so changing the shape does not move the
	 * cursor. Landscape means options width is greater than height.
	 */
	public void setCursor(int cx, int cy, int w, int h, int[]data) {
		CursorRegion cursor = new CursorRegion(this, cx, cy, w, h, data, options.width>options.height);
		if (null != this.cursor) {
			cursor.cursorX = this.cursor.cursorX;
			cursor.cursorY = this.cursor.cursorY;
		}
		this.cursor = cursor;
		if (null != rdpConnListener) {
			rdpConnListener.onCursorChanged();
		}
	}
	
	/**
	 * Routes by virtual channel id. If the channel for an id has not been created yet, its
	 * NullPointerException is caught by the last branch. Every exception is printed, and none
	 * reaches the native caller.
	 */
	public void process(int vcId, int msgLen, byte[] msgData) {
		RdpPacket msg = new RdpPacket(msgData);
		try {
			switch (vcId) {
			case 1:
				comReadVChannel.onMessage(msgLen, msg);
				break;
				
			case 3:
				logonReadVChannel.onMessage(msgLen, msg);
				break;	
			case 5:
				clipboardVChannel.onMessage(msgLen, msg);
				break;
				
			case 6:
				soundVChannel.onMessage(msgLen, msg);
				break;
				
			case 7:
				audinVChannel.onMessage(msgLen, msg);
				break;

			case 10:
				eimVChannel.onMessage(msgLen, msg);
				break;

			default:
				break;
			}
		} catch (RdpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CryptoException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, flags 0x0401 give true and 0x0800 give false.
	 */
	private boolean isHMouseWheelEvent(int flags) {
		return ((flags) & 0x400) != 0;
	}
	
	/**
	 * Tray-strip events and flag-0x400 events go to the write channel with the original bundle, as
	 * 61457 and 61473. Without a write channel they are dropped. All other mouse input goes to
	 * NGS.
	 */
	private void sendMouseInput(int type, int flags, int x, int y, Bundle extra) {
		if (isTrayEvent(type, x, y)) {
			if (null != comWriteVChannel) {
				comWriteVChannel.dispatchMessage(61457, extra);
			}
		}
		else if (isHMouseWheelEvent(flags)) {
			if (null != comWriteVChannel) {
				comWriteVChannel.dispatchMessage(61473, extra);
			}
		}
		else {
			ngs.sendMouseInput(flags, x, y);
		}
	}
	
	/**
	 * For types 2 and 3 with vpnVersion 2 or above, type 5 events reach the write channel only
	 * when flags are 0, and others are dropped. Every other case goes to NGS in the order flags,
	 * type, code.
	 */
	private void sendKBInput(int type, int flags, int code, Bundle extra) {
		boolean appToKey = 2 == options.rcType 
				|| 3 == options.rcType;
		
		if (appToKey && 5 == type && options.vpnVersion >= 2) {
			if (0 == flags) {
				if (null != comWriteVChannel) {
					comWriteVChannel.dispatchMessage(61521, extra);
				}
			}
		}
		else {
			ngs.sendKbInput(flags, type, code);
		}
	}
	
	/**
	 * Returns false when bit 0x10000000 is clear or a resize is pending. Otherwise it returns
	 * true, even for unknown types. param1 holds the key code or mouse x, and param2 holds mouse
	 * y.
	 */
	public boolean sendInput(Bundle input) {
		if ((status&0x10000000) != 0
				&& !waitingResolutionAck) {
			// parse the input bundle and forward it
			int type = input.getInt("type");
			int flags = input.getInt("flags");
			int code = input.getInt("param1");
			int y = input.getInt("param2");
			
			switch (type) {
			case 0:
				ngs.sendKbSynchronize(flags);
				break;
			
			case 4:
			case 5:
				sendKBInput(type, flags, code, input);
				break;
				
			case 32769:
				sendMouseInput(type, flags, code, y, input);
				break;
				
			default:
				break;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Packets sent during a resize wait are dropped but reported as sent, so callers do not treat
	 * them as errors.
	 */
	public boolean sendVCPacket(int vid, byte[] data, int len) {
		if (waitingResolutionAck) {
			return true;
		}
		else {
			return ngs.sendVCPacket(vid, data, len);
		}
	}
	
	/**
	 * Keeps at most one message 14 queued. Later error types are only logged while one is pending.
	 */
	public void processException(int type) {
		Log.logError(TAG, "error type:" + type);
		if (!msgHandler.hasMessages(14)) {
			Message msg = Message.obtain();
			msg.what = 14;
			msg.arg1 = type;
			msgHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The tray is taken to be the bottom 22 pixels. With height 800, only y of 779 and above
	 * count, and only for types 2 and 5 when icons exist.
	 */
	private boolean isTrayEvent(int type, int x, int y) {
		if (type == 32769) {
			boolean app = 2== options.rcType ||
					5 == options.rcType;
			return app && getTrayCount() > 0 && y > options.height - 22;
		}
		return false;
	}
	
	private void reset() {
		if (null != tray) {
			tray.disposeAll();
		}
	}
	
	public Bitmap getBitmap() {
		return qbmp.getBitmap();
	}
	
	/**
	 * Falls back to the options size once destroy has cleared qbmp.
	 */
	public int getBitmapWidth() {
		return null == this.qbmp ? this.options.width : qbmp.getWidth();
	}
	
	public int getBitmapHeight() {
		return null == this.qbmp ? this.options.height : qbmp.getHeight();
	}
	
	public int getProgramCount() {
		return this.rdpProgramMap.size();
	}
	
	public int getTrayCount() {
		return tray.size();
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean unrecoverable() {
		return unrecoverable;
	}
	
	public void unrecoverable(boolean unrecoverable) {
		this.unrecoverable = unrecoverable;
	}
	
	/**
	 * These audio methods pass straight to NGS and must not be called after destroy clears it.
	 */
	public int fetchWaveData(byte[] dest) {
		return ngs.fetchWaveData(dest);
	}
	
	public void completeWaveData() {
		ngs.completeWaveData();
	}
	
	public void updateSndFormat(byte[] format) {
		ngs.updateSndFormat(format);
	}
	
	public void updateAudinFormat(byte[] format) {
		ngs.updateAudinFormat(format);
	}
	public void cleanSoundQueue() {
		ngs.cleanSoundQueue();
	}
	
	public Handler getHandler() {
		return this.msgHandler;
	}
	
	/**
	 * For example, status 1073741825 prints base status 4, and rdp status and logon status both
	 * print 1.
	 */
	@Override
	public String toString() {
		String result = options.toString();
		String rdp_base_status = "base status:" + (status>>28);
		String rdp_status = ", rdp status:" + (status&0x0FFFFFFF);
		String logon_status = ", logon status:" + (status&0x0FFFFFFF&0xDFFFFFFF) +"\n";
		String conn_status = rdp_base_status + rdp_status + logon_status;
		return result+conn_status;
	}
}
