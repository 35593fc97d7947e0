package com.garsadex.vpn.client.service.mdm;

import java.io.File;

/**
 * A sender of MDM requests; connected tells whether the last request got an answer.
 */
public abstract class MdmHttpSender {
	protected final MdmConfig config;
	protected volatile boolean connected = false;

	public MdmHttpSender(MdmConfig config) {
		this.config = config;
	}

	public abstract byte[] sendRequest(byte[] data);

	public abstract byte[] sendRequestWithTimeout(byte[] data, int timeout);

	public abstract byte[] uploadFile(byte[] data, File file);

	public boolean isConnected() {
		return connected;
	}
}
