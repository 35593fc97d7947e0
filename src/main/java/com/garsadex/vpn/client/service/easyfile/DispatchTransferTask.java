/*
 * Runnable that advances a TransferFM queue for one entry: metadata index 0 calls
 * startDownloadNext, index 1 calls startUploadNext, and any other index leaves the queue
 * untouched.
 */
package com.garsadex.vpn.client.service.easyfile;

/*
 * Starts the next transfer matching the entry's task type.
 */
class DispatchTransferTask implements Runnable {
    final TransferFM transferFm;
    final FileEntry fileItem;

    DispatchTransferTask(TransferFM tfm, FileEntry entry) {
        transferFm = tfm;
        fileItem = entry;
    }

    @Override
    public void run() {
        int index = fileItem.getMetadata().getIndex();
        if(index == 0) {
            transferFm.startDownloadNext(fileItem);
        } else if(index == 1) {
            transferFm.startUploadNext(fileItem);
        }

    }
}
