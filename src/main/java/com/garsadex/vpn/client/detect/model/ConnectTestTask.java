/*
 * Measures TCP reachability of the address in a ConnectionInfo. runInBackground resolves the URL
 * to IPv4 endpoints and tries a socket connect to each in order. Each try appends one
 * ConnectionAttempt to the info's attempts and publishes progress. Early stops, such as invalid
 * info, no network, cancellation or no endpoints, still append one attempt, so a run never leaves
 * attempts without an entry. The same ConnectionInfo object is filled in and returned, so
 * produceResult exposes the live result.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garsadex.vpn.client.detect.DetectUtils;
import com.garsadex.vpn.client.detect.vo.ConnectionAttempt;
import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.ConnectStatus;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConnectTestTask extends BaseTask<Void, ConnectionInfo> {
	private static final String TAG5 = ConnectTestTask.class.getSimpleName();
	private ConnectionInfo connectionInfo;
	private Object owner;

	public ConnectTestTask(final Context context, final String taskName, final ConnectionInfo connInfo, final Object theOwner) {
		super(context, taskName);
		connectionInfo = connInfo;
		owner = theOwner;
	}

	@Override
	public ConnectionInfo produceResult() {
		return connectionInfo;
	}

	private boolean isNetworkConnected(ConnectivityManager conMan) {
		boolean result = false;
		NetworkInfo curNet = conMan.getActiveNetworkInfo();
		if (curNet != null) {
			result = curNet.isConnected();
		}
		return result;
	}

	/**
	 * Records a try that never reached a socket: only the status and the current network snapshot
	 * are set, and host and port stay unset.
	 */
	private void recordUnknownAttempt(final ConnectivityManager conMan) {
		ConnectionAttempt attempt = new ConnectionAttempt();
		attempt.status = ConnectStatus.UNKNOWN;
		attempt.networkInfo = conMan.getActiveNetworkInfo();
		connectionInfo.attempts.add(attempt);
	}

	protected ConnectionInfo runInBackground(final Void... params) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (!ConnectionInfo.isValid(connectionInfo)) {
			recordUnknownAttempt(conMan);
			return connectionInfo;
		}

		if (isCancelled() || !isNetworkConnected(conMan)) {
			recordUnknownAttempt(conMan);
			return connectionInfo;
		}

		List<HostEndpoint> endpoints = resolveEndpoints(connectionInfo.url);
		if ((endpoints == null) || (endpoints.size() == 0)) {
			recordUnknownAttempt(conMan);
			return connectionInfo;
		}

		// Re-checked because name resolution above can block long enough for the network to drop
		// or a cancel to arrive.
		if (isCancelled() || !isNetworkConnected(conMan)) {
			recordUnknownAttempt(conMan);
			return connectionInfo;
		}

		for (final HostEndpoint ep : endpoints) {
			ConnectionAttempt attempt = new ConnectionAttempt();
			attempt.host = ep.host;
			attempt.port = ep.port;
			attempt.status = ConnectStatus.CONNECTING;
			attempt.networkInfo = conMan.getActiveNetworkInfo();

			if (isCancelled() || !isNetworkConnected(conMan)) {
				attempt.status = ConnectStatus.CANCELLED;
				connectionInfo.attempts.add(attempt);
				return connectionInfo;
			}
			long ts1 = SystemClock.uptimeMillis();
			InetSocketAddress sockAddr = new InetSocketAddress(ep.host, ep.port);
			boolean ok = tryConnect(sockAddr, connectionInfo.timeout);
			// canConnect turns true once any endpoint answers and is never reset; e.g. two
			// resolved addresses where only the second connects still give true.
			if (ok) connectionInfo.canConnect = true;
			long ts2 = SystemClock.uptimeMillis();

			attempt.status = ok ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECT;
			// Elapsed time spans the whole connect call, up to the timeout when the host does not
			// answer.
			attempt.elapsedMs = (int) (ts2 - ts1);
			connectionInfo.attempts.add(attempt);

			// A cancel during the connect keeps the finished attempt but skips publishing it.
			if (isCancelled()) {
				return connectionInfo;
			}
			publishProgress(new ConnectionInfo[] { connectionInfo });
		}

		return connectionInfo;
	}

	private List<HostEndpoint> resolveEndpoints(final String url) {
		List<HostEndpoint> result = new ArrayList<HostEndpoint>();
		final String ipPrefix = "ip://";
		final String httpPrefix = "http://";
		final String httpsPrefix = "https://";

		if (url.startsWith(ipPrefix)) {
			final String ipUrl = url.substring(ipPrefix.length());
			final String[] tmp = ipUrl.split(":");
			do {
				if ((tmp == null) || (tmp.length != 2))
					break;
				final String ipAddr = tmp[0];
				final int ipPort = DetectUtils.parseIntOr(tmp[1], -1);
				if (!DetectUtils.isIpv4(ipAddr) || (ipPort < 0))
					break;
				result.add(new HostEndpoint(ipAddr, ipPort));
			} while (false);
		} else if (url.startsWith(httpPrefix) || url.startsWith(httpsPrefix)) {
			try {
				// Malformed URLs and failed lookups throw into the catch below and leave the list
				// empty.
				URL urlObj = new URL(url);
				String host = urlObj.getHost();
				int port = urlObj.getPort();
				// getPort is -1 when the URL names no port, so the scheme default is used instead.
				if (port < 0) port = urlObj.getDefaultPort();
				do {
					if (TextUtils.isEmpty(host) || (port < 0))
						break;

					if (DetectUtils.isIpv4(host)) {
						result.add(new HostEndpoint(host, port));
					} else {
						Log.logDebug(TAG5, "getAllByName:" + host);
						InetAddress[] addrList = InetAddress.getAllByName(host);
						if ((addrList == null) || (addrList.length == 0))
							break;

						for (InetAddress inetAddress : addrList) {
							host = inetAddress.getHostAddress();
							Log.logDebug(TAG5, "ip :" + host + " port:" + port);
							// Only IPv4 addresses are kept; IPv6 results from the lookup are
							// dropped.
							if (DetectUtils.isIpv4(host)) result.add(new HostEndpoint(host, port));
						}
					}
				} while (false);
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	private boolean tryConnect(final InetSocketAddress addr, final int timeout) {
		final Socket socket = new Socket();
		// A zero or negative timeout falls back to 30 seconds.
		final int timeoutActual = timeout > 0 ? timeout : 30 * 1000;
		try {
			try {
				socket.connect(addr, timeoutActual);
				// The result is read before the finally block closes the socket, so the socket is
				// only probed and never used for data.
				return socket.isConnected();
			} catch (Exception e) {
				Log.logWarn(TAG5, "connect failed:" + e.getMessage());
				return false;
			}
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
