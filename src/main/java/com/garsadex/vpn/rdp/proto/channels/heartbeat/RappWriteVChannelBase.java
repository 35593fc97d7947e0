/*
 * Defines the write side of the remote-application shell channel: subclasses build each outgoing
 * message, and this base class turns touch positions on the tray strip into mouse messages for a
 * tray icon. It registers as channel 2 with BaseChannel and throws if a message arrives on it,
 * since the channel only sends.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;
import com.garsadex.vpn.rdp.proto.tray.TrayIcon;

import java.io.UnsupportedEncodingException;

public abstract class RappWriteVChannelBase extends BaseChannel
{
	/**
	 * Starting at -500 keeps the first press from ever counting as a double click.
	 */
	protected long lastClickTime = -500;
	/**
	 * Reused by subclasses for packets whose content never changes, such as the heartbeat.
	 */
	protected RdpPacket cachedPacket = null;

	public RappWriteVChannelBase(RdpConn conn) {
		super(2, conn);
	}

	@Override
	public void onMessage(int type, RdpPacket packet) throws RdpException
	{
		// Write-only channel, so any incoming packet is treated as an error.
		throw new RdpException("RAPP write channel received unexpected packet!");
	}

	protected void sendMouseEvent(int msgType, int x, int y) throws RdpException
	{
		// tray icons are laid out 22 pixels apart, counted from the right edge
		int index = (conn.options.width - 10 - x) / 22;
		// Example: width 800 and x 700 give (800 - 10 - 700) / 22 = 4; division truncates toward
		// zero, so x up to 21 pixels right of width - 10 still maps to index 0.
		if (index < 0 || index >= conn.getTrayCount())
			return;

		TrayIcon item = conn.tray.get(index);

		// Any other msgType sends nothing.
		switch (msgType)
		{
		case 0x9000:
			{
				// two presses within 500 ms count as a double click
				long now = System.currentTimeMillis();
				if (now - lastClickTime < 500)
					sendTrayMouse(item, 515, x, y); // WM_LBUTTONDBLCLK
				else
					sendTrayMouse(item, 513, x, y); // WM_LBUTTONDOWN
				lastClickTime = now;
			}
			break;
		case 0xA000:
			sendTrayMouse(item, 516, x, y); // WM_RBUTTONDOWN
			break;
		case 0x2000:
			sendTrayMouse(item, 517, x, y); // WM_RBUTTONUP
			break;
		case 0x1000:
			sendTrayMouse(item, 514, x, y); // WM_LBUTTONUP
			break;
		}
	}

	protected abstract void sendTrayMouse(TrayIcon item, int msg, int x, int y) throws RdpException;
	protected abstract void sendLaunchApp(Bundle param) throws RdpException, UnsupportedEncodingException;
	
	protected abstract void sendHeartbeat() throws RdpException;
	protected abstract void sendRetainTime() throws RdpException;
	protected abstract void sendSessionInfo() throws RdpException;
	protected abstract void sendWorkArea() throws RdpException;
	protected abstract void sendKeyboardState() throws RdpException;
	protected abstract void sendLogoff() throws RdpException;

	abstract public boolean dispatchMessage(int type, Bundle param);

}
