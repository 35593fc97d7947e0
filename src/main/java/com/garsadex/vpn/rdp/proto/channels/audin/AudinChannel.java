/*
 * Connects virtual channel 7 to an AudioRecorder. onMessage maps message 1 to starting recording,
 * 2 to stopping it and 3 to posting a format. The public lifecycle calls forward to the recorder,
 * and updateFormat lets the recorder's thread send format bytes back through the connection.
 */
package com.garsadex.vpn.rdp.proto.channels.audin;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

public class AudinChannel extends BaseChannel {
	/**
	 * Built with the channel itself, so creating an AudinChannel already starts the recorder's
	 * background thread.
	 */
	private AudioRecorder recorder = new AudioRecorder(this);

	public AudinChannel(RdpConn conn) {
		super(7, conn);

	}

	public void close() {
		recorder.close();
	}

	public void stop() {
		recorder.stop();
	}

	public void resume() {
		recorder.resume();
	}

	public void pause() {
		recorder.pause();
	}

	private void onOpen(RdpPacket packet) {
		Log.logDebug("AudinVChannel", "audin open ..........");
		// 开始录音
		recorder.start();
	}

	private void onFormat(RdpPacket packet) {
		int format = packet.readShortLE();
		// Passes the packet's whole backing buffer, not only the bytes after the format value.
		recorder.postFormat(format, packet.getBuffer());
		Log.logDebug("AudinVChannel", "audin format type:" + format);
	}

	private void onClose(RdpPacket packet) {
		Log.logDebug("AudinVChannel", "audin close ..........");
		recorder.stop();
	}

	public void updateFormat(byte[] buff) {
		conn.updateAudinFormat(buff);
	}

	@Override
	public void onMessage(int what, RdpPacket packet) {
		switch (what) {
		case 1:
			onOpen(packet);
			break;
		case 2:
			onClose(packet);
			break;
		case 3:
			onFormat(packet);
			break;
		default:
			Log.logDebug("AudinVChannel",
					"Audin channel unknown message:" + what);
			break;
		}

	}

}
