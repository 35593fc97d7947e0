/*
 * Routes task callbacks to the manager, ignoring any caller that was never registered. onSuccess
 * and onProgress are forwarded to the matching notify methods, and onFailure goes through
 * notifyStarted, which calls the listener's onFailure. onResultCode also does the completion
 * bookkeeping.
 */
package com.garsadex.vpn.client.detect.model;

final class TaskEventDispatcher implements TaskListener<Task, TaskResult> {
    final TaskManager manager;

    TaskEventDispatcher(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Task caller, TaskResult result) {
        TaskState state = manager.tasks.get(caller);
        if (state != null) {
            manager.notifyCompleted(caller, result);
        }
    }

    @Override
    public void onProgress(Task caller, TaskResult result) {
        TaskState state = manager.tasks.get(caller);
        if (state != null) {
            manager.notifyProgress(caller, result);
        }
    }

    @Override
    public void onFailure(Task caller, TaskResult result) {
        TaskState state = manager.tasks.get(caller);
        if (state != null) {
            manager.notifyStarted(caller, result);
        }
    }

    @Override
    public void onResultCode(Task caller, TaskResult result, int errorCode) {
        TaskState state = manager.tasks.get(caller);
        if (state != null) {
            if (errorCode == -1) {
                // Exit code -1 sets the manager-wide cancelled flag, which nothing here clears, so
                // one such task makes onAllFinished receive true.
                manager.cancelled = true;
            }

            // onResultCode is the only path that marks a task finished. For example, with three started
            // tasks the third onError takes pendingCount from 3 to 0 and triggers onAllFinished.
            state.state = TaskState.STATE_FINISHED;
            manager.decrementPending();
            manager.notifyError(caller, result, errorCode);
            // Checked after notifyError so the task's own listener sees its result before the
            // group completion is reported.
            if (manager.isAllDone()) {
                manager.onFinished(manager.cancelled);
            }
        }
    }
}
