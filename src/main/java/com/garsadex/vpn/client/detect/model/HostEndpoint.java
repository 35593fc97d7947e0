/*
 * Host and port for one connect attempt; ConnectTestTask builds it only with IPv4 literals.
 */
package com.garsadex.vpn.client.detect.model;

final class HostEndpoint {
	String host;
	int port;

	HostEndpoint(final String myHost, final int myPort) {
		this.host = myHost;
		this.port = myPort;
	}
}
