/*
 * Sends HTTP and HTTPS requests for the client and keeps per-host cookies for them. The string and
 * byte request methods add a scheme when it is missing and append emm, plus optional device and
 * language, query parameters. They then build a GET or POST HttpRequest, set cipher, certificate
 * checks and GM version, attach the Cookie header for the caller's URL, and accept only status
 * 200. The put methods instead open a plain HttpURLConnection through openConnection2 and record
 * lastResponseCode. Cookies live in the cookies list, which for every instance starts as the
 * static shared list until setCookieMode gives that instance its own.
 */
package com.garsadex.vpn.client.service.utils.network;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.https.CertType;
import com.garsadex.vpn.client.service.https.CurlError;
import com.garsadex.vpn.client.service.https.FormFileBuilder;
import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 底层请求支持http和https
 */

public class HttpConnect {
    private static final String TAG = "HttpConnect";

    /** 全局cookie列表 */
    private static final List<BasicClientCookie> sharedCookies = new ArrayList<>();

    /** 默认超时时间 */
    private int connectTimeout = 10;

    /** 是否使用缓存？默认使用 */
    private boolean useCaches = true;

    /** 是否设定默认http参数？默认设定 */
    private boolean defaultEnabled = true;

    /** 全局http参数，通过setHeader方法设置 */
    private Map<String, String> headers = new HashMap<>();

    /** http响应状态码，默认为-1 */
    private int lastResponseCode = -1;

    /** SSLContext */
    protected SSLContext sslContext = null;

    /** postfile */
    private File postFile = null;

    /** 是否默认称加设备信息，默认添加 */
    private boolean appendDevParams = true;

    /**
     * Set from configuration in the constructor. When true, requests get a verifier that accepts
     * the TLS session only if its message digest matches the configured extra value.
     */
    private boolean useCertVerifier = false;

    /** 默认国密版本号 */
    private long defaultGmVersion = 0;

    /** 国密cipher */
    private String cipher = null;

    /** 长连接 */
    private boolean keepAlive = true;

    /** cookies */
    private List<BasicClientCookie> cookies = sharedCookies;


    /**
     * Reads the verifier flag, default GM version and cipher suite from SystemConfiguration once,
     * so later configuration changes do not reach an instance that already exists.
     */
    public HttpConnect() {
        setHeader("User-Agent",
            "Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        // Below Gingerbread, keep-alive is switched off through a system property, which is
        // process-wide and so affects every HttpURLConnection, not just this instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            System.setProperty("http.keepAlive", "false");
            setHeader("connection", "close");
        } else {
            setHeader("connection", "keep-alive");
        }

        sslContext = null;

        useCertVerifier = SystemConfiguration.getInstance().hasEFlagAndExtra();
        defaultGmVersion = SystemConfiguration.getInstance().getGmVersionCode();
        cipher = SystemConfiguration.getInstance().getSslCipherSuite();
    }

    /**
     * 设置cookie模式
     * 
     * @param mode 设置cookie模式
     * @return HttpConnect对象
     * @see CookieAction#CLEAR_EXIST_COOKIES
     * @see CookieAction#COPY_GLOBAL_COOKIES
     */
    public HttpConnect setCookieMode(CookieAction mode) {
        // COPY_GLOBAL_COOKIES gives this instance a private list of copies of the shared cookies,
        // and CLEAR_EXIST_COOKIES gives it an empty private list. Either way, later cookie changes
        // here no longer touch the shared list, and clearSharedCookies no longer affects this
        // instance.
        switch (mode) {
        case COPY_GLOBAL_COOKIES:
            cookies = new ArrayList<>(sharedCookies.size());
            for (BasicClientCookie cookie : sharedCookies) {
                cookies.add(copyCookie(cookie));
            }
            break;
        case CLEAR_EXIST_COOKIES:
            cookies = new ArrayList<>();
            break;
        default:
            throw new IllegalArgumentException("Unhandled IsolatedCookieMode: " + mode);
        }

        return this;
    }

    /**
     * Copies only name, value and domain, which are the only cookie fields the lookup and header
     * code here read.
     */
    private static BasicClientCookie copyCookie(BasicClientCookie other) {
        BasicClientCookie result = new BasicClientCookie(other.getName(), other.getValue());
        result.setDomain(other.getDomain());
        return result;
    }

