/*
 * Logs out through a newly created Authentication in the background. It wraps that session's login
 * bundle in an AuthParam and gives it to an AuthCallback as a TYPE_CANCEL result. Like AuthTask,
 * it waits on and closes the controller's shared condition while it runs and reopens it
 * afterwards.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.utils.logger.Log;

class CancelLogoutTask extends AsyncTask<Void, Integer, Bundle> {
    final AuthTaskManager controller;
    private AuthCallback listener;

    CancelLogoutTask(AuthTaskManager controller, AuthCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(AuthTaskType.TYPE_CANCEL);
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        return runCancelLogout(params);
    }

    protected Bundle runCancelLogout(Void... params) {
        Log.logInfo("AuthTaskManager", "Cancel/Logout task executed.");

        controller.condition.block();
        controller.condition.close();

        Log.logInfo("AuthTaskManager", "Cancel/Logout task started.");

        // The session is created only to run logout and supply the bundle, and it is not kept
        // after this method returns.
        Authentication session = Authentication.create(-1);
        session.logout();

        Bundle params2 = session.getLoginBundle();

        Log.logInfo("AuthTaskManager", "Cancel/Logout done.");

        controller.condition.open();
        return params2;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        deliverCancelResult(result);
    }

    protected void deliverCancelResult(Bundle result) {
        listener.onResult(AuthTaskType.TYPE_CANCEL, new AuthParam(result));
    }
}
