/*
 * Builds and sends the client-to-server shell messages, with dispatchMessage mapping each message
 * code to a builder. Each packet is a little-endian 2-byte type, a 4-byte handle, a 4-byte payload
 * length and the payload, so the buffer size is 10 plus the payload, e.g. the launch request is 10
 * + 1008 = 1018. Any exception while building or sending is logged and makes dispatchMessage
 * return false.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.tray.TrayIcon;

import java.io.UnsupportedEncodingException;

public class RappWriteVChannel extends RappWriteVChannelBase
{
	public RappWriteVChannel(RdpConn conn) {
		super(conn);
	}

	@Override
	public boolean dispatchMessage(int type, Bundle param)
	{
		try
		{
			switch (type)
			{
			case 61440:
				sendLaunchApp(param);
				break;
			case 61455:
				sendLogoff();
				break;
			case 61166:
			// 0xEEEE and 0xFFFF both send the session info.
			case 65535:
				sendSessionInfo();
				break;
			case 61488:
				sendHeartbeat();
				break;
			case 61441:
				sendWorkArea();
				break;
			case 61519:
				sendKeyboardState();
				break;
			case 61505:
				sendRetainTime();
				break;
			case 61457:
				// A null Bundle here throws NullPointerException, which the catch below turns into
				// a false result.
				sendMouseEvent(param.getInt("flags"), param.getInt("param1"), 
						param.getInt("param2"));
				break;
			default:
				Log.logWarn("RappComWriteVChannel", "unexpected channel msg type " + Integer.toHexString(type));
				break;
			}
		}
		catch (Exception e)
		{
			Log.logErrorThrowable("RappComWriteVChannel", "Failed sending VChannel message.", e);
			return false;
		}

		return true;
	}

	@Override
	protected void sendHeartbeat()
	{
		// The heartbeat content never changes, so it is built once into the base class's
		// cachedPacket and reused.
		if (cachedPacket == null)
		{
			cachedPacket = new RdpPacket(10);

			cachedPacket.writeShortLE(0xF030);
			cachedPacket.writeIntLE(0);
			cachedPacket.writeIntLE(0);
			cachedPacket.markEnd();
		}

		sendPacket(cachedPacket);
	}

	@Override
	protected void sendWorkArea()
	{
		RdpPacket packet = new RdpPacket(26);

		packet.writeShortLE(61441); // 0xF001
		packet.writeIntLE(0);
		packet.writeIntLE(16);
		packet.writeIntLE(0);
		packet.writeIntLE(0);
		packet.writeIntLE(conn.options.width);
		// The work-area rectangle starts at 0,0 and leaves the bottom 22 pixels of the screen out.
		packet.writeIntLE(conn.options.height - 22);


		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendSessionInfo()
	{
		RdpPacket packet = new RdpPacket(30);

		packet.writeShortLE(61166); // 0xEEEE
		packet.writeIntLE(0);
		packet.writeIntLE(20);

		packet.writeShortLE(2);
		// The server host is written into a fixed 16-byte field between two shorts, making the
		// 20-byte payload.
		packet.writeAscii(conn.csService.getServerHost(), 16);
		packet.writeShortLE(1);

		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendKeyboardState()
	{
		RdpPacket packet = new RdpPacket(10);

		packet.writeShortLE(61519); // 0xF04F
		packet.writeIntLE(0);
		packet.writeIntLE(0);

		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendRetainTime()
	{
		RdpPacket packet = new RdpPacket(38);

		byte[] utf8Random = conn.csService.getCertificate();

		packet.writeShortLE(61505); // 0xF041
		packet.writeIntLE(0);
		packet.writeIntLE(28);
		packet.writeIntLE(9);
		packet.writeIntLE(conn.options.retainTime);
		packet.writeIntLE(0);
		// copyIn writes at the given position without moving it, so the skip is needed to advance
		// past the 16 certificate bytes before markEnd.
		packet.copyIn(utf8Random, 0, packet.getPosition(), 16);
		packet.skip(16);

		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendLaunchApp(Bundle param) throws UnsupportedEncodingException
	{
		// Launches are dropped until config OK has set status bit 28.
		if ((conn.getStatus() & (1<<28)) == 0) {
			Log.logWarn("RappComWriteVChannel", "remote server has not ready");
			return;
		}

		int beginid = param.getInt("rcid");
		String appPath = param.getString("apppath");
		String appParam = param.getString("appparam");
		int svpnid = param.getInt("svpnid");

		RdpPacket packet = new RdpPacket(1018);
		byte[] utf8Random = conn.csService.getCertificate();

		packet.writeShortLE(61440); 
		packet.writeIntLE(0);
		// 1008 payload bytes: two ints, 260 and 720 byte strings, the svpn id and 16 certificate
		// bytes.
		packet.writeIntLE(1008); 
		packet.writeIntLE(beginid);
		packet.writeIntLE(0);
		packet.writeUtf8(appPath, 260);
		packet.writeUtf8(appParam, 720);
		packet.writeIntLE(svpnid);
		packet.copyIn(utf8Random, 0, packet.getPosition(), 16);
		packet.skip(16);

		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendTrayMouse(TrayIcon item, int msg, int x, int y)
	{
		RdpPacket packet = new RdpPacket(30);

		packet.writeShortLE(61457); 
		packet.writeIntLE(item.getHwnd());
		// 20 payload bytes: callback, icon id, message, x and the height-based y value.
		packet.writeIntLE(20);

		packet.writeIntLE(item.getCallback());
		packet.writeIntLE(item.getNid());
		packet.writeIntLE(msg);
		packet.writeIntLE(x);
		packet.writeIntLE(conn.options.height - 22);

		packet.markEnd();

		sendPacket(packet);
	}

	@Override
	protected void sendLogoff()
	{
		RdpPacket packet = new RdpPacket(10);

		packet.writeShortLE(61455); 
		packet.writeIntLE(0);
		packet.writeIntLE(0);

		packet.markEnd();

		sendPacket(packet);
	}

}
