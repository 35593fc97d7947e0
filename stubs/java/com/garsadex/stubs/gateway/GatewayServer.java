package com.garsadex.stubs.gateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company's secure-access gateway (its HTTPS sign-in server), for running the client on this
 * machine. It rebuilds none of the real server: it answers the URLs that the client's login jobs send, computed
 * from each request, with data from the folder stubs/gateway-data (gateway.properties, users.properties and the
 * XML templates PhoneModule.xml, login_auth.xml, conf.xml, rclist.xml, where ${name} is filled in):
 * <ul>
 * <li>GET /com/PhoneModule.xml: the module versions of the version check;</li>
 * <li>GET /por/login_auth.csp: the login-page options, and a fresh pre-login session cookie TWFID;</li>
 * <li>GET /por/rand_code.csp: the picture code (captcha) of that session, as PNG;</li>
 * <li>POST /por/login_psw.csp (svpn_name, svpn_password, svpn_rand_code): the password login; the answer is
 * the auth JSON {"Auth":{"Result",...}}: Result 1 with a new TWFID cookie when the password is right, Result 0
 * with the reason in Note when not;</li>
 * <li>GET /por/conf.csp and /por/rclist.csp: the configuration and the resource list of the signed-in user;</li>
 * <li>GET or POST /por/logout.csp: ends the session.</li>
 * </ul>
 * The further login steps, the ticket and TWFID re-login and the EMM authorization are answered by LoginSteps; the
 * password policy, password, phone number and SSO account pages by UserPages; the app store list, app packages,
 * icons and client packages by AppFiles; the time-query protocol by TimeQuery.
 * <p>
 * The session id is read from the TWFID cookie, else from a TWFID request header or a twfid query field. It listens
 * on 127.0.0.1 only, over HTTPS with a self-signed certificate made at start by the JDK's keytool; it asks for a
 * client certificate without requiring one (certificate login checks it). HTTP/1.1 is spoken on SSL sockets made
 * over plain accepted sockets, one request per connection, because the JDK's HttpServer rewrites header names
 * ("Set-cookie") while the client looks for "Set-Cookie: " exactly. The client's time query comes to the same port
 * (TimeQryService connects to the host and port of the gateway line, twfid.realLine), so the first record of each
 * connection is looked at: the client's fixed time-query hello goes to TimeQuery, anything else to TLS.
 */
public final class GatewayServer {
	private volatile com.garsadex.stubs.mdm.MdmServer mdm;

	static final String COOKIE = "TWFID";
	static final String XML = "text/xml; charset=utf-8";
	static final String TEXT = "text/plain; charset=utf-8";
	static final String JSON = "application/json; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";

	private final ServerSocket server;
	private final SSLContext ssl;
	private final ExecutorService executor;
	final File dataDir;
	final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	final SecureRandom random = new SecureRandom();
	/** Passwords changed through changepwd.csp while the gateway runs, by user; they win over users.properties. */
	final Map<String, String> changedPasswords = new ConcurrentHashMap<String, String>();
	/** Users whose expired or initial password has been changed while the gateway runs. */
	final Map<String, Boolean> policyCleared = new ConcurrentHashMap<String, Boolean>();
	/** Phone numbers changed through changetelnum.csp, by user. */
	final Map<String, String> changedPhones = new ConcurrentHashMap<String, String>();
	private final LoginSteps steps = new LoginSteps(this);
	final UserPages pages = new UserPages(this);
	private final AppFiles files = new AppFiles(this);
	private final TimeQuery timeQuery = new TimeQuery(this);
	private final Diagnostics diagnostics = new Diagnostics(this);
	private final RemoteAppConfig remoteApp = new RemoteAppConfig(this);
	final LoginHistory history = new LoginHistory();

