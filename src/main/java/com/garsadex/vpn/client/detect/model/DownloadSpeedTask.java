/*
 * Measures download throughput by fetching a URL over HTTPS into a temporary cache file and
 * publishing the average speed in KB/s as progress. The constructor creates the file,
 * runInBackground runs download, and onFinished deletes the file when deleteFileOnFinish is set.
 * download opens the connection and retries the connect up to three times. It then streams the
 * body while publishSpeed writes the current speed into the shared DetectResultCode that
 * produceResult returns.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;
import android.os.SystemClock;

import com.garsadex.vpn.client.detect.vo.DetectResultCode;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;

public class DownloadSpeedTask extends AbstractTask<Void, DetectResultCode> {
	private static final String TAG6 = DownloadSpeedTask.class.getSimpleName();
	private long lastUpdateTime;
	private DetectResultCode result = new DetectResultCode();
	private String url;
	private File file;
	private boolean deleteFileOnFinish;
	private int totalBytes;
	private int downloadedBytes;
	private long startTime;
	private int resultCode = 0;
	private HttpsURLConnection activeConn;

	public DownloadSpeedTask(final Context context, final String name, final String downloadUrl) {
		super(context, name);
		try {
			// If the temp file cannot be created, configure is skipped and file stays null, so
			// download later returns -101.
			File theFile = File.createTempFile("network_rate_", ".bin", context.getCacheDir());
			theFile.deleteOnExit();
			this.configure(downloadUrl, theFile, true);
		} catch (Exception e) {
			Log.logWarnThrowable(TAG6, "create file failed!", e);
		}
	}

	private void configure(final String url, final File file, final boolean deleteOnFinish) {
		this.file = file;
		this.url = url;
		this.deleteFileOnFinish = deleteOnFinish;
	}

	@Override
	public DetectResultCode produceResult() {
		return result;
	}

	@Override
	protected DetectResultCode runInBackground(final Void... params) {
		startTime = SystemClock.uptimeMillis();
		downloadedBytes = 0;
		resultCode = download();
		return result;
	}

	@Override
	protected void onFinished(boolean cancelled) {
		super.onFinished(cancelled);
		if (deleteFileOnFinish) {
			if ((file != null) && file.exists())
				file.delete();
		}
	}

	// average speed since start, in KB/s
	private void publishSpeed() {
		long spendTime = SystemClock.uptimeMillis() - startTime;
		// The 1000L makes the product a long, so large byte counts cannot overflow int. Example:
		// 2,097,152 bytes after 1000 ms gives 2,097,152 bytes per second, which divided by 1024 is
		// 2048 KB/s.
		int speed = (int) ((downloadedBytes * 1000L / spendTime) / 1024);
		lastUpdateTime = SystemClock.uptimeMillis();
		result.code = speed;
		publishProgress(result);
	}

	private void publishIfDue() {
		// Throttles updates to one per 200 ms after the previous publish.
		if ((SystemClock.uptimeMillis() - lastUpdateTime) > 200) {
			publishSpeed();
		}
	}

	// returns 0 on success, -1 when cancelled, -101 when the download failed
	private int download() {
		if (file == null) {
			Log.logError(TAG6, "no local file to download into.");
			return -101;
		}
		Log.logDebugFormat(TAG6,
				"start download, localpath:%s from:%s",
				file.getAbsoluteFile(),
				this.url);

		HttpsURLConnection conn = openConnection(this.url);
		if (conn == null) {
			Log.logError(TAG6, "init https url connection fail.");
			return -101;
		}

		if (!connectWithRetry(conn)) {
			Log.logError(TAG6, "https connection fail.");
			return -101;
		}
		// connectWithRetry may have opened a new connection, so the one that succeeded is taken
		// from activeConn.
		conn = activeConn;

		boolean exception = false;
		totalBytes = conn.getContentLength();
		// getContentLength is -1 when the server sends no length, and 10 MiB is assumed then.
		if (totalBytes <= 0)
			totalBytes = 10 * 1024 * 1024;
		// Publishes a first reading before any body bytes arrive.
		publishSpeed();

		FileOutputStream outStream = null;
		InputStream remoteIn = null;
		try {
			outStream = new FileOutputStream(file, false);
			remoteIn = conn.getInputStream();
			byte[] buf = new byte[4096];
			int bytes;
			while ((bytes = remoteIn.read(buf)) != -1) {
				outStream.write(buf, 0, bytes);
				downloadedBytes += bytes;
				publishIfDue();

				// Cancellation is checked after each chunk of up to 4 KB and thrown, so the loop
				// ends through the same cleanup as a normal finish.
				if (isCancelled()) {
					Log.logDebug(TAG6, "isCancelled...");
					throw new CancellationException();
				}
			}
			publishSpeed();
		} catch (CancellationException e) {
		} catch (IOException e) {
			exception = true;
			Log.logError(TAG6, "Cannot download apk file: " + e.getMessage());
		} finally {
			if (null != outStream) {
				try {
					outStream.close();
				} catch (Exception ignore) {
				}
			}
			if (null != remoteIn) {
				try {
					remoteIn.close();
				} catch (IOException ignore) {
				}
			}
			if (null != conn) {
				conn.disconnect();
			}
		}

		// The I/O error is checked first, so it yields -101 even if the task was also cancelled; a
		// cancel without error yields -1.
		int result =
				exception ?
						-101
						: isCancelled() ? -1
						: 0;
		return result;
	}

	private HttpsURLConnection openConnection(final String requestUrl){
		try {
			URL url = new URL(requestUrl);
			// The cast fails for non-HTTPS URLs; that exception is caught below and null is
			// returned.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setInstanceFollowRedirects(true);
			return conn;
		} catch (IOException e) {
			Log.logError(TAG6, "Failed init https connection: " + e.getMessage());
		} catch (Exception e) {
			Log.logError(TAG6, "Failed init https connection: " + e.getMessage());
		}
		return null;
	}

	private boolean connectWithRetry(final HttpsURLConnection conn) {
		final int retryTimes = 3;
		HttpsURLConnection attempt = conn;
		// Up to three tries, stopping early on cancel; the first try uses the connection passed
		// in.
		for (int c = 0; (c < retryTimes) && !isCancelled(); ++c) {
			if (c > 0) {
				// A connection serves a single request, so each retry uses a fresh one.
				attempt = openConnection(this.url);
				if (attempt == null)
					return false;
			}
			try {
				attempt.connect();
				final int statusCode = attempt.getResponseCode();
				// 206 is Partial Content and is accepted the same as 200.
				if ((statusCode == HttpsURLConnection.HTTP_OK) || (statusCode == 206)) {
					activeConn = attempt;
					return true;
				}
				// Any other status closes this connection before the next try.
				attempt.disconnect();
				Log.logDebug(TAG6, "HTTP response code: "+ String.valueOf(statusCode));
			} catch (IOException e) {
				Log.logErrorThrowable(TAG6, "Failed request apk file: ", e);
			}
		}
		return false;
	}
}
