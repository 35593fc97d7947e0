package com.garsadex.stubs.mdm;

import com.garsadex.stubs.gateway.GatewayServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the company's MDM server, for running the client on this machine. It is a plain stand-in that
 * rebuilds none of the real server: it answers the plist requests of the client's service/mdm code, computed from
 * each request and the small data folder stubs/mdm-data (mdm.properties, devices.properties, auditors.properties,
 * notifications.txt, policies/*.plist, conf.plist). Over HTTPS (address()):
 * <ul>
 * <li>GET /por/mdm_reg_check.csp (mobileid, uqid): JSON {"MdmReg":{RegUrl,Result,UqId,SysPerm,Version}}, Result "0"
 * once the device has checked in, "1" before, "2" for a device set to register=no;</li>
 * <li>POST /por/mdm_license.mdm (mobileid, authid): plist {license: "true"|"false"};</li>
 * <li>GET /por/req_mdm_conf.mdm (mobileid, type=android, authid): the profile plist: PayloadContent [root
 * certificate, PKCS#12 identity made for the device with its Password, {ServerURL, CheckInURL}];</li>
 * <li>POST /por/mdm_checkin.mdm (the CheckInURL; device-info plist): plist {token, password}; the device is then
 * registered, and its policy and the notifications are queued as commands;</li>
 * <li>GET /com/mdm_info.json: {"version","id"};</li>
 * <li>any other POST or PUT with a plist body (the log_conf/push_log uploads: plist, a 0 byte, the zip): as below.</li>
 * </ul>
 * The same plists come through the MDM session channel of the native stand-in (stubs/native/session.c) on
 * sessionPort(), which the profile's ServerURL names: one frame per request, int32 msg_type, int32 length, body,
 * int32 file_length, file (big-endian); the answer is int32 length and body. A connection to either port that begins
 * with a TLS handshake is served as HTTPS, so the URLs that the client derives from ServerURL work too.
 * A plist is answered by its content: Status=Idle gets the next queued command (or an empty body), an
 * acknowledgement (CommandUUID, Status) is recorded and gets the next command (a NotNow one is queued again), MessageType=CheckOut unregisters,
 * request_type conf gets the global configuration conf.plist as a conf command (then the next command), and policy, getsystemtime, reqrights, auditor_info, vacation_apply,
 * vacation_audit, qrcode_authorization_info, report_apps, location_report, probe_request, unlock_password_info, log_conf and push_log
 * get the keys the client reads; push_image (a GetImage result) is stored in uploadDir(). A third port takes the
 * access controller's heartbeats that a policy with ACAddr 127.0.0.1 and ACPort 0 starts (logged decrypted). It listens on 127.0.0.1 only, with a self-signed certificate made at start by the JDK's keytool.
 */
public final class MdmServer {

	/** Password of the trust store that trustStore() writes. */
	public static final String TRUST_PASSWORD = "mdm-stand-in";

	private static final String PLIST = "application/x-apple-aspen-mdm; charset=UTF-8";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final int MAX_FRAME = 32 * 1024 * 1024;

	private final ServerSocket httpsSocket;
	private final ServerSocket sessionSocket;
	/** The access controller's heartbeat port, which a policy's ACAddr 127.0.0.1 and ACPort 0 name. */
	private ServerSocket acSocket;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SSLContext tls;
	private final X509Certificate certificate;
	private final File dataDir;
	private final File uploadDir;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	private final Map<String, Vacation> vacations = new ConcurrentHashMap<String, Vacation>();
	private final AtomicInteger vacationIds = new AtomicInteger(1000);
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private File trustStore;

	/** What the server knows of one device, by its mobile id. */
	static final class Device {
		final String id;
		String uqid;
		String token;
		boolean registered;
		byte[] identity;
		String identityPassword;
		long lastSeen;
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		final Deque<Map<String, Object>> commands = new ArrayDeque<Map<String, Object>>();
		final Map<String, String> sent = new LinkedHashMap<String, String>();
		final Map<String, String> acks = new LinkedHashMap<String, String>();
		/** Commands that the device put off (NotNow), queued again at its next idle pull. */
		final List<Map<String, Object>> deferred = new ArrayList<Map<String, Object>>();
		/** Commands sent and not yet acknowledged, by CommandUUID. */
		final Map<String, Map<String, Object>> pending = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, Object> apps = new LinkedHashMap<String, Object>();
		long auditRight;
		String auditUuid = "";
		final List<String> rightStamps = new ArrayList<String>();

		Device(String id) {
			this.id = id;
		}
	}

	/** One request for temporary rights, from vacation_apply until vacation_audit. */
	static final class Vacation {
		String id;
		String applicant;
		String auditor;
		boolean audited;
	}

	/** One HTTP request. */
	static final class Request {
		String method;
		String path;
		Map<String, String> query;
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body = new byte[0];
	}

	/** One HTTP answer. */
	static final class Response {
		final int code;
		final String type;
		final byte[] body;

		Response(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Response text(int code, String text) {
			return new Response(code, TEXT, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private MdmServer(ServerSocket httpsSocket, ServerSocket sessionSocket, SSLContext tls,
			X509Certificate certificate, File dataDir, File uploadDir) {
		this.httpsSocket = httpsSocket;
		this.sessionSocket = sessionSocket;
		this.tls = tls;
		this.certificate = certificate;
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
	}

	/** Starts on 127.0.0.1 with the session channel on a free port; port 0 takes any free port. */
	public static MdmServer start(int port) throws IOException {
		return start(port, 0);
	}

	/**
	 * Starts on 127.0.0.1. The data folder is the system property mdm.data, else stubs/mdm-data under the current
	 * directory; uploaded logs go to the system property mdm.uploads, else a new temporary folder. The registered
	 * devices are kept in the file that the system property mdm.devices names, if any (read at start, written at
	 * each registration or check-out), so that a restarted server still knows them.
	 */
	public static MdmServer start(int port, int sessionPort) throws IOException {
		File dataDir = new File(System.getProperty("mdm.data", "stubs/mdm-data"));
		if (!new File(dataDir, "mdm.properties").isFile()) {
			throw new IOException("mdm data folder not found: " + dataDir.getAbsolutePath());
		}
		String uploads = System.getProperty("mdm.uploads");
		File uploadDir = uploads != null ? new File(uploads) : Files.createTempDirectory("mdm-uploads").toFile();
		uploadDir.mkdirs();
		char[] password = "mdm-server".toCharArray();
		KeyStore keys = load(newIdentity("CN=127.0.0.1", "ip:127.0.0.1", new String(password)), password);
		SSLContext tls;
		X509Certificate certificate;
		try {
			certificate = (X509Certificate) keys.getCertificate("mdm");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		} catch (Exception e) {
			throw new IOException("cannot set up TLS", e);
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		MdmServer server = new MdmServer(new ServerSocket(port, 50, local), new ServerSocket(sessionPort, 50, local),
				tls, certificate, dataDir, uploadDir);
		server.loadDevices();
		server.executor.execute(() -> server.acceptLoop(server.httpsSocket));
		server.executor.execute(() -> server.acceptLoop(server.sessionSocket));
		server.acSocket = new ServerSocket(0, 50, local);
		server.executor.execute(() -> server.acceptLoop(server.acSocket));
		return server;
	}

	/** The HTTPS root, e.g. https://127.0.0.1:4443. */
	public String address() {
		return "https://127.0.0.1:" + port();
	}

	public int port() {
		return httpsSocket.getLocalPort();
	}

	/** The port of the session channel; the profile's ServerURL names it. */
	public int sessionPort() {
		return sessionSocket.getLocalPort();
	}

	/** The ServerURL of the profile: its host and port are where the client's session channel connects. */
	public String serverUrl() {
		return "https://127.0.0.1:" + sessionPort() + "/por/mdm_server.mdm";
	}

	public String checkInUrl() {
		return address() + "/por/mdm_checkin.mdm";
	}

	public File uploadDir() {
		return uploadDir;
	}

	public void stop() {
		try {
			httpsSocket.close();
			sessionSocket.close();
			acSocket.close();
		} catch (IOException e) {
			// Already closed.
		}
		executor.shutdownNow();
	}

	/**
	 * A PKCS#12 trust store holding this server's certificate (password TRUST_PASSWORD), for the client's
	 * HttpsClient check-in, which trusts only the platform's default trust store.
	 */
	public synchronized File trustStore() throws IOException {
		if (trustStore == null) {
			try {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(null, null);
				store.setCertificateEntry("mdm-stand-in", certificate);
				File file = File.createTempFile("mdm-trust", ".p12");
				file.deleteOnExit();
				try (OutputStream out = Files.newOutputStream(file.toPath())) {
					store.store(out, TRUST_PASSWORD.toCharArray());
				}
				trustStore = file;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("cannot write the trust store", e);
			}
		}
		return trustStore;
	}

	/**
	 * Installs this server's certificate as the device's trusted root (the company's root certificate that a managed
	 * phone holds), so that the platform's default trust, which the client's HttpsClient check-in uses, accepts it.
	 */
	public void installTrust() throws IOException {
		System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** The requests served so far, one line each ("session#1 Idle from <id> -> command Settings"). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The mobile ids of the registered devices. */
	public Set<String> devices() {
		Set<String> ids = new TreeSet<String>();
		for (Device d : devices.values()) {
			if (d.registered) {
				ids.add(d.id);
			}
		}
		return ids;
	}

	/** The token that the device got at its check-in, or null. */
	public String token(String mobileId) {
		Device d = devices.get(mobileId);
		return d == null ? null : d.token;
	}

	/** What the device last reported of itself (QueryResponses of its check-in or DeviceInformation answer). */
	public Map<String, Object> deviceInfo(String mobileId) {
		Device d = devices.get(mobileId);
		return d == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<String, Object>(d.info);
	}

	/** The apps that the device reported as installed (report_apps), by package, less those it reported removed. */
	public Map<String, Object> reportedApps(String mobileId) {
		Device d = devices.get(mobileId);
		synchronized (this) {
			return d == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<String, Object>(d.apps);
		}
	}

	/**
	 * Queues a command for a device ("*" = every registered device); the dict is the Command (RequestType and its
	 * keys). The device gets it at its next policy pull or acknowledgement.
	 */
	public void enqueue(String mobileId, Map<String, Object> command) {
		synchronized (this) {
			for (Device d : "*".equals(mobileId) ? new ArrayList<Device>(devices.values())
					: Collections.singletonList(device(mobileId))) {
				if (!"*".equals(mobileId) || d.registered) {
					d.commands.add(new LinkedHashMap<String, Object>(command));
				}
			}
		}
	}

	/** Queues a command of the given RequestType without further keys (DeviceInformation, EraseDevice, ...). */
	public void enqueue(String mobileId, String requestType) {
		enqueue(mobileId, Plist.dict("RequestType", requestType));
	}

	/** A command of the given RequestType; the text becomes Message for Message commands, else a number parameter. */
	public static Map<String, Object> command(String requestType, String text) {
		Map<String, Object> command = Plist.dict("RequestType", requestType);
		if (text != null) {
			if ("Message".equals(requestType)) {
				command.put("Message", text);
			} else {
				command.put("parameter", Long.valueOf(text.trim()));
			}
		}
		return command;
	}

	/**
	 * Runs the server alone: java com.garsadex.stubs.mdm.MdmServer [port [sessionPort]]. Each line on standard input
	 * "<mobileid|*> <RequestType> [text]" queues a command; the text becomes Message for Message commands, else a
	 * number becomes parameter (PullLog 1 = upload the log now).
	 */
	public static void main(String[] args) throws Exception {
		MdmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("mdm " + server.address() + " session port " + server.sessionPort());
		System.out.println("mdm trust store " + server.trustStore() + " (password " + TRUST_PASSWORD + ")");
		System.out.println("mdm uploads " + server.uploadDir());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.trim().split("\\s+", 3);
			if (parts.length < 2) {
				System.out.println("registered devices: " + server.devices());
				continue;
			}
			Map<String, Object> command = command(parts[1], parts.length > 2 ? parts[2] : null);
			server.enqueue(parts[0], command);
			System.out.println("queued " + command + " for " + parts[0]);
		}
	}

	// ---- connections ----

	private void acceptLoop(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					executor.execute(() -> serve(socket));
				} catch (RejectedExecutionException e) {
					socket.close(); // accepted just before stop() shut the executor down
					return;
				}
			} catch (SocketException e) {
				return; // closed by stop()
			} catch (IOException e) {
				System.err.println("mdm: accept failed: " + e);
			}
		}
	}

	/** A TLS handshake (first byte 0x16) is served as HTTPS, anything else as session frames. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			if (s.getLocalPort() == acSocket.getLocalPort()) {
				serveHeartbeat(s);
				return;
			}
			int first = s.getInputStream().read();
			if (first < 0) {
				return;
			}
			InputStream consumed = new ByteArrayInputStream(new byte[] { (byte) first });
			if (first == 0x16) {
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, consumed, true);
				ssl.setUseClientMode(false);
				serveHttp(ssl.getInputStream(), ssl.getOutputStream());
			} else {
				serveFrames(new DataInputStream(new SequenceInputStream(consumed, s.getInputStream())),
						new DataOutputStream(s.getOutputStream()));
			}
		} catch (IOException e) {
			// The client went away or the handshake failed; there is nobody to answer.
		}
	}

	/**
	 * An AC heartbeat: "u=<phone>(<user>)\nr=NNN" in RC4 under the policy's ACPasswd, answered with "ok"; the
	 * connection then closes, which ends the client's read.
	 */
	private void serveHeartbeat(Socket s) throws IOException {
		byte[] buffer = new byte[4096];
		int n = s.getInputStream().read(buffer);
		String text;
		try {
			String key = Plist.string(policyCommand(""), "ACPasswd");
			javax.crypto.Cipher rc4 = javax.crypto.Cipher.getInstance("ARCFOUR");
			rc4.init(javax.crypto.Cipher.DECRYPT_MODE,
					new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
			text = new String(rc4.doFinal(buffer, 0, Math.max(n, 0)), StandardCharsets.UTF_8);
		} catch (java.security.GeneralSecurityException e) {
			text = "undecodable: " + e;
		}
		log("ac", "heartbeat " + text.replace('\n', ' '), "", "ok");
		s.getOutputStream().write("ok".getBytes(StandardCharsets.UTF_8));
		s.getOutputStream().flush();
	}

	private void serveFrames(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			int type;
			try {
				type = in.readInt();
			} catch (EOFException e) {
				return;
			}
			byte[] body = readBlock(in);
			byte[] file = readBlock(in);
			byte[] reply = handlePlist(body, file, "session#" + type);
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		}
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > MAX_FRAME) {
			throw new IOException("bad frame length " + length);
		}
		byte[] block = new byte[length];
		in.readFully(block);
		return block;
	}

	private void serveHttp(InputStream in, OutputStream out) throws IOException {
		Request req = readRequest(in);
		if (req == null) {
			return;
		}
		Response res;
		try {
			res = route(req);
		} catch (IOException | RuntimeException e) {
			res = Response.text(500, "mdm error: " + e);
		}
		System.err.println("mdm: " + req.method + " " + req.path + " -> " + res.code);
		StringBuilder head = new StringBuilder("HTTP/1.1 " + res.code + (res.code == 200 ? " OK" : " Error") + "\r\n");
		head.append("Content-Type: ").append(res.type).append("\r\n");
		head.append("Content-Length: ").append(res.body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(res.body);
		out.flush();
	}

	// ---- HTTPS requests ----

	private Response route(Request req) throws IOException {
		Map<String, String> q = req.query;
		switch (req.path) {
		case "/por/mdm_reg_check.csp":
			return new Response(200, JSON, regCheck(q).getBytes(StandardCharsets.UTF_8));
		case "/por/mdm_license.mdm":
			return plist(license(q));
		case "/por/req_mdm_conf.mdm":
			return profile(q);
		case "/por/mdm_checkin.mdm":
			return checkIn(req);
		case "/com/mdm_info.json": {
			Properties s = load("mdm.properties");
			return new Response(200, JSON, ("{\"version\":\"" + json(s.getProperty("mdm_info_version", "")) + "\",\"id\":"
					+ Long.parseLong(s.getProperty("mdm_info_id", "0").trim()) + "}").getBytes(StandardCharsets.UTF_8));
		}
		default:
			if (("PUT".equals(req.method) || "POST".equals(req.method)) && req.body.length > 0) {
				// The log upload puts the plist, one 0 byte, then the zip.
				int zero = 0;
				while (zero < req.body.length && req.body[zero] != 0) {
					zero++;
				}
				byte[] body = Arrays.copyOfRange(req.body, 0, zero);
				byte[] file = zero < req.body.length
						? Arrays.copyOfRange(req.body, zero + 1, req.body.length) : new byte[0];
				return new Response(200, PLIST, handlePlist(body, file, "https " + req.path));
			}
			return Response.text(404, "not found: " + req.path);
		}
	}

	/** The registration state of the device named by mobileid; also answers for a gateway that forwards it. */
	public String regCheck(Map<String, String> q) throws IOException {
		String id = q.getOrDefault("mobileid", "");
		Properties s = load("mdm.properties");
		String result;
		String uqid = "";
		if (id.isEmpty()) {
			result = "-1"; // the client refuses any Result outside 0..2
		} else {
			synchronized (this) {
				Device d = device(id);
				String given = q.getOrDefault("uqid", "");
				if (d.uqid == null) {
					d.uqid = given.isEmpty() ? UUID.randomUUID().toString() : given;
				}
				uqid = d.uqid;
				result = "no".equalsIgnoreCase(setting(id, "register", "yes")) ? "2" : d.registered ? "0" : "1";
			}
		}
		log("https", "mdm_reg_check", id, "Result " + result);
		return "{\"MdmReg\":{\"RegUrl\":\"" + json(address() + "/por/") + "\",\"Result\":\"" + result
				+ "\",\"UqId\":\"" + json(uqid) + "\",\"SysPerm\":\"" + json(s.getProperty("SysPerm", "0").trim())
				+ "\",\"Version\":\"" + json(s.getProperty("version", "").trim()) + "\"}}";
	}

	private Map<String, Object> license(Map<String, String> q) throws IOException {
		boolean ok = !q.getOrDefault("mobileid", "").isEmpty() && !q.getOrDefault("authid", "").isEmpty()
				&& "true".equalsIgnoreCase(load("mdm.properties").getProperty("license", "false").trim());
		log("https", "mdm_license", q.get("mobileid"), String.valueOf(ok));
		return Plist.dict("license", ok ? "true" : "false");
	}

	/** The configuration profile; the device's PKCS#12 identity is made on its first profile request. */
	private Response profile(Map<String, String> q) throws IOException {
		String id = q.getOrDefault("mobileid", "");
		if (id.isEmpty() || q.getOrDefault("authid", "").isEmpty() || !"android".equals(q.get("type"))) {
			return Response.text(403, "mobileid, authid and type=android required");
		}
		Device d;
		synchronized (this) {
			d = device(id);
		}
		synchronized (d) {
			if (d.identity == null) {
				d.identityPassword = randomHex(8);
				d.identity = newIdentity("CN=" + id.replaceAll("[^A-Za-z0-9._-]", "_"), null, d.identityPassword);
			}
		}
		List<Object> content = new ArrayList<Object>();
		try {
			content.add(Plist.dict("PayloadType", "com.apple.security.root", "PayloadContent", certificate.getEncoded()));
		} catch (Exception e) {
			throw new IOException(e);
		}
		content.add(Plist.dict("PayloadType", "com.apple.security.pkcs12", "PayloadContent", d.identity,
				"Password", d.identityPassword));
		content.add(Plist.dict("PayloadType", "com.apple.mdm", "ServerURL", serverUrl(), "CheckInURL", checkInUrl(),
				"Topic", "com.garsadex.stubs.mdm"));
		log("https", "req_mdm_conf", id, "profile");
		return plist(Plist.dict("PayloadType", "Configuration", "PayloadVersion", 1, "PayloadIdentifier",
				"com.garsadex.stubs.mdm." + id, "PayloadUUID", UUID.randomUUID().toString(), "PayloadContent", content));
	}

	/** The device-info plist of a device that has its profile: it is registered and gets a new token. */
	private Response checkIn(Request req) throws IOException {
		Map<String, Object> p = Plist.parseDict(req.body);
		String id = deviceId(p);
		String cookie = req.headers.getOrDefault("cookie", "");
		Device d = devices.get(id);
		if (d == null || d.identity == null || !cookie.matches(".*TWFID=[^;]+.*")) {
			log("https", "checkin", id, "refused");
			return Response.text(403, "no profile for this device, or no session");
		}
		Map<String, Object> reply;
		synchronized (this) {
			d.token = randomHex(16);
			d.registered = true;
			d.lastSeen = System.currentTimeMillis();
			Object info = p.get("QueryResponses");
			if (info instanceof Map) {
				d.info = castDict(info);
			}
			d.commands.clear();
			d.commands.add(policyCommand(id));
			for (String message : notifications()) {
				d.commands.add(Plist.dict("RequestType", "Message", "Message", message));
			}
			reply = Plist.dict("token", d.token);
			String password = setting(id, "password", "");
			if (!password.isEmpty()) {
				reply.put("password", password);
			}
		}
		saveDevices();
		log("https", "checkin", id, "registered, " + d.commands.size() + " commands queued");
		return plist(reply);
	}

	private static Response plist(Map<String, Object> dict) {
		return new Response(200, PLIST, Plist.toXml(dict));
	}

	// ---- plist requests (session channel and HTTPS) ----

	/** Answers one plist request; an empty array is an empty answer. */
	synchronized byte[] handlePlist(byte[] body, byte[] file, String via) {
		Map<String, Object> p;
		try {
			p = Plist.parseDict(body);
		} catch (IOException e) {
			log(via, "bad plist", "", e.getMessage());
			return new byte[0];
		}
		String id = deviceId(p);
		Device d = id.isEmpty() ? null : devices.get(id);
		boolean known = d != null && d.registered;
		if (d != null) {
			d.lastSeen = System.currentTimeMillis();
		}
		String type = Plist.string(p, "request_type");
		if ("conf".equals(type)) {
			// The configuration request is answered with the global configuration (conf.plist) as a conf command,
			// else with the next queued command, like an acknowledgement.
			log(via, type, id, known ? "" : "unknown device");
			File conf = new File(dataDir, "conf.plist");
			if (known && conf.isFile()) {
				try {
					d.commands.addFirst(Plist.parseDict(Files.readAllBytes(conf.toPath())));
				} catch (IOException e) {
					log(via, "bad conf.plist", id, e.getMessage());
				}
			}
			return known ? nextCommand(d) : new byte[0];
		}
		if (!type.isEmpty()) {
			Map<String, Object> reply = request(type, p, file, d, known);
			log(via, type, id, reply == null ? "empty" : reply.toString());
			return reply == null ? new byte[0] : Plist.toXml(reply);
		}
		if ("CheckOut".equals(Plist.string(p, "MessageType"))) {
			if (d != null) {
				d.registered = false;
				d.commands.clear();
			}
			saveDevices();
			log(via, "CheckOut", id, "unregistered");
			return new byte[0];
		}
		String status = Plist.string(p, "Status");
		if (known && p.containsKey("CommandUUID") && !"Idle".equals(status)) {
			String uuid = Plist.string(p, "CommandUUID");
			d.acks.put(uuid, status);
			Map<String, Object> pending = d.pending.remove(uuid);
			if ("NotNow".equals(status) && pending != null) {
				// The device cannot carry the command out now: it is sent again at its next pull.
				d.deferred.add(pending);
			}
			if (p.get("QueryResponses") instanceof Map) {
				d.info = castDict(p.get("QueryResponses"));
			}
			// A GetLocation answer carries the position.
			String at = p.containsKey("Latitude") ? " at " + Plist.string(p, "Latitude") + "," + Plist.string(p, "Longitude") : "";
			log(via, "ack " + d.sent.getOrDefault(uuid, uuid), id, status + at);
		} else {
			log(via, status.isEmpty() ? "plist" : status, id, known ? "" : "unknown device");
			if (known && "Idle".equals(status)) {
				d.commands.addAll(d.deferred);
				d.deferred.clear();
			}
		}
		return known ? nextCommand(d) : new byte[0];
	}

	/** The next queued command as {CommandUUID, Command}, or an empty answer. */
	private byte[] nextCommand(Device d) {
		Map<String, Object> command = d.commands.poll();
		if (command == null) {
			return new byte[0];
		}
		String uuid = UUID.randomUUID().toString();
		d.sent.put(uuid, Plist.string(command, "RequestType"));
		d.pending.put(uuid, command);
		log("", "-> command " + Plist.string(command, "RequestType"), d.id, uuid);
		return Plist.toXml(Plist.dict("CommandUUID", uuid, "Command", command));
	}

	private Map<String, Object> request(String type, Map<String, Object> p, byte[] file, Device d, boolean known) {
		long now = System.currentTimeMillis();
		if ("policy".equals(type)) {
			String id = deviceId(p);
			boolean rooted = known && "true".equalsIgnoreCase(Plist.string(d.info, "IsRooted"));
			Map<String, Object> result = Plist.dict("DeviceStatus", known ? number(setting(id, "status", "0")) : 1L,
					"RootStatus", rooted ? 1L : 0L, "PasswordRules", number(setting(id, "password_rules", "0")),
					"LatestActiveTime", (d == null ? now : d.lastSeen) / 1000, "UserName", userName(id, d));
			return Plist.dict("PolicyResult", Collections.singletonList(result));
		}
		if ("getsystemtime".equals(type)) {
			String offset = property("mdm.properties", "gmt_offset_minutes", "");
			long minutes = offset.isEmpty() ? TimeZone.getDefault().getOffset(now) / 60000 : Long.parseLong(offset);
			return Plist.dict("time", now, "minOffsetToGMT", minutes);
		}
		if (!known) {
			// Every other request needs a registered device; push_log tells a refusal by 1, the others by 0.
			return Plist.dict("Result", "push_log".equals(type) ? 1L : 0L);
		}
		switch (type) {
		case "reqrights": {
			String stamp = randomHex(8);
			d.rightStamps.add(stamp);
			return Plist.dict("RightStamp", stamp);
		}
		case "auditor_info":
			return auditorInfo(d, Plist.string(p, "name"));
		case "vacation_apply":
			return vacationApply(d, p, now);
		case "vacation_audit":
			return vacationAudit(d, p);
		case "qrcode_authorization_info": {
			String code = Plist.string(p, "codekey");
			boolean ok = !code.isEmpty()
					&& (" " + property("mdm.properties", "qrcodes", "").replace(',', ' ') + " ").contains(" " + code + " ");
			return Plist.dict("Result", ok ? 1L : 0L);
		}
		case "report_apps":
			for (Object app : list(p.get("install_apps"))) {
				if (app instanceof Map) {
					d.apps.put(Plist.string(castDict(app), "Identifier"), app);
				}
			}
			for (Object app : list(p.get("uninstall_apps"))) {
				if (app instanceof Map) {
					d.apps.remove(Plist.string(castDict(app), "Identifier"));
				}
			}
			return Plist.dict("Result", 1L);
		case "location_report": {
			// The tracked positions (Latitude, Longitude, Time) of the geofence policy's LocationInterval.
			List<?> locations = list(p.get("Locations"));
			log("", "locations " + locations, d.id, String.valueOf(locations.size()));
			return Plist.dict("Result", locations.isEmpty() ? 0L : 1L);
		}
		case "probe_request":
			return Plist.dict("Result", 1L);
		case "unlock_password_info": {
			String password = setting(d.id, "password", "");
			return Plist.dict("Result", !password.isEmpty() && password.equals(Plist.string(p, "password")) ? 1L : 0L);
		}
		case "push_image": {
			// A screenshot or photograph for a GetImage command: stored as <mobileid>-<CommandUUID>.png.
			if (file.length == 0) {
				return Plist.dict("Result", 0L);
			}
			try {
				String name = (d.id + "-" + Plist.string(p, "CommandUUID")).replaceAll("[^A-Za-z0-9._-]", "_") + ".png";
				Files.write(new File(uploadDir, name).toPath(), file);
				return Plist.dict("Result", 1L, "File", name);
			} catch (IOException e) {
				return Plist.dict("Result", 0L);
			}
		}
		case "log_conf":
			return Plist.dict("Result", logUploadEnabled() ? 1L : 0L);
		case "push_log":
			// 0 = stored, 1 = refused (uploads switched off, or no file).
			if (!logUploadEnabled() || file.length == 0) {
				return Plist.dict("Result", 1L);
			}
			try {
				File out = new File(uploadDir, d.id.replaceAll("[^A-Za-z0-9._-]", "_") + "-" + now + ".zip");
				Files.write(out.toPath(), file);
				return Plist.dict("Result", 0L, "File", out.getName());
			} catch (IOException e) {
				return Plist.dict("Result", 1L);
			}
		default:
			return Plist.dict("Result", 0L);
		}
	}

	/** auditors.properties: name=Right bits, name.device=the auditor's mobile id, or self for the asking device. */
	private Map<String, Object> auditorInfo(Device d, String name) {
		Properties auditors = loadQuietly("auditors.properties");
		String right = auditors.getProperty(name);
		String device = auditors.getProperty(name + ".device", "").trim();
		if (name.isEmpty() || right == null || device.isEmpty()) {
			d.auditRight = 0;
			d.auditUuid = "";
			return Plist.dict("Right", 0L, "AuditUUID", "");
		}
		d.auditRight = number(right);
		d.auditUuid = "self".equals(device) ? d.id : device;
		return Plist.dict("Right", d.auditRight, "AuditUUID", d.auditUuid);
	}

	/** Result 1 with a VacationId and a VacationInfo ApplyInfo command for the auditor; 2 outside its Right. */
	private Map<String, Object> vacationApply(Device d, Map<String, Object> p, long now) {
		String auditor = Plist.string(p, "audit_uuid");
		long right = Plist.number(p, "req_right", 0);
		long begin = Plist.number(p, "begin_time", 0);
		long end = Plist.number(p, "end_time", 0);
		if (auditor.isEmpty() || !auditor.equals(d.auditUuid) || right == 0 || (right & ~d.auditRight) != 0) {
			return Plist.dict("Result", 2L, "VacationId", "");
		}
		if (end <= begin) {
			return Plist.dict("Result", 0L, "VacationId", "");
		}
		Vacation v = new Vacation();
		v.id = String.valueOf(vacationIds.incrementAndGet());
		v.applicant = d.id;
		v.auditor = auditor;
		vacations.put(v.id, v);
		Map<String, Object> apply = Plist.dict("VacationId", v.id, "BeginTime", begin, "EndTime", end, "ReqRight", right,
				"ReqTime", now / 1000, "Applicant", userName(d.id, d), "Reason", Plist.string(p, "reason"));
		device(auditor).commands.add(Plist.dict("RequestType", "VacationInfo", "ApplyInfo",
				Collections.singletonList(apply)));
		return Plist.dict("Result", 1L, "VacationId", v.id);
	}

	/**
	 * Result 1 and a VacationInfo AuditInfo command for the applicant; 2 when the request is gone or not theirs. The
	 * approver's decision (result 1 pass, 0 return) becomes the applicant's status: 1 passed, 2 returned.
	 */
	private Map<String, Object> vacationAudit(Device d, Map<String, Object> p) {
		Vacation v = vacations.get(Plist.string(p, "vacation_id"));
		if (v == null || v.audited || !v.auditor.equals(d.id)) {
			return Plist.dict("Result", 2L);
		}
		v.audited = true;
		long status = Plist.number(p, "result", 0) == 1 ? 1L : 2L;
		Map<String, Object> audit = Plist.dict("VacationId", v.id, "Result", status, "Reply",
				Plist.string(p, "audit_reply"));
		device(v.applicant).commands.add(Plist.dict("RequestType", "VacationInfo", "AuditInfo",
				Collections.singletonList(audit)));
		return Plist.dict("Result", 1L);
	}

	/** The device's policy file (devices.properties policy, default "default") as a Command. */
	private Map<String, Object> policyCommand(String id) throws IOException {
		File file = new File(dataDir, "policies/" + setting(id, "policy", "default") + ".plist");
		Map<String, Object> command = Plist.parseDict(Files.readAllBytes(file.toPath()));
		command.putIfAbsent("RequestType", "Settings");
		if (Long.valueOf(0).equals(command.get("ACPort"))) {
			command.put("ACPort", (long) acSocket.getLocalPort());
		}
		return command;
	}

	private List<String> notifications() throws IOException {
		List<String> list = new ArrayList<String>();
		File file = new File(dataDir, "notifications.txt");
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					list.add(line.trim());
				}
			}
		}
		return list;
	}

	// ---- data and helpers ----

	private Device device(String id) {
		return devices.computeIfAbsent(id, Device::new);
	}

	/** The registered devices of the file mdm.devices (&lt;mobileid&gt;.uqid, .token, .identity, .identityPassword). */
	private void loadDevices() throws IOException {
		String name = System.getProperty("mdm.devices");
		if (name == null || !new File(name).isFile()) {
			return;
		}
		Properties kept = new Properties();
		try (InputStream in = new FileInputStream(name)) {
			kept.load(in);
		}
		for (String key : kept.stringPropertyNames()) {
			if (key.endsWith(".token")) {
				Device d = device(key.substring(0, key.length() - ".token".length()));
				d.token = kept.getProperty(key);
				d.uqid = kept.getProperty(d.id + ".uqid");
				d.identity = Base64.getDecoder().decode(kept.getProperty(d.id + ".identity", ""));
				d.identityPassword = kept.getProperty(d.id + ".identityPassword");
				d.registered = true;
			}
		}
	}

	/** Writes the registered devices into the file mdm.devices, when it is set. */
	private synchronized void saveDevices() {
		String name = System.getProperty("mdm.devices");
		if (name == null) {
			return;
		}
		Properties kept = new Properties();
		for (Device d : devices.values()) {
			if (d.registered && d.token != null && d.identity != null) {
				kept.setProperty(d.id + ".token", d.token);
				kept.setProperty(d.id + ".uqid", d.uqid == null ? "" : d.uqid);
				kept.setProperty(d.id + ".identity", Base64.getEncoder().encodeToString(d.identity));
				kept.setProperty(d.id + ".identityPassword", d.identityPassword);
			}
		}
		try (OutputStream out = Files.newOutputStream(new File(name).toPath())) {
			kept.store(out, "Registered devices of the MDM server stand-in");
		} catch (IOException e) {
			System.err.println("mdm: cannot keep the devices in " + name + ": " + e);
		}
	}

	private static String deviceId(Map<String, Object> p) {
		String id = Plist.string(p, "mobileid");
		return id.isEmpty() ? Plist.string(p, "UDID") : id;
	}

	/** devices.properties: <mobileid>.<key>, else default.<key>, else the fallback. */
	private String setting(String id, String key, String fallback) {
		Properties p = loadQuietly("devices.properties");
		return p.getProperty(id + "." + key, p.getProperty("default." + key, fallback)).trim();
	}

	private String userName(String id, Device d) {
		String user = setting(id, "user", "");
		return !user.isEmpty() || d == null ? user : Plist.string(d.info, "DeviceName");
	}

	private boolean logUploadEnabled() {
		return "1".equals(property("mdm.properties", "log_upload", "1"));
	}

	private String property(String file, String key, String fallback) {
		return loadQuietly(file).getProperty(key, fallback).trim();
	}

	private Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private Properties loadQuietly(String name) {
		try {
			return load(name);
		} catch (IOException e) {
			return new Properties();
		}
	}

	private void log(String via, String what, String id, String result) {
		String line = (via + " " + what + " from " + id + " -> " + result).trim();
		requests.add(line);
		System.err.println("mdm: " + line);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format(Locale.ROOT, "%02x", x & 0xff));
		}
		return s.toString();
	}

	private static long number(String s) {
		try {
			return Long.decode(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castDict(Object o) {
		return (Map<String, Object>) o;
	}

	private static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : Collections.emptyList();
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** A key pair with a self-signed certificate (alias mdm) made by keytool, as PKCS#12 bytes. */
	private static byte[] newIdentity(String dname, String san, String password) throws IOException {
		File dir = Files.createTempDirectory("mdm").toFile();
		File store = new File(dir, "identity.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		List<String> cmd = new ArrayList<String>(List.of(keytool, "-genkeypair", "-alias", "mdm", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", dname, "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", password, "-keypass", password));
		if (san != null) {
			cmd.add("-ext");
			cmd.add("SAN=" + san);
		}
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			byte[] out = p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
			}
			return Files.readAllBytes(store.toPath());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted", e);
		} finally {
			store.delete();
			dir.delete();
		}
	}

	private static KeyStore load(byte[] p12, char[] password) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(p12), password);
			return ks;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot read the key store", e);
		}
	}

	private static Request readRequest(InputStream in) throws IOException {
		String line = GatewayServer.readLine(in);
		String[] parts = line == null ? new String[0] : line.split(" ");
		if (parts.length < 2) {
			return null;
		}
		Request req = new Request();
		req.method = parts[0];
		int q = parts[1].indexOf('?');
		req.path = q < 0 ? parts[1] : parts[1].substring(0, q);
		req.query = fields(q < 0 ? "" : parts[1].substring(q + 1));
		while ((line = GatewayServer.readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		byte[] body = GatewayServer.readBody(in, req.headers.get("content-length"), req.headers.get("transfer-encoding"));
		if (body != null) {
			req.body = body;
		}
		return req;
	}

	/** Query fields, URL-decoded. */
	public static Map<String, String> fields(String text) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}
}
