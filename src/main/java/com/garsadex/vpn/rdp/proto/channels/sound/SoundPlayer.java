/*
 * Owns the sound HandlerThread and posts commands to its SoundHandle from the channel's thread.
 * Each public call takes this object's lock and does nothing once state is closed. Most calls then
 * call resetPlaying after queuing, so a running write loop yields to the new message. Close is
 * final: it queues a stop, waits for the thread to exit and drops both references.
 */
package com.garsadex.vpn.rdp.proto.channels.sound;

import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_ACTIVE;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_DEACTIVE;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_FORMAT;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_START;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_STOP;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_VOLUME;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_WAIT;
import static com.garsadex.vpn.rdp.proto.channels.sound.SoundHandle.SO_HANDLE_WRITE;

import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class SoundPlayer
{
	private static final String TAG = "SoundPlayer";
	/**
	 * %h puts this object's hex hash code in the thread name.
	 */
	private static final String SO_THREAD_NAME = "rdpsnd [@%h]";

	private static final int SO_PLAY_START = 1;
	private static final int SO_PLAY_STOP = 2;
	private static final int SO_PLAY_CLOSED = 3;

	private HandlerThread handlerThread = null;
	private SoundHandle handler = null;
	private SoundVChannel channel = null;

	private int state = 0;

	public SoundPlayer(SoundVChannel channel)
	{
		super();
		this.channel = channel;
		handlerThread = new HandlerThread(String.format(SO_THREAD_NAME, this));
		handlerThread.start();
		// The looper is ready here because getLooper waits for the started thread to prepare it.
		handler = new SoundHandle(handlerThread.getLooper(), channel);
	}

	private void setState(int state)
	{
		this.state = state;
	}

	public void activatePlayer()
	{
		Log.logDebug(TAG, "active sound player.");
		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				Message message = Message.obtain();
				message.what = SO_HANDLE_ACTIVE;
				// Only the newest activate or deactivate stays queued, and it goes to the front so
				// it applies before pending writes.
				handler.removeMessages(SO_HANDLE_ACTIVE);
				handler.removeMessages(SO_HANDLE_DEACTIVE);
				handler.sendMessageAtFrontOfQueue(message);
				handler.resetPlaying();
			}
		}
		return;
	}

	public void deactivatePlayer()
	{
		Log.logDebug(TAG, "deActive sound player.");
		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				Message message = Message.obtain();
				message.what = SO_HANDLE_DEACTIVE;
				handler.removeMessages(SO_HANDLE_ACTIVE);
				handler.removeMessages(SO_HANDLE_DEACTIVE);
				handler.sendMessageAtFrontOfQueue(message);
				handler.resetPlaying();
			}
		}
		return;
	}

	public void startPlayer(long delay)
	{

		Log.logDebug(TAG, "start sound player.");

		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				setState(SO_PLAY_START);
				// A START already in the queue is not sent again.
				if (!handler.hasMessages(SO_HANDLE_START))
				{
					handler.sendEmptyMessage(SO_HANDLE_START);
				}
			}
		}
	}

	public void stopPlayer()
	{

		Log.logDebug(TAG, "stop sound player.");

		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				setState(SO_PLAY_STOP);
				// Pending commands are dropped before WAIT so the track stops before any stale
				// writes run; ACTIVE and DEACTIVE stay queued.
				handler.cancelPending();
				if (!handler.hasMessages(SO_HANDLE_WAIT))
				{
					handler.sendEmptyMessage(SO_HANDLE_WAIT);
				}
				handler.resetPlaying();
			}
		}
	}

	public void closePlayer()
	{

		Log.logDebug(TAG, "begin close player.");

		synchronized (this)
		{
			// A second close returns at once, so join runs only once.
			if (state == SO_PLAY_CLOSED)
			{
				return;
			}
			setState(SO_PLAY_CLOSED);
			// Pending commands are dropped so STOP runs next; its quitLooper ends the thread that
			// join then waits for.
			handler.cancelPending();
			if (!handler.hasMessages(SO_HANDLE_STOP))
			{
				handler.sendEmptyMessage(SO_HANDLE_STOP);
			}
			handler.resetPlaying();
			try
			{
				// The wait happens while holding the lock, so other player calls block until the
				// sound thread has exited.
				handlerThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// These are nulled under the lock, and every other method checks state first, so none
			// uses them after close.
			handlerThread = null;
			handler = null;
		}

		Log.logDebug(TAG, "close player success.");
	}

	/**
	 * 唤醒写数据，队列中已有SO_HANDLE_WRITE消息时不重复发送
	 */
	public void requestWrite()
	{
		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				if (!handler.hasMessages(SO_HANDLE_WRITE))
				{
					handler.sendEmptyMessage(SO_HANDLE_WRITE);
				}
			}
		}
	}

	/**
	 * 设置数据格式，将此消息放在队列首位, 先处理
	 */
	public void queueWaveData(int formatType, byte[] waveData)
	{
		if (formatType != -1 && waveData != null)
		{
			synchronized (this)
			{
				if (state != SO_PLAY_CLOSED)
				{
					Message message = Message.obtain();
					message.what = SO_HANDLE_FORMAT;
					message.arg1 = formatType;
					message.obj = waveData;
					// Format messages are added rather than replaced; several at the front run
					// newest first.
					handler.sendMessageAtFrontOfQueue(message);
					handler.resetPlaying();
				}
			}
		}
	}

	/**
	 * 移除原来的SO_HANDLE_VOLUME消息，更新最新的音量消息至队列首位，先处理
	 */
	public void queueVolume(int vol)
	{
		synchronized (this)
		{
			if (state != SO_PLAY_CLOSED)
			{
				handler.removeMessages(SO_HANDLE_VOLUME);
				Message message = Message.obtain();
				message.what = SO_HANDLE_VOLUME;
				message.arg1 = vol;
				handler.sendMessageAtFrontOfQueue(message);
				handler.resetPlaying();
			}
		}
	}
}
