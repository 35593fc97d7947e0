/*
 * Keeps a bounded in-memory list of recent log lines behind one shared instance taken from
 * RealTimeLogHolder. It forwards each pushed line to one optional listener, or an empty string
 * after clear. push and clear are synchronized, so list changes and the listener calls they make
 * happen one at a time.
 */
package com.garsadex.vpn.client.phone.setting;

import java.util.LinkedList;

public class RealTimeLogModel {
	public LinkedList<String> mRealTimeLogs = new LinkedList<String>();

	private StringCallback mRealTimeLogUpdateListener = null;
	
	public final static int MAX_LOGS_NUM = 200;
	
	RealTimeLogModel(){}
	
	public synchronized void push(String log) {
		// The size check runs before adding, so the list settles at MAX_LOGS_NUM + 1 lines. Once
		// it holds 201 entries, each push drops the oldest line and adds the new one.
		if(mRealTimeLogs.size() > MAX_LOGS_NUM) {
			mRealTimeLogs.removeFirst();
		}
		mRealTimeLogs.add(log);
		if(mRealTimeLogUpdateListener != null) {
			mRealTimeLogUpdateListener.onMessage(log);
		}
	}
	
	public static void staticPush(String log) {
		getInstance().push(log);
	}
	
	public synchronized void clear() {
		mRealTimeLogs.clear();
		if(mRealTimeLogUpdateListener != null) {
			mRealTimeLogUpdateListener.onMessage("");
		}
	}
	
	public void setRealTimeUpdateListener(StringCallback listener) {
		mRealTimeLogUpdateListener = listener;
	}
	
	public synchronized void unsetRealTimeUpdateListener() {
		mRealTimeLogUpdateListener = null;
	}
	
	public static final RealTimeLogModel getInstance() {
		return RealTimeLogHolder.logModel;
	}

}
