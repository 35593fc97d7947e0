/*
 * Callbacks invoked by AbstractTask's notify methods; onResultCode receives 0 after a normal
 * finish or -1 after a cancel.
 */
package com.garsadex.vpn.client.detect.model;

public interface TaskListener<T extends Task, R extends TaskResult> {
	public void onSuccess(T task, R resultList);
	public void onResultCode(T task, R resultList, final int code);
	public void onFailure(T task, R resultList);
	public void onProgress(T task, R resultList);
}
