/*
 * Handles the incoming messages of the remote-application shell channel, turning them into
 * connection status changes, replies on the write channel, and updates to the shared program map
 * and tray. onMessage reads a handle and length from each packet, then switches on the type:
 * startup types run a handshake through conn.comWriteVChannel, window types edit
 * conn.rdpProgramMap under its lock and call conn.reflashApps with a change code, and tray types
 * update conn.tray. The needInit flag carries across messages, so the config request goes out once
 * per init cycle unless options.newRapp asks for it again. Window and tray handlers are skipped
 * when options.rcType is 3.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.RdpProgram;
import com.garsadex.vpn.rdp.util.Util;

import java.io.ByteArrayInputStream;

public class RappReadVChannel extends ComHeartbeatVChannel
{
	/**
	 * Starts true so the first init-ready message runs the full handshake; sendConfig is followed
	 * by clearing it.
	 */
	private boolean needInit = true;

	public RappReadVChannel(RdpConn conn) {
		super(conn);
	}

	@Override
	public void onMessage(int type, RdpPacket packet)
	{
		// Every message starts with a big-endian handle and length, so each handler sees the
		// packet positioned just after these eight bytes.
		int hwnd = packet.readIntBE();
		int datalen = packet.readIntBE();
		Log.logDebug("RappComReadVChannelV53", String.format("msg type = %x, hwnd = %x, datalen = %d", type, hwnd, datalen));

		switch (type)
		{
		case 0:
			{
				Log.logDebug("RappComReadVChannelV53",	"<= SHELL_CMTS_INIT_READY");

				// The connection stays marked unrecoverable from init-ready until config OK clears
				// it.
				conn.unrecoverable(true);
				// The ternary binds looser than ||, so this reads as (needInit || hwnd == 0): a
				// zero handle forces init again, e.g. needInit false with hwnd 0 gives true, and
				// any other handle leaves the flag as it was.
				needInit = needInit || (hwnd == 0) ? true : false;

				if (needInit)
				{
					// In RappWriteVChannel, 0xFFFF sends session info and 0xF001 sends the work
					// area; on this path retain time and keyboard state wait for the server's
					// 0xFFFF reply below.
					conn.comWriteVChannel.dispatchMessage(0xFFFF, null);
					conn.comWriteVChannel.dispatchMessage(0xF001, null);
				}
				else
				{
					conn.comWriteVChannel.dispatchMessage(0xF001, null);
					conn.comWriteVChannel.dispatchMessage(0xF041, null);
					conn.comWriteVChannel.dispatchMessage(0xF04F, null);
				}

				// Programs from an earlier session are dropped here, so later window messages
				// rebuild the map from scratch.
				startHeartbeat();
				clearPrograms();
			}
			break;
		case 2:
			{
				Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_CONFIG_OK");

				conn.comWriteVChannel.dispatchMessage(0xF001, null);

				conn.unrecoverable(false);
				// Sets bit 28, which sendLaunchApp checks before it will send a launch request.
				conn.changeStatus(1<<28);

				// Both flags are cleared before sending, so a repeated config OK does not resend
				// the config unless init or newRapp is raised again.
				if (needInit || conn.options.newRapp)
				{
					conn.options.newRapp = false;
					needInit = false;

					sendConfig();
				}
			}
			break;
		case 3:
			{
				Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_SHELL_CONFIG_FAILED");

				conn.changeStatus(0x40000004);
			}
			break;
		case 0xF00F:
			{
				Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_LOGOFF");

				conn.changeStatus(0x40000001);
			}
			break;
		case 0x11:
			// With rcType 3, window and tray messages are ignored, but heartbeat, keyboard and
			// document results are still handled.
			if (conn.options.rcType != 3)
				handleProgramInfo(hwnd, packet);
			break;
		case 0x12:
			if (conn.options.rcType != 3)
				handleProgramTitle(hwnd, packet);
			break;
		case 0x13:
			if (conn.options.rcType != 3)
				handleProgramIcon(hwnd, packet);
			break;
		case 0x14:
			if (conn.options.rcType != 3)
				removeProgram(hwnd, packet);
			break;
		case 0x16:
			if (conn.options.rcType != 3)
				handleProgramState(hwnd, packet);
			break;
		case 0x20:
			if (conn.options.rcType != 3)
				handleProgramHide(hwnd, packet);
			break;
		case 0x21:
			if (conn.options.rcType != 3)
				handleProgramShow(hwnd, packet);
			break;
		case 0x22:
			if (conn.options.rcType != 3)
				handleProgramActivate(hwnd, packet);
			break;
		case 0x23:
			if (conn.options.rcType != 3)
				handleProgramAdd(hwnd, packet);
			break;
		case 0x30:
			Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_TRAYMSG");

			if (conn.options.rcType != 3)
				onDataPacket(packet, hwnd);
			break;
		case 0x41:
			Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_PROCESS_END");

			if (conn.options.rcType != 3)
				onTrayEvent(packet);
			break;
		case 0x60:
			Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_SHELL_HEARTBEAT");

			// The heartbeat reply resets the missed-beat counter kept by the heartbeat base class.
			missedBeats = 0;
			break;
		case 0xFFFF:
			{
				Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_VERSION_NET");

				// Completes the handshake started with 0xFFFF by sending what the non-init path
				// sends directly.
				conn.comWriteVChannel.dispatchMessage(0xF041, null);
				conn.comWriteVChannel.dispatchMessage(0xF04F, null);
			}
			break;
		case 0x31:
			Log.logDebug("RappComReadVChannelV53", "<= SHELL_CMTS_KEYBOARD");

			onSoftInput(packet);
			break;
		case 61554:
			Log.logWarn("RappComReadVChannelV53","<=SHELL_CMTS_OPEN_DOCUMENT_RESULT");
			handleOpenDocResult(packet);
			break;
		default:
			Log.logWarn("RappComReadVChannelV53", "unexpected channel msg type " + Integer.toHexString(type));
		}
	}

	@Override
	protected void onTrayEvent(RdpPacket packet)
	{
		// The pid is followed by one unused big-endian int.
		int pid = packet.readIntBE();
		packet.readIntBE();

		Log.logDebug("RappComReadVChannelV53", "RemoteApp process ended, pid = " + pid);

		boolean updated = conn.tray.removeIconsByPid(conn, pid);

		synchronized (conn.rdpProgramMap) {
			for(RdpProgram prog : conn.rdpProgramMap.values())
			{
				if (prog.pid == pid) {
					conn.rdpProgramMap.remove(prog.id);
					updated = true;
				}
			}
		}
		
		if (updated)
			conn.reflashApps(-1, 2);

		// Once no tray icons and no programs remain, the status is set to the same value a logoff
		// gives.
		if (updated && conn.getTrayCount() == 0 && conn.rdpProgramMap.isEmpty())
			conn.changeStatus(0x40000001);
	}

	@Override
	protected void onSoftInput(RdpPacket packet)
	{
		// The three ints are read only when autoKeyboard is on; a zero open value is passed as
		// true.
		if (conn.options.autoKeyboard) {
			int open = packet.readIntBE();
			int x = packet.readIntBE();
			int y = packet.readIntBE();
			conn.showSoftInput(x, y, open==0);
		}
	}

	@Override
	protected void onDataPacket(RdpPacket packet, int hwnd) 
	{
		// Layout: pid, one flag byte, icon id, callback message, 132 skipped bytes, then a
		// big-endian icon length and the icon bytes.
		int pid = packet.readIntBE();
		int flag = packet.readByte();
		int nid = packet.readIntBE();
		int callbackmsg = packet.readIntBE();

		packet.skip(4);

		packet.skip(128);
		int iconsize = packet.readIntBE();
		// The flag is acted on only when the icon length is positive, so a delete also needs one.
		if (iconsize > 0) {
			byte[] iconData = new byte[iconsize];
			packet.copyOut(iconData, 0, packet.getPosition(), iconsize);
			packet.skip(iconsize);

			// The tray count before the change lets the display-mode checks below react only to
			// 0-to-nonzero and nonzero-to-0 transitions.
			int bfr = conn.getTrayCount();
			
			switch (flag)
			{
			case 0:
			case 1:
				{
					conn.tray.addIcon(conn, hwnd, pid, nid, callbackmsg, iconData);

					Log.logDebug("notify", String.format("%s: hWnd=%d, pid=%d, nid=%d",
							(flag == 0) ? "ADD" : "MODIFY", hwnd, pid, nid));

					// the work area shrinks once the first tray icon appears
					if (conn.csService.getDisplayMode() >= 5) {
						int aft = conn.getTrayCount();
						if (bfr == 0 && aft > 0) {
							conn.comWriteVChannel.dispatchMessage(0xF001, null);
							Log.logDebug("notify", "SET WORKAREA");
						}
					}
				}
				break;
			case 2:
				Log.logDebug("notify", String.format("DELETE: hWnd=%d, pid=%d, nid=%d", hwnd, pid, nid));

				conn.tray.removeIcon(conn, hwnd, nid);

				// Removing the last icon resends the work area, mirroring the add case.
				if (conn.csService.getDisplayMode() >= 5) {
					int aft = conn.getTrayCount();
					if (bfr > 0 && aft == 0) {
						conn.comWriteVChannel.dispatchMessage(0xF001, null);
						Log.logDebug("notify", "SET WORKAREA");
					}
				}
				break;
			}
		}
	}

	// for rapp

	protected void sendConfig()
	{
		Bundle param = new Bundle();

		// rcType 5 sends an open-document request with storage and file path; any other type sends
		// an application launch.
		if (conn.options.rcType == 5) {
			param.putInt("rcid", conn.options.rcId);
			param.putInt("storageid", conn.options.storageid);
			param.putString("filepath", conn.options.filepath);
			conn.comWriteVChannel.dispatchMessage(61553, param);
		} else {
			param.putInt("rcid", conn.options.rcId);
			param.putString("apppath", conn.options.apppath);
			param.putString("appparam", conn.options.appparam);
			param.putString("appdir", conn.options.directory);
			param.putInt("svpnid", conn.options.svpnId);
			conn.comWriteVChannel.dispatchMessage(61440, param);
		}
	}

	protected void handleOpenDocResult(RdpPacket packet)
	{
		int rcid = packet.readIntBE();
		int rst = packet.readIntBE();
		conn.openDocResult(rcid, rst);
	}

	protected void clearPrograms()
	{
		synchronized (conn.rdpProgramMap) {
			conn.rdpProgramMap.clear();
		}
	}

	/**
	 * Reuses the existing entry for this handle if there is one, so a repeated add refreshes its
	 * pid and title rather than creating a duplicate.
	 */
	protected void handleProgramAdd(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog == null) {
			prog = new RdpProgram();
			prog.id = hwnd;
		}

		prog.state = 1;
		prog.pid = packet.readIntBE();

		// Skips 32 bytes between the pid and the 128-byte title.
		packet.skip(32);

		byte[] tmpTitle = new byte[128];
		packet.copyOut(tmpTitle, 0, packet.getPosition(), 128);
		packet.skip(128);

		prog.title = Util.asciiToString(tmpTitle);

		synchronized (conn.rdpProgramMap) {
			conn.rdpProgramMap.put(prog.id, prog);
		}
		conn.reflashApps((int)hwnd, 1);
	}

	protected void handleProgramTitle(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog != null)
		{
			byte[] tmpTitle = new byte[128];
			packet.copyOut(tmpTitle, 0, packet.getPosition(), 128);
			packet.skip(128);

			// The first byte of the new title decides the code: empty to non-empty gives 1,
			// non-empty to empty gives 2, non-empty to non-empty gives 3; if both are empty
			// nothing is refreshed.
			if (prog.title.length() == 0 && tmpTitle[0] != 0) {
				prog.title = Util.asciiToString(tmpTitle);
				conn.reflashApps((int)hwnd, 1);
			}
			else if (prog.title.length() != 0 && tmpTitle[0] == 0) {
				prog.title = Util.asciiToString(tmpTitle);
				conn.reflashApps((int)hwnd, 2);
			}
			else if (prog.title.length() != 0 && tmpTitle[0] != 0){
				prog.title = Util.asciiToString(tmpTitle);
				conn.reflashApps((int)hwnd, 3);
			}
		}
	}

	protected void handleProgramIcon(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get((long)hwnd);
		}
		if (prog != null) {
			// The icon length is read only for a known handle, so a message for an unknown window
			// is left unread.
			int iconsize = packet.readIntBE();

			byte[] iconData = new byte[iconsize];
			packet.copyOut(iconData, 0, packet.getPosition(), iconsize);
			packet.skip(iconsize);

			ByteArrayInputStream in = new ByteArrayInputStream(iconData);
			// Drawable.createFromStream returns null when the bytes cannot be decoded, so
			// prog.icon may be null.
			prog.icon = Drawable.createFromStream(in, "icon");

			conn.reflashApps((int)hwnd, 4);
		}
	}

	/**
	 * Same as handleProgramAdd, but skips 24 bytes after the pid and carries an icon after the
	 * title.
	 */
	protected void handleProgramInfo(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog == null) {
			prog = new RdpProgram();
			prog.id = hwnd;
		}

		prog.state = 1;
		prog.pid = packet.readIntBE();

		packet.skip(24);

		byte[] tmpTitle = new byte[128];
		packet.copyOut(tmpTitle, 0, packet.getPosition(), 128);
		packet.skip(128);
		prog.title = Util.asciiToString(tmpTitle);

		int iconsize = packet.readIntBE();
		byte[] iconData = new byte[iconsize];
		packet.copyOut(iconData, 0, packet.getPosition(), iconsize);
		packet.skip(iconsize);

		ByteArrayInputStream in = new ByteArrayInputStream(iconData);
		prog.icon = Drawable.createFromStream(in, "icon");

		synchronized (conn.rdpProgramMap) {
			conn.rdpProgramMap.put(prog.id, prog);
		}

		conn.reflashApps((int)hwnd, 1);
	}

	protected void handleProgramState(long preHwnd, RdpPacket packet)
	{
		// The state message carries its own handle, which is used instead of the one from the
		// header.
		long hwnd = packet.readIntBE();

		RdpProgram prog = null;

		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog == null)
			return;

		prog.state = packet.readIntBE();
		// state 6 means the window was closed
		if (prog.state == 6) {
			synchronized (conn.rdpProgramMap) {
				conn.rdpProgramMap.remove(hwnd);
			}
			// A closed window is refreshed with code 2, the same as removeProgram; any other state
			// uses 5.
			conn.reflashApps((int)hwnd, 2);
		}
		else{
			conn.reflashApps((int)hwnd, 5);
		}
	}

	private void removeProgram(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;

		synchronized (conn.rdpProgramMap) {
			// Removing and testing the returned value means unknown handles cause no refresh.
			prog = conn.rdpProgramMap.remove(hwnd);
		}

		if (null != prog) {
			conn.reflashApps((int)hwnd, 2);
		}
	}

	private void handleProgramHide(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog != null)
		{
			// Hide, show and activate all refresh with code 6, and activate also makes the window
			// visible.
			prog.hidden = true;
			conn.reflashApps((int)hwnd, 6);
		}
	}

	private void handleProgramShow(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog != null)
			
		{
			prog.hidden = false;
			conn.reflashApps((int)hwnd, 6);
		}
	}

	private void handleProgramActivate(long hwnd, RdpPacket packet)
	{
		RdpProgram prog = null;
		synchronized (conn.rdpProgramMap) {
			prog = conn.rdpProgramMap.get(hwnd);
		}
		if (prog != null)
		{
			prog.hidden = false;
			conn.reflashApps((int)hwnd, 6);
		}
	}

}
