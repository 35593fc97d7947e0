package com.garsadex.stubs.gateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.garsadex.stubs.gateway.GatewayServer.Request;
import com.garsadex.stubs.gateway.GatewayServer.Response;
import com.garsadex.stubs.gateway.GatewayServer.Session;

/**
 * The gateway's files: the app store list (applist.csp, JSON), the store's app icons and packages
 * (/mobileapp/[otherapp/&lt;device id&gt;/]&lt;twfid&gt;/&lt;time&gt;/&lt;app id&gt;.ico|.pkg), the resource icons
 * (/por/svpnrcico/&lt;name&gt;, from the folder icons/) and the client packages of the update (/com/&lt;name&gt;.apk,
 * from the folder client/). Apps are listed in apps/apps.properties; their size, MD5 and time are computed from
 * the package file. Packages are served with byte ranges ("Range: bytes=N-"), which the store's resumed downloads
 * send.
 */
final class AppFiles {

	private static final Pattern APP_PATH = Pattern
			.compile("/mobileapp/(?:otherapp/[^/]+/)?([^/]+)/([^/]+)/([0-9]+)\\.(ico|pkg)");
	private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.\\-]+");

	/** Bytes of a store package sent each 100 ms. */
	private static final int PACE = 8 * 1024;

	private final GatewayServer gateway;

	AppFiles(GatewayServer gateway) {
		this.gateway = gateway;
	}

	private Properties apps() throws IOException {
		File file = new File(gateway.dataDir, "apps/apps.properties");
		return file.isFile() ? gateway.load("apps/apps.properties") : new Properties();
	}

	private File packageFile(Properties apps, String id) {
		String name = apps.getProperty(id + ".file", "").trim();
		return name.isEmpty() || !SAFE_NAME.matcher(name).matches() ? null : new File(gateway.dataDir, "apps/" + name);
	}

	/**
	 * GET applist.csp?type=cs: {"AppStoreUrl", "PushApplist":[{AppId, AppType, SsoId, AppName, AppMark, PkgName,
	 * Version, Size, Note, Time, DistributeSettings, AppMd5, WatermarkEnable, HomeUrl}]} of the apps of apps.properties whose
	 * users (&lt;id&gt;.users, * or a comma-separated list) include the signed-in user.
	 */
	void appList(Request req, Session session, Response res) throws IOException {
		if (session == null || !session.signedIn()) {
			res.set(403, GatewayServer.TEXT, "not signed in");
			return;
		}
		Properties apps = apps();
		List<String> items = new ArrayList<String>();
		for (String id : apps.getProperty("ids", "").split(",")) {
			id = id.trim();
			if (id.isEmpty() || !allowed(apps.getProperty(id + ".users", "*"), session.user)) {
				continue;
			}
			File pkg = packageFile(apps, id);
			boolean hasFile = pkg != null && pkg.isFile();
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("AppId", id);
			item.put("AppType", apps.getProperty(id + ".type", "0").trim());
			item.put("SsoId", apps.getProperty(id + ".sso", "0").trim());
			item.put("AppName", apps.getProperty(id + ".name", id).trim());
			item.put("AppMark", apps.getProperty(id + ".mark", "").trim());
			item.put("PkgName", apps.getProperty(id + ".package", "").trim());
			item.put("Version", apps.getProperty(id + ".version", "").trim());
			item.put("Size", hasFile ? sizeText(pkg.length()) : "");
			item.put("Note", apps.getProperty(id + ".note", "").trim());
			item.put("Time", String.valueOf(hasFile ? pkg.lastModified() / 1000 : 0));
			item.put("DistributeSettings", apps.getProperty(id + ".distribute", "0").trim());
			item.put("AppMd5", apps.getProperty(id + ".md5", hasFile ? md5(Files.readAllBytes(pkg.toPath())) : "").trim());
			item.put("WatermarkEnable", apps.getProperty(id + ".watermark", "0").trim());
			item.put("HomeUrl", apps.getProperty(id + ".url", "").trim());
			items.add(GatewayServer.jsonObject(item));
		}
		List<String> host = req.header("Host");
		String url = "https://" + (host.isEmpty() ? "127.0.0.1" : host.get(0));
		res.set(200, GatewayServer.JSON,
				"{\"AppStoreUrl\":" + GatewayServer.jsonString(url) + ",\"PushApplist\":[" + String.join(",", items) + "]}");
	}

	private static boolean allowed(String users, String user) {
		for (String u : users.split(",")) {
			if (u.trim().equals("*") || u.trim().equals(user)) {
				return true;
			}
		}
		return false;
	}

	private static String sizeText(long bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format(Locale.ROOT, "%.1fMB", bytes / (1024.0 * 1024.0));
		}
		return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GET /mobileapp/...: the icon (apps/&lt;id&gt;.png, else a drawn one with the app's initial) or the package of
	 * an app, for a signed-in session named in the path.
	 */
	void appFile(Request req, Response res) throws IOException {
		Matcher m = APP_PATH.matcher(req.path);
		if (!m.matches()) {
			res.set(404, GatewayServer.TEXT, "not found: " + req.path);
			return;
		}
		Session session = gateway.sessions.get(m.group(1));
		if (session == null || !session.signedIn()) {
			res.set(403, GatewayServer.TEXT, "not signed in");
			return;
		}
		Properties apps = apps();
		String id = m.group(3);
		if (!apps.containsKey(id + ".name") || !allowed(apps.getProperty(id + ".users", "*"), session.user)) {
			res.set(404, GatewayServer.TEXT, "no app " + id);
			return;
		}
		if (m.group(4).equals("ico")) {
			File icon = new File(gateway.dataDir, "apps/" + id + ".png");
			res.setBytes(200, "image/png", icon.isFile() ? Files.readAllBytes(icon.toPath())
					: initialIcon(apps.getProperty(id + ".name", id).trim()));
			return;
		}
		File pkg = packageFile(apps, id);
		if (pkg == null || !pkg.isFile()) {
			res.set(404, GatewayServer.TEXT, "no package for app " + id);
			return;
		}
		sendRange(req, Files.readAllBytes(pkg.toPath()), "application/vnd.android.package-archive", res);
		// A package comes at a mobile network's pace, so that a download can be watched and stopped on the way.
		res.pace = PACE;
	}

	/** GET /por/svpnrcico/&lt;name&gt;: a resource icon from the folder icons/. */
	void resourceIcon(String name, Session session, Response res) throws IOException {
		File icon = new File(gateway.dataDir, "icons/" + name);
		if (!SAFE_NAME.matcher(name).matches() || !icon.isFile()) {
			res.set(404, GatewayServer.TEXT, "no icon " + name);
			return;
		}
		res.setBytes(200, name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/x-icon",
				Files.readAllBytes(icon.toPath()));
	}

	/** GET /com/&lt;name&gt;.apk: a client package of the update, from the folder client/. */
	void clientPackage(Request req, Response res) throws IOException {
		String name = req.path.substring("/com/".length());
		File apk = new File(gateway.dataDir, "client/" + name);
		if (!SAFE_NAME.matcher(name).matches() || !apk.isFile()) {
			res.set(404, GatewayServer.TEXT, "not found: " + req.path);
			return;
		}
		sendRange(req, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive", res);
	}

	/** The whole body, or from the first byte of a "Range: bytes=N-" header on (206). */
	private static void sendRange(Request req, byte[] data, String type, Response res) {
		List<String> range = req.header("Range");
		Matcher m = range.isEmpty() ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.get(0).trim());
		if (m == null || !m.matches()) {
			res.setBytes(200, type, data);
			res.addHeader("Accept-Ranges", "bytes");
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			res.set(416, GatewayServer.TEXT, "range not satisfiable");
			res.addHeader("Content-Range", "bytes */" + data.length);
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		res.setBytes(206, type, part);
		res.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		res.addHeader("Accept-Ranges", "bytes");
	}

	private static byte[] initialIcon(String name) throws IOException {
		BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x3366cc));
		g.fillRect(0, 0, 72, 72);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		g.drawString(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT), 22, 50);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
