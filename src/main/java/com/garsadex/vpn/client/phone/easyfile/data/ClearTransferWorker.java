package com.garsadex.vpn.client.phone.easyfile.data;

/**
 * Deletes the files of a confirmed popup delete on its own thread. The file manager reports
 * result 20 (or a failure) to its listener when done.
 */
class ClearTransferWorker extends Thread
{
	final ConfirmClearListener listener;

	ClearTransferWorker(ConfirmClearListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		listener.fileAction.deleteFile(listener.files);
	}
}
