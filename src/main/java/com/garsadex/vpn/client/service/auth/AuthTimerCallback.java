/*
 * Runs one authorization check on each timer tick and hands the result code to the shared
 * AuthorManager, which posts it to its handler; the manager's failureCount carries the run of
 * consecutive failures from one tick to the next.
 */
package com.garsadex.vpn.client.service.auth;

import com.garsadex.vpn.client.service.utils.TimerCallback;
import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthTimerCallback implements TimerCallback {

    final AuthorManager authorManager;

    AuthTimerCallback(AuthorManager authMger) {
        authorManager = authMger;
    }

    @Override
    public void onTimer() {
        Log.logError(TAG, "run timer check!");
        AuthorizationResult result = new AuthorizationAuth().checkAuthorization();

        // after five failed checks in a row while the server is reachable, report error 7
        if (result.code == -4 && authorManager.checkServerConnect(30)) {
            authorManager.failureCount++;
            if (authorManager.failureCount == 5) {
                authorManager.failureCount = 0;
                result.code = 7;
            }
        } else {
            // Any other outcome, including a -4 while the server is unreachable, restarts the
            // count.
            authorManager.failureCount = 0;
        }

        authorManager.sendResultMessage(result.code);

    }

    private static final String TAG = "AuthorManager";
}
