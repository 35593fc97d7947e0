package com.garsadex.stubs.gateway;

import com.garsadex.stubs.gateway.GatewayServer.Request;
import com.garsadex.stubs.gateway.GatewayServer.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The gateway stand-in's part for the client's diagnostics (GatewayServer hands these requests on):
 * <ul>
 * <li>POST /report.php (multipart: user, vpn, mobile and the log zip as part "file"): the client's log upload as a
 * bug report. The zip is kept in the upload folder (uploadDir()) and the answer is the JSON
 * {"result":"success","issue_id":N}; a request without a file gets {"result":"error"}.</li>
 * </ul>
 */
final class Diagnostics {
	private final GatewayServer gateway;
	private final AtomicLong issues = new AtomicLong();
	private final List<File> uploads = Collections.synchronizedList(new ArrayList<File>());
	private File uploadDir;

	Diagnostics(GatewayServer gateway) {
		this.gateway = gateway;
	}

	/** Keeps the uploaded log zip of a bug report and answers with its issue number. */
	void bugReport(Request req, Response res) throws IOException {
		String type = req.header("Content-Type").isEmpty() ? "" : req.header("Content-Type").get(0);
		int b = type.indexOf("boundary=");
		byte[] zip = b < 0 ? null : part(req.body, type.substring(b + "boundary=".length()).replace("\"", "").trim(), "file");
		if (zip == null || zip.length == 0) {
			res.set(200, GatewayServer.JSON, "{\"result\":\"error\",\"message\":\"no file\"}");
			return;
		}
		long issue = issues.incrementAndGet();
		File out = new File(uploadDir(), "bugreport-" + issue + ".zip");
		Files.write(out.toPath(), zip);
		uploads.add(out);
		res.set(200, GatewayServer.JSON, "{\"result\":\"success\",\"issue_id\":" + issue + "}");
	}

	/** The folder where uploaded logs are kept: the system property gateway.uploads, else a new temporary folder. */
	synchronized File uploadDir() throws IOException {
		if (uploadDir == null) {
			String dir = System.getProperty("gateway.uploads");
			uploadDir = dir != null ? new File(dir) : Files.createTempDirectory("gateway-uploads").toFile();
			uploadDir.mkdirs();
		}
		return uploadDir;
	}

	/** The log zips received so far, oldest first. */
	List<File> uploads() {
		synchronized (uploads) {
			return new ArrayList<File>(uploads);
		}
	}

	/** The body of the multipart part with the given name, or null. */
	private static byte[] part(byte[] body, String boundary, String name) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int headersStart = pos + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0) {
				return null;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
			if (next < 0) {
				return null;
			}
			if (headers.contains("name=\"" + name + "\"")) {
				byte[] data = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, data, 0, data.length);
				return data;
			}
			pos = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
