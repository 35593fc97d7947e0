/*
 * Turns a resource description map into a browser URL routed through the portal and opens it.
 * resolveUrl picks the builder: an EasyLink entry from ResourceManager wins first, then the
 * uppercased svc value selects FTP, MAIL or FILESHARE, and anything else goes through
 * buildCommonUrl, which normalises the host and appends a proxy path from buildProxyPath. Every
 * builder reads the portal address from getGlobalHostDomain and the session id from
 * SystemConfiguration through getTwfId, so both must be set before a visit. visit reports failure
 * only when no URL could be built.
 */
package com.garsadex.vpn.client.service.connection;

import android.content.Context;

import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import android.util.Base64;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/// <summary>
/// web 类型资源访问器
/// </summary>
public class WebResourceVisitor extends ResourceVisitor {

	/**
	 * Returns false for every resource map.
	 */
	@Override
	public boolean accepts(Map<String, Object> resourceDict) {
		return false;
	}

	@Override
	public VisitResult visit(Context ctx, Map<String, Object> resourceDict) {
		VisitResult ret;

		// resolveUrl returns null when a builder cannot produce a URL, for example a MAIL resource
		// without app_path or an EasyLink host that fails the pattern, and that null becomes
		// failure.
		String url = resolveUrl(resourceDict);
		if (url == null) {
			ret = VisitResult.failure;
		} else {
			Log.logDebug("resource", "visit web url:" + url);

			// Success is reported once a URL exists; the outcome of openUrl is not inspected here.
			openUrl(ctx, url);
			ret = VisitResult.success;
		}

		return ret;
	}

	public static void openInBrowser(Context context, String url) {
		// Null or blank input opens nothing; otherwise the URL goes through the common builder
		// with the disguise flag off.
		if ((url == null) || (url.trim().length() == 0)) {
			return;
		}

		// An instance is created because buildCommonUrl is an instance method.
		WebResourceVisitor visitor = new WebResourceVisitor();
		ResourceVisitor.openUrl(context,
				visitor.buildCommonUrl(url, false));
	}

	/// <summary>
	/// 解析资源Host时构建一个完整可访问的url
	/// </summary>
	/// <param name="resourceDict">资源信息</param>
	/// <returns>url，如果解析失败则为null</returns>
	public String resolveUrl(Map<String,Object> resourceDict) {
		String url;

		// The map must hold id and svc, since toString on a missing entry throws
		// NullPointerException. svc is uppercased so the comparisons below ignore case.
		String id = resourceDict.get("id").toString();
		String svc = resourceDict.get("svc").toString().toUpperCase();

		Map<String, Object> easyLinkDict = ResourceManager.getInstance()
				.getEasylink(id);
		// An EasyLink entry for this id takes precedence over the svc type.
		if (easyLinkDict != null) {
			Log.logDebug("resource", "visit EasyLink resource.");
			url = buildEasyLinkUrl(resourceDict,easyLinkDict);
		} else if (svc.equals("FTP")) {
			Log.logDebug("resource", "visit FTP resource.");
			url = buildFtpUrl(resourceDict);
		} else if (svc.equals("MAIL")) {
			Log.logDebug("resource", "visit MAIL resource.");
			url = buildMailUrl(resourceDict);
		} else if (svc.equals("FILESHARE")) {
			Log.logDebug("resource", "visit FILESHARE resource.");
			url = buildFileShareUrl(resourceDict);
		} else {
			Log.logDebug("resource", "visit Common resource.");
			url = buildCommonUrl(getHost(resourceDict), isDisguised(resourceDict));
		}

		return url;
	}

