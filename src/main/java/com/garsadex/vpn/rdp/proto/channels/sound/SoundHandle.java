/*
 * Plays server audio on a HandlerThread's looper: SoundPlayer posts message codes, and this
 * Handler owns the AudioTrack, the read buffer and the volume. A write message pulls chunks from
 * the channel in a loop until none are ready. A 3-second timeout message stops and releases the
 * track when no data arrives. Other threads reach this object only through resetPlaying, which
 * clears the volatile playing flag so a running write loop returns and newly queued messages can
 * run.
 */
package com.garsadex.vpn.rdp.proto.channels.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class SoundHandle extends Handler
{
	private static final String TAG = "SoundHandle";

	static final int SO_HANDLE_START = 1;
	static final int SO_HANDLE_WRITE = 2;
	static final int SO_HANDLE_WAIT = 3;
	static final int SO_HANDLE_STOP = 4;
	static final int SO_HANDLE_VOLUME = 5;
	static final int SO_HANDLE_FORMAT = 6;
	static final int SO_HANDLE_ACTIVE = 7;
	static final int SO_HANDLE_DEACTIVE = 8;
	static final int SO_HANDLE_TIMEOUT = 9;

	private static final long SO_QUEUE_TIMEOUT = 3000L;

	private static final int SO_FORMAT_PCM = 1;
	private static final int SO_FORMAT_DVI = 2;
	private static final int SO_FORMAT_ULAW = 6;

	private AudioTrack audioTrack = null;
	/**
	 * resetPlaying clears this from other threads; activate, deactivate, setVolume, setFormat and
	 * startTrack set it again so later writes loop.
	 */
	private volatile boolean playing = false;
	/**
	 * False while deactivated; the track then plays at zero volume but is not stopped.
	 */
	private boolean audible = true;

	/**
	 * Starts at -1, which initTrack does not match, so no track exists until a format message
	 * arrives.
	 */
	private int formatType = -1;

	private byte[] buffer = null;

	/**
	 * Each volume half is 16 bits wide, with 0xFFFF as full scale.
	 */
	private long volumeMask = 0x0000FFFF;
	private float maxVolume = 0;
	private float minVolume = 0;
	private float leftVolume = 1.0f;
	private float rightVolume = 1.0f;

	private SoundVChannel channel = null;

	public SoundHandle(Looper looper, SoundVChannel channel)
	{
		super(looper);
		this.channel = channel;
		audible = true;
		maxVolume = AudioTrack.getMaxVolume();
		minVolume = AudioTrack.getMinVolume();
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case SO_HANDLE_WRITE:
			writeAudio();
			break;

		case SO_HANDLE_WAIT:
			stopTrack();
			break;

		case SO_HANDLE_START:
			// START is ignored while a track already exists.
			if (audioTrack == null)
			{
				startTrack();
			}
			break;

		case SO_HANDLE_STOP:
			quitLooper();
			break;

		case SO_HANDLE_FORMAT:
			setFormat(msg.arg1, (byte[]) msg.obj);
			break;

		case SO_HANDLE_VOLUME:
			setVolume(msg.arg1);
			break;

		case SO_HANDLE_TIMEOUT:
			stopTrack();
			break;

		case SO_HANDLE_ACTIVE:
			activate();
			break;

		case SO_HANDLE_DEACTIVE:
			deactivate();
			break;

		default:
			Log.logDebug(TAG, "rdp sound handle type:" + msg.what);
		}
	}

	public void resetPlaying()
	{
		playing = false;
	}

	/**
	 * 清空消息队列，SO_HANDLE_ACTIVE、SO_HANDLE_DEACTIVE与SO_HANDLE_WAIT消息除外
	 */
	public void cancelPending()
	{
		removeMessages(SO_HANDLE_START);
		removeMessages(SO_HANDLE_WRITE);
		removeMessages(SO_HANDLE_STOP);
		removeMessages(SO_HANDLE_VOLUME);
		removeMessages(SO_HANDLE_TIMEOUT);
		removeMessages(SO_HANDLE_FORMAT);
	}

	private void activate()
	{
		playing = true;
		audible = true;
		if (audioTrack != null)
		{
			audioTrack.setStereoVolume(leftVolume, rightVolume);
		}
		Log.logDebug(TAG, "sound handle active.");
	}

	private void deactivate()
	{
		// Playing stays true while muted, so the write loop keeps draining the channel's data.
		playing = true;
		audible = false;
		if (audioTrack != null)
		{
			audioTrack.setStereoVolume(.0f, .0f);
		}
		Log.logDebug(TAG, "sound handle deActive.");
	}

	private void writeAudio()
	{
		int size = 0;
		if (audioTrack != null || startTrack())
		{
			while (playing)
			{
				// fetchWaveData returns the byte count copied into buffer; a result of 0 or less
				// ends the loop.
				size = channel.fetchWaveData(buffer);
				if (size > 0)
				{
					// Data arrived, so any pending idle timeout is dropped.
					removeMessages(SO_HANDLE_TIMEOUT);
					channel.completeWaveData();
					audioTrack.write(buffer, 0, size);
				}
				else
				{
					// Only one timeout is queued at a time; it stops the track if no data comes
					// within SO_QUEUE_TIMEOUT.
					if (!hasMessages(SO_HANDLE_TIMEOUT))
					{
						sendEmptyMessageDelayed(SO_HANDLE_TIMEOUT, SO_QUEUE_TIMEOUT);
					}
					break;
				}
			}
		}
	}

	private void initTrack()
	{
		int sampleRate = 22050;
		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		int bufferSize = 0;

		Log.logDebug(TAG, "sound handle init begin.");

		// Format 1 plays stereo at 22050 Hz with a 33000-byte read buffer, 2 plays mono at 22050
		// Hz with 20480, and 6 plays mono at 8000 Hz with 8192; all play as 16-bit PCM.
		switch (formatType)
		{
		case SO_FORMAT_PCM:
			sampleRate = 22050;
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			bufferSize = 33000;
			break;

		case SO_FORMAT_DVI:
			sampleRate = 22050;
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			bufferSize = 20480;
			break;

		case SO_FORMAT_ULAW:
			sampleRate = 8000;
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			bufferSize = 8192;
			break;

		default:
			sampleRate = 0;
			channelConfig = 0;
			break;
		}

		if (sampleRate > 0)
		{
			// The track gets the platform's minimum buffer size, while bufferSize only sizes each
			// read from the channel.
			int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			buffer = new byte[bufferSize];
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minSize,
					AudioTrack.MODE_STREAM);
			if (audible)
			{
				audioTrack.setStereoVolume(leftVolume, rightVolume);
			}
			else
			{
				audioTrack.setStereoVolume(.0f, .0f);
			}

			// Arms the idle timeout so a track that never receives data is released after 3
			// seconds.
			sendEmptyMessageDelayed(SO_HANDLE_TIMEOUT, SO_QUEUE_TIMEOUT);
			Log.logDebug(TAG, "sound handle init end.");
		}
	}

	private boolean startTrack()
	{
		boolean result = true;
		Log.logDebug(TAG, "sound handle start begin");

		initTrack();

		// initTrack leaves audioTrack null for an unknown format, so the start fails and
		// writeAudio does nothing.
		if (audioTrack == null)
		{
			Log.logError(TAG, "sound handle start failed.");
			result = false;
		}
		else
		{
			playing = true;
			audioTrack.play();
			Log.logDebug(TAG, "sound handle start end.");
		}

		return result;
	}

	private void stopTrack()
	{
		Log.logDebug(TAG, "sound handle stop");
		playing = false;
		// Releasing the track also clears the connection's sound queue, which drops audio queued
		// for the old track.
		if (audioTrack != null)
		{
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
			// 回收资源
			channel.clearQueue();
		}
	}

	private void quitLooper()
	{
		stopTrack();
		// Ends the handler thread; SoundPlayer.closePlayer joins it.
		getLooper().quit();
		Log.logDebug(TAG, "sound handle loop exit");
	}

	private void setVolume(int vol)
	{
		// The low 16 bits are the left volume and the high 16 bits the right; each maps linearly
		// onto the track's range. For example, 0xFFFF0000 gives left at minVolume and right at
		// maxVolume.
		long left = vol & volumeMask;
		long right = (vol >> 16) & volumeMask;

		leftVolume = (float) ((maxVolume - minVolume) * left / volumeMask) + minVolume;
		rightVolume = (float) ((maxVolume - minVolume) * right / volumeMask) + minVolume;

		if (audioTrack != null && audible)
		{
			audioTrack.setStereoVolume(leftVolume, rightVolume);
		}

		playing = true;
		Log.logDebug(TAG, "sound handle setVolume left:" + leftVolume + " right:" + rightVolume);
	}

	private void setFormat(int type, byte[] formatString)
	{
		Log.logDebug(TAG, "sound handle setformat..." + type);

		// A format change releases the current track so the next start rebuilds it with the new
		// rate and channels.
		if (formatType != type)
		{
			formatType = type;
			stopTrack();
		}

		channel.updateFormat(formatString);
		playing = true;
	}
}