	/** One session of the gateway: pre-login until a user has signed in and passed every login step. */
	static final class Session {
		volatile String user;
		volatile String captcha;
		/** The mobile id that the client sent with its first login step. */
		volatile String mobileId;
		/** The login steps still to pass, as the client's auth codes (2 SMS, 4 hardware id, ...). */
		final List<Integer> pending = java.util.Collections.synchronizedList(new ArrayList<Integer>());
		final long created = System.currentTimeMillis();
		/** Set when the gateway ended the session (another sign-in of the user): the time query shuts it down. */
		volatile boolean kicked;
		/** The id of the session that replaces this one (time query NEWSESSION). */
		volatile String replacedBy;
		/** Bytes the gateway received from and sent to this session. */
		final java.util.concurrent.atomic.AtomicLong rx = new java.util.concurrent.atomic.AtomicLong();
		final java.util.concurrent.atomic.AtomicLong tx = new java.util.concurrent.atomic.AtomicLong();
		/** The client's auth code of the first login step (0 certificate, 1 password), for the login history. */
		volatile int firstAuth = 1;
		/** The number of this session's sign-in in LoginHistory; -1 until signed in. */
		volatile int loginIndex = -1;
		/** The client's dev field and IP address at the first login step, for the login history. */
		volatile String dev;
		volatile String ip;
		/** The session's SSL context (conf.csp Other.sslctx, 16 random bytes in hex): part of the VDI exchange's key. */
		final String sslctx = java.util.UUID.randomUUID().toString().replace("-", "");

		boolean signedIn() {
			return user != null && pending.isEmpty() && !kicked;
		}
	}

	/** One HTTP request as read from the connection. */
	static final class Request {
		String method;
		String path;
		String rawQuery;
		final Map<String, List<String>> headers = new HashMap<String, List<String>>();
		byte[] body = new byte[0];
		/** The client's certificate chain, when it sent one during the TLS handshake. */
		java.security.cert.X509Certificate[] clientCerts;
		/** The client's IP address. */
		String remoteIp = "";

		/** The values of a header; names are matched without regard to case. */
		List<String> header(String name) {
			List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
			return v == null ? new ArrayList<String>() : v;
		}
	}

	/** The answer: status, type, body and extra headers, whose names are sent as written. */
	static final class Response {
		int code = 200;
		String type = TEXT;
		byte[] body = new byte[0];
		/** Bytes of the body sent each 100 ms; 0 sends it at once. */
		int pace = 0;
		final List<String[]> headers = new ArrayList<String[]>();

		Response set(int code, String type, String body) {
			return setBytes(code, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Response setBytes(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
			return this;
		}

		void addHeader(String name, String value) {
			headers.add(new String[] { name, value });
		}
	}

	private GatewayServer(ServerSocket server, SSLContext ssl, ExecutorService executor, File dataDir) {
		this.server = server;
		this.ssl = ssl;
		this.executor = executor;
		this.dataDir = dataDir;
	}

	/**
	 * Starts the gateway on 127.0.0.1; port 0 takes any free port. The data folder is the system property
	 * gateway.data, else stubs/gateway-data under the current directory.
	 */
	public static GatewayServer start(int port) throws IOException {
		File dataDir = new File(System.getProperty("gateway.data", "stubs/gateway-data"));
		if (!new File(dataDir, "users.properties").isFile()) {
			throw new IOException("gateway data folder not found: " + dataDir.getAbsolutePath());
		}
		SSLContext ssl = selfSignedContext(dataDir);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		ExecutorService executor = Executors.newCachedThreadPool();
		GatewayServer gateway = new GatewayServer(server, ssl, executor, dataDir);
		executor.execute(gateway::acceptLoop);
		return gateway;
	}

	/** The log zips that the client uploaded as bug reports (POST /report.php), oldest first. */
	public List<File> logUploads() {
		return diagnostics.uploads();
	}

	/** Each request answered so far, as "METHOD path -> code", oldest first. */
	public List<String> served() {
		return new ArrayList<String>(served);
	}

	private final List<String> served = java.util.Collections.synchronizedList(new ArrayList<String>());

	/** The address to type into the client's connect screen. */
	public String address() {
		return "https://127.0.0.1:" + server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// Already closed.
		}
		executor.shutdownNow();
	}