	private String buildEasyLinkUrl(Map<String, Object> resourceDict,
			Map<String, Object> easyLinkDict) {
		String mode = (String) easyLinkDict.get("Mode");
		String mapAddr = (String) easyLinkDict.get("MapAddr");

		String urlString = getHost(resourceDict);

		// Groups are 2 scheme, 3 host, 5 port, 6 path, 7 query with its '?', and 8 fragment with
		// its '#'. For "host.local:8080/app?x=1#top" they are null, host.local, 8080, /app, ?x=1
		// and #top.
		String regex = "((https?)://)?([^:/]+)(:(\\d+))?([^\\?#]+)?(\\?[^#]+)?(#[^#]*)?";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(urlString);
		if (!matcher.find()) {
			// 协议头为大写时重新匹配
			regex = "((HTTPS?)://)?([^:/]+)(:(\\d+))?([^\\?#]+)?(\\?[^#]+)?(#[^#]*)?";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(urlString);
			if (!matcher.find()) {
				Log.logError("WebVisitor",
						"rc host is not match url format, host = " + urlString);
				return null;
			}
		}

		int count = matcher.groupCount();
		Log.logError("WebVisitor", "count: " + count);
		for (int i = 1; i <= count; ++i) {
			Log.logError("WebVisitor", "gourp " + i + ": " + matcher.group(i));
		}

		// 第6、7、8组分别为路径、查询串和锚点
		String path = matcher.group(6);
		String query = matcher.group(7);
		String fragment = matcher.group(8);

		// Base64.DEFAULT ends its output with a line break and may pad with '='. The loop moves k
		// back over every trailing char at or below space or equal to '=', so a 5-char result
		// "QUI=\n" ends with k = 3 and keeps "QUI".
		String encodedTwfid = new String(
				Base64.encode(getTwfId().getBytes(), Base64.DEFAULT));
		// 去掉末尾的'='和空白字符
		int k = 0;
		for (k = encodedTwfid.length(); k > 0; k--) {
			char c = encodedTwfid.charAt(k - 1);
			if (c > 32 && c != '=') {
				break;
			}
		}
		String twfid = encodedTwfid.substring(0, k);

		// 去掉 "https://" 前缀
		String portalHost = getGlobalHostDomain().substring(8);

		// The portal address must contain a colon after the host, because index 1 of the split is
		// read as the port.
		String host = portalHost.split(":")[0];
		String port = portalHost.split(":")[1];
		// The redirect and session parameters start the query when there is none; otherwise they
		// are appended with '&', so "?x=1" keeps its own parameter first.
		if (query == null) {
			query = String.format("?garsadex_redirect=1&garsadex_sessid=%s",
					twfid);
		} else {
			query = String
					.format("%s&garsadex_redirect=1&garsadex_sessid=%s", query, twfid);
		}

		if (path == null) {
			path = "";
		}

		if (fragment == null) {
			fragment = "";
		}

		if (!mode.equalsIgnoreCase("0")) {
			host = mapAddr;
		} else {
			port = mapAddr;
		}

		// The result uses https whatever scheme the resource host carried.
		urlString = String.format("https://%s:%s%s%s%s", host, port, path,
				query, fragment);

		return urlString;
	}

	/// <summary>
	/// 构造邮件系统的url
	/// </summary>
	/// <param name="resourceDict">资源信息</param>
	/// <returns>url，如果解析失败则为null</returns>
	private String buildMailUrl(Map<String, Object> resourceDict) {
		// A missing app_path yields null, which visit turns into failure. A disguised resource
		// gives a URL such as
		// <portal>/por/mail.csp?smtphost=h&imapport=p&domain=d&safeurl=1&TWFID=<id>.
		boolean disguised = isDisguised(resourceDict);
		String domain = (String) resourceDict.get("app_path");
		if (domain == null) {
			return null;
		}

		String url = String.format("mail.csp?smtphost=%s&imapport=%s&domain=%s%s",
				getHost(resourceDict),
				getPort(resourceDict), domain, disguised ? "&safeurl=1" : "");

		return String.format("%s/por/%s&TWFID=%s", getGlobalHostDomain(), url,
				getTwfId());
	}

	/// <summary>
	/// 构造ftp系统的url
	/// </summary>
	/// <param name="resourceDict">资源信息</param>
	/// <returns>url</returns>
	private String buildFtpUrl(Map<String, Object> resourceDict) {
		boolean disguised = isDisguised(resourceDict);
		// Here the safeurl flag sits between ftphost and ftpport, and the TWFID parameter is
		// appended after the whole query.
		String url = String
				.format("ftp.csp?ftphost=%s%s&ftpport=%s",
						getHost(resourceDict), disguised ? "&safeurl=1" : "", getPort(resourceDict));

		return String.format("%s/por/%s&TWFID=%s", getGlobalHostDomain(), url,
				getTwfId());
	}

