/*
 * Singleton that drives remote desktop and remote app connections and owns every open RdpSession,
 * keyed by its creation time in milliseconds. connect chooses a path by the bundle's rctype: type
 * 1 connects straight to an address, while types 2, 3, 4 and 5 first start a protocol query whose
 * reply RdpHandler hands to onConnectResult as code 13. Session progress goes through
 * onSessionEvent, which either reports failure, launches RdpViewActivity once the session is
 * connected, or shows logon progress. activeSession, callback, rappPending and retryIndex carry
 * state between these calls, and shutdown tears everything down, including the singleton itself.
 */
package com.garsadex.vpn.client.rdp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.rdp.session.RefreshableItem;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.ServerAddress;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.Options;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpProgram;
import com.garsadex.vpn.rdp.proto.RdpProtocol;
import com.garsadex.vpn.rdp.util.RdpTypeUtils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RdpManager implements RdpEnvironment
{
	/**
	 * Delays in milliseconds before each successive retry of a type 4 query in onConnectResult;
	 * once all four are used, the next waiting reply reports failure.
	 */
	private static final int[] RETRY_DELAYS =
	{
		60 * 1000,
		30 * 1000,
		20 * 1000,
		10 * 1000
	};

	private static RdpManager sInstance = null;

	/**
	 * Set by setContext; connect and its helpers read strings and resources from it, and
	 * fitResolutionToScreen casts it to Activity, so it must be an Activity whenever
	 * autoresolution is requested.
	 */
	private Context context = null;
	/**
	 * Session currently being connected; cleared once the view activity is launched or the
	 * connection fails.
	 */
	private RdpSession activeSession = null;
	private RdpCallback callback = null;
	private RdpHandler handler = null;
	/**
	 * Set when an app launch bundle is waiting for a session that is not connected yet;
	 * onSessionEvent sends that bundle once the connected bit arrives.
	 */
	private boolean rappPending = false;
	/**
	 * Index into RETRY_DELAYS for the next type 4 retry; reset to 0 on success, on a stop, or on
	 * final failure.
	 */
	private int retryIndex = 0;
	/**
	 * Open sessions keyed by startTime; the TreeMap keeps them in creation order for every
	 * iteration below.
	 */
	private Map<Long, RdpSession> sessions = null;

	/**
	 * Loads the native libraries once, when the class is first initialized; if any is missing,
	 * loadLibrary throws and the class cannot be initialized.
	 */
	static
	{
		Log.logInfo("RdpManager", "rdpmanager");

		System.loadLibrary("ngs");
		System.loadLibrary("nvcclip");
		System.loadLibrary("nvcsnd");
		System.loadLibrary("nvcaudin");
		System.loadLibrary("nvcdr");
		System.loadLibrary("nvceim");
		System.loadLibrary("curl");
		System.loadLibrary("efs");
	}

	private RdpManager()
	{
		Log.logInfo("RdpManager", "RdpManager");

		handler = new RdpHandler(this);
		sessions = new TreeMap<Long, RdpSession>();
	}

	/**
	 * Lazily creates the manager under a class lock; after shutdown clears sInstance, the next
	 * call builds a fresh manager with an empty session map.
	 */
	public static RdpManager getInstance()
	{
		if (sInstance == null)
		{
			synchronized (RdpManager.class)
			{
				if (sInstance == null)
				{
					sInstance = new RdpManager();
				}
			}
		}

		return sInstance;
	}

	@Override
	public Context getContext()
	{
		return context;
	}

	@Override
	public InetSocketAddress getServerAddress()
	{
		SystemConfiguration sysConf = SystemConfiguration.getInstance();
		ServerAddress remoteAddr = sysConf.getRealLine();

		// Falls back to the loopback address on port 443 when no server line is configured.
		if (remoteAddr == null)
		{
			InetSocketAddress remote = new InetSocketAddress("127.0.0.1", 443);
			return remote;
		}
		else
		{
			InetSocketAddress remote = new InetSocketAddress(remoteAddr.getHost(), remoteAddr.getPort());
			return remote;
		}
	}

	@Override
	public byte[] getUserName()
	{
		String twfId = SystemConfiguration.getInstance().getTwfid();
		// Returns the bytes of the configured twfid string, or an empty array when it is unset.
		return twfId == null ? "".getBytes() : twfId.getBytes();
	}

	@Override
	public byte[] getCertificate()
	{
		byte[] sslContext = SystemConfiguration.getInstance().getSslContext();
		return sslContext == null ? "".getBytes() : sslContext;
	}

	@Override
	public ArrayList<Integer> getSettingIds()
	{
		return ResourceManager.getInstance().getRemoteAppIds();
	}

	@Override
	public String getServerHost()
	{
		// Returns the configuration's version string, or an empty string when it is null.
		String serverVersionInfo = SystemConfiguration.getInstance().getVersion();
		return (serverVersionInfo == null) ? "" : serverVersionInfo;
	}

	@Override
	public int getDisplayMode()
	{
		// Returns the configuration's version number; callers compare it against 3 and 4 to pick
		// counting, listing and progress behavior.
		return SystemConfiguration.getInstance().getVersionNumber();
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public synchronized RdpSession getSessionById(long id)
	{
		return sessions.get(id);
	}

	public Map<Long, RdpSession> getSessions()
	{
		return sessions;
	}

	/**
	 * With display mode below 4, or for session types 1, 3 and 4, each session counts once;
	 * otherwise each program that is open and has a nonempty title counts. For example, an app
	 * session with two titled programs and one closed program adds 2.
	 */
	public synchronized int countActiveSessions()
	{
		int count = 0;

		for (RdpSession session : sessions.values())
		{
			int type = session.getOptions().rcType;

			if (getDisplayMode() < 4 
					|| 1 == type
					|| 3 == type
					|| 4 == type)
			{
				++count;
			}
			else
			{
				// each visible program of an app session counts separately
				synchronized (session.getConnector().getRdpConn().rdpProgramMap)
				{
					for (RdpProgram program : session.getConnector().getRdpConn().rdpProgramMap.values())
					{
						if (!program.closed && program.title.length() != 0)
						{
							++count;
						}
					}
				}
			}
		}

		return count;
	}

	/**
	 * Builds list rows with the same grouping as countActiveSessions, keyed by a running index
	 * starting at 1 so the TreeMap keeps iteration order; endTime carries the owning session id.
	 * When bw is true, any program in state 3 on a connected session is reset to state 1 in place
	 * before its state is copied.
	 */
	public synchronized Map<Long, RefreshableItem> getSessionInfos(boolean bw)
	{
		RefreshableItem item = null;
		Map<Long, RefreshableItem> infos = new TreeMap<Long, RefreshableItem>();

		long index = 0;

		for (RdpSession session : sessions.values())
		{
			int type = session.getOptions().rcType;
			if (getDisplayMode() < 4 
					|| 1 == type
					|| 3 == type
					|| 4 == type)
			{
				//create resource item
				item = new RefreshableItem();
				item.startTime = ++index;
				item.endTime = session.startTime;
				item.label = session.getOptions().rcName;

				// Pretend-mode sessions get the virtual desktop icon regardless of type; types 2
				// and 5 share the app icon and all remaining types fall back to the generic one.
				if (session.isPretendMode())
				{
					item.icon = context.getResources().getDrawable(R.drawable.icon_remote_vtd);
				}
				else if (3 == type)
				{
					item.icon = context.getResources().getDrawable(R.drawable.icon_remote_shrd);
				}
				else if (2 == type)
				{
					item.icon = context.getResources().getDrawable(R.drawable.icon_remote_app);
				}
				else if (5 == type)
				{
					item.icon = context.getResources().getDrawable(R.drawable.icon_remote_app);
				}
				else
				{
					item.icon = context.getResources().getDrawable(R.drawable.icon_remote_rc);
				}

				// Position encodes connection status: 1 when bit 0x10000000 is set, 8 when only
				// 0x20000000 is set, and 7 otherwise.
				if ((session.getConnStatus() & 0x10000000) != 0)
				{
					item.position = 1;
				}
				else if ((session.getConnStatus() & 0x20000000) != 0)
				{
					item.position = 8;
				}
				else
				{
					item.position = 7;
				}

				infos.put(item.startTime, item);
			}
			else
			{
				//create app item

				synchronized (session.getConnector().getRdpConn().rdpProgramMap)
				{
					for (RdpProgram program : session.getConnector().getRdpConn().rdpProgramMap.values())
					{
						if (!program.closed && program.title.length() != 0)
						{
							item = new RefreshableItem();
							item.startTime = ++index;
							item.endTime = session.startTime;

							item.elapsedTime = program.elapsedTime;
							// lastUsedTime is reused to carry the program id.
							item.lastUsedTime = program.id;
							item.label = program.title;
							item.icon = program.icon;

							// On a connected session the row position is the program's own state
							// rather than 1.
							if ((session.getConnStatus() & 0x10000000) != 0)
							{
								if (program.state == 3 && bw)
								{
									program.state = 1;
								}

								item.position = program.state;
							}
							else if ((session.getConnStatus() & 0x20000000) != 0)
							{
								item.position = 8;
							}
							else
							{
								item.position = 7;
							}
							infos.put(item.startTime, item);
						}
					}
				}
			}
		}

		return infos;
	}

	/**
	 * With stop false, pauses each session in creation order.
	 */
	public synchronized void suspendSessions(boolean stop)
	{
		if (!stop)
		{
			Iterator<RdpSession> iter = sessions.values().iterator();
			while (iter.hasNext())
			{
				RdpSession session = iter.next();
				session.pauseSession();
			}

			return;
		}
	}

	/**
	 * True if any type 1 session's ip equals hostName, ignoring case; sessions of other types
	 * never match.
	 */
	public synchronized boolean hasSessionOnHost(String hostName)
	{
		boolean b = false;
		Options op;
		Iterator<RdpSession> iter = sessions.values().iterator();
		while (iter.hasNext())
		{
			RdpSession session = iter.next();
			op = session.getOptions();
			if (op.rcType == 1 && op.ip.equalsIgnoreCase(hostName))
			{
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Closes all sessions, drops queued handler messages and stops all protocol stacks, then
	 * clears every field including sInstance so getInstance starts over.
	 */
	public void shutdown()
	{
		closeAllSessions();
		if (handler != null)
		{
			// A null token removes every pending message, including delayed retries queued by
			// scheduleRetry.
			handler.removeCallbacksAndMessages(null);
		}

		handler = null;

		//stop all protocol stacks
		RdpProtocol.stopAll();
		callback = null;
		context = null;
		activeSession = null;
		sessions = null;
		sInstance = null;
	}

	/**
	 * Closes each session, then clears the map in one step, since removing entries inside the
	 * for-each loop would break its iterator.
	 */
	private synchronized void closeAllSessions()
	{
		for (RdpSession session : sessions.values())
		{
			session.closeSession();
		}

		sessions.clear();
		System.gc();
	}

	/**
	 * Logs and returns when no session has that id; otherwise closes it and removes it from the
	 * map.
	 */
	public synchronized void closeSessionById(long id)
	{
		RdpSession session = sessions.get(id);

		if (session == null)
		{
			Log.logWarn("RdpManager", "get rdp session null, session id " + id);
			return;
		}
		session.closeSession();

		sessions.remove(id);
		System.gc();
	}

	/**
	 * Removes by startTime, the key createSession stored it under; a null session is ignored.
	 */
	public synchronized void closeSession(RdpSession session)
	{
		if (session == null)
		{
			return;
		}

		sessions.remove(session.startTime);
		session.closeSession();

		System.gc();
	}

	/**
	 * True if any session reports a main handler; releaseIfIdle uses this to decide whether to
	 * shut down.
	 */
	private synchronized boolean hasPendingSession()
	{
		boolean ret = false;

		Iterator<RdpSession> iter = sessions.values().iterator();
		while (iter.hasNext())
		{
			RdpSession session = iter.next();
			if (session.hasMainHandler())
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Registers updateMe under the given type on each session currently in the map.
	 */
	public synchronized void attachHandler(int type, Handler updateMe)
	{
		for (RdpSession session : sessions.values())
		{
			session.registerHandler(type, updateMe);
		}
	}

	public synchronized void detachHandler(int type, Handler updateMe)
	{
		for (RdpSession session : sessions.values())
		{
			session.unregisterHandler(type, updateMe);
		}
	}

	/**
	 * Posts code 14 so releaseIfIdle runs on the handler's thread rather than the caller's.
	 */
	public void requestRelease()
	{
		handler.sendEmptyMessage(14);
	}

	/**
	 * Posts code 17 so the session is closed later through closeSession on the handler's thread.
	 */
	public void scheduleSessionRemoval(RdpSession session)
	{
		Message msg = Message.obtain();
		msg.what = 17;
		msg.obj = session;
		handler.sendMessage(msg);
	}

	/**
	 * Starts from 800x600, or 1024x768 when arsize is 2, then stretches one side to the display's
	 * aspect ratio, with the visible frame's top inset taken off one side. Example: a 1280x720
	 * display, inset 50, orientationChanged true: height 670, scaled height 800*670/1280 = 418 is
	 * below 600, so width becomes 600*1280/670 = 1146, stored as 1144 after 4-byte alignment, with
	 * height 600.
	 */
	public void fitResolutionToScreen(Bundle param, boolean orientationChanged)
	{
		final int NORMAL_WIDTH = 800, NORMAL_HEIGHT = 600;
		final int FULL_WIDTH = 1024, FULL_HEIGHT = 768;
		int width = NORMAL_WIDTH;
		int height = NORMAL_HEIGHT;
		boolean isFullScreen = (param.getInt("arsize") == 2);

		if (isFullScreen)
		{
			width = FULL_WIDTH;
			height = FULL_HEIGHT;
		}

		Display dPlay = ((Activity) context).getWindowManager().getDefaultDisplay();
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int realWidth = Math.max(dPlay.getWidth(), dPlay.getHeight());
		int realHeight = Math.min(dPlay.getWidth(), dPlay.getHeight());

		// keep the screen's aspect ratio, growing the width if the scaled height is too small
		if (orientationChanged)
		{
			realHeight -= rect.top;
			int scaledHeight = width * realHeight / realWidth;
			if (scaledHeight < height)
			{
				width = height * realWidth / realHeight;
			}
			else
			{
				height = scaledHeight;
			}
		}
		else
		{
			// Portrait path: the long side loses the inset and the ratio is inverted, so the
			// height grows past the width.
			realWidth -= rect.top;
			int scaledHeight = width * realWidth / realHeight;
			if (scaledHeight < height)
			{
				width = height * realHeight / realWidth;
			}
			else
			{
				height = scaledHeight;
			}
		}

		//需要4字节对齐，向下取整
		param.putInt("width", width & (~3));
		param.putInt("height", height);
	}

	/**
	 * Adjusts width and height in the bundle before a session is built. The retain-time rule is
	 * active only for version 2, and is switched off for types 2, 3 and 5 when retaintime is 0 or
	 * less. When active with autorotate, the current device orientation decides; otherwise the
	 * rdp_session_landscape preference, default true, decides. Example: type 1, version 2,
	 * autorotate on, device in portrait, no autoresolution: the default 800x600 is swapped to
	 * 600x800.
	 */
	private void applyDisplayPreferences(Bundle param)
	{
		int mode = param.getByte("version", (byte) 0);
		boolean versionV2 = (mode == 2);

		int type = param.getInt("rctype");
		boolean applyRetain = false;
		if ((type == 2) || (type == 5) || (type == 3))
		{
			applyRetain = true;
		}

		int retainTime = param.getInt("retaintime", 0);

		boolean applyRetainTime = versionV2;

		if (applyRetain && retainTime <= 0)
		{
			applyRetainTime = false;
		}

		boolean adjustBySphone = param.getBoolean("autoresolution", false);

		boolean autoRotate = param.getBoolean("autorotate", false);
		boolean applyScreenOrientation = true;

		if (applyRetainTime && autoRotate)
		{
			int screenOrientation = context.getResources().getConfiguration().orientation;
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				applyScreenOrientation = false;
			}
		}
		else
		{
			applyScreenOrientation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rdp_session_landscape",
					true);
		}

		if (adjustBySphone)
		{
			// The landscape flag becomes fitResolutionToScreen's orientationChanged, choosing its
			// landscape path when true.
			fitResolutionToScreen(param, applyScreenOrientation);
		}
		else if (!applyScreenOrientation)
		{
			// portrait: swap width and height
			int tmp = param.getInt("width", 800);
			param.putInt("width", param.getInt("height", 600));
			param.putInt("height", tmp);
		}
	}

	/**
	 * Returns after logging when either argument is null. Otherwise it stores the callback and
	 * enables handler dispatch before branching, so codes 1 and 13 reach this manager again;
	 * rctype values outside 1 to 5 start nothing.
	 */
	public void connect(Bundle param, RdpCallback callback)
	{
		if (param == null || callback == null)
		{
			Log.logError("RdpManager", "visit rc, params error, bundle is " + param + ", callback is " + callback);
			return;
		}

		activeSession = null;
		this.callback = callback;
		handler.dispatchEnabled = true;
		int type = param.getInt("rctype");
		boolean inVnc = param.getBoolean("isInVNC");
		if (type == 1)
		{
			connectByIp(param);
		}
		else if (type == 2 || type == 3 || (type == 4 
				&& !inVnc))
		{
			queryRemoteConfig(param);
		}
		else if (type == 4 && inVnc)
		{
			connectVnc(param);
		}
		  
		if (type == 5)
		{
			queryAppConfig(param);
		}
	}

	/**
	 * Reuses a type 1 session with the same ip when one exists, else creates one; a null from
	 * createSession is reported as a failure here.
	 */
	private void connectByIp(Bundle param)
	{
		// Is Exist Session
		activeSession = findExistingSession(param);

		if (activeSession == null)
		{
			activeSession = createSession(param);

			if (activeSession == null)
			{
				callback.showResult(false, context.getString(R.string.rdp_visit_rc_fail));
				return;
			}
		}

		// Not yet connected: show progress and register the manager's handler under type 4, the
		// registration launchViewActivity later removes; a session that has retried and has bit
		// 0x40000000 set is also kept alive.
		if ((activeSession.getConnStatus() & 0x10000000) == 0)
		{
			callback.showStartProgress("" + activeSession.getOptions().rcId,
					context.getString(R.string.rdp_connecting));
			activeSession.registerHandler(4,
					handler);
			if (activeSession.hasRetried())
			{
				if ((activeSession.getConnStatus() & 0x40000000) != 0)
				{
					activeSession.keepAlive();
				}
			}
		}
		else
		{
			// already connected, show the session directly
			callback.showResult(true, null);
			launchViewActivity(context, param, activeSession.startTime);
			activeSession = null;
		}
	}

	// VNC connections are not handled
	private void connectVnc(Bundle param)
	{
	}

	/**
	 * Clears rappPending and passes the manager and its handler to RdpProtocol.startSession, the
	 * same call RdpHandler repeats for code 18 retries.
	 */
	private void queryRemoteConfig(Bundle param)
	{
		rappPending = false;

		int rcID = param.getInt("rcid");
		callback.showStartProgress("" + rcID, context.getString(R.string.rdp_query_conf));
		RdpProtocol.startSession(param, getInstance(), handler);
	}

	/**
	 * Same as queryRemoteConfig, but labels the progress with the bundle's filepath, or an empty
	 * string when absent.
	 */
	private void queryAppConfig(Bundle param)
	{
		rappPending = false;

		param.getInt("rcid");
		String filePath = param.getString("filepath");
		callback.showStartProgress((filePath == null) ? "" : filePath, context.getString(R.string.rdp_query_conf));
		RdpProtocol.startSession(param, getInstance(), handler);
	}


	/**
	 * Refuses, with the retry dialog, once the map holds as many sessions as getSessionLimit
	 * allows. Otherwise it applies display preferences to the bundle, builds the session and
	 * stores it under the current time in milliseconds, which also becomes its startTime. Any
	 * caught failure is reported through the callback and yields null, so callers only check for
	 * null.
	 */
	private synchronized RdpSession createSession(Bundle param)
	{
		int curSessions = sessions.size();
		if (curSessions >= getSessionLimit(context))
		{
			callback.showRetryDialog();
			return null;
		}

		applyDisplayPreferences(param);
		RdpSession session = null;
		long sessionId = 0;
		try
		{
			session = new RdpSession(this, param);
			sessionId = System.currentTimeMillis();
			session.startTime = sessionId;
			sessions.put(sessionId, session);
		}
		catch (OutOfMemoryError e)
		{
			Log.logError("RdpManager", "new RDP session, out of memory, " + e.getMessage());
			callback.showResult(false, context.getString(R.string.rdp_sys_res_insufficient));
			session = null;
		}
		catch (RdpException e)
		{
			Log.logError("RdpManager", "Rdp Exception, " + e.getMessage());
			callback.showResult(false, context.getString(R.string.rdp_visit_rc_fail));
			session = null;
		}
		catch (Exception e)
		{
			Log.logError("RdpManager", "Other Exception, " + e.getMessage());
			callback.showResult(false, context.getString(R.string.rdp_visit_rc_fail));
			session = null;
		}

		return session;
	}

	// maximum number of sessions allowed by the app's memory class
	private int getSessionLimit(Context context)
	{
		// Memory class 128 or more allows 4 sessions, 64 allows 3, 48 allows 2 and 24 allows 1;
		// below 24 the limit stays 0, so createSession refuses every new session. Example: a
		// memory class of 96 gives 3.
		int sessionLimit = 0;
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		if (memClass >= 128)
		{
			sessionLimit = 4;
		}
		else if (memClass >= 64)
		{
			sessionLimit = 3;
		}
		else if (memClass >= 48)
		{
			sessionLimit = 2;
		}
		else if (memClass >= 24)
		{
			sessionLimit = 1;
		}

		return sessionLimit;
	}

	/**
	 * Disables handler dispatch and drops the type 4 registration before starting RdpViewActivity,
	 * so later messages for this attempt are ignored; sessionID in the extras is the session's key
	 * for getSessionById.
	 */
	private void launchViewActivity(Context context, Bundle param, long startTime)
	{
		handler.dispatchEnabled = false;
		activeSession.unregisterHandler(4, handler);
		activeSession = null;
		param.putLong("sessionID", startTime);
		Intent intent = new Intent(context, RdpViewActivity.class);
		intent.putExtras(param);
		context.startActivity(intent);
	}

	/**
	 * Maps an error code from the app query to a message resource; unmapped codes give the generic
	 * unknown-error message.
	 */
	private int appErrorToResId(int error)
	{
		int msgId = R.string.rdp_app_error_eunknown;

		switch (error)
		{
		case 1:
			msgId = R.string.rdp_app_error_eauth;
			break;
		case 2:
			msgId = R.string.rdp_app_error_econn;
			break;
		case 3:
			msgId = R.string.rdp_app_error_ebusy;
			break;
		case 4:
			msgId = R.string.rdp_app_error_einvl;
			break;
		case 5:
			msgId = R.string.rdp_app_error_eio;
			break;
		case 6:
			msgId = R.string.rdp_app_error_eaccess;
			break;
		case 7:
			msgId = R.string.rdp_app_error_ever;
			break;
		case 8:
			msgId = R.string.rdp_app_error_enotesist_rc;
			break;
		case 9:
			msgId = R.string.rdp_app_error_elogout;
			break;
		case 16:
			msgId = R.string.rdp_app_error_elimit;
			break;
		case 17:
			msgId = R.string.rdp_app_error_eusercheck;
			break;
		case 18:
			msgId = R.string.rdp_app_error_elowerver;
			break;
		case 19:
			msgId = R.string.rdp_app_error_enocpu;
			break;
		case 20:
			msgId = R.string.rdp_app_error_enomem;
			break;
		case 21:
			msgId = R.string.rdp_app_error_enoio;
			break;
		case 4097:
			msgId = R.string.rdp_app_error_epswd;
			break;
		case 4099:
			msgId = R.string.rdp_app_error_ekicked;
			break;
		case 4100:
			msgId = R.string.rdp_app_error_etimeout;
			break;
		case 4101:
			msgId = R.string.rdp_app_error_edenied;
			break;
		case 4102:
			msgId = R.string.rdp_app_error_enotexist_app;
			break;
		case 65535:
			msgId = R.string.rdp_app_error_exception;
			break;
		default:
			break;
		}

		return msgId;
	}

	/**
	 * Same mapping for virtual desktop errors; unmapped codes give vdi_error_fail.
	 */
	private int vdiErrorToResId(int error)
	{
		int msgId = R.string.vdi_error_fail;

		switch (error)
		{
		case 1:
			msgId = R.string.vdi_error_success;
			break;
		case 2:
			msgId = R.string.vdi_error_network_err;
			break;
		case 3:
			msgId = R.string.vdi_error_other_err;
			break;
		case 769:
			msgId = R.string.vdi_error_qry_poweroffing;
			break;
		case 770:
			msgId = R.string.vdi_error_qry_upgrade;
			break;
		case 771:
			msgId = R.string.vdi_error_qry_needupgrade;
			break;
		case 772:
			msgId = R.string.vdi_error_qry_alloc_failure;
			break;
		case 773:
			msgId = R.string.vdi_error_qry_invalid_vm;
			break;
		case 774:
			msgId = R.string.vdi_error_qry_no_online_user;
			break;
		case 775:
			msgId = R.string.vdi_error_qry_vm_find_fail;
			break;
		case 776:
			msgId = R.string.vdi_error_qry_protocol;
			break;
		case 777:
			msgId = R.string.vdi_error_qry_vm_login_err;
			break;
		case 778:
			msgId = R.string.vdi_error_qry_joining_domain;
			break;
		case 779:
			msgId = R.string.vdi_error_qry_sn_unenough;
			break;
		case 1023:
			msgId = R.string.vdi_error_qry_other_error;
			break;
		default:
			break;
		}

		return msgId;
	}

	/**
	 * Types outside 2 to 5 match a type 1 session with the same ip, ignoring case. Types 3 and 4,
	 * and types 2 and 5 when reuse is true, match a session of the same type, or where
	 * RdpTypeUtils.isAppType holds for both, that is in app mode with the same serverid or is
	 * itself type 4 with the same ip. Types 2 and 5 without reuse always get null, forcing a new
	 * session. The first match in creation order wins.
	 */
	private synchronized RdpSession findExistingSession(Bundle param)
	{
		int type = param.getInt("rctype");

		if (type != 2 && type != 3 && type != 4 && type != 5)
		{
			String ip = param.getString("ip");
			Iterator<RdpSession> iter = sessions.values().iterator();
			while (iter.hasNext())
			{
				RdpSession session = iter.next();
				if (session.getOptions().rcType == 1
						&& session.getOptions().ip.equalsIgnoreCase(ip))
				{
					return session;
				}
			}

			return null;
		}

		if ((type != 2 && type != 5)
				|| param.getBoolean("reuse"))
		{
			int serverId = param.getInt("serverid");
			Iterator<RdpSession> iter = sessions.values().iterator();
			while (iter.hasNext())
			{
				RdpSession session = iter.next();

				int curType = session.getOptions().rcType;
				if (type == curType
						|| (RdpTypeUtils.isAppType(type) && RdpTypeUtils.isAppType(curType)))
				{
					int curServerId = session.getOptions().serverId;
					if (session.isAppMode() && serverId == curServerId)
					{
						return session;
					}
					else if (session.getOptions().rcType == 4)
					{
						String ip = param.getString("ip");
						if (session.getOptions().ip.equalsIgnoreCase(ip))
						{
							return session;
						}
					}
				}
			}

			return null;
		}

		return null;
	}

	/**
	 * Looks up the status text by index in rdp_logon_status and reports it as step msgType + 1 of
	 * 10; indexes past the array end are logged and dropped. Without a session the step is shown
	 * only when display mode is 3 or more; with one, the session becomes activeSession and the
	 * step is shown only if it has not retried and its logonVCFlag is nonzero.
	 */
	private void showLogonStatus(int msgType, RdpSession session)
	{
		String[] msgArray = context.getResources().getStringArray(R.array.rdp_logon_status);

		if (msgType >= msgArray.length)
		{
			Log.logError("RdpManager", "out bound of msgArray!");
			return;
		}

		if (session == null)
		{
			if (getDisplayMode() >= 3)
			{
				callback.updateProgress(msgType + 1, 10, msgArray[msgType]);
			}
		}
		else
		{
			activeSession = session;

			if (activeSession != null 
					&& !activeSession.hasRetried()
					&& getDisplayMode() >= 3 
					&& activeSession.getOptions().logonVCFlag != 0)
			{
				callback.updateProgress(msgType + 1, 10, msgArray[msgType]);
			}
		}
	}

	/**
	 * Checks bits in priority order: 0x40000000 closes activeSession, which may differ from the
	 * event's session, and reports failure; 0x10000000 with a session reports success and opens
	 * the view, first sending any pending app bundle; otherwise bit 0x01000000 reports logon
	 * progress for types 2, 3 and 5.
	 */
	final void onSessionEvent(RdpSession session, int msgType, int msgCode, Bundle param)
	{
		if ((msgType & 0x40000000) != 0)
		{
			if (activeSession != null)
			{
				activeSession.unregisterHandler(4, handler);
				RdpManager.getInstance().closeSession(activeSession);
				activeSession = null;
			}
			callback.showResult(false, context.getString(R.string.rdp_app_connect_fail));
		}
		else if ((msgType & 0x10000000) != 0
				&& session != null)
		{
			callback.showResult(true, null);
			if (rappPending)
			{
				session.getConnector().sendVChannelBundle(param);
			}
			launchViewActivity(context, param, session.startTime);
		}
		else if ((msgType & (0x21000000 
				& 0xdfffffff)) != 0)
		{
			int remoteType = param.getInt("rctype");
			if (remoteType == 2
					|| remoteType == 3
					|| remoteType == 5)
			{
				// Clears the top four bits and bit 0x01000000 to get the status index. Example:
				// 0x01000003 becomes 3, shown as step 4 of 10.
				msgType = (msgType & 0x0fffffff);
				msgType = (msgType & 0xdeffffff);
				showLogonStatus(msgType, session);
			}
		}
	}

	/**
	 * Posts code 18 after the delay; RdpHandler then restarts RdpProtocol.startSession with the
	 * same bundle.
	 */
	private void scheduleRetry(Bundle param, long milliseconds)
	{
		Message msg = Message.obtain();
		msg.what = 18;
		msg.setData(param);
		handler.sendMessageDelayed(msg, milliseconds);
	}

	/**
	 * Error codes 0, 1, 769, 770, 776, 777 and 778 pass with 0 and no message; any other code
	 * shows its vdiErrorToResId text and returns -1.
	 */
	private int checkErrorCode(Bundle param)
	{
		int ret = 0;
		int errCode = param.getInt("error");

		switch (errCode)
		{
		case 0:
		case 1:
		case 769:
		case 770:
		case 776:
		case 777:
		case 778:
			break;
		default:
			callback.showResult(false, context.getText(vdiErrorToResId(errCode)));
			ret = -1;
			break;
		}
		return ret;
	}

	/**
	 * Returns 0 to retry, 1 to go on connecting, or -1 to stop. States 1, 3 and 4 show progress, 5
	 * and 6 show a failure, and any other state defers to checkErrorCode, so for example state 2
	 * with error 0 returns 0 and is retried.
	 */
	private int checkVdeskState(Bundle param)
	{
		int ret = -1;
		int vdeskState = param.getInt("state");
		int rcId = param.getInt("rcid");
		
		Log.logInfo("RdpManager", "ectest vdesk state:" + vdeskState);

		switch (vdeskState)
		{
		case 1:
			callback.showStartProgress("" + rcId, context.getString(R.string.vdi_vtd_power_on));
			ret = 0;
			break;

		case 3:
		case 4:
			callback.showStartProgress("" + rcId, context.getString(R.string.rdp_connecting));
			ret = 1;
			break;

		case 5:
			callback.showResult(false, context.getText(R.string.vdi_error_vmp_offline));
			break;
		case 6:
			callback.showResult(false, context.getText(R.string.vdi_error_vmp_sn_err));
			break;

		default:
			ret = checkErrorCode(param);
			break;
		}

		return ret;
	}

	/**
	 * Handles a query reply delivered as handler code 13. For type 4 it first resolves the desktop
	 * state and retry schedule; other types stop on a nonzero error. It then reuses or creates a
	 * session and registers the handler under type 4.
	 */
	final void onConnectResult(Bundle param)
	{
		int type = param.getInt("rctype");
		int error = param.getInt("error");
		int rcID = param.getInt("rcid");
		String ip = param.getString("ip");

		if (type == 4)
		{
			int state = checkVdeskState(param);
			
			if (state == -1)
			{
				retryIndex = 0;
				return;
			}
			else if (state == 0
					|| ip.equalsIgnoreCase("0.0.0.0"))
			{
				if (retryIndex < RETRY_DELAYS.length)
				{
					scheduleRetry(param, RETRY_DELAYS[retryIndex++]);
				}
				else
				{
					retryIndex = 0;
					callback.showResult(false, context.getText(R.string.vdi_error_fail));
				}
				return;
			}

			retryIndex = 0;
			SystemConfiguration sysConf = SystemConfiguration.getInstance();
			
			boolean isVdePretended = param.getBoolean("pretend_rc", false);
			// A pretended desktop on device type 3 is rewritten as type 1 and connected directly
			// by ip, skipping the rest of this method.
			if (isVdePretended && sysConf.getDeviceType()==3) 
			{
				param.putInt("rctype", 1);
				connectByIp(param);
				return;
			}

			callback.showStartProgress("" + rcID, context.getString(R.string.rdp_connecting));
		}
		else
		{
			if (error != 0)
			{
				Log.logWarn("RdpManager", "Tsmanager returned error code: " + error);
				callback.showResult(false, context.getText(appErrorToResId(error)));
				return;
			}
		}

		activeSession = findExistingSession(param);

		if (activeSession == null)
		{
			activeSession = createSession(param);
			
			if (activeSession == null)
			{
				// createSession has already shown the retry dialog or a failure.
				return;
			}
		}
		else
		{
			// Existing session: hand it the new app parameters. With bit 0x40000000 set it is kept
			// alive; if connected, the bundle is sent at once; otherwise rappPending makes
			// onSessionEvent send it after connecting.
			activeSession.getConnector().getRdpConn().options.setRappParam(param);
			if ((activeSession.getConnStatus() & 0x40000000) != 0)
			{
				activeSession.keepAliveFor(0);
			}
			else if ((activeSession.getConnStatus() & 0x10000000) != 0)
			{
				activeSession.getConnector().getRdpConn().options.newRapp = false;
				activeSession.getConnector().sendVChannelBundle(param);
			}
			else
			{
				// launch the app once the session is connected
				rappPending = true;
				activeSession.getConnector().getRdpConn().options.newRapp = false;
			}
		}

		activeSession.registerHandler(4, handler);
	}

	/**
	 * Runs on the handler's thread for code 14. While any session has a main handler, it
	 * broadcasts ACTION_OOM through the application context instead of shutting down.
	 */
	final void releaseIfIdle()
	{
		if (hasPendingSession())
		{
			Intent intent = new Intent();
			intent.setAction("com.garsadex.vpn.client.awork.action.ACTION_OOM");
			SFApplication.getContext().sendBroadcast(intent);
		}
		else
		{
			shutdown(); // No more pending sessions, go to release stage
		}
	}
}
