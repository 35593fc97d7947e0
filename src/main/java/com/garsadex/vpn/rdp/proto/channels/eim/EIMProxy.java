/*
 * Declares the native calls that create an EIM session and check, transfer or cancel a file, each
 * keyed by session id and file id.
 */
package com.garsadex.vpn.rdp.proto.channels.eim;

public class EIMProxy
{
	private EIMVChannel mChannle;

	public native boolean eimTransFile(int sessionId, short fileId);

	public native void eimTransCancel(int sessionId, short fileId);

	public native void eimCheck(int sessionId, String filePath, short fileId);

	public native void eimCreate(int sessionId, String type);

	public EIMProxy()
	{

	}

	public EIMProxy(EIMVChannel channel)
	{
		mChannle = channel;
	}

}
