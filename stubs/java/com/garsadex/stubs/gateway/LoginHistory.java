package com.garsadex.stubs.gateway;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.garsadex.stubs.gateway.GatewayServer.Response;
import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The users' login attempts while the gateway runs, and the page that shows them (history_login.csp, the client's
 * login history screen): the attempt before the current session's sign-in, the failures in a row before it and the
 * success before that. The values are the client's codes (service.auth.task LoginResult, LoginType, OsType): result
 * 1 success, 0 failure; times in seconds since 1970; type 1 web, 3 aWork (a request naming its device, dev=...);
 * operating system 4 Android (dev=android-...), 6 unknown.
 */
final class LoginHistory {

	/** One login attempt. */
	static final class Attempt {
		final long time = System.currentTimeMillis();
		final boolean success;
		final int type;
		final int os;
		final String ip;

		Attempt(boolean success, int type, int os, String ip) {
			this.success = success;
			this.type = type;
			this.os = os;
			this.ip = ip;
		}
	}

	private final Map<String, List<Attempt>> attempts = new ConcurrentHashMap<String, List<Attempt>>();

	/** Records an attempt of the user; returns its number, which a signed-in session keeps. */
	int record(String user, boolean success, int authType, String dev, String ip) {
		List<Attempt> list = attempts.computeIfAbsent(user, k -> new ArrayList<Attempt>());
		synchronized (list) {
			boolean client = dev != null && !dev.isEmpty();
			list.add(new Attempt(success, client ? 3 : 1, client && dev.startsWith("android") ? 4 : 6, ip));
			return list.size() - 1;
		}
	}

	/**
	 * POST history_login.csp (user_name): {"WebSecLogin":{LastLoginRes, LastLoginTime, LastLoginType, LastOsType,
	 * LastLoginIp, LastLoginFails, LastLoginSuccTime}} of the signed-in user, as strings.
	 */
	void page(Map<String, String> fields, Session session, Response res) {
		if (session == null || !session.signedIn()) {
			res.set(403, GatewayServer.TEXT, "not signed in");
			return;
		}
		Map<String, String> info = new LinkedHashMap<String, String>();
		List<Attempt> list = attempts.get(session.user);
		int current = session.loginIndex;
		if (list != null && current > 0) {
			synchronized (list) {
				Attempt last = list.get(current - 1);
				info.put("LastLoginRes", last.success ? "1" : "0");
				info.put("LastLoginTime", String.valueOf(last.time / 1000));
				info.put("LastLoginType", String.valueOf(last.type));
				info.put("LastOsType", String.valueOf(last.os));
				info.put("LastLoginIp", last.ip);
				int fails = 0;
				for (int i = current - 1; i >= 0 && !list.get(i).success; i--) {
					fails++;
				}
				info.put("LastLoginFails", String.valueOf(fails));
				String success = "";
				for (int i = current - 1; i >= 0; i--) {
					if (list.get(i).success) {
						success = String.valueOf(list.get(i).time / 1000);
						break;
					}
				}
				info.put("LastLoginSuccTime", success);
			}
		} else {
			info.put("LastLoginRes", "");
			info.put("LastLoginTime", "");
			info.put("LastLoginType", "");
			info.put("LastOsType", "");
			info.put("LastLoginIp", "");
			info.put("LastLoginFails", "0");
			info.put("LastLoginSuccTime", "");
		}
		res.set(200, GatewayServer.JSON, "{\"WebSecLogin\":" + GatewayServer.jsonObject(info) + "}");
	}
}
