/*
 * Wraps a native session library, loaded when the class is first used, behind the single instance
 * held by MdmSessionHolder. The native handle nativePtr is created by init and cleared by uninit;
 * startService, stopService, setConfig and notifyConnectivityChange do nothing or return false
 * while it is 0. startService also registers a connectivity receiver that pushes availability
 * changes to the native layer, and stopService removes it before stopping the native side. Request
 * objects are created per message type and send through request and requestSendFile, which pass
 * the handle straight to native code.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Hashtable;

/*
 * MDM session 服务模块
 */
public class MdmSessionService
{
	/**
	 * TAG.
	 */
	public final static String TAG = "mdm_" + MdmSessionService.class
			.getSimpleName();

	static
	{
		// The log lines around loadLibrary show whether loading finished; if the library cannot be
		// loaded, loadLibrary throws and class initialization fails.
		Log.logDebug( TAG, "load so....s" );
		System.loadLibrary("session");
		Log.logDebug( TAG, "load so....e" );
	}

	private Context				appContext;

	//本进程session
	private Hashtable<Integer, MdmSessionRequest> sessions = new Hashtable<Integer, MdmSessionRequest>();

	//连接信息
	String mobileId;
	String token;
	String serverAddress;
	int serverPort;
	int sendTimeout;
	int receiveTimeout;
	
	//网络是否可用
	boolean networkAvailable = false;
	private MdmSessionService$NetworkBroadcastReceiver networkReceiver;
	/**
	 * Guards unregisterNetworkReceiver, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	
	//底层句柄
	private long nativePtr = 0;
	
	MdmSessionService()
	{
		super();
		appContext = SFApplication.getContext();
	}

	/**
	 * Returns the cached request for msgType, creating and caching it on first use, so all callers
	 * with the same msgType share one object; config is only used when the object is created.
	 */
	public synchronized MdmSessionRequest getSession( MdmConfig config, int msgType )
	{
		MdmSessionRequest session = sessions.get( msgType );
		Log.logDebug( TAG, "getMdmSession....config=" + config + " msgType=" + msgType );

		// 没有就创建一个
		if ( session == null )
		{
			session = new MdmSessionRequest( config, msgType, this );
			sessions.put( msgType, session );
		}
		return session;
	}
	
	/**
	 * Unlike getSession, this always builds a new request and never caches it.
	 */
	public synchronized MdmSessionRequest newSession(MdmConfig config, int msgType)
	{
	    Log.logDebug( TAG, "getMdmSessionOuter....config=" + config + " msgType=" + msgType );
	    return new MdmSessionRequest( config, msgType, this );
	}

	public synchronized boolean init()
	{
		boolean ret = true;

		// A second init keeps the existing handle and returns true; false comes only when the
		// native init yields 0.
		if ( nativePtr == 0 )
		{
			nativePtr = native_init( Build.VERSION.SDK_INT );

			Log.logDebug( TAG, "init..mPtr=" + nativePtr );
			if ( nativePtr == 0 )
			{
				ret = false;
			}
		}
		return ret;
	}

	public synchronized boolean startService()
	{
		boolean ret = false;
		if ( nativePtr != 0 )
		{
			// Refreshes the stored availability before the receiver is registered, so its first
			// comparison is against the current state rather than the initial false.
			networkAvailable = isNetworkAvailable();
			Log.logDebug( TAG, "startService..mIsNetworkAvailable:" + networkAvailable );
			// Native calls return 0 on success; any other value makes this return false and leaves
			// the receiver unregistered.
			if ( native_startService( nativePtr ) == 0 )
			{
				ret = true;
			}
			//底层线程成功后再注册广播,注销时反顺序
			if(ret)
			{
				registerNetworkReceiver();
			}
		}
		return ret;
	}

	public synchronized boolean stopService()
	{
		boolean ret = false;
		if ( nativePtr != 0 )
		{
			// Unregistered before the native stop so no connectivity change reaches the native
			// layer while it stops; the flag keeps repeated stopService calls from unregistering
			// twice.
			unregisterNetworkReceiver();
			Log.logDebug( TAG, "stopService.." );
			if ( native_stopService( nativePtr ) == 0 )
			{
				ret = true;
			}
		}
		return ret;
	}

