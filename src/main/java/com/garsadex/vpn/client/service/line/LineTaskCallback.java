package com.garsadex.vpn.client.service.line;

/**
 * Result of one LineSelectionTask, with the request it belongs to.
 */
interface LineTaskCallback {
    void onSelectSuccess(LineInfo line, UserTaskInfo userTaskInfo);

    void onSelectFailed(int error, UserTaskInfo userTaskInfo);
}