    /**
     * In the default mode, cookies is the static shared list, so the cookie becomes visible to
     * every instance that has not switched mode.
     */
    public void addCookie(BasicClientCookie cookie) {
        Log.logInfo(TAG, "add cookie");
        cookies.add(cookie);
    }

    public void removeCookie(BasicClientCookie cookie) {
        cookies.remove(cookie);
        Log.logInfo(TAG, "del cookie");
    }

    public String getCookieValue(String url, String name) {
        if (url == null || name == null) {
            return "";
        }
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        }
        String host = u.getHost().toLowerCase();
        for (BasicClientCookie cookie : cookies) {
            if (cookie.getDomain().equals(host) && cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return "";
    }


    /**
     * Creates, updates or deletes a cookie for the URL's lowercased host. A value of "deleted" in
     * any letter case removes every matching cookie. Any other value overwrites all matches, or
     * adds a new cookie when none matched. A null url or name, or a malformed URL, leaves the list
     * unchanged.
     */
    public HttpConnect setCookie(String url, String name, String value) {
        if (url == null || name == null) {
            return this;
        }

        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return this;
        }

        BasicClientCookie cookie = null;
        Iterator<BasicClientCookie> it = cookies.iterator();
        while (it.hasNext()) {
            BasicClientCookie curCookie = it.next();
            // Null entries are removed through the iterator, so the loop can keep walking the same
            // list.
            if (curCookie == null) {
                Log.logInfo(TAG, "cookie in cookieList is null");
                it.remove();
                continue;
            }

            if (curCookie.getName().equals(name) && (curCookie.getDomain().equals(u.getHost().toLowerCase()))) {
                // 如果value = "deleted"，则会删除这个cookie
                if (value.toLowerCase().equals("deleted")) {
                    it.remove();
                } else {
                    cookie = curCookie;
                    cookie.setValue(value);
                }
            }
        }

        if (cookie == null && ! value.toLowerCase().equals("deleted")) {
            cookie = new BasicClientCookie(name, value);
            cookie.setDomain(u.getHost().toLowerCase());
            addCookie(cookie);
        }

        return this;
    }

    /**
     * 执行后，则自动清空当前cookie
     */
    public static void clearSharedCookies() {
        // Only the static list is emptied. Instances that moved to a private list through
        // setCookieMode keep their cookies, while instances still using the shared list see it
        // empty.
        Log.logInfo(TAG, "clear cookielist");
        sharedCookies.clear();
    }

    /**
     * When set, HTTPS connections opened by openConnection2 use this context's socket factory.
     * Otherwise they keep the platform default.
     */
    public void setSSLContext(SSLContext context) {
        sslContext = context;
    }

    /**
     * 是否需要附加设备信息，默认是需要的
     *
     * @param need 是否附加
     */
    public void setAppendDevParams(boolean need) {
        appendDevParams = need;
    }

    /**
     * 添加全局http头部
     *
     * @param name  字段名
     * @param value 粉段值
     */
    public void setHeader(String name, String value) {
        // A null name is ignored, and a repeated name replaces the earlier value, so each header
        // name holds one value.
        if (name == null) {
            return;
        }
        if (headers.containsKey(name)) {
            headers.remove(name);
        }
        headers.put(name, value);
    }

    /**
     * Builds the Cookie header value from cookies whose domain equals the URL's lowercased host,
     * joined by ';' with no space. For example, cookies a=1 and b=2 on that host give "a=1;b=2". A
     * null or malformed URL, or no match, gives an empty string, and callers then send no Cookie
     * header.
     */
    private String getCookieHeader(String url) {
        if (url == null) {
            return "";
        }

        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        }
        String host = u.getHost().toLowerCase();

        StringBuilder cookiesString = new StringBuilder();

        for (BasicClientCookie cookie : cookies) {
            if (cookie == null) {
                removeCookie(cookie);
                Log.logInfo(TAG, "cookie is null");
                continue;
            }
            if (cookie.getDomain().equals(host)) {
                if (cookiesString.length() > 0) {
                    cookiesString.append(';');
                }
                cookiesString.append(cookie.getName());
                cookiesString.append('=');
                cookiesString.append(cookie.getValue());
            }
        }

