/*
 * Receives sound-channel messages on channel 6 and turns them into SoundPlayer commands.
 * SoundHandle calls back through fetchWaveData, updateFormat, clearQueue and completeWaveData,
 * which forward to the connection.
 */
package com.garsadex.vpn.rdp.proto.channels.sound;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

public class SoundVChannel extends BaseChannel
{
	private static final String TAG = "SoundVChannel";

	private static final int SND_OPEN_NOTIFY = 4;
	private static final int SND_WRITE_REQUEST = 5;
	private static final int SND_CLOSE_NOTIFY = 6;
	private static final int SND_FORMAT_NOTIFY = 7;
	private static final int SND_VOLUME_NOTIFY = 8;

	private SoundPlayer player = null;

	public SoundVChannel(RdpConn conn)
	{
		super(6, conn);
		player = new SoundPlayer(this);
	}

	public void closePlayer()
	{
		player.closePlayer();
	}

	public void deactivatePlayer()
	{
		player.deactivatePlayer();
	}

	public void activatePlayer()
	{
		player.activatePlayer();
	}

	public void stopPlayer()
	{
		player.stopPlayer();
	}

	private void handleOpen(RdpPacket in)
	{
		// The open message carries a 32-bit little-endian delay, which is passed to startPlayer.
		int delay = in.readIntLE();
		player.startPlayer(delay);
		Log.logDebug(TAG, "snd player open delay=" + delay);
	}

	private void handleFormat(RdpPacket in)
	{
		int type = in.readShortLE();
		// The format type is a little-endian short; the packet's buffer is passed on as format
		// data for updateFormat.
		player.queueWaveData(type, in.getBuffer());
		Log.logDebug(TAG, "snd player2 formatType=" + type);
	}

	private void handleVolume(RdpPacket in)
	{
		// One int carries the left volume in its low 16 bits and the right volume in its high 16
		// bits.
		int vol = in.readIntLE();
		player.queueVolume(vol);
		Log.logDebug(TAG, "snd player volume=" + Integer.toHexString(vol));
	}

	@Override
	public void onMessage(int type, RdpPacket data)
	{
		switch (type)
		{
		case SND_CLOSE_NOTIFY:
			// Close notifications are ignored; the player stays open until closePlayer is called.
			break;
		case SND_OPEN_NOTIFY:
			handleOpen(data);
			break;
		case SND_FORMAT_NOTIFY:
			handleFormat(data);
			break;
		case SND_VOLUME_NOTIFY:
			handleVolume(data);
			break;
		case SND_WRITE_REQUEST:
			// A write request only wakes the sound thread; the data itself is fetched later
			// through fetchWaveData.
			player.requestWrite();
			break;
		default:
			Log.logError(TAG, "sound channel unkown type:" + type);
		}
	}

	public int fetchWaveData(byte[] data)
	{
		return conn.fetchWaveData(data);
	}

	public void updateFormat(byte[] data)
	{
		conn.updateSndFormat(data);
	}

	public void clearQueue()
	{
		conn.cleanSoundQueue();
	}

	public void completeWaveData()
	{
		conn.completeWaveData();
	}
}
