/*
 * Holds TaskManager's per-task record: a lifecycle constant and the listener notified for that
 * task.
 */
package com.garsadex.vpn.client.detect.model;

final class TaskState {
    static final int STATE_NONE     = 0;
    static final int STATE_STARTED  = 1;
    static final int STATE_STOPPED  = 2;
    static final int STATE_FINISHED = 3;

    TaskListener listener;
    int state = STATE_NONE;
}
