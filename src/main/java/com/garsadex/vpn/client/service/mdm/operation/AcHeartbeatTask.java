package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.util.cipher.RdpCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

class AcHeartbeatTask implements Runnable
{
	public boolean heartbeatSucceeded;
	final NetworkController owner;
	private String host;
	private int port;
	private String key;
	private long interval;

	public AcHeartbeatTask(NetworkController nc)
	{
		this.owner = nc;
		this.heartbeatSucceeded = false;
		host = "";
		port = 0;
		key = "";
		interval = 0L;
	}

	public void setConfig(String host, int port, String key, long interval)
	{
		this.host = host;
		this.port = port;
		this.key = key;
		this.interval = interval;
	}

	public void run()
	{
		if (null == key)
		{
			Log.logError("ACHeartPolicy", "The key is null! Not send ac heartbeat.");
			return;
		}

		if (NetworkController.heartbeatEnabled)
		{
			sendHeartbeat();
		}

		this.owner.handler.removeCallbacks(this);

		if (this.heartbeatSucceeded)
		{
			// ramp up in 5s steps until one minute has accumulated, then use the configured interval
			if (this.owner.heartbeatDelayMs < 60000L)
			{
				this.owner.heartbeatDelayMs += 5000L;

				this.owner.handler.postDelayed(this, 5000L);

				Log.logInfo("ACHeartPolicy", "send ac heartbeat after " + 5000L + "ms");
			}
			else
			{
				this.owner.handler.postDelayed(this, this.owner.heartbeatIntervalSec * 1000);
				Log.logInfo("ACHeartPolicy", "send ac heartbeat after " + (this.owner.heartbeatIntervalSec * 1000) + "ms");
			}

		}
		else
		{
			if (this.owner.heartbeatDelayMs < 60000L)
			{
				this.owner.heartbeatDelayMs += 3000L;
			}
			this.owner.handler.postDelayed(this, 3000L);

			Log.logInfo("ACHeartPolicy", "send ac heartbeat after " + 3000L + "ms");
		}
	}

	private void sendHeartbeat()
	{
		Log.logDebugFormat("ACHeartPolicy", "--- url:%s, port:%d, pass:%s, interval:%d", host, port,
				"******", interval);

		String userName = EMMPrefs.getStringOrNull(this.owner.getAppContext(), "key.string.LOGIN_USER");

		if (TextUtils.isEmpty(userName))
		{
			userName = EMMPrefs.getStringOrNull(this.owner.getAppContext(), "key.String.EMM_USER");
		}

		if (TextUtils.isEmpty(userName))
		{
			Log.logDebug("ACHeartPolicy", "Mdm UserName is not initialized.");
			return;
		}

		TelephonyManager manager = (TelephonyManager) NetworkController.context.getSystemService("phone");

		String phoneNumber = manager.getLine1Number();

		if (phoneNumber == null)
		{
			phoneNumber = "";
		}

		String mMessageStr = String.format("u=%s(%s)\nr=%03d", phoneNumber, userName, new Random().nextInt(999));

		Log.logDebugFormat("ACHeartPolicy", "---- MSG: %s", mMessageStr);

		if (null == key)
		{
			Log.logError("ACHeartPolicy", "The key is null! Not send ac heartbeat.");
			return;
		}
		RdpCipher rdpCipher = new RdpCipher(key);

		byte[] bytes = rdpCipher.encrypt(mMessageStr);

		Socket socket = null;
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 30000);
			if ((socket.isConnected()) && (!socket.isOutputShutdown()))
			{
				OutputStream os = socket.getOutputStream();

				os.write(bytes);
				os.flush();

				socket.setSoLinger(true, 3);
				socket.setTcpNoDelay(true);
				socket.setSoTimeout(30000);

				InputStream is = socket.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				if (is != null)
				{
					byte[] buffer = new byte[20];
					for (int count = 0; (count = is.read(buffer)) > 0;)
					{
						baos.write(buffer, 0, count);
					}

					String str = new String(baos.toByteArray());

					Log.logInfo("ACHeartPolicy", "send ac heartbeat success,just to close.re:" + str);
				}
				else
				{
					Log.logInfo("ACHeartPolicy", "send ac heartbeat success,just to close.get  is null.");
				}
				os.close();
				this.heartbeatSucceeded = true;
				this.owner.connected = true;
			}
		}
		catch (IOException e)
		{
			this.heartbeatSucceeded = false;
			Log.logErrorFormat("ACHeartPolicy", "send ac heartbeat fail,%s", new Object[]
			{ e.getMessage() });
			if (this.owner.connected)
			{
				if (this.owner.appContext != null)
				{
					Log.logInfo("ACHeartPolicy", "send ac heartbeat fail, so try restart iptun!");
					Intent intent = new Intent("com.garsadex.vpn.client.service.action.RESTART_IPTUN");
					this.owner.appContext.sendBroadcast(intent);
				}
				this.owner.connected = false;
			}
		}
		finally
		{
			if (socket != null)
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
					Log.logErrorThrowable("ACHeartPolicy", "close socket fail", e);
				}
		}
	}
}
