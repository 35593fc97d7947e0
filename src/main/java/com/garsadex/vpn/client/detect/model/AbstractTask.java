/*
 * Runs one background job per task on an AsyncTask-based TaskWorker and reports to a TaskListener.
 * execute or start calls onPrepare on the caller's thread. The worker then calls onStart, then
 * runInBackground on a pool thread, and finally onFinished and notifyResult; subclasses fill in
 * these hooks and produceResult. The running flag is set here and cleared by the worker, so start
 * and cancel act only between those points. A task may belong to one TaskManager, whose listener
 * then replaces the task's own.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractTask<Params, Result extends TaskResult> implements Task {
	private static final String TAG = AbstractTask.class.getSimpleName();
	protected Context context;
	private String name;
	/**
	 * Fixed pool of 30 threads shared by every task started through execute.
	 */
	private static final Executor THREAD_POOL = Executors.newFixedThreadPool(30);
	private TaskManager manager = null;
	protected TaskListener listener;
	private TaskWorker worker = null;
	boolean running;

	public AbstractTask(final Context context, final String taskName) {
		this(context, taskName, null);
	}

	public AbstractTask(final Context context, final String taskName, final TaskManager taskManager) {
		this.context = context;
		name = taskName;
		// Each task gets exactly one worker here and never replaces it; an AsyncTask can be
		// executed only once, so a task object runs its job at most once.
		worker = new TaskWorker(this);
		if (taskManager != null) {
			setManager(taskManager);
		}
		running = false;
	}

	public void setManager(final TaskManager taskManager) {
		// A task can join only one manager; any second call, even with null, throws.
		if (this.manager != null) throw new RuntimeException("task cant't managed by multi manager!!");
		if (taskManager != null) {
			taskManager.register(this);
			taskManager.setListener(this, this.listener);
		}
		this.manager = taskManager;
	}

	@Override
	public String getName() {
		return name;
	}

	public void execute() {
		start(null, THREAD_POOL);
	}

	public void start(final Params[] params, final Executor executor) {
		if (!this.running) {
			this.onPrepare();
			// running is set only after the hand-off, so a repeated start is ignored until
			// TaskWorker clears the flag on finish or cancel.
			worker.executeOnExecutor(executor, params);
			this.running = true;
		}
	}

	public boolean isCancelled() {
		return worker.isCancelled();
	}

	public void setListener(final TaskListener listener) {
		if (manager != null) {
			manager.setListener(this, listener);
		} else {
			this.listener = listener;
		}
	}

	@Override
	public void cancel() {
		if (this.running) {
			// The hook runs before the cancel request; cancel(true) may also interrupt the worker
			// thread.
			onCancelHook();
			worker.cancel(true);
		}
	}

	protected void onPrepare() {
	}

	protected void onStart() {
	}

	protected void onCancelled(Result result){
	}

	protected void onCancelHook(){
	}

	protected void onFinished(boolean cancelled) {
	}

	protected void publishProgress(Result... values) {
		this.worker.publish(values);
	}

	// a managing TaskManager's listener takes precedence over the task's own
	private TaskListener getListener() {
		return this.manager != null ? this.manager.getListener() : this.listener;
	}

	protected void notifySuccess(final Result result) {
		final TaskListener strongRefListener = this.getListener();
		if (strongRefListener != null) {
			strongRefListener.onFailure(this, result);
		}
	}

	protected void notifyUpdate(final Result result) {
		final TaskListener strongRefListener = this.getListener();
		if (strongRefListener != null) {
			strongRefListener.onProgress(this, result);
		}
	}

	protected void notifyFailure(final Result result) {
		final TaskListener strongRefListener = this.getListener();
		if (strongRefListener != null) {
			strongRefListener.onSuccess(this, result);
		}
	}

	protected void notifyResult(final Result result, final boolean serious) {
		// Example: a cancelled run arrives here with serious true and listeners receive code -1,
		// while a normal finish gives 0.
		final int resultCode = serious ? -1 : 0;
		final TaskListener strongRefListener = this.getListener();
		if (strongRefListener != null) {
			strongRefListener.onResultCode(this, result, resultCode);
		}
	}

	protected abstract Result runInBackground(final Params... params);

	public abstract Result produceResult();
}
