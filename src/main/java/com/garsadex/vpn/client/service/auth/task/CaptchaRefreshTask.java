/*
 * Fetches a fresh captcha image off the main thread. onStart(TYPE_REFRESH) runs first, then a new
 * PasswordAuth fetches the Drawable in the background, and the result is wrapped in AuthParam and
 * passed to onResult. A cancelled run calls onFinish instead of onResult.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.garsadex.vpn.client.service.auth.PasswordAuth;

class CaptchaRefreshTask extends AsyncTask<Void, Void, Drawable> {
	private AuthCallback callback;
		CaptchaRefreshTask(AuthCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onStart(AuthTaskType.TYPE_REFRESH);
	}

	@Override
	protected Drawable doInBackground(Void... Void) {
		return loadCaptcha(Void);
	}

	protected Drawable loadCaptcha(Void... Void) {
		// A new PasswordAuth is built on every fetch, so no state carries over between refreshes.
		return new PasswordAuth().fetchCaptcha();
	}

	@Override
	protected void onPostExecute(Drawable result) {
		deliverResult(result);
	}

	protected void deliverResult(Drawable result) {
		callback.onResult(AuthTaskType.TYPE_REFRESH, new AuthParam(result));
	}

	/**
	 * 验证码刷新取消
	 */
	@Override
	protected void onCancelled() {
		callback.onFinish(AuthTaskType.TYPE_REFRESH);
	}
}
