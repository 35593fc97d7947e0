/*
 * Fetches the password policy off the main thread. onStart runs before the task, onRunning and a
 * fixed request run in the background, and the response string, wrapped in AuthParam, goes to
 * onResult under TYPE_PASSWORD_POLICY.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.cache.VpnConfigLoader;

class PasswordPolicyTask extends AsyncTask<Void, Void, String> {
    private AuthCallback callback;

    PasswordPolicyTask(AuthCallback taskManager) {
        callback = taskManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart(AuthTaskType.TYPE_PASSWORD_POLICY);
    }

    @Override
    protected String doInBackground(Void... Void) {
        return fetchPolicy(Void);
    }

    protected String fetchPolicy(Void... Void) {
        // Called from the worker thread, so the callback's onRunning must not touch views
        // directly.
        callback.onRunning(AuthTaskType.TYPE_PASSWORD_POLICY);
        String requestUrl = "/por/perinfo.csp?pwp_errorcode=1&ischangepwd=1&rnd=lckccgcfhdf";
        VpnConfigLoader vpnConfigLoader = VpnConfigLoader.getInstance();
        // The loader's response is cast to String; a non-String result would throw
        // ClassCastException here on the worker thread.
        return (String) vpnConfigLoader.requestWithParams(requestUrl, null);
    }

    @Override
    protected void onPostExecute(String value) {
        deliverPolicy(value);
    }

    protected void deliverPolicy(String value) {
        // AsyncTask's own onPostExecute does nothing, so only the callback below has an effect.
        super.onPostExecute(value);
        callback.onResult(AuthTaskType.TYPE_PASSWORD_POLICY, new AuthParam(value));
    }
}
