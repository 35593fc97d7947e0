package com.garsadex.vpn.client.service.line;

/**
 * Delivers a LineSelectionTask's stored result on the handler's thread: the line when the error
 * code is 0, else the error code.
 */
class CallbackRunnable implements Runnable {
    final LineSelectionTask task;

    CallbackRunnable(LineSelectionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.mErrorCode == 0) {
            task.mCallback.onSelectSuccess(task.mLineResult, task.mUserTaskInfo);
        } else {
            task.mCallback.onSelectFailed(task.mErrorCode, task.mUserTaskInfo);
        }
    }
}
