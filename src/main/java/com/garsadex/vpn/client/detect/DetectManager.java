/*
 * Runs a diagnostic pass, writes its findings into one HTML result file and reports each stage to
 * a UI Handler through numbered messages. The constructor loads custom URLs and binds the MDM
 * service; PrepareEnvTask then waits on mLock until the connection callback, or a failed bind,
 * sets mMdmReady. startDetect writes the HTML head and the base, app and other info, then starts
 * an audit task. DetectTaskListener chains a network task after it, writes each result and finally
 * calls finishDetect, which closes the body and unbinds. Separate tasks package the result
 * together with the logs and upload the package.
 */
package com.garsadex.vpn.client.detect;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.detect.model.AuditDetectTask;
import com.garsadex.vpn.client.detect.model.ManagedTaskListener;
import com.garsadex.vpn.client.detect.model.NetTaskResult;
import com.garsadex.vpn.client.detect.model.NetworkCheckTask;
import com.garsadex.vpn.client.detect.vo.AppInfo;
import com.garsadex.vpn.client.detect.vo.BaseInfo;
import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.ImSecurityInfo;
import com.garsadex.vpn.client.detect.vo.NetworkDetectInfo;
import com.garsadex.vpn.client.detect.vo.OtherInfo;
import com.garsadex.vpn.client.detect.vo.ResourceType;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.logger.LogUploadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class DetectManager
{
	static final String	TAG	= DetectManager.class.getSimpleName();

	Context	            mContext;
	/**
	 * Guards startDetect against re-entry; stopDetect and finishDetect clear it.
	 */
	private boolean	    detecting	     = false;
	/**
	 * Monitor shared with the MDM connection callbacks and PrepareEnvTask for the mMdmReady
	 * handshake.
	 */
	final Object	    mLock	         = new Object();
	/**
	 * Shared formatter for the timestamp in packaged result file names.
	 */
	private static SimpleDateFormat	dateFormat	= new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	private PrepareEnvTask	      mPrepareEnvTask;
	private SendLogTask	          mSendLogTask;
	private PackageLogTask	      mPackageLogTask;
	private File	              mResultFile;
	IMdmManager	      mMdmManager;
	boolean	          mMdmBound;
	MdmListener	      mMdmPolicy;
	MdmInfo	          mCaHeartbeat;

	NetworkCheckTask	          mNetworkDetect;
	ImSecurityInfo	              mImSecurityInfo;
	NetworkDetectInfo	          mConnectionInfo;
	AuditDetectTask	              mIMSecurityDetect;

	/**
	 * Set once the MDM connection has reported back, whether or not it succeeded; PrepareEnvTask
	 * blocks until then.
	 */
	boolean	          mMdmReady	     = false;
	/**
	 * Counts cancelled runs; finishDetect reports it in both message arguments.
	 */
	int	              mDetectOverCount   = 0;
	private int	      mCurrentMode	 = 0;

	private List<ConnectionInfo>	mCustomItems;
	private BaseInfo	           mBaseInfo;
	private AppInfo	               mAppInfo;
	private OtherInfo	           mOtherInfo;

	private ServiceConnection	             mMdmConnection	   = new MdmServiceConnection(this);

	private ManagedTaskListener	             mDetectListener	 = new DetectTaskListener(this);

	/**
	 * Held weakly so this manager does not keep a discarded Handler alive; messages are dropped
	 * once it is gone.
	 */
	private WeakReference<Handler>	         mWeakHandler;

	public DetectManager(Context context, Handler handler, File resultFile)
	{
		mContext = context;
		mWeakHandler = new WeakReference<Handler>(handler);
		mResultFile = resultFile;
		loadCustomItems();
	}

	private void loadCustomItems()
	{
		mCustomItems = DetectUtils.loadDetectUrls(mContext);
		// Because binding starts at construction, the ready flag may already be set when
		// PrepareEnvTask runs, and in that case the task does not wait.
		bindMdmService();
	}

	public void startPrepare()
	{
		mPrepareEnvTask = new PrepareEnvTask(this);
		mPrepareEnvTask.execute();
	}

	public void startDetect(int mode)
	{
		// A second call while a run is in progress is ignored, and so is its mode.
		if (!detecting)
		{
			detecting = true;
			mCurrentMode = mode;
			runDetect();
		}
	}

	public void stopDetect()
	{
		if (detecting)
		{
			Log.logDebug(TAG, "stopDetect..");
			detecting = false;
			// With the result file cleared, finishDetect skips writing the closing body tag.
			mResultFile = null;
			if (mPrepareEnvTask != null)
			{
				// cancel(true) interrupts the worker thread, which ends PrepareEnvTask's wait on
				// mLock.
				mPrepareEnvTask.cancel(true);
			}
			if (mPackageLogTask != null)
			{
				mPackageLogTask.cancel(true);
			}
			if (mSendLogTask != null)
			{
				mSendLogTask.cancel(true);
			}
			if (mIMSecurityDetect != null)
			{
				mIMSecurityDetect.cancel();
			}
			if (mNetworkDetect != null)
			{
				mNetworkDetect.cancel();
			}

		}
	}

	public void startSendLog(final File packageFile)
	{
		mSendLogTask = new SendLogTask(this, packageFile);
		mSendLogTask.execute();
	}

	public void startPackageLog(final File logDir, int netReqTimeout)
	{
		mPackageLogTask = new PackageLogTask(this, logDir, netReqTimeout);
		mPackageLogTask.execute();
	}

	final void sendMessage(int action, int arg1, int arg2, Object info)
	{
		// Messages are dropped silently when no Handler was given or the Handler has been
		// collected.
		if (mWeakHandler != null)
		{
			Handler handler = mWeakHandler.get();
			if (handler != null)
			{
				Message msg = handler.obtainMessage(action, arg1, arg2, info);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The shorter forms fill the remaining arguments with zero and a null object.
	 */
	final void postMessage(int action, int arg1, int arg2)
	{
		sendMessage(action, arg1, arg2, null);
	}

	void postStatus(int action, int arg1)
	{
		postMessage(action, arg1, 0);
	}

	void postState(int action)
	{
		postStatus(action, 0);
	}

	private void runDetect()
	{
		if (detecting)
		{
			// State 1 marks the start of a run, before anything is written.
			postState(1);
			
			mBaseInfo = new BaseInfo(mContext);
			mOtherInfo = new OtherInfo(mContext);
			mAppInfo = new AppInfo(mContext);
			
			try
			{
				// The head and the body opening are written first with append set, then the three
				// local info results. A write failure is only logged, and the run still goes on to
				// the audit task.
				StringBuilder builder = new StringBuilder();
				DetectUtils.appendHtmlDocument(builder);
				DetectUtils.appendBodyOpen(builder);
				DetectUtils.writeString(mResultFile, builder.toString(), true);
				
				writeResult(mBaseInfo);
				writeResult(mAppInfo);
				writeResult(mOtherInfo);
			} catch (Exception e)
			{
				Log.logErrorThrowable(TAG, "write detect result failed!", e);
			}
			startAuditDetect();
		}
	}

	/**
	 * Renders each group as a heading followed by a table of its entries. For example, a group
	 * whose only entry has type 4 gets a heading and a table with no header row, while a group of
	 * three normal entries gets the two-column header row and three result rows.
	 */
	public String buildResultText(NetTaskResult result)
	{
		StringBuilder builder = new StringBuilder();
		List<DetectResultGroup> groups = result.getItems();
		int gCount = groups.size();
		for (int i = 0; i < gCount; i++)
		{
			List<DetectResultEntry> items = groups.get(i).getItems();
			DetectUtils.appendHeading(builder, groups.get(i).getTitle());

			DetectUtils.appendTableOpen(builder);
			// a group holding a single table entry gets no header row
			if (items.size() != 1 || items.get(0).getType() != 4)
			{
				DetectUtils.appendRowWithWidths(builder, DetectLevel.LEVEL_NORMAL, new int[]{50, -1}, "项目", "值");
			}
			
			for (DetectResultEntry entry : items)
			{
				DetectUtils.appendResult(builder, entry);
			}
			DetectUtils.appendTableClose(builder);
		}
		return builder.toString();
	}

	void writeResult(NetTaskResult result)
	{
		try
		{
			// result.clear() runs before rendering. Message 2 with arg1 5 and the result object is
			// sent even when the write fails.
			result.clear();
			String html = buildResultText(result);
			DetectUtils.writeString(mResultFile, html, true);
		} catch (Exception e)
		{
			Log.logErrorThrowable(TAG, "write detect result failed!", e);
		}
		sendMessage(2, 5, 0, result);
	}

	private void startAuditDetect()
	{
		// The policy and security state come from onServiceConnected and stay null unless that
		// callback set them.
		mIMSecurityDetect = new AuditDetectTask(mContext, "audit", mMdmPolicy, mCaHeartbeat);
		mIMSecurityDetect.setListener(mDetectListener);
		mIMSecurityDetect.execute();
	}

	/**
	 * DetectTaskListener calls this after the audit result is written. It reads mBaseInfo, so
	 * runDetect must have run first.
	 */
	final void startNetworkDetect()
	{
		HashSet<ConnectionInfo> items = buildDetectItems();
		mNetworkDetect = new NetworkCheckTask(mContext, "network detect", mCaHeartbeat, items);
		mNetworkDetect.setListener(mDetectListener);
		mNetworkDetect.execute();
	}

	final void finishDetect()
	{
		Log.logDebug(TAG, "handleOverMsg...");
		// The closing body tag is written only for a live run that still has a result file; the
		// unbind and message 3 follow in every case.
		if (detecting && mResultFile != null)
		{
			try
			{
				DetectUtils.writeString(mResultFile, DetectUtils.appendBodyClose(new StringBuilder()).toString(), true);
			} catch (Exception e)
			{
				Log.logErrorThrowable(TAG, "write detect result failed!", e);
			}
		}

		unbindMdmService();

		// arg1 is the negated cancel count and arg2 the count itself: one cancelled run gives -1
		// and 1, none gives 0 and 0.
		postMessage(3, 0 - mDetectOverCount, mDetectOverCount);
		detecting = false;
	}

	/**
	 * Returns whatever LogUploadUtils.exportLog produces, not the copied HTML file. It returns
	 * null when resultFile is null or the log directory is missing.
	 */
	final File packageLog(File resultFile, int netReqTimeout)
	{
		// copy detect result into the log directory and export the log package
		File logFile = null;
		if (resultFile != null)
		{
			// The timestamp pattern uses dashes and underscores only, so the result can serve as a
			// file name.
			String fileName = "detect_result_" + dateFormat.format(new Date()) + ".html";
			// getLogDir calls Log.clearTestDir before the files below are written into that
			// directory.
			File logDir = getLogDir();
			if (logDir != null && logDir.exists())
			{
				logFile = new File(logDir, fileName);
				// Any file already present under the same name is deleted first.
				logFile.delete();
				BaseInfo info = mBaseInfo;
				// If no run has happened yet, a fresh BaseInfo supplies the session id and token.
				if (info == null)
				{
					info = new BaseInfo(SFApplication.getContext());
				}
				// The session id goes to conf.csp.xml and the session token to rclist.csp.xml,
				// both in the test directory.
				writeConf(info.sessionId);
				writeRclist(info.sessionToken);
				DetectUtils.copyFile(resultFile, logFile);
				logFile = LogUploadUtils.exportLog(netReqTimeout);
			}
		}
		return logFile;
	}

	/**
	 * Writes a String or a byte[] configuration, passing false where the result writes pass true.
	 * A null value writes nothing; other types and write errors are only logged.
	 */
	private void writeConf(Object conf)
	{
		File confFile = new File(Log.getTestDir(), "conf.csp.xml");
		if (conf != null)
		{
			try
			{
				if (conf instanceof String)
				{
					String confText = (String) conf;
					DetectUtils.writeString(confFile, confText, false);
				} else if (conf instanceof byte[])
				{
					byte[] confData = (byte[]) conf;
					DetectUtils.writeBytes(confFile, confData, 0, confData.length, false);
				} else
				{
					Log.logWarn(TAG, "unknown conf type!conf=" + conf);
				}
			} catch (Exception e)
			{
				Log.logWarnThrowable(TAG, "write file failed!", e);
			}
		}
	}
	
	/**
	 * Same handling as writeConf, but the target is rclist.csp.xml.
	 */
	private void writeRclist(Object conf)
	{
		File confFile = new File(Log.getTestDir(), "rclist.csp.xml");
		if (conf != null)
		{
			try
			{
				if (conf instanceof String)
				{
					String confText = (String) conf;
					DetectUtils.writeString(confFile, confText, false);
				} else if (conf instanceof byte[])
				{
					byte[] confData = (byte[]) conf;
					DetectUtils.writeBytes(confFile, confData, 0, confData.length, false);
				} else
				{
					Log.logWarn(TAG, "unknown conf type!conf=" + conf);
				}
			} catch (Exception e)
			{
				Log.logWarnThrowable(TAG, "write file failed!", e);
			}
		}
	}

	private boolean bindMdmService()
	{
		// Calls made while already bound do nothing and return true.
		if (!mMdmBound)
		{
			Intent intent = new Intent(mContext, MdmService.class);
			boolean ok = SFApplication.getContext().bindService(intent, mMdmConnection, Context.BIND_AUTO_CREATE);
			if (!ok)
			{
				Log.logDebug(TAG, "bind mdm service fail");
				mMdmBound = false;
				// No connection callback will come, so PrepareEnvTask is released here as the
				// connection does on failure.
				synchronized (mLock)
				{
					mMdmReady = true;
					mLock.notifyAll();
				}
			} else
			{
				Log.logDebug(TAG, "bind mdm service success");
				mMdmBound = true;
			}
		}
		return mMdmBound;
	}

	private void unbindMdmService()
	{
		if (mMdmBound)
		{
			SFApplication.getContext().unbindService(mMdmConnection);
		}
	}

	private File getLogDir()
	{
		File dir = Log.getTestDir();
		Log.clearTestDir();
		return dir;
	}

	/**
	 * Collects every endpoint for the network check; the HashSet drops entries that
	 * ConnectionInfo's equals and hashCode treat as duplicates. The three host entries always go
	 * in. The AC heartbeat entry goes in only when access control is open. The IM and keyword
	 * entries go in only when IM security and AC are both enabled.
	 */
	private HashSet<ConnectionInfo> buildDetectItems()
	{
		HashSet<ConnectionInfo> allItem = new HashSet<ConnectionInfo>();
		allItem.add(new ConnectionInfo("vpn", mBaseInfo.vpnHost));
		allItem.add(new ConnectionInfo("mdm", mBaseInfo.mdmHost));
		allItem.add(new ConnectionInfo("app store", mBaseInfo.appStoreHost));
		if (mCaHeartbeat != null && mCaHeartbeat.isOpenAcAccessCtl)
		{
			String url = ConnectionInfo.buildIpUrl(mCaHeartbeat.acIp, mCaHeartbeat.acHeartPort);
			allItem.add(new ConnectionInfo("ac heart", url));
		}
		if (mImSecurityInfo != null && mImSecurityInfo.imSecurityEnabled && mImSecurityInfo.acEnabled)
		{
			String imUrl = ConnectionInfo.buildIpUrl(mImSecurityInfo.acIp, mImSecurityInfo.acImPort);
			String keywordUrl = ConnectionInfo.buildIpUrl(mImSecurityInfo.acIp, mImSecurityInfo.acKeywordPort);
			allItem.add(new ConnectionInfo("AC IM", imUrl));
			allItem.add(new ConnectionInfo("ac keyword", keywordUrl));
		}
		// The system property detect.internet (a URL or ip://a.b.c.d:port) stands in for the public sites (a test host).
		String internet = System.getProperty("detect.internet");
		if (internet != null)
		{
			allItem.add(new ConnectionInfo("internet", internet, ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		} else
		{
		allItem.add(new ConnectionInfo("baidu", "http://www.baidu.com", ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		allItem.add(new ConnectionInfo("baiduip1", "ip://14.215.177.37:80", ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		allItem.add(new ConnectionInfo("baiduip2", "ip://14.215.177.38:80", ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		allItem.add(new ConnectionInfo("qq", "http://www.qq.com", ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		allItem.add(new ConnectionInfo("sina", "http://www.sina.com", ResourceType.RESOURCE_TYPE_INTERNET, 5000));
		}
		// Custom URLs loaded at construction are added last.
		if (mCustomItems != null)
		{
			for (ConnectionInfo item : mCustomItems)
			{
				allItem.add(item);
			}
		}
		return allItem;
	}

}