	public synchronized boolean uninit()
	{
		boolean ret = false;
		if ( nativePtr != 0 )
		{
			Log.logDebug( TAG, "uninit.." );
			int result = native_uninit( nativePtr );
			// Cleared whatever the native result, so after uninit every handle-guarded method does
			// nothing until init runs again.
			nativePtr = 0;
			if ( result == 0 )
			{
				ret = true;
			}
		}
		return ret;
	}

	public synchronized void notifyConnectivityChange( boolean isNetworkAvailable )
	{
		if ( nativePtr != 0 )
		{
			Log.logDebug( TAG, "connectivity change.." );
			native_connectivityChange( nativePtr, isNetworkAvailable );
		}
	}

	public synchronized boolean setConfig( String mobileId, String token, String serverAddress, int serverPort, int send_timeout,  int receive_timeout )
	{
		if ( nativePtr == 0 )
		{
			return false;
		}
		
		Log.logInfo( TAG, "setConfig..." +
				  "old mobileId:" + this.mobileId + " mobileId:" + mobileId +
				" server:" + serverAddress +":" + serverPort );
		
		
		// Fields are set before the native call, so they hold the new values even when
		// native_setConfig fails and this returns false.
		this.mobileId = mobileId;
		this.token = token;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.sendTimeout = send_timeout;
		this.receiveTimeout = receive_timeout;
		
		if( native_setConfig( nativePtr ,  mobileId,  token,  serverAddress,serverPort,send_timeout, receive_timeout ) == 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * register receiver.
	 * */
	private void registerNetworkReceiver() 
	{
		// A new receiver is built on each start, so a stop followed by a start registers a fresh
		// instance.
		networkReceiver = new MdmSessionService$NetworkBroadcastReceiver(this);
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		appContext.registerReceiver(networkReceiver, mFilter);
		receiverRegistered = true;
	}

	/**
	 * un-register receiver.
	 * */
	private void unregisterNetworkReceiver() 
	{
		if (receiverRegistered) {
			appContext.unregisterReceiver(networkReceiver);
		}

		receiverRegistered = false;
	}

	final boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// With no active network, info is null and the network counts as unavailable.
		return null != info && info.isAvailable();
		
	}

	
	public static MdmSessionService getInstance()
	{
		return MdmSessionHolder.sessionService;
	}
	
	/**
	 * Unlike the lifecycle methods, this is not synchronized and does not check nativePtr before
	 * passing it to native code.
	 */
	byte[] request( int msg_type, byte[] sendBuffer, int length, int send_timeout,
			int receive_timeout )
	{
		return native_request( nativePtr, msg_type, sendBuffer, length, send_timeout, receive_timeout );
	}
	
	byte[] requestSendFile(
            int msg_type,
            byte[] sendBuffer,
            int length,    
            String path,
            int send_timeout,
            int receive_timeout   
            )
	{
	     Log.logDebug( TAG, "file send(msgType=" + msg_type+ " datalen:"+length + " stimeout:" + send_timeout + " rtimeout:" + receive_timeout + " filename:" + path );
	     return native_requestSendFile( nativePtr, msg_type, sendBuffer, length, path, send_timeout, receive_timeout );
	}
	
	private native long native_init( int sdk_version );

	private native int native_startService( long ptr );

	private native int native_stopService( long ptr );

	private native int native_uninit( long ptr );

	private native int native_setConfig( long ptr, String mobileId, String token, String serverAddress, int serverPort, int send_timeout,
			int receive_timeout );

	private native void native_connectivityChange( long ptr, boolean isNetworkAvailable );

	private native byte[] native_request( long ptr,int msg_type, byte[] sendBuffer, int length, int send_timeout,int receive_timeout);

	private native byte[] native_requestSendFile( long ptr,int msg_type, byte[] sendBuffer, int length,    String path,int send_timeout,int receive_timeout);
	
}
