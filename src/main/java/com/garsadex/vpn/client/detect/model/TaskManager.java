/*
 * Tasks are added with register before start; each gets a TaskState that holds its lifecycle
 * constant and its listener. start executes every registered task and counts it as pending. Tasks
 * report back through the TaskEventDispatcher returned by getListener, which forwards each
 * callback to that task's listener. The dispatcher decrements the pending count on onResultCode
 * and calls onAllFinished when it reaches zero.
 */
package com.garsadex.vpn.client.detect.model;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of a group of tasks, starts and cancels them together and
 * reports through {@link #onAllFinished(boolean)} when all started tasks have finished.
 */
public abstract class TaskManager {
    private static final String TAG = TaskManager.class.getSimpleName();
    /**
     * Keyed by task identity as defined by Task's equals and hashCode; package-visible so the
     * dispatcher can look up states.
     */
    Hashtable<Task, TaskState> tasks = new Hashtable<Task, TaskState>();
    private TaskEventDispatcher dispatcher = new TaskEventDispatcher(this);
    private boolean running  = false;
    private boolean stopped    = false;
    boolean cancelled = false;
    /**
     * Incremented once per task in start and decremented once per onResultCode.
     */
    private int pendingCount = 0;

    public TaskManager() {

    }

    public Task register(Task task) {
        // A null task returns null; registering after start throws; registering the same task
        // twice keeps its existing state and listener.
        if (null == task) {
            return null;
        } else if (running) {
            throw new RuntimeException("manager has running,can't manage new task!");
        }
        if (!tasks.containsKey(task)) {
            TaskState state = new TaskState();
            tasks.put(task, state);
        }
        return task;
    }

    public void setListener(Task task ,TaskListener listener) {
        // Does nothing for a task that is not registered, so register must come first.
        TaskState state = tasks.get(task);
        if (state != null) {
            state.listener = listener;
        }
    }

    public TaskListener getListener() {
        // Returns the shared dispatcher, not a per-task listener; callbacks sent to it are routed
        // by task to the listener set with setListener.
        return dispatcher;
    }

    public void start() {
        // running is never reset, so a manager can be started only once.
        if (running) {
            return;
        }
        running = true;
        // start all registered tasks
        for (Map.Entry<Task, TaskState> entry : tasks.entrySet()) {
            entry.getValue().state = TaskState.STATE_STARTED;
            entry.getKey().execute();
            incrementPending();
        }
    }

    /**
     * Cancels all started tasks that were not already stopped.
     */
    public void stop() {
        // Runs only once. Only tasks still in STATE_STARTED are cancelled, and finished ones are
        // skipped; pendingCount is not changed here.
        if (stopped) {
            return;
        }
        stopped = true;
        for (Map.Entry<Task, TaskState> entry : tasks.entrySet()) {
            TaskState taskState = entry.getValue();
            if (taskState.state == TaskState.STATE_STARTED) {
                taskState.state = TaskState.STATE_STOPPED;
                entry.getKey().cancel();
            }
        }
    }

    /**
     * Returns the Hashtable's live key view, so it reflects later registrations.
     */
    public Set<Task> getTasks() { return tasks.keySet(); }

    /**
     * Called when all started tasks have finished.
     *
     * @param cancelled whether any task finished with exit code -1.
     */
    public abstract void onAllFinished(boolean cancelled);

    /**
     * Package-level entry point that the dispatcher calls to reach the abstract hook.
     */
    void onFinished(boolean cancelled) {this.onAllFinished(cancelled);}

    private void incrementPending() {
        ++pendingCount;
    }

    /**
     * Decremented only from TaskEventDispatcher.onResultCode, once per reporting task.
     */
    final void decrementPending(){
        --pendingCount;
    }

    final boolean isAllDone() {
        // This is also true before start or with no tasks, but onFinished is only called from
        // onResultCode, so a manager with no tasks never reports completion.
        return pendingCount == 0;
    }

    private TaskListener getListenerFor(Task task) {
        TaskState state = tasks.get(task);
        // Returns null for an unregistered task or one without a listener; each notify method then
        // skips the call.
        return state != null ? state.listener : null;
    }

    protected void notifyCompleted(Task task, TaskResult result) {
        TaskListener listener = getListenerFor(task);
        if (listener != null) {
            listener.onSuccess(task, result);
        }
    }

    protected void notifyProgress(Task task, TaskResult result) {
        TaskListener listener = getListenerFor(task);
        if (listener != null) {
            listener.onProgress(task, result);
        }
    }

    protected void notifyStarted(Task task, TaskResult result) {
        TaskListener listener = getListenerFor(task);
        if (listener != null) {
            listener.onFailure(task, result);
        }
    }

    protected void notifyError(Task task, TaskResult result,int exitcode) {
        TaskListener listener = getListenerFor(task);
        if (listener != null) {
            listener.onResultCode(task, result, exitcode);
        }
    }
}