	/** Runs the gateway alone: java com.garsadex.stubs.gateway.GatewayServer [port]. */
	public static void main(String[] args) throws Exception {
		GatewayServer gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("gateway " + gateway.address());
	}

	/**
	 * A key pair and self-signed certificate for 127.0.0.1, made by keytool into a temporary PKCS#12 file. Client
	 * certificates are taken as sent (the handshake does not judge them): certificate login checks them against
	 * certs/ca.crt of the data folder, whose subject is named to the client as the accepted issuer.
	 */
	private static SSLContext selfSignedContext(File dataDir) throws IOException {
		char[] password = "gateway".toCharArray();
		File dir = Files.createTempDirectory("gateway").toFile();
		File store = new File(dir, "gateway.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gateway", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password),
				"-keypass", new String(password));
		pb.redirectErrorStream(true);
		try {
			Process p = pb.start();
			byte[] out = p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[] { new ClientCertTrust(dataDir) }, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot make the gateway certificate", e);
		} finally {
			store.delete();
			dir.delete();
		}
	}

	private void acceptLoop() {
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
				System.err.println("gateway: accept failed: " + e);
			}
		}
	}

	/**
	 * Looks at the first record of the connection: the client's time-query hello goes to TimeQuery; anything else is
	 * a TLS connection, from which one request is read and answered before the connection is closed.
	 */
	private void serve(Socket plain) {
		try (Socket s0 = plain) {
			if (!reachable()) {
				return;
			}
			s0.setSoTimeout(30000);
			byte[] first = TimeQuery.readHello(s0.getInputStream());
			if (TimeQuery.isHello(first)) {
				timeQuery.serve(s0, first);
				return;
			}
			if (remoteApp.serve(s0, first)) {
				return;
			}
			javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) ssl.getSocketFactory().createSocket(s0,
					new java.io.ByteArrayInputStream(first), true);
			s.setUseClientMode(false);
			s.setWantClientAuth(true);
			s.startHandshake();
			Request req = readRequest(new BufferedInputStream(s.getInputStream()));
			if (req == null) {
				return;
			}
			req.remoteIp = s0.getInetAddress().getHostAddress();
			try {
				java.security.cert.Certificate[] chain = s.getSession().getPeerCertificates();
				req.clientCerts = new java.security.cert.X509Certificate[chain.length];
				for (int i = 0; i < chain.length; i++) {
					req.clientCerts[i] = (java.security.cert.X509Certificate) chain[i];
				}
			} catch (javax.net.ssl.SSLPeerUnverifiedException e) {
				// The client sent no certificate.
			}
			Response res = new Response();
			try {
				handle(req, res);
			} catch (RuntimeException e) {
				res = new Response().set(500, TEXT, "gateway error: " + e);
			}
			write(s.getOutputStream(), res);
		} catch (IOException e) {
			// The client went away or the handshake failed; there is nobody to answer.
		}
	}

	/**
	 * False while the device stand-in is off the network (its command network none sets the system property
	 * device.network, seen across Robolectric's class loaders): the phone reaches no server, so each connection is
	 * closed unanswered and a running time query ends at its next query.
	 */
	static boolean reachable() {
		return !"none".equals(System.getProperty("device.network"));
	}

	/** Hands the MDM registration check on to the MDM server stand-in. */
	public void setMdm(com.garsadex.stubs.mdm.MdmServer mdm) {
		this.mdm = mdm;
	}

	private void handle(Request req, Response res) throws IOException {
		Map<String, String> fields = parseFields(req.rawQuery);
		if ("POST".equalsIgnoreCase(req.method)
				&& !req.header("Content-Type").toString().toLowerCase(Locale.ROOT).contains("multipart")) {
			fields.putAll(parseFields(new String(req.body, StandardCharsets.UTF_8)));
		}
		String sid = sessionId(req, fields);
		Session session = sid == null ? null : sessions.get(sid);
		switch (req.path) {
		case "/com/PhoneModule.xml":
			res.set(200, XML, template("PhoneModule.xml", settings()));
			break;
		case "/por/login_auth.csp":
			// Every visit of the login page begins a new pre-login session.
			res.addHeader("Set-Cookie", COOKIE + "=" + newSession(new Session()) + "; path=/");
			res.set(200, XML, template("login_auth.xml", settings()));
			break;
		case "/por/rand_code.csp":
			if (session == null) {
				session = new Session();
				res.addHeader("Set-Cookie", COOKIE + "=" + newSession(session) + "; path=/");
			}
			session.captcha = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
			res.setBytes(200, "image/png", captchaImage(session.captcha));
			break;
		case "/por/login_psw.csp":
			passwordLogin(req, fields, session, res);
			break;
		case "/por/mdm_reg_check.csp":
			// The gateway answers the MDM registration check for the MDM server that it names.
			if (mdm == null) {
				res.set(404, TEXT, "no MDM server");
			} else {
				res.set(200, JSON, mdm.regCheck(fields));
			}
			break;
		case "/por/login_cert.csp":
			steps.certLogin(req, fields, res);
			break;
		case "/por/login_sms.csp":
			steps.sms(req, fields, session, res);
			break;
		case "/por/sms.csp":
			steps.smsSettings(session, res);
			break;
		case "/por/login_radius.csp":
			steps.radius(req, fields, session, res);
			break;
		case "/por/login_token.csp":
			steps.token(req, fields, session, res);
			break;
		case "/por/login_dkey.csp":
			steps.dkey(req, fields, session, res);
			break;
		case "/por/login_hid.csp":
			steps.hardId(req, fields, session, res);
			break;
		case "/por/emm_auth.csp":
			steps.emmAuth(req, fields, session, res);
			break;
		case "/por/check_emm.csp":
			steps.checkEmm(fields, res);
			break;
		case "/por/login_ticket.csp":
			steps.ticketLogin(fields, res);
			break;
		case "/por/login_twfid.csp":
			steps.twfidLogin(fields, res);
			break;
		case "/por/timequery.csp":
			steps.retireSession(fields, sid, res);
			break;
		case "/por/conf.csp":
		case "/por/rclist.csp":
			if (session == null || !session.signedIn()) {
				res.set(403, TEXT, "not signed in");
			} else {
				Map<String, String> values = settings();
				values.putAll(userValues(session));
				res.set(200, XML, template(req.path.equals("/por/conf.csp") ? "conf.xml" : "rclist.xml", values));
			}
			break;
		case "/por/perinfo.csp":
			pages.passwordPolicy(session, res);
			break;
		case "/por/changepwd.csp":
			pages.changePassword(fields, session, res);
			break;
		case "/por/changetelnum.csp":
			pages.changePhone(fields, session, res);
			break;
		case "/por/perssoinfo.csp":
			pages.ssoList(session, res);
			break;
		case "/por/chgSsoInfo.csp":
			pages.changeSso(fields, session, res);
			break;
		case "/por/history_login.csp":
			history.page(fields, session, res);
			break;
		case "/por/applist.csp":
			files.appList(req, session, res);
			break;
		case "/por/logout.csp":
			if (sid != null) {
				sessions.remove(sid);
			}
			res.addHeader("Set-Cookie", COOKIE + "=deleted; path=/");
			res.set(200, TEXT, "logout success");
			break;
		default:
			if (req.path.startsWith("/por/svpnrcico/")) {
				files.resourceIcon(req.path.substring("/por/svpnrcico/".length()), session, res);
			} else if (req.path.startsWith("/mobileapp/")) {
				files.appFile(req, res);
			} else if (req.path.startsWith("/com/") && req.path.endsWith(".apk")) {
				files.clientPackage(req, res);
			} else if (req.path.equals("/report.php")) {
				diagnostics.bugReport(req, res);
			} else {
				res.set(404, TEXT, "not found: " + req.path);
			}
			break;
		}
		if (session != null) {
			session.rx.addAndGet(req.body.length);
			session.tx.addAndGet(res.body.length);
		}
		System.err.println("gateway: " + req.method + " " + req.path + " -> " + res.code);
		served.add(req.method + " " + req.path + " -> " + res.code);
	}

	/**
	 * The values of a signed-in user that conf.xml and rclist.xml name: user, mobilephone, sddn_enable, sslctx,
	 * RdbUpdateTime and the ticket fields.
	 */
	Map<String, String> userValues(Session session) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		values.put("user", session.user);
		values.put("mobilephone", phone(session.user));
		values.put("sddn_enable", userProperty(session.user, "l3vpn", "0"));
		values.put("sslctx", session.sslctx);
		// The resource time that the time query reports (QUERY_EXT): the client compares the two.
		values.put("RdbUpdateTime", String.valueOf(TimeQuery.resourceTime(dataDir)));
		values.putAll(steps.ticketValues(session));
		return values;
	}

	/**
	 * Checks captcha, user and password; a right password gives a session under a new id, signed in when the user
	 * has no further login steps (users.properties &lt;name&gt;.steps), else waiting for the next one.
	 */
	private void passwordLogin(Request req, Map<String, String> fields, Session session, Response res)
			throws IOException {
		String name = fields.getOrDefault("svpn_name", "");
		String password = fields.getOrDefault("svpn_password", "");
		String note = null;
		if ("1".equals(settings().get("RndImg"))) {
			String code = fields.getOrDefault("svpn_rand_code", "").trim();
			if (session == null || session.captcha == null || !session.captcha.equals(code)) {
				note = "Invalid picture code";
			}
			if (session != null) {
				session.captcha = null; // a code is good for one try
			}
		}
		if (note == null && (name.isEmpty() || !password.equals(password(name)))) {
			note = "Invalid username or password";
		}
		if (note != null) {
			if (password(name) != null) {
				history.record(name, false, 1, fields.get("dev"), req.remoteIp);
			}
			res.set(200, JSON, authJson("0", 1, -1, note, "0", null));
			return;
		}
		steps.firstStepPassed(name, 1, fields.get("mobileid"), req, res);
	}

	/** The user's password: as changed while the gateway runs, else from users.properties; null for no such user. */
	String password(String user) throws IOException {
		String changed = changedPasswords.get(user);
		return changed != null ? changed : load("users.properties").getProperty(user + ".password");
	}

	/** The user's phone number: as changed while the gateway runs, else users.properties &lt;name&gt;.phone. */
	String phone(String user) throws IOException {
		String changed = changedPhones.get(user);
		return changed != null ? changed : load("users.properties").getProperty(user + ".phone", "").trim();
	}

	/** A property of the user from users.properties (&lt;name&gt;.&lt;key&gt;), trimmed, or the default. */
	String userProperty(String user, String key, String def) throws IOException {
		return load("users.properties").getProperty(user + "." + key, def).trim();
	}

	/**
	 * The auth JSON that Authentication.parseAuthResultExtended reads; every value is a string. Extra fields (name,
	 * value pairs) are added after the usual ones.
	 */
	static String authJson(String result, int curAuth, int nextAuth, String note, String mdm, Map<String, String> extra) {
		Map<String, String> auth = new java.util.LinkedHashMap<String, String>();
		auth.put("Result", result);
		auth.put("CurAuth", String.valueOf(curAuth));
		auth.put("NextAuth", String.valueOf(nextAuth));
		auth.put("Note", note);
		auth.put("SuportMDM", mdm);
		auth.put("mdmEnable", mdm);
		if (extra != null) {
			auth.putAll(extra);
		}
		return "{\"Auth\":" + jsonObject(auth) + "}";
	}

	/** A flat JSON object of string values. */
	static String jsonObject(Map<String, String> values) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append(jsonString(e.getKey())).append(':').append(jsonString(e.getValue()));
		}
		return json.append('}').toString();
	}

	static String jsonString(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/** Keeps the session under a new random id and returns the id. */
	String newSession(Session session) {
		byte[] b = new byte[8];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) {
			sid.append(String.format(Locale.ROOT, "%02x", x & 0xff));
		}
		sessions.put(sid.toString(), session);
		return sid.toString();
	}

	/** TWFID from the Cookie header, else a TWFID header, else a twfid field. */
	private static String sessionId(Request req, Map<String, String> fields) {
		for (String header : req.header("Cookie")) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && !kv[1].isEmpty()) {
					return kv[1];
				}
			}
		}
		List<String> header = req.header(COOKIE);
		if (!header.isEmpty() && !header.get(0).isEmpty()) {
			return header.get(0);
		}
		String field = fields.get("twfid");
		return field == null || field.isEmpty() ? null : field;
	}

	/** One field of a query or form text, or null. */
	static String field(String text, String name) {
		return parseFields(text).get(name);
	}

	private static Map<String, String> parseFields(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	Map<String, String> settings() throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		Properties p = load("gateway.properties");
		for (String key : p.stringPropertyNames()) {
			map.put(key, p.getProperty(key).trim());
		}
		return map;
	}

	Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	/** The data file with each ${key} replaced by its value (XML-escaped). */
	String template(String name, Map<String, String> values) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> e : values.entrySet()) {
			String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			text = text.replace("${" + e.getKey() + "}", v);
		}
		return text;
	}

	static byte[] captchaImage(String code) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(code, 12, 22);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Request readRequest(InputStream in) throws IOException {
		String line = readLine(in);
		String[] parts = line == null ? new String[0] : line.split(" ");
		if (parts.length < 2) {
			return null;
		}
		Request req = new Request();
		req.method = parts[0];
		int q = parts[1].indexOf('?');
		req.path = q < 0 ? parts[1] : parts[1].substring(0, q);
		req.rawQuery = q < 0 ? null : parts[1].substring(q + 1);
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				req.headers.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
						k -> new ArrayList<String>()).add(line.substring(colon + 1).trim());
			}
		}
		List<String> length = req.header("Content-Length");
		byte[] body = readBody(in, length.isEmpty() ? null : length.get(0),
				req.header("Transfer-Encoding").toString());
		if (body != null) {
			req.body = body;
		}
		return req;
	}

	/** The body after the headers: Content-Length bytes, or the chunks of a chunked body; null when neither is given. */
	public static byte[] readBody(InputStream in, String contentLength, String transferEncoding) throws IOException {
		if (contentLength != null) {
			return in.readNBytes(Integer.parseInt(contentLength.trim()));
		}
		if (transferEncoding == null || !transferEncoding.toLowerCase(Locale.ROOT).contains("chunked")) {
			return null;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String line;
		int size;
		while ((line = readLine(in)) != null && (size = Integer.parseInt(line.split(";")[0].trim(), 16)) > 0) {
			body.write(in.readNBytes(size));
			readLine(in);
		}
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			// Trailer lines are dropped.
		}
		return body.toByteArray();
	}

	/** One line in ISO-8859-1 without its CRLF; null at the end of the stream. */
	public static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void write(OutputStream out, Response res) throws IOException {
		String reason = res.code == 200 ? "OK" : res.code == 206 ? "Partial Content" : res.code == 403 ? "Forbidden"
				: res.code == 404 ? "Not Found" : res.code == 416 ? "Range Not Satisfiable" : "Error";
		StringBuilder head = new StringBuilder("HTTP/1.1 " + res.code + " " + reason + "\r\n");
		head.append("Content-Type: ").append(res.type).append("\r\n");
		head.append("Content-Length: ").append(res.body.length).append("\r\n");
		for (String[] h : res.headers) {
			head.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		for (int at = 0; res.pace > 0 && at < res.body.length; at += res.pace) {
			out.write(res.body, at, Math.min(res.pace, res.body.length - at));
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IOException("stopped", e);
			}
		}
		if (res.pace <= 0) {
			out.write(res.body);
		}
		out.flush();
	}
}
