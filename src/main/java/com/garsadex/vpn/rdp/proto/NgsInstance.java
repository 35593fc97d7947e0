/*
 * Wraps a native session handle. The constructor passes the connection to ngsInit and keeps the
 * returned int as mInstance, and throws if that handle is 0. Each public method first tests the
 * handle: when it is 0 it logs and returns a failure value (false, -1, 0 or nothing) without
 * calling native code; otherwise it forwards its arguments to the private native method of the
 * same name, with the handle first. ngsUninit tears the handle down and resets it to 0, so any
 * later call takes the failure path. mWillDisconnect pairs ngsConnect with ngsDisconnect so that
 * only one native disconnect runs per connect.
 */
package com.garsadex.vpn.rdp.proto;

import android.graphics.Bitmap;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class NgsInstance {

	static private final String TAG = "NgsInstance";

	/**
	 * A value of 0 means there is no usable native instance, either because ngsUninit has run or
	 * because construction failed; every wrapper checks for it.
	 */
	private int mInstance = 0;
	/**
	 * Set by ngsDisconnect and cleared by ngsConnect, so repeated disconnect calls reach native
	 * code once per connection.
	 */
	private boolean mWillDisconnect = false;

	/**
	 * A null connection and a native init that returns 0 both throw RdpException, so any
	 * constructed object starts with a nonzero handle.
	 */
	public NgsInstance(RdpConn rdpConn) throws RdpException
	{
		if (null == rdpConn)
		{
			Log.logError(TAG, "rdpConn is null.");
			throw new RdpException("rdpConn is null.");
		}

		mInstance = ngsInit(rdpConn);
		if (0 == mInstance)
		{
			throw new RdpException("ngs init failed.");
		}
	}

	public boolean ngsConnect(int caps) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		boolean bRet = false;

		// Clears the flag before connecting so that the next ngsDisconnect call for this
		// connection reaches native code again.
		mWillDisconnect = false;

		bRet = ngsConnect(mInstance, caps);

		return bRet;
	}

	/**
	 * Returns -1 when there is no handle; otherwise it passes on the native integer result
	 * unchanged.
	 */
	public int ngsLoop(Bitmap bitmap) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return -1;
		}

		int iRet = 0;

		iRet = ngsLoop(mInstance, bitmap);

		return iRet;
	}

	public void ngsDisconnect() {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		// If ngsDisconnect is called twice in a row, the first call sets the flag and disconnects,
		// and the second sees true and does nothing until ngsConnect clears it.
		if (!mWillDisconnect)
		{
			mWillDisconnect = true;
			ngsDisconnect(mInstance);
		}
	}

	public boolean ngsReconnect(int width, int height, int bpp, int caps, int flags) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		return ngsReconnect(mInstance, width, height, bpp, caps, flags);
	}

	public void ngsReset() {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		ngsReset(mInstance);
	}

	public int sendMouseInput(int mode, int x, int y) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return -1;
		}

		return sendMouseInput(mInstance, mode, x, y);
	}

	public int sendKbInput(int flag, int scancode, int time) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return -1;
		}

		return sendKbInput(mInstance, flag, scancode, time);
	}

	public int sendKbSynchronize(int flag) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return -1;
		}

		return sendKbSynchronize(mInstance, flag);
	}

	public boolean sendSrapResolutionReq(int width, int height) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		return sendSrapResolutionReq(mInstance, width, height);
	}

	public boolean resizeWindow(Bitmap bitmap, int width, int height) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		return resizeWindow(mInstance, bitmap, width, height);
	}

	public boolean sendVCPacket(int channelId, byte[] streamBuffers, int length) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		return sendVCPacket(mInstance, channelId, streamBuffers, length);
	}

	public void fetchRect(int[] arrays) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		fetchRect(mInstance, arrays);
	}

	/**
	 * Passes the new connection to native code with the existing handle; mInstance is not
	 * replaced, whatever the result.
	 */
	public boolean ngsReinit(RdpConn pRdpConn) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		boolean bRet = ngsReinit(mInstance, pRdpConn);

		return bRet;
	}

	public void ngsUninit() {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		// The handle is zeroed after native teardown, so a second ngsUninit only logs, and every
		// other wrapper returns its failure value.
		ngsUninit(mInstance);
		mInstance = 0;
	}

	/**
	 * When there is no handle this returns 0, not -1 as the input senders do, so a caller that
	 * reads the result as a byte count sees no data.
	 */
	public int fetchWaveData(byte[] buffers) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return 0;
		}

		return fetchWaveData(mInstance, buffers);
	}

	public void completeWaveData() {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		completeWaveData(mInstance);
	}

	public void updateSndFormat(byte[] buffer) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		updateSndFormat(mInstance, buffer);
	}

	public void cleanSoundQueue() {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		cleanSoundQueue(mInstance);
	}

	public void updateAudinFormat(byte[] buffer) {
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return;
		}

		updateAudinFormat(mInstance, buffer);
	}

	public boolean updateUsbMap(int deviceId, int type, int status)
	{
		if (0 == mInstance)
		{
			Log.logError(TAG, "ngs instance is null.");
			return false;
		}

		return updateUsbMap(mInstance, deviceId, type, status);
	}

	/**
	 * Returns 0 once ngsUninit has run; before that it returns the nonzero value from ngsInit.
	 */
	public int getNGSInstance()
	{
		return mInstance;
	}

	/**
	 * Each native method except ngsInit takes the handle produced by ngsInit as its first
	 * argument.
	 */
	private native int ngsInit(RdpConn pRdpConn);

	private native int ngsLoop(int nInstance, Bitmap bitmap);

	private native void ngsDisconnect(int nInstance);

	private native boolean ngsConnect(int nInstance, int caps);

	private native boolean ngsReconnect(int nInstance, int width, int height, int bpp, int caps, int flags);

	private native void ngsReset(int nInstance);

	private native int sendMouseInput(int nInstance, int mode, int x, int y);

	private native int sendKbInput(int nInstance, int flag, int scancode, int time);

	private native int sendKbSynchronize(int nInstance, int flag);

	private native boolean sendSrapResolutionReq(int nInstance, int width, int height);

	private native boolean resizeWindow(int nInstance, Bitmap bitmap, int width, int height);

	/**
	 * The three unnamed parameters take the wrapper's channelId, streamBuffers and length, in that
	 * order.
	 */
	private native boolean	sendVCPacket(int instance, int firstParameter, byte[] secondParameter, int thirdParameter);

	private native void fetchRect(int nInstance, int[] arrays);

	private native boolean ngsReinit(int nInstance, RdpConn pRdpConn);

	private native void ngsUninit(int nInstance);

	private native int fetchWaveData(int nInstance, byte[] buffers);

	private native void completeWaveData(int nInstance);

	private native void updateSndFormat(int nInstance, byte[] buffer);

	private native void cleanSoundQueue(int nInstance);

	private native void updateAudinFormat(int nInstance, byte[] buffers);

	private native boolean updateUsbMap(int nInstance, int deviceId, int type, int status);

}
