/*
 * Does the blocking work of an AuthTask on its own thread. It first logs out a previous twfid when
 * both that twfid and the host are non-empty, then authenticates the task's session with the
 * task's extras.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.text.TextUtils;

class AuthThread extends Thread {
    final AuthTask task;

    AuthThread(AuthTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void run() {
        if ((!TextUtils.isEmpty(task.logoutTwfid)) && (!TextUtils.isEmpty(task.host))) {
            boolean success = AuthTaskManager.performLogout(
                    task.host, task.logoutTwfid, task.deviceId);
            if (success) {
                task.loggedOut.set(true);
            }
        }

        task.session.authenticate(task.extras);
    }
}
