package com.garsadex.vpn.client.service.auth.task;

/**
 * 鉴权结果回调。
 */
public abstract class AuthCallback {
    /**
     * Every hook is a no-op, so subclasses override only what they need.
     */
    public void onStart(AuthTaskType type) {
    }

    /** Called on the task's background thread when its work begins. */
    public void onRunning(AuthTaskType type) {
    }

    public void onCancel(AuthTaskType type) {
    }

    public void onResult(AuthTaskType type, AuthParam param) {
    }

    public void onFinish(AuthTaskType type) {
    }
}
