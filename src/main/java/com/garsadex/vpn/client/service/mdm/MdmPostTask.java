package com.garsadex.vpn.client.service.mdm;

/**
 * One background post of MdmNetworkManager.
 */
final class MdmPostTask implements Runnable {
	static final int REPLY_IGNORE = 0;
	static final int REPLY_RESULT = 1;
	static final int REPLY_TIME = 2;

	final MdmNetworkManager manager;
	private final int msgType;
	private final byte[] data;
	private final int replyKind;

	MdmPostTask(MdmNetworkManager manager, int msgType, byte[] data, int replyKind) {
		this.manager = manager;
		this.msgType = msgType;
		this.data = data;
		this.replyKind = replyKind;
	}

	@Override
	public void run() {
		manager.postNow(msgType, data, replyKind);
	}
}
