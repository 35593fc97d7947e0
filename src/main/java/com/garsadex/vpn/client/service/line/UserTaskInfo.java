package com.garsadex.vpn.client.service.line;

import android.os.Handler;

/**
 * One line selection request: the typed address, why it was asked, the network it ran on, and
 * where its result goes (on the handler's thread, or on the task thread when the handler is null).
 */
class UserTaskInfo {
    final String inputUrl;
    final LineCommand taskType;
    final NetworkTypeInfo networkType;
    final LineSelectCallback callback;
    final Handler handler;

    UserTaskInfo(String inputUrl, LineCommand taskType, NetworkTypeInfo networkType,
            LineSelectCallback callback, Handler handler) {
        this.inputUrl = inputUrl;
        this.taskType = taskType;
        this.networkType = networkType;
        this.callback = callback;
        this.handler = handler;
    }
}
