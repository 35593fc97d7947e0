/*
 * Receives the start, the result and the finish of a login task started by
 * AuthTaskManager.authenticate.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.Bundle;

import com.garsadex.vpn.client.service.auth.Authentication;

public interface AuthTaskListener {
    void onStart();

    void onResult(Authentication auth, Bundle result);

    void onFinish();
}
