package com.garsadex.stubs.gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import com.garsadex.stubs.gateway.GatewayServer.Request;
import com.garsadex.stubs.gateway.GatewayServer.Response;
import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The gateway's login steps after the first one, and the silent re-logins, as the client's service/auth classes send
 * them. Each user's further steps are listed in users.properties as &lt;name&gt;.steps (sms, hid, dkey, radius, token,
 * emm, in the order to pass); a step is answered with the auth JSON: Result 2 and NextAuth naming the next step,
 * Result 1 when none is left, Result 0 and the reason in Note when the answer is wrong. The step codes are the
 * client's: 0 certificate, 1 password, 2 SMS, 4 hardware id, 5 DKey, 6 challenge (radius), 7 token, 10 EMM
 * authorization.
 */
final class LoginSteps {

	private static final Map<String, Integer> STEP_CODES = new HashMap<String, Integer>();
	static {
		STEP_CODES.put("sms", 2);
		STEP_CODES.put("hid", 4);
		STEP_CODES.put("dkey", 5);
		STEP_CODES.put("radius", 6);
		STEP_CODES.put("token", 7);
		STEP_CODES.put("emm", 10);
	}

	private static final Pattern PLIST_ENTRY = Pattern.compile(
			"<key>([^<]+)</key>\\s*<(string|integer)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</(?:string|integer)>",
			Pattern.DOTALL);

	private final GatewayServer gateway;
	/** The SMS code last sent to each session that is at its SMS step. */
	private final Map<Session, String> smsCodes = new ConcurrentHashMap<Session, String>();
	/** Hardware ids submitted for approval, as "user|id". */
	private final Set<String> submittedHardIds = ConcurrentHashMap.newKeySet();
	/**
	 * Ticket codes handed out in conf.csp: code to { user, mobile id }. With -Dgateway.tickets=FILE they are also kept
	 * in that file (lines "code user mobileid"), so that the gateway started again for a restart of the app takes them,
	 * as the company's gateway, which runs on, does.
	 */
	private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();
	private final java.io.File ticketFile = System.getProperty("gateway.tickets") == null ? null
			: new java.io.File(System.getProperty("gateway.tickets"));