        return cookiesString.toString();
    }


    /**
     * Builds a form body such as a=1&b=x+y. Keys are appended as given, values go through
     * URLEncoder.encode, and a null value leaves "key=" with nothing after it. Pair order follows
     * the map's iteration order, and a null map yields an empty builder.
     */
    protected static StringBuilder buildQueryString(Map<String, String> params) {
        StringBuilder post = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (post.length() != 0) {
                    post.append('&');
                }
                post.append(key);
                post.append('=');
                if (params.get(key) == null) {
                    post.append("");
                } else {
                    post.append(URLEncoder.encode(params.get(key)));
                }
            }
        }

        return post;
    }

    /**
     * Returns a new map with the same keys and URL-encoded values, mapping null values to an empty
     * string. A null map yields an empty map, and the input map is not changed.
     */
    protected static Map<String, String> encodeParams(Map<String, String> params) {

        Map<String, String> encodedParams = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) == null) {
                    encodedParams.put(key, "");
                } else {
                    encodedParams.put(key, URLEncoder.encode(params.get(key)));
                }
            }
        }

        return encodedParams;
    }

    /**
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    protected HttpURLConnection openConnection2(String url,
        String type,
        int timeout,
        boolean postWithOutputStream,
        boolean useCaches, boolean isHttps) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpURLConnection http = null;

        // url为空时不建立连接
        if (url == null || url.length() == 0) {
            return null;
        }

        // http与https区分对待
        if (isHttps) {
            // The cast relies on isHttps being true only for https URLs, which the put methods
            // decide through isHttpsUrl.
            URL urlTemp = new URL(url);
            http = (HttpsURLConnection)urlTemp.openConnection();

            // Without a custom context the connection keeps the default socket factory. The
            // hostname verifier is always reset to the platform default.
            if (sslContext != null) {
                ((HttpsURLConnection)http).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            ((HttpsURLConnection)http).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } else {
            URL urlTemp = new URL(url);
            http = (HttpURLConnection)urlTemp.openConnection();
        }

        // 初始化请求方式
        http.setRequestMethod(type);
        // The timeout applies to both connect and read, in milliseconds; the put methods pass
        // 10000 or the caller's value. Redirects are not followed, so a 3xx reply reaches the
        // caller as a non-200 code.
        http.setDoOutput(postWithOutputStream);
        http.setUseCaches(useCaches);
        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);
        http.setInstanceFollowRedirects(false);

        return http;
    }

    /**
     * POST with a null cipher and GM version 0, so no GM version is set on the request.
     */
    public String postString(String url, Map<String, String> params) {
        return requestString(url, params, "POST", null, 0);
    }

    public String requestWithMethod(String url, Map<String, String> params, String method) {
        return requestString(url, params, method, null, 0);
    }

    /**
     * Unlike requestBytes, reads the GM version from configuration at call time instead of using
     * the value captured in the constructor.
     */
    public String requestStringWithURL(String url, Map<String, String> params, String method, String cipher) {
        return requestString(url, params, method, cipher, SystemConfiguration.getInstance().getGmVersionCode());
    }

    /**
     * Uses the caller's cipher with the GM version captured when this instance was built.
     */
    public byte[] requestBytes(String url, Map<String, String> params, String method, String cipher) {
        return requestBytesWithGm(url, params, method, cipher, defaultGmVersion);
    }

    /**
     * Follows the same flow as requestWithCertificate without client certificates. Differences: it
     * attaches CertDigestVerifier when enabled, reads the body as raw bytes and throws a plain
     * SFException on a non-200 code.
     */
    public byte[] requestBytesWithGm(String strUrl, final Map<String, String> params, String method, String cipher,
        long gmVersion) {
        // An empty or null URL throws SFException after logging the caller's stack trace, before
        // any network work.
        if (TextUtils.isEmpty(strUrl)) {
            Log.logWarnFormat(TAG, "url is empty,stacktrace:%s", Log.stackTraceToString(new Throwable()));
            throw new SFException("MdmNetWork -> Url is empty.");
        }

        // cookie按调用方传入的原始url匹配
        final String originalUrl = strUrl;

        if (isHttpUrl(strUrl) || isHttpsUrl(strUrl)) {
            // no nothing
        } else {
            strUrl = "http://" + strUrl;
        }

        strUrl = appendQueryParam(strUrl, "emm", "awork");

        if (appendDevParams) {
            String devParam = CommonUtils.isTablet() ? "android-tablet" : "android-phone";
            String langueParam = CommonUtils.isChinese() ? "zh_CN" : "en_US";
            strUrl = appendQueryParam(strUrl, "dev", devParam);
            strUrl = appendQueryParam(strUrl, "language", langueParam);
        }

        // 初始化http request
        HttpRequest request = null;

        try {
            // 校验http类型
            if (method.equals("POST")) {
                // Method names are compared case-sensitively, so only "POST" and "GET" are
                // accepted and anything else throws SFException. Without a post file the params
                // become a url-encoded body. With one, the encoded params go to the request along
                // with a file part carrying user, VPN host and device model.
                if (postFile == null) {
                    request = HttpRequest.post(strUrl);
                    request.setPostBody(buildQueryString(params).toString());
                } else {
                    request = HttpRequest.post(strUrl, encodeParams(params));

                    // 设置post 文件
                    String username = (String)SettingManager.getInstance()
                        .getSetting("settings.userName", "unknown");
                    String vpn = EMMPrefs
                        .getString2(SFApplication.getContext(), "key.string.VPN_HOST", "unknown");

                    String strMobile = android.os.Build.MODEL;

                    // Example: user "u1", VPN host "v1" and model "M" give
                    // "user=u1&vpn=v1&mobile=M". Missing settings fall back to "unknown", and
                    // values are not encoded.
                    String post_params = String
                        .format(Locale.getDefault(), "user=%s&vpn=%s&mobile=%s", username, vpn, strMobile);

                    FormFileBuilder formFileBuilder = new FormFileBuilder(postFile, post_params);
                    request.setPostFile(formFileBuilder);
                }
            } else if (method.equals("GET")) {
                // GET passes the params map to HttpRequest.get unencoded, leaving it to
                // HttpRequest to put them into the URL.
                request = HttpRequest.get(strUrl, params);
            } else {
                throw new SFException("invalid http type!");
            }

            request.setCipher(cipher);

            // Checked per request, but the flag itself was fixed in the constructor.
            if (useCertVerifier) {
                request.setCertificateVerifier(new CertDigestVerifier(this));
            }

            // Zero means no GM version is set on the request.
            if (gmVersion != 0) {
                request.setGMVersion(gmVersion);
            }

            // 设置cookie头
            String cookieHeader = getCookieHeader(originalUrl);
            // Sent only when some cookie matches the host, so the request never carries an empty
            // Cookie header.
            if (!TextUtils.isEmpty(cookieHeader)) {
                request.setCookies(cookieHeader);
            }

            request.setKeepAlive(keepAlive);

            request.setFollowRedirects(true);

            request.setConnectTimeout(connectTimeout);

            // 请求，并判断响应码是否为200
            long responseCode = request.getResponseCode();
            // Only exactly 200 counts as success, so other 2xx codes such as 204 also throw.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.logWarn(TAG, "http request responsecode error!!");
                throw new SFException("Http connection failed, the response code is " + responseCode);
            }

            // 解析响应头
            String headers = request.getHeaders();
            // The parser here is built without this instance, while requestWithCertificate passes
            // this to it.
            HttpResponseParser parser = new HttpResponseParser();
            parser.parseHeaders(headers);

            // readStream buffers the whole body in memory before it is returned.
            byte[] res = readStream(request.getInputStream());

            return res;
        } catch (SFException e) {
            // SFException is rethrown unchanged so its message survives. IOException is wrapped in
            // SFException, which this method throws without a throws clause.
            throw e;
        } catch (IOException e) {
            throw new SFException(e.getMessage());
        } finally {
            // The request is closed on every exit path, after the body has been read or an
            // exception thrown.
            IoUtils.closeQuietly(request);
        }
    }

    /**
     * 底层方法，执行http请求操作
     *
     * @param strUrl url
     * @param params post方式请求的参数体
     * @param type   请求方式，post或者get
     * @return 服务端响应字符串
     */
    @SuppressLint("NewApi")
    public String requestString(final String strUrl, final Map<String, String> params, final String type,
        String cipher,
        long gmVersion) {
        // Plain request: no client certificate file, password or certificate type, and a null sdf,
        // which is read only for GM certificates.
        return requestWithCertificate(strUrl, params, type, null, null, CertType.CERT_TYPE_NONE,
            cipher, gmVersion, null);
    }


    /**
     * 底层方法，执行http请求操作
     *
     * @param strUrl   url
     * @param params   post方式请求的参数体
     * @param type     请求方式，post或者get
     * @param filePath 证书路径
     * @param pwd      证书密码
     * @param certType 证书类型
     * @param cipher   cipher
     * @param gmVersion 国密版本号
     * @param sdf 二级区分字符串
     * @return 服务端响应字符串
     */

    public String requestWithCertificate(String strUrl, final Map<String, String> params, String type,
        String filePath,
        String pwd, CertType certType, String cipher, long gmVersion, String sdf) {

        if (TextUtils.isEmpty(strUrl)) {
            Log.logWarnFormat(TAG, "url is empty,stacktrace:%s", Log.stackTraceToString(new Throwable()));
            throw new SFException("Url is empty.");
        }

        // cookie按调用方传入的原始url匹配
        final String originalUrl = strUrl;

        if (isHttpUrl(strUrl) || isHttpsUrl(strUrl)) {
            // no nothing
        } else {
            strUrl = "http://" + strUrl;
        }

        strUrl = appendQueryParam(strUrl, "emm", "awork");

        if (appendDevParams) {
            String devParam = CommonUtils.isTablet() ? "android-tablet" : "android-phone";
            String langueParam = CommonUtils.isChinese() ? "zh_CN" : "en_US";
            strUrl = appendQueryParam(strUrl, "dev", devParam);
            strUrl = appendQueryParam(strUrl, "language", langueParam);
        }

        // 初始化http request
        HttpRequest request = null;

        try {
            // 校验http类型
            if (type.equals("POST")) {
                if (postFile == null) {
                    request = HttpRequest.post(strUrl);
                    request.setPostBody(buildQueryString(params).toString());
                } else {
                    request = HttpRequest.post(strUrl, encodeParams(params));

                    // 设置post 文件
                    String username = (String)SettingManager.getInstance()
                        .getSetting("settings.userName", "unknown");
                    String vpn = EMMPrefs
                        .getString2(SFApplication.getContext(), "key.string.VPN_HOST", "unknown");

                    String strMobile = android.os.Build.MODEL;

                    String post_params = String
                        .format(Locale.getDefault(), "user=%s&vpn=%s&mobile=%s", username, vpn, strMobile);

                    FormFileBuilder formFileBuilder = new FormFileBuilder(postFile, post_params);
                    request.setPostFile(formFileBuilder);
                }
            } else if (type.equals("GET")) {
                request = HttpRequest.get(strUrl, params);
            } else {
                throw new SFException("invalid http type!");
            }

            // Without a client certificate, the caller's cipher is used, plus the session digest
            // check when enabled. With one, the cipher depends on certType. GM uses the caller's
            // cipher only when sdf is "2", and otherwise a fixed SM2/SM4/SM3 suite list. BUS sets
            // no cipher and leaves negotiation to the TLS layer, and any other type is only
            // logged.
            if (filePath == null) {
                request.setCipher(cipher);

                if (useCertVerifier) {
                    request.setCertificateVerifier(new SessionDigestVerifier(this));
                }

            } else {
                if (certType == CertType.CERT_TYPE_GM) {
                    if (sdf.equals("2")) {
                        request.setCipher(cipher);
                    } else {
                        request.setCipher("ECDHE-SM2-SM4-SM3:ECC-SM2-SM4-SM3");
                    }
                } else if (certType == CertType.CERT_TYPE_BUS) {
                    Log.logInfo(TAG, "auto negotiate cipher!");
                } else {
                    Log.logInfo(TAG, "invalid certType");
                }

                // The certificate file and password are applied for every certType, including
                // types that were only logged above.
                request.setCert(filePath, pwd, certType);
            }

            if (gmVersion != 0) {
                request.setGMVersion(gmVersion);
            }

            // 设置cookie头
            String cookieHeader = getCookieHeader(originalUrl);
            if (!TextUtils.isEmpty(cookieHeader)) {
                request.setCookies(cookieHeader);
            }

            request.setKeepAlive(keepAlive);

            request.setFollowRedirects(true);

            request.setConnectTimeout(connectTimeout);

            // 请求，并判断响应码是否为200
            long responseCode = request.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.logWarn(TAG, "http request responsecode error!!");
                // Unlike the byte variant, a non-200 code raises SFNetworkException carrying
                // CURLE_NONE as the curl code and the HTTP status as a separate value.
                throw new SFNetworkException(CurlError.CURLE_NONE.getCode(),
                                             "Http connection failed, the response code is " + responseCode,
                                             (int) responseCode);
            }

            // 解析响应头
            String headers = request.getHeaders();
            HttpResponseParser parser = new HttpResponseParser(this);
            parser.parseHeaders(headers);

            // The body is returned as a string and must be read here, before the finally block
            // closes the request.
            return request.getResponse();
        } catch (SFException e) {
            throw e;
        } catch (IOException e) {
            throw new SFException(e.getMessage());
        } finally {
            IoUtils.closeQuietly(request);
        }
    }


    /**
     * Uses both the cipher and the GM version captured in the constructor.
     */
    public byte[] requestBytesDefault(String strUrl, final Map<String, String> params, String type) {
        return requestBytesWithGm(strUrl, params, type, cipher, defaultGmVersion);
    }


    /**
     * @throws Exception 如果put没响应（接口没调通，或者网络连接不上），返回值为null
     */
    public byte[] putData(String strUrl, byte[] data) throws Exception {
        // Reset first, so a failure before any response leaves lastResponseCode at -1 instead of
        // the previous call's code.
        lastResponseCode = -1;

        if (TextUtils.isEmpty(strUrl)) {
            Log.logWarnFormat(TAG, "url is empty,stacktrace:%s", Log.stackTraceToString(new Throwable()));
            throw new Exception("MdmNetWork -> Url is empty.");
        }

        // Unlike the request methods, only the scheme is fixed here. No emm, device or language
        // parameters and no cookies are added.
        boolean isHttps = false;
        if (isHttpsUrl(strUrl)) {
            isHttps = true;
        } else {
            if (isHttpUrl(strUrl)) {
                // no nothing
            } else {
                strUrl = "http://" + strUrl;
            }
        }

        // 初始化连接
        HttpURLConnection conn = openConnection2(strUrl, "PUT", 10000, true, useCaches, isHttps);
        if (conn == null) {
            Log.logWarn(TAG, "make http connection failed");
            throw new Exception("MdmNetWork -> Http connection failed.");
        } else {
            // do nothing
        }

        try {

        // Each PUT asks the server to close the connection, and the finally block disconnects, so
        // the connection is not reused.
        conn.setRequestProperty("Connection", "Close");
        // 设置传送格式
        conn.setRequestProperty("Content-Type", "application/x-apple-aspen-mdm; charset=UTF-8");
        conn.connect();
        OutputStream writer = conn.getOutputStream();
        writer.write(data);
        writer.flush();

        byte[] bytes = null;
        try {
            // A non-200 code throws a plain Exception, which the IOException handler does not
            // catch, so it leaves the method after the disconnect. If reading the code itself
            // fails with IOException, the failure is only logged and the body is still read.
            lastResponseCode = conn.getResponseCode();
            if (lastResponseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("MdmNetWork -> Http connection failed, the response code is " + lastResponseCode);
            }
        } catch (IOException e) {
            Log.logErrorFormat(TAG, "fail to get Response Code,%s", e.getMessage());
        }

        // A failed body read is logged, and the method then returns null instead of throwing.
        try {
            bytes = readStream(conn.getInputStream());
        } catch (IOException e) {
            Log.logErrorFormat(TAG, "get response fail,%s", e.getMessage());
        }

        return bytes;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * @throws Exception 如果put没响应（接口没调通，或者网络连接不上），返回值为null
     */
    public byte[] putDataWithTimeout(String strUrl, byte[] data, int timeout) throws Exception {
        // Same as putData, except that the connect and read timeout comes from the caller, in
        // milliseconds.
        lastResponseCode = -1;

        if (TextUtils.isEmpty(strUrl)) {
            Log.logWarnFormat(TAG, "url is empty,stacktrace:%s", Log.stackTraceToString(new Throwable()));
            throw new Exception("MdmNetWork -> Url is empty.");
        }

        boolean isHttps = false;
        if (isHttpsUrl(strUrl)) {
            isHttps = true;
        } else {
            if (isHttpUrl(strUrl)) {
                // no nothing
            } else {
                strUrl = "http://" + strUrl;
            }
        }

        // 初始化连接
        HttpURLConnection conn = openConnection2(strUrl, "PUT", timeout, true, useCaches, isHttps);
        if (conn == null) {
            Log.logWarn(TAG, "make http connection failed");
            throw new Exception("MdmNetWork -> Http connection failed.");
        } else {
            // do nothing
        }

        try {

        conn.setRequestProperty("Connection", "Close");
        // 设置传送格式
        conn.setRequestProperty("Content-Type", "application/x-apple-aspen-mdm; charset=UTF-8");
        conn.connect();
        OutputStream writer = conn.getOutputStream();
        writer.write(data);
        writer.flush();

        byte[] bytes = null;
        try {
            lastResponseCode = conn.getResponseCode();
            if (lastResponseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("MdmNetWork -> Http connection failed, the response code is " + lastResponseCode);
            }
        } catch (IOException e) {
            Log.logErrorFormat(TAG, "fail to get Response Code,%s", e.getMessage());
        }

        try {
            bytes = readStream(conn.getInputStream());
        } catch (IOException e) {
            Log.logErrorFormat(TAG, "get response fail,%s", e.getMessage());
        }

        return bytes;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 如果put没响应（接口没调通，或者网络连接不上），返回值为null
     *
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    public byte[] putDataWithFile(String strUrl, @NonNull byte[] data,     // NOPMD
        @Nullable File file) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Differs from putData in two ways. An empty URL, a missing connection or a non-200 code
        // returns null instead of throwing. An optional file is streamed after the data.
        lastResponseCode = -1;

        if (TextUtils.isEmpty(strUrl)) {
            Log.logWarnFormat(TAG, "url is empty,stacktrace:%s", Log.stackTraceToString(new Throwable()));
            return null;
        }

        boolean isHttps = false;
        if (isHttpsUrl(strUrl)) {
            isHttps = true;
        } else {
            if (isHttpUrl(strUrl)) {
                // no nothing
            } else {
                strUrl = "http://" + strUrl;
            }
        }

        // 初始化连接
        HttpURLConnection conn = openConnection2(strUrl, "PUT", 10000, true, useCaches, isHttps);
        if (conn == null) {
            Log.logWarn(TAG, "make http connection failed");
            return null;
        } else {
            // do nothing
        }

        try {

        conn.setRequestProperty("Connection", "Close");
        // 设置传送格式
        conn.setRequestProperty("Content-Type", "application/x-apple-aspen-mdm; charset=UTF-8");
        conn.connect();
        OutputStream writer = conn.getOutputStream();
        writer.write(data);

        // The payload is the data, then one zero byte as separator, then the file contents copied
        // in chunks of up to 1024 bytes. With no file, only the data is sent.
        if (file != null) {
            writer.write("\0".getBytes());
            FileInputStream fin = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fin.read(buffer, 0, 1024)) > 0) {
                    writer.write(buffer, 0, len);
                }
            } finally {
                fin.close();
            }
        }

        writer.flush();

        byte[] bytes = null;
        try {
            lastResponseCode = conn.getResponseCode();
            Log.logWarnFormat("response:::", "" + lastResponseCode);
            // Here a non-200 code returns null without reading the body, while lastResponseCode
            // keeps that code.
            if (lastResponseCode != HttpURLConnection.HTTP_OK) {
                return bytes;
            }
        } catch (IOException e) {
            Log.logErrorFormat(TAG, "fail to get Response Code,%s", e.getMessage());
        }

        try {
            bytes = readStream(conn.getInputStream());
        } catch (IOException e) {
            bytes = null;
            Log.logErrorFormat(TAG, "get response fail,%s", e.getMessage());
        }

        return bytes;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Appends name=val without encoding. It uses '?' when the URL has no '?' yet, nothing when it
     * already ends in '?' or '&', and '&' otherwise. For example, "h/p?" gives "h/p?emm=awork" and
     * "h/p?a=1" gives "h/p?a=1&emm=awork".
     */
    private static String appendQueryParam(String url, String name, String val) {
        StringBuilder b2 = new StringBuilder(url);

        String delim = "";

        if (url.indexOf('?') == -1) {
            delim = "?";
        } else if (url.endsWith("?") || url.endsWith("&")) {

        } else {
            delim = "&";
        }

        return b2.append(delim).append(name).append("=").append(val).toString();
    }


    /**
     * Reads the stream to its end in 4096-byte chunks and returns all bytes; an empty stream gives
     * an empty array. Read errors are logged and rethrown, and closing the buffered wrapper also
     * closes the given stream.
     */
    protected static byte[] readStream(InputStream is) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(is);
            int i = -1;
            while ((i = bis.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, i);
            }
        } catch (Exception e) {
            Log.logErrorFormat(TAG, "read content fail,%s", e.getMessage());
            throw e;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }

        return baos.toByteArray();
    }

    public static boolean isHttpsUrl(String url) {
        return url.toLowerCase().indexOf("https://") == 0;
    }

    public static boolean isHttpUrl(String url) {
        return url.toLowerCase().indexOf("http://") == 0;
    }
}
