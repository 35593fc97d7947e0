package com.garsadex.stubs.gateway;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garsadex.stubs.gateway.GatewayServer.Response;
import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The signed-in user's own pages: the password policy (perinfo.csp), the password change (changepwd.csp), the phone
 * number change (changetelnum.csp) and the SSO accounts of the REMOTEAPP resources (perssoinfo.csp, chgSsoInfo.csp).
 * <p>
 * The policy bits are the client's (SettingListActivity.showPasswordPolicyError): 0x1 the password is shorter than
 * psw_minlen of gateway.properties, 0x2 it has expired, 0x10 the initial password must be changed. Expired and
 * initial come from users.properties &lt;name&gt;.pwp (expired, initial) until the user changes the password.
 * changepwd.csp answers 0 changed, 1 wrong old password, 2 not signed in, 3 empty new password, or 20 plus the
 * policy bits that the new password breaks (0x1 too short, 0x10 the same as the old one).
 */
final class UserPages {

	private static final Pattern RC = Pattern.compile("<Rc\\s([^>]*)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final GatewayServer gateway;
	/** SSO accounts set through chgSsoInfo.csp, by "user|rcId": {account, password}. */
	private final Map<String, String[]> ssoAccounts = new ConcurrentHashMap<String, String[]>();

	UserPages(GatewayServer gateway) {
		this.gateway = gateway;
	}

	private int minLength() throws IOException {
		try {
			return Integer.parseInt(gateway.settings().getOrDefault("psw_minlen", "6"));
		} catch (NumberFormatException e) {
			return 6;
		}
	}

	/** The policy bits that the user's current password breaks. */
	int policyMask(String user) throws IOException {
		int mask = 0;
		String password = gateway.password(user);
		if (password != null && password.length() < minLength()) {
			mask |= 0x1;
		}
		if (!gateway.policyCleared.containsKey(user)) {
			for (String flag : gateway.userProperty(user, "pwp", "").split(",")) {
				if (flag.trim().equals("expired")) {
					mask |= 0x2;
				} else if (flag.trim().equals("initial")) {
					mask |= 0x10;
				}
			}
		}
		return mask;
	}

	/** GET perinfo.csp: the page whose script holds g_all_pwp (the policy bits) and g_pwd_minlen. */
	void passwordPolicy(Session session, Response res) throws IOException {
		if (session == null || !session.signedIn()) {
			res.set(403, GatewayServer.TEXT, "not signed in");
			return;
		}
		String page = "<html><head><title>Password policy</title>\n<script type=\"text/javascript\">\n"
				+ "var g_all_pwp = parseInt(\"" + policyMask(session.user) + "\");\n"
				+ "var g_pwd_minlen = \"" + minLength() + "\";\n"
				+ "</script></head><body>Password policy of " + session.user + "</body></html>\n";
		res.set(200, GatewayServer.HTML, page);
	}

	/** POST changepwd.csp (pripsw, newpsw): checks the old password and the policy, then keeps the new one. */
	void changePassword(Map<String, String> fields, Session session, Response res) throws IOException {
		String code;
		String prior = fields.getOrDefault("pripsw", "");
		String next = fields.getOrDefault("newpsw", "");
		if (session == null || !session.signedIn()) {
			code = "2";
		} else if (!prior.equals(gateway.password(session.user))) {
			code = "1";
		} else if (next.isEmpty()) {
			code = "3";
		} else {
			int broken = 0;
			if (next.length() < minLength()) {
				broken |= 0x1;
			}
			if (next.equals(prior)) {
				broken |= 0x10;
			}
			if (broken != 0) {
				code = String.valueOf(20 + broken);
			} else {
				gateway.changedPasswords.put(session.user, next);
				gateway.policyCleared.put(session.user, Boolean.TRUE);
				System.err.println("gateway: password of " + session.user + " changed");
				code = "0";
			}
		}
		res.set(200, GatewayServer.TEXT, code);
	}

	/** POST changetelnum.csp (newtel): 0 changed, 1 not a phone number, 2 not signed in. */
	void changePhone(Map<String, String> fields, Session session, Response res) {
		String phone = fields.getOrDefault("newtel", "").trim();
		String code;
		if (session == null || !session.signedIn()) {
			code = "2";
		} else if (!phone.matches("\\+?\\d{5,20}")) {
			code = "1";
		} else {
			gateway.changedPhones.put(session.user, phone);
			code = "0";
		}
		res.set(200, GatewayServer.TEXT, code);
	}

	/** The REMOTEAPP resources of rclist.xml, each as its attribute map. */
	private List<Map<String, String>> remoteApps() throws IOException {
		String xml = new String(Files.readAllBytes(new File(gateway.dataDir, "rclist.xml").toPath()),
				StandardCharsets.UTF_8);
		List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
		Matcher rc = RC.matcher(xml);
		while (rc.find()) {
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher a = ATTRIBUTE.matcher(rc.group(1));
			while (a.find()) {
				attributes.put(a.group(1), a.group(2));
			}
			if ("REMOTEAPP".equalsIgnoreCase(attributes.get("svc"))) {
				apps.add(attributes);
			}
		}
		return apps;
	}

	/**
	 * GET perssoinfo.csp: the page whose script holds ssoStore, one entry per REMOTEAPP resource with the user's
	 * account for it (as changed, else users.properties &lt;name&gt;.sso.&lt;rcId&gt;, else empty).
	 */
	void ssoList(Session session, Response res) throws IOException {
		if (session == null || !session.signedIn()) {
			res.set(403, GatewayServer.TEXT, "not signed in");
			return;
		}
		StringBuilder store = new StringBuilder();
		for (Map<String, String> app : remoteApps()) {
			String id = app.getOrDefault("id", "0");
			String[] sso = ssoAccount(session.user, id);
			String account = sso != null ? sso[0] : gateway.userProperty(session.user, "sso." + id, "");
			if (store.length() > 0) {
				store.append(",\n");
			}
			store.append("{id:\"").append(id).append("\",name:\"").append(jsText(app.getOrDefault("name", "")))
					.append("\",account:\"").append(jsText(account)).append("\",type:\"")
					.append(app.getOrDefault("type", "1")).append("\",service:\"REMOTEAPP\"}");
		}
		String page = "<html><head><script type=\"text/javascript\">\nvar ssoStore = [" + store + "];\n"
				+ "var objTable = document.getElementById(\"ssoTable\");\n</script></head><body>"
				+ "<table id=\"ssoTable\"></table></body></html>\n";
		res.set(200, GatewayServer.HTML, page);
	}

	private static String jsText(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * POST chgSsoInfo.csp (ssoName, ssoPwd, len, rcId_0..): sets the account and password of the listed REMOTEAPP
 * resources.
	 * 0 changed, 1 a listed id is no REMOTEAPP resource or len is wrong, 2 not signed in.
	 */
	void changeSso(Map<String, String> fields, Session session, Response res) throws IOException {
		if (session == null || !session.signedIn()) {
			res.set(200, GatewayServer.TEXT, "2");
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> app : remoteApps()) {
			ids.add(app.get("id"));
		}
		int count;
		try {
			count = Integer.parseInt(fields.getOrDefault("len", ""));
		} catch (NumberFormatException e) {
			count = -1;
		}
		List<String> chosen = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String id = fields.get("rcId_" + i);
			if (id == null || !ids.contains(id)) {
				count = -1;
				break;
			}
			chosen.add(id);
		}
		if (count < 0) {
			res.set(200, GatewayServer.TEXT, "1");
			return;
		}
		for (String id : chosen) {
			ssoAccounts.put(session.user + "|" + id,
					new String[] { fields.getOrDefault("ssoName", ""), fields.getOrDefault("ssoPwd", "") });
		}
		res.set(200, GatewayServer.TEXT, "0");
	}

	/** The account and password that chgSsoInfo.csp set for the user's resource; null when none was set. */
	String[] ssoAccount(String user, String rcId) {
		return ssoAccounts.get(user + "|" + rcId);
	}
}