	LoginSteps(GatewayServer gateway) {
		this.gateway = gateway;
		if (ticketFile != null && ticketFile.isFile()) {
			try {
				for (String line : java.nio.file.Files.readAllLines(ticketFile.toPath(), StandardCharsets.UTF_8)) {
					String[] parts = line.split(" ", 3);
					if (parts.length == 3) {
						tickets.put(parts[0], new String[] { parts[1], parts[2].isEmpty() ? null : parts[2] });
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The first step (password or certificate) was passed: a new session holds the user and the steps still to pass,
	 * its id goes to the client as the TWFID cookie, and the answer names the next step or the success.
	 */
	void firstStepPassed(String user, int curAuth, String mobileId, Request req, Response res) throws IOException {
		Session session = new Session();
		session.user = user;
		session.mobileId = mobileId;
		session.firstAuth = curAuth;
		session.dev = req.rawQuery == null ? null : GatewayServer.field(req.rawQuery, "dev");
		session.ip = req.remoteIp;
		for (String step : gateway.userProperty(user, "steps", "").split(",")) {
			Integer code = STEP_CODES.get(step.trim().toLowerCase(Locale.ROOT));
			if (code != null) {
				session.pending.add(code);
			} else if (!step.trim().isEmpty()) {
				System.err.println("gateway: unknown login step '" + step + "' of " + user);
			}
		}
		if ("1".equals(gateway.settings().get("single_login"))) {
			// A new sign-in ends the user's other sessions; their time query is told to shut down.
			for (Session other : gateway.sessions.values()) {
				if (user.equals(other.user) && other.signedIn()) {
					other.kicked = true;
				}
			}
		}
		res.addHeader("Set-Cookie", GatewayServer.COOKIE + "=" + gateway.newSession(session) + "; path=/");
		next(session, curAuth, req, res, null);
	}

	/**
	 * Answers a passed step: Result 2 with the next step, or Result 1 when none is left. A user whose password
	 * breaks the policy (expired, initial, too short) gets Result 0 with the Location of perinfo.csp in Note, which
	 * the client treats as a sign-in that must change the password.
	 */
	private void next(Session session, int curAuth, Request req, Response res, Map<String, String> extra)
			throws IOException {
		String mdm = gateway.userProperty(session.user, "mdm", "0");
		Map<String, String> fields = extra == null ? new LinkedHashMap<String, String>() : extra;
		if (session.pending.isEmpty()) {
			session.loginIndex = gateway.history.record(session.user, true, session.firstAuth, session.dev, session.ip);
			int mask = gateway.pages.policyMask(session.user);
			if (mask > 0) {
				List<String> host = req.header("Host");
				String note = "Location=https://" + (host.isEmpty() ? "127.0.0.1" : host.get(0))
						+ "/por/perinfo.csp?pwp_errorcode=" + mask;
				res.set(200, GatewayServer.JSON, GatewayServer.authJson("0", curAuth, -1, note, mdm, fields));
			} else {
				res.set(200, GatewayServer.JSON, GatewayServer.authJson("1", curAuth, -1, "", mdm, fields));
			}
			// Every step, EMM authorization among them where the user has it, is passed: the client's
			// authorization check reads this cookie.
			res.addHeader("Set-Cookie", "PAST_AUTH_EMM=1; path=/");
			System.err.println("gateway: " + session.user + " signed in");
			return;
		}
		int nextAuth = session.pending.get(0);
		if (nextAuth == 2) {
			sendSms(session);
			fields.put("SmsIsStillValid", "0");
		} else if (nextAuth == 6) {
			fields.put("ChallengeMsg", gateway.userProperty(session.user, "radius.challenge", "Enter the answer"));
		}
		res.set(200, GatewayServer.JSON, GatewayServer.authJson("2", curAuth, nextAuth, "", mdm, fields));
	}

	/** Whether the session is at the given step; if not, the answer says that the main login is missing. */
	private boolean atStep(Session session, int code, Response res) {
		if (session != null && session.user != null && !session.pending.isEmpty()
				&& session.pending.get(0) == code) {
			return true;
		}
		res.set(200, GatewayServer.JSON,
				GatewayServer.authJson("0", code, -1, "Please log in with your user name first", "0", null));
		return false;
	}

	private void passed(Session session, int code, Request req, Response res, Map<String, String> extra)
			throws IOException {
		session.pending.remove(0);
		next(session, code, req, res, extra);
	}

	private void fail(Session session, int code, String note, Response res) throws IOException {
		String mdm = session == null || session.user == null ? "0" : gateway.userProperty(session.user, "mdm", "0");
		Map<String, String> extra = null;
		if (code == 6 && session != null && session.user != null) {
			// The client reads the challenge from every answer; the step is asked again with the same challenge.
			extra = new LinkedHashMap<String, String>();
			extra.put("ChallengeMsg", gateway.userProperty(session.user, "radius.challenge", "Enter the answer"));
		}
		res.set(200, GatewayServer.JSON, GatewayServer.authJson("0", code, code, note, mdm, extra));
	}

	// ------------------------------------------------------------------ certificate

	/** POST login_cert.csp: the TLS client certificate must be issued by certs/ca.crt; its CN names the user. */
	void certLogin(Request req, Map<String, String> fields, Response res) throws IOException {
		X509Certificate[] chain = req.clientCerts;
		if (chain == null || chain.length == 0) {
			fail(null, 0, "No client certificate was sent", res);
			return;
		}
		if (!ClientCertTrust.isIssuedByCa(gateway.dataDir, chain[0])) {
			String named = commonName(chain[0]);
			if (named != null && "1".equals(gateway.userProperty(named, "cert", "0"))) {
				gateway.history.record(named, false, 0, fields.get("dev"), req.remoteIp);
			}
			fail(null, 0, "The certificate is not issued by the gateway's CA or has expired", res);
			return;
		}
		String user = commonName(chain[0]);
		if (user == null || !"1".equals(gateway.userProperty(user, "cert", "0"))) {
			fail(null, 0, "No user may log in with the certificate of " + user, res);
			return;
		}
		firstStepPassed(user, 0, fields.get("mobileid"), req, res);
	}

	private static String commonName(X509Certificate cert) {
		try {
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// No name to read.
		}
		return null;
	}

	// ------------------------------------------------------------------ SMS

	/**
	 * "Sends" the SMS code: users.properties &lt;name&gt;.sms when set, else six random digits. The stand-in has no
	 * SMS line; the text goes to the gateway's log.
	 */
	private void sendSms(Session session) throws IOException {
		String code = gateway.userProperty(session.user, "sms", "");
		if (code.isEmpty()) {
			code = String.format(Locale.ROOT, "%06d", gateway.random.nextInt(1000000));
		}
		smsCodes.put(session, code);
		System.err.println("gateway: SMS to " + gateway.phone(session.user) + " (" + session.user + "): code " + code);
	}

	/**
	 * POST login_sms.csp: svpn_inputsms checked against the code sent. With resend=1 a new code is sent; the answer
	 * is Result 0 sent, 1 main login missing, 2 send error (the user has no phone number).
	 */
	void sms(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		if ("1".equals(fields.get("resend"))) {
			String code;
			if (session == null || session.user == null || session.pending.isEmpty() || session.pending.get(0) != 2) {
				code = "1";
			} else if (gateway.phone(session.user).isEmpty()) {
				code = "2";
			} else {
				sendSms(session);
				code = "0";
			}
			Map<String, String> auth = new LinkedHashMap<String, String>();
			auth.put("Result", code);
			res.set(200, GatewayServer.JSON, "{\"Auth\":" + GatewayServer.jsonObject(auth) + "}");
			return;
		}
		if (!atStep(session, 2, res)) {
			return;
		}
		String sent = smsCodes.get(session);
		if (sent == null || !sent.equals(fields.getOrDefault("svpn_inputsms", "").trim())) {
			fail(session, 2, "Invalid SMS code", res);
			return;
		}
		smsCodes.remove(session);
		passed(session, 2, req, res, null);
	}

	/**
	 * GET sms.csp: the SMS settings the dialog shows: platform, the masked phone number, seconds before a resend
	 * (&lt;name&gt;.sms.countdown, else the gateway's sms_countdown).
	 */
	void smsSettings(Session session, Response res) throws IOException {
		Map<String, String> sms = new LinkedHashMap<String, String>();
		if (session != null && session.user != null) {
			String phone = gateway.phone(session.user);
			sms.put("Platform", gateway.settings().getOrDefault("sms_platform", "Gateway SMS"));
			sms.put("PhoneNum", phone.length() > 7
					? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone);
			sms.put("CountDown", gateway.userProperty(session.user, "sms.countdown",
					gateway.settings().getOrDefault("sms_countdown", "60")));
		}
		res.set(200, GatewayServer.JSON, "{\"Sms\":" + GatewayServer.jsonObject(sms) + "}");
	}

	// ------------------------------------------------------------------ radius, token, DKey

	/** POST login_radius.csp: svpn_inputradius against &lt;name&gt;.radius.answer. */
	void radius(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		if (atStep(session, 6, res)) {
			check(session, 6, fields.get("svpn_inputradius"), "radius.answer", "Wrong answer to the challenge", req,
					res);
		}
	}

	/** POST login_token.csp: svpn_inputtoken against &lt;name&gt;.token. */
	void token(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		if (atStep(session, 7, res)) {
			check(session, 7, fields.get("svpn_inputtoken"), "token", "Invalid token code", req, res);
		}
	}

	/** POST login_dkey.csp: svpn_pin against &lt;name&gt;.dkey.pin; a wrong PIN is answered "pinError". */
	void dkey(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		if (!atStep(session, 5, res)) {
			return;
		}
		String pin = gateway.userProperty(session.user, "dkey.pin", "");
		if (pin.isEmpty() || !pin.equals(fields.getOrDefault("svpn_pin", ""))) {
			res.set(200, GatewayServer.TEXT, "pinError");
			return;
		}
		passed(session, 5, req, res, null);
	}

	private void check(Session session, int code, String answer, String key, String note, Request req, Response res)
			throws IOException {
		String secret = gateway.userProperty(session.user, key, "");
		if (secret.isEmpty() || answer == null || !secret.equals(answer.trim())) {
			fail(session, code, note, res);
			return;
		}
		passed(session, code, req, res, null);
	}

	// ------------------------------------------------------------------ hardware id

	/**
	 * POST login_hid.csp (svpn_hid, svpn_hid_name, submit). The approved hardware ids of a user are
	 * &lt;name&gt;.hid (comma-separated). With submit=1 the id is submitted for approval: Result 0 submitted,
	 * 2 already submitted and waiting, 3 already approved. With submit=0 an approved id passes the step (the full
	 * auth JSON, with CurAuth); an id not submitted yet fails the step (Result 0 with CurAuth, whereupon the client
	 * submits it); else Result 4 submitted and waiting for approval, 5 refused (listed in &lt;name&gt;.hid.refused).
	 * -1: no main login.
	 */
	void hardId(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		Map<String, String> auth = new LinkedHashMap<String, String>();
		if (session == null || session.user == null || session.pending.isEmpty() || session.pending.get(0) != 4) {
			auth.put("Result", "-1");
			auth.put("Note", "Please log in with your user name first");
			res.set(200, GatewayServer.JSON, "{\"Auth\":" + GatewayServer.jsonObject(auth) + "}");
			return;
		}
		String hid = fields.getOrDefault("svpn_hid", "").trim();
		List<String> approved = new ArrayList<String>();
		for (String id : gateway.userProperty(session.user, "hid", "").split(",")) {
			approved.add(id.trim());
		}
		boolean isApproved = !hid.isEmpty() && approved.contains(hid);
		String key = session.user + "|" + hid;
		if ("1".equals(fields.get("submit"))) {
			String code = isApproved ? "3" : submittedHardIds.add(key) ? "0" : "2";
			if ("0".equals(code)) {
				System.err.println("gateway: hardware id " + hid + " (" + fields.get("svpn_hid_name") + ") of "
						+ session.user + " submitted; approve it in users.properties " + session.user + ".hid");
			}
			auth.put("Result", code);
		} else if (isApproved) {
			passed(session, 4, req, res, null);
			return;
		} else if (!submittedHardIds.contains(key)) {
			// The step fails with the full auth answer; the client then submits the id for approval.
			fail(session, 4, "The hardware id of this device is not approved", res);
			return;
		} else {
			List<String> refused = Arrays.asList(gateway.userProperty(session.user, "hid.refused", "").split("\\s*,\\s*"));
			auth.put("Result", refused.contains(hid) ? "5" : "4");
			auth.put("Note", "The hardware id of this device is not approved");
		}
		res.set(200, GatewayServer.JSON, "{\"Auth\":" + GatewayServer.jsonObject(auth) + "}");
	}

	// ------------------------------------------------------------------ EMM authorization

	/**
	 * POST emm_auth.csp (key_ver, auth_info = the client's plist, Base64 in this stand-in's encoding). The request
	 * carries no cookie, so the session is the one at its EMM step with the same mobile id. The device is authorized
	 * when &lt;name&gt;.emm.devices is * or lists its mobile id. The answer carries AuthInfo, the encoded
	 * {"auth":{ret, interval, rank, random}} with the random number echoed.
	 */
	void emmAuth(Request req, Map<String, String> fields, Session session, Response res) throws IOException {
		Map<String, String> payload = plist(fields.get("auth_info"));
		String mobileId = fields.getOrDefault("mobileid", payload == null ? null : payload.get("mobileid"));
		Session s = session;
		if (s == null || s.user == null || s.pending.isEmpty() || s.pending.get(0) != 10) {
			s = null;
			for (Session candidate : gateway.sessions.values()) {
				if (candidate.user != null && !candidate.pending.isEmpty() && candidate.pending.get(0) == 10
						&& mobileId != null && mobileId.equals(candidate.mobileId)) {
					s = candidate;
				}
			}
		}
		if (payload == null) {
			fail(s, 10, "Invalid authorization request", res);
			return;
		}
		if (s == null) {
			fail(null, 10, "Please log in with your user name first", res);
			return;
		}
		boolean authorized = isAuthorized(s.user, mobileId);
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("AuthInfo", encode(authInfo(s.user, authorized ? 1 : -1, payload)));
		if (!authorized) {
			String mdm = gateway.userProperty(s.user, "mdm", "0");
			res.set(200, GatewayServer.JSON, GatewayServer.authJson("0", 10, 10,
					"This device is not authorized for " + s.user, mdm, extra));
			return;
		}
		passed(s, 10, req, res, extra);
	}

	/**
	 * POST check_emm.csp: the periodic check. The whole answer is the encoded {"auth":{...}}: ret 1 authorized,
	 * -1 the device is not authorized, 0 the user has no session on this device any more.
	 */
	void checkEmm(Map<String, String> fields, Response res) throws IOException {
		Map<String, String> payload = plist(fields.get("auth_info"));
		if (payload == null) {
			res.set(200, GatewayServer.TEXT, encode("{\"auth\":{\"ret\":\"-3\",\"interval\":\"-1\",\"rank\":\"-1\","
					+ "\"random\":\"0\"}}"));
			return;
		}
		String mobileId = fields.getOrDefault("mobileid", payload.get("mobileid"));
		String user = payload.get("user_name");
		// Right after sign-in the client may not know its login name yet (it comes with conf.csp) and sends "null":
		// the session is then the one of the device.
		boolean unnamed = user == null || user.isEmpty() || "null".equals(user);
		Session found = null;
		for (Session s : gateway.sessions.values()) {
			if (s.signedIn() && (unnamed || s.user.equals(user))
					&& (s.mobileId == null || s.mobileId.equals(mobileId))) {
				found = s;
			}
		}
		if (found != null) {
			user = found.user;
		}
		int ret = found == null ? 0 : isAuthorized(user, mobileId) ? 1 : -1;
		res.set(200, GatewayServer.TEXT, encode(authInfo(user == null ? "" : user, ret, payload)));
	}

	private boolean isAuthorized(String user, String mobileId) throws IOException {
		// A user without the EMM authorization step needs no device authorization.
		if (!gateway.userProperty(user, "steps", "").toLowerCase(Locale.ROOT).contains("emm")) {
			return true;
		}
		String devices = gateway.userProperty(user, "emm.devices", "");
		if (devices.equals("*")) {
			return true;
		}
		return mobileId != null && Arrays.asList(devices.split("\\s*,\\s*")).contains(mobileId);
	}

	private String authInfo(String user, int ret, Map<String, String> payload) throws IOException {
		Map<String, String> auth = new LinkedHashMap<String, String>();
		auth.put("ret", String.valueOf(ret));
		auth.put("interval", gateway.userProperty(user, "emm.interval", "5"));
		auth.put("rank", gateway.userProperty(user, "emm.rank", "3"));
		auth.put("random", payload.getOrDefault("random", "0"));
		return "{\"auth\":" + GatewayServer.jsonObject(auth) + "}";
	}

	/** The client's plist payload, Base64-decoded, as key to value; null when it cannot be read. */
	private static Map<String, String> plist(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return null;
		}
		String xml;
		try {
			xml = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = PLIST_ENTRY.matcher(xml);
		while (m.find()) {
			map.put(m.group(1).trim(), m.group(3).trim());
		}
		return map.containsKey("mobileid") ? map : null;
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ ticket and TWFID

	/**
	 * The ticket fields of conf.csp: users with &lt;name&gt;.ticket=1 get TicketEnable 1, the login type
	 * &lt;name&gt;.ticket.type (the client's TicketAuthMode: 0 gesture, 1 fingerprint, 2 both, 3 free) and a new
	 * ticket code bound to the user and the device, which login_ticket.csp takes later.
	 */
	Map<String, String> ticketValues(Session session) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		boolean enabled = "1".equals(gateway.userProperty(session.user, "ticket", "0"));
		values.put("TicketEnable", enabled ? "1" : "0");
		values.put("TicketLoginType", gateway.userProperty(session.user, "ticket.type", "3"));
		// A user without tickets gets the code "0": the client applies the ticket fields only when all three are given.
		String code = "0";
		if (enabled) {
			byte[] b = new byte[16];
			gateway.random.nextBytes(b);
			StringBuilder hex = new StringBuilder();
			for (byte x : b) {
				hex.append(String.format(Locale.ROOT, "%02x", x & 0xff));
			}
			code = hex.toString();
			tickets.put(code, new String[] { session.user, session.mobileId });
			if (ticketFile != null) {
				java.nio.file.Files.write(ticketFile.toPath(), (code + " " + session.user + " "
						+ (session.mobileId == null ? "" : session.mobileId) + "\n").getBytes(StandardCharsets.UTF_8),
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			}
		}
		values.put("TicketLoginCode", code);
		return values;
	}

	/**
	 * POST login_ticket.csp (mobileid, twfid, ticket): Result 0 and a new session (TwfId) for a ticket that conf.csp
	 * gave to this device; 1 the ticket belongs to another device, 2 unknown ticket, 3 tickets are off for the user.
	 */
	void ticketLogin(Map<String, String> fields, Response res) throws IOException {
		String[] owner = tickets.get(fields.getOrDefault("ticket", ""));
		String mobileId = fields.get("mobileid");
		Map<String, String> auth = new LinkedHashMap<String, String>();
		if (owner == null) {
			auth.put("Result", "2");
			auth.put("Note", "Unknown ticket");
		} else if (owner[1] != null && !owner[1].equals(mobileId)) {
			auth.put("Result", "1");
			auth.put("Note", "The ticket belongs to another device");
		} else if (!"1".equals(gateway.userProperty(owner[0], "ticket", "0"))) {
			auth.put("Result", "3");
			auth.put("Note", "Ticket login is off for " + owner[0]);
		} else {
			Session old = fields.get("twfid") == null ? null : gateway.sessions.get(fields.get("twfid"));
			if (old != null && owner[0].equals(old.user)) {
				gateway.sessions.remove(fields.get("twfid"));
			}
			Session session = new Session();
			session.user = owner[0];
			session.mobileId = mobileId;
			session.loginIndex = gateway.history.record(owner[0], true, -1, fields.get("dev"), null);
			String sid = gateway.newSession(session);
			res.addHeader("Set-Cookie", GatewayServer.COOKIE + "=" + sid + "; path=/");
			auth.put("Result", "0");
			auth.put("Note", "");
			putSessionInfo(auth, sid, owner[0]);
		}
		res.set(200, GatewayServer.JSON, "{\"Auth\":" + GatewayServer.jsonObject(auth) + "}");
	}

	/**
	 * POST login_twfid.csp (mobileid, twfid): Result 1 when the session is still signed in on this device, else 0.
	 */
	void twfidLogin(Map<String, String> fields, Response res) throws IOException {
		String sid = fields.getOrDefault("twfid", "");
		Session session = gateway.sessions.get(sid);
		String mobileId = fields.get("mobileid");
		Map<String, String> auth = new LinkedHashMap<String, String>();
		if (session == null || !session.signedIn()) {
			auth.put("Result", "0");
			auth.put("Note", "The session has ended");
		} else if (session.mobileId != null && mobileId != null && !session.mobileId.equals(mobileId)) {
			auth.put("Result", "0");
			auth.put("Note", "The session belongs to another device");
		} else {
			res.addHeader("Set-Cookie", GatewayServer.COOKIE + "=" + sid + "; path=/");
			auth.put("Result", "1");
			auth.put("Note", "");
			putSessionInfo(auth, sid, session.user);
		}
		res.set(200, GatewayServer.JSON, "{\"Auth\":" + GatewayServer.jsonObject(auth) + "}");
	}

	private void putSessionInfo(Map<String, String> auth, String sid, String user) throws IOException {
		auth.put("TwfId", sid);
		auth.put("ResTime", String.valueOf(TimeQuery.resourceTime(gateway.dataDir)));
		auth.put("AWorkStdVer", gateway.settings().getOrDefault("version", ""));
		auth.put("TicketEnable", gateway.userProperty(user, "ticket", "0"));
		auth.put("TicketType", gateway.userProperty(user, "ticket.type", "3"));
		auth.put("PwdPolicyMask", String.valueOf(gateway.pages.policyMask(user)));
	}

	/**
	 * POST timequery.csp?msg=logout&amp;oldsessid=OLD with the new session's cookie: retires the session that the
	 * time query replaced. The body is "logout=done" when OLD was replaced by the cookie's session.
	 */
	void retireSession(Map<String, String> fields, String sid, Response res) {
		String oldId = fields.getOrDefault("oldsessid", "");
		Session old = gateway.sessions.get(oldId);
		if ("logout".equals(fields.get("msg")) && old != null && sid != null && sid.equals(old.replacedBy)) {
			gateway.sessions.remove(oldId);
			res.set(200, GatewayServer.TEXT, "logout=done");
		} else {
			res.set(200, GatewayServer.TEXT, "logout=failed");
		}
	}
}
