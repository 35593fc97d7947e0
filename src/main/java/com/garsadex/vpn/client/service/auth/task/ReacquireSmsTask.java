/*
 * Sends the SMS code request in the background and passes the Integer result from requestSmsCode,
 * wrapped in AuthParam, to onResult under TYPE_REACQUIRE_SMS.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.auth.SmsAuth;

/**
 * Requests a new SMS code; a cancelled run reports onFinish instead of a result.
 */
class ReacquireSmsTask extends AsyncTask<Void, Void, Integer> {

	private AuthCallback callback;
	/**
	 * One SmsAuth is created per task instance and used for its single request.
	 */
	private SmsAuth smsService = new SmsAuth();

	ReacquireSmsTask(AuthCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.onStart(AuthTaskType.TYPE_REACQUIRE_SMS);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return acquireSms(params);
	}

	protected Integer acquireSms(Void... params) {
		return smsService.requestSmsCode();
	}

	@Override
	protected void onPostExecute(Integer result) {
		deliverResult(result);
	}

	protected void deliverResult(Integer result) {
		// The base onPostExecute is empty, so delivery depends only on the callback.
		super.onPostExecute(result);
		callback.onResult(AuthTaskType.TYPE_REACQUIRE_SMS, new AuthParam(result));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		callback.onFinish(AuthTaskType.TYPE_REACQUIRE_SMS);
	}
}
