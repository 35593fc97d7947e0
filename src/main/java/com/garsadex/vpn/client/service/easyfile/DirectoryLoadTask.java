/*
 * State 0 sends the manager's list, sorted by its current sort type, to the listener as the result
 * for requestId; any other state goes out as a status for requestId.
 */
package com.garsadex.vpn.client.service.easyfile;

class DirectoryLoadTask implements Runnable{

    final CloudFM fileManager;
    final int state;
    final int requestId;

    DirectoryLoadTask(CloudFM tempFileManager, int state, int requestId) {
        this.fileManager = tempFileManager;
        this.state = state;
        this.requestId = requestId;
    }
    @Override
    public void run() {
        if ( state == 0 ) {
            fileManager.mListener.onResult(requestId, fileManager.sortDirectoryWithSortType(fileManager.list, fileManager.mCurrentSortType));
        } else {
            // E.g. "/a/b/c" splits into "", a, b, c, four parts, so it moves up; "/a/b" gives
            // three and stays.
            if ( fileManager.mCurrentAbsoluteDir.split("/").length > 3 ) {
                // 返回上级目录
                fileManager.mCurrentAbsoluteDir = fileManager.convertToCloudAbsolutePath("..");
            }
            fileManager.mListener.onStatusChanged(requestId, state);
        }
    }
}