	/// <summary>
	/// 构造文件共享系统的url
	/// </summary>
	/// <param name="resourceDict">资源信息</param>
	/// <returns>url</returns>
	private String buildFileShareUrl(Map<String, Object> resourceDict) {
		// Only the resource id and the session id are sent; the resource host and port are not
		// used.
		return String.format("%s/por/webfs.csp?rcid=%s&twfid=%s",
				getGlobalHostDomain(), resourceDict.get("id"), getTwfId());
	}

	private String buildProxyPath(String urlString, Boolean disguised) {
		String proxyPath = String.format("/sftwf%s%s%s", getTwfId(), (disguised ? "/safeurl" : ""), "/web");
		// The type code is 1 by default, 2 for .css, 3 for .js and 4 for .vbs. It is judged
		// case-insensitively on the URL with its query and fragment removed.
		String type = "1";

		String pattern = "[\\?#].*$";

		// 把参数和锚点部分去除
		String tmp = urlString.replaceAll(pattern, "");

		String type2Pattern = "\\.css$";
		Pattern pp = Pattern.compile(type2Pattern, Pattern.CASE_INSENSITIVE);
		Matcher mm = pp.matcher(tmp);
		if (mm.find()) {
			type = "2";
		} else {

			String type3Pattern = "\\.js$";
			pp = Pattern.compile(type3Pattern, Pattern.CASE_INSENSITIVE);
			mm = pp.matcher(tmp);
			if (mm.find()) {
				type = "3";
			} else {

				String type4Pattern = "\\.vbs$";
				pp = Pattern.compile(type4Pattern, Pattern.CASE_INSENSITIVE);
				mm = pp.matcher(tmp);
				if (mm.find()) {
					type = "4";
				}
			}
		}

		String patternProto = "(https?)(://)(.*)$";
		pp = Pattern.compile(patternProto, Pattern.CASE_INSENSITIVE);
		mm = pp.matcher(urlString);
		if (mm.find()) {
			return String.format("%s/%s/%s/0/%s", proxyPath, type,
					mm.group(1).toLowerCase(), mm.group(3));
		} else {
			return "";
		}
	}

	/// <summary>
	/// 通用方式构造url
	/// </summary>
	/// <param name="urlString">资源地址</param>
	/// <returns>url</returns>
	private String buildCommonUrl(String urlString, Boolean disguised) {

		// Leading whitespace is dropped and backslashes become forward slashes before any
		// matching.
		urlString = urlString.replaceAll("^\\s+", "");
		String donePattern = "\\\\";
		String urlStringBS = urlString.replaceAll(donePattern, "/");

		donePattern = "^(http://|https://)";
		Pattern pp = Pattern.compile(donePattern, Pattern.CASE_INSENSITIVE);
		Matcher mm = pp.matcher(urlStringBS);
		if (!mm.find()) {
			urlStringBS = "http://" + urlStringBS;
		}

		donePattern = "^https?://.+/";
		pp = Pattern.compile(donePattern, Pattern.CASE_INSENSITIVE);
		mm = pp.matcher(urlStringBS);
		if (!mm.find()) {
			int queryPart = urlStringBS.indexOf("?");

			if (queryPart != -1) {
				donePattern = "\\?";
				urlStringBS = urlStringBS.replaceAll(donePattern, "/?");
			} else {
				int anchorPart = urlStringBS.indexOf("#");
				if (anchorPart != -1) {
					donePattern = "#";
					urlStringBS = urlStringBS.replaceAll(donePattern, "/#");
				} else {
					urlStringBS += "/";
				}
			}
		}

		// 加代理前缀
		String proxyPath = buildProxyPath(urlStringBS, disguised);

		// The proxy path is appended directly to the portal address.
		return getGlobalHostDomain() + proxyPath;

	}

	/**
	 * Read from SystemConfiguration on each call, so every builder sees the current session id.
	 */
	private String getTwfId() {
		return SystemConfiguration.getInstance().getTwfid();
	}
}
