/*
 * AsyncTask that drives one AbstractTask. Before the job it publishes the current result, then
 * blocks on its lock until onProgressDone has run the task's onStart on the UI thread. Only then
 * does it call runInBackground, which it skips when cancelled. On finish or cancel it clears the
 * task's running flag, wakes any waiter, and calls onFinished and notifyResult. The done flag,
 * guarded by lock, records whether that start hand-off has happened.
 */
package com.garsadex.vpn.client.detect.model;

import android.os.AsyncTask;

final class TaskWorker extends AsyncTask<Object, TaskResult, TaskResult> {
	final AbstractTask task;
	private final Object lock = new Object();
	private boolean done = false;

	TaskWorker(final AbstractTask myTask) {
		this.task = myTask;
	}

	protected TaskResult doInBackground(final Object... params) {
		return work(params);
	}

	protected void onCancelled(TaskResult result) {
		finishCancelled(result);
	}

	protected void onPostExecute(TaskResult result) {
		finishResult(result);
	}

	protected void onPreExecute() {
		this.task.notifyUpdate(this.task.produceResult());
	}

	protected void finishCancelled(TaskResult result) {
		((AbstractTask) this.task).running = false;
		synchronized (this.lock) {
			// Wakes a worker still waiting for onStart so it can return.
			this.lock.notifyAll();
		}
		this.task.onFinished(true);
		this.task.notifyResult(result, true);
	}

	protected void finishResult(TaskResult result) {
		((AbstractTask) this.task).running = false;
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
		this.task.onFinished(false);
		this.task.notifyResult(result, false);
	}

	// the first progress update runs onStart on the UI thread and releases the worker
	protected void onProgressDone(TaskResult... values) {
		// Later calls come from the task's own publishProgress while runInBackground runs; they
		// skip the block and are dropped once cancelled.
		TaskResult data = values != null ? values[0] : null;
		synchronized (this.lock) {
			if (!this.done) {
				this.done = true;
				this.task.onStart();
				this.task.notifySuccess(data);
				this.lock.notifyAll();
				return;
			}
		}
		if (!isCancelled()) {
			this.task.onCancelled(data);
			this.task.notifyFailure(data);
		}
	}

	protected void onProgressUpdate(TaskResult... values) {
		this.onProgressDone(values);
	}

	public void publish(TaskResult... result) {
		this.publishProgress(result);
	}

	protected TaskResult work(final Object... parms) {
		TaskResult data = this.task.produceResult();
		this.publishProgress(new TaskResult[]{data});
		// wait until onStart has run on the UI thread
		synchronized (this.lock) {
			if (!this.done && !isCancelled()) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {}
			}
		}
		if (isCancelled()) {
			return this.task.produceResult();
		} else {
			return this.task.runInBackground(parms);
		}
	}
}
