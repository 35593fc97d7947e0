/*
 * Describes one connection target by name and url, with its timeout, whether it is local or
 * internet, the attempts made against it and a canConnect flag. Callers fill attempts and
 * canConnect from outside. toDetectItems then turns each attempt into a result row, using
 * statusText for the status label. When no attempt was recorded, it yields a single UNKNOWN error
 * row instead.
 */
package com.garsadex.vpn.client.detect.vo;

import android.text.TextUtils;

import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.detect.DetectResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ConnectionInfo
 * @Description 连接相关的信息
 */
public class ConnectionInfo extends DetectInfoBase {
    public String name;
    public String url;
    /**
     * Every constructor overwrites this; the shorter constructors pass RESOURCE_TYPE_LOCAL
     * explicitly.
     */
    public ResourceType resourceType = ResourceType.RESOURCE_TYPE_LOCAL;
    // 连接超时
    public int timeout;

    // 连接尝试结果
    public List<ConnectionAttempt> attempts = new ArrayList<ConnectionAttempt>();
    // 是否能连接
    public boolean canConnect;

    /**
     * Chains to the three-argument form with a timeout of 5000, which in turn fixes the resource
     * type to local.
     */
    public ConnectionInfo(String name, String url) {
        this(name, url, 5000);
    }

    public ConnectionInfo(String name, String url, int timeout) {
        this(name, url, ResourceType.RESOURCE_TYPE_LOCAL, timeout);
    }

    public ConnectionInfo(String name, String url, ResourceType resourceType, int timeout) {
        super();
        this.name = name;
        this.url = url;
        this.resourceType = resourceType;
        this.timeout = timeout;
    }


    /**
     * 获取连接状态的文本
     */
    public String statusText(ConnectStatus status) {
        // Stays empty if the switch matches nothing, so callers get "" rather than null; a null
        // status throws NullPointerException at the switch. Example: DISCONNECT maps to "FAILED"
        // and CONNECTED to "OK".
        String state = "";
        switch (status) {
        case CONNECTED:
            state = "OK";
            break;
        case UNKNOWN:
            state = "UNKNOWN";
            break;
        case CONNECTING:
            state = "CONNECTING";
            break;
        case DISCONNECT:
            state = "FAILED";
            break;
        case CANCELLED:
            state = "CANCELLED";
            break;
        default:
            break;
        }

        return state;
    }

    /**
     * 暂时未实现
     */
    @Override
    public void clear() {
    }

    public static String buildIpUrl(String ip, int port) {
        return "ip://" + ip + ":" + port;
    }

    /**
     * 是否有效的连接信息
     */
    public static boolean isValid(ConnectionInfo connectionInfo) {
        // A null object or a null or empty url is invalid; no other field is checked.
        if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.url)) {
            return false;
        }
        return true;
    }

    /**
     * 是否是外网资源
     */
    public boolean isInternetResource() {
        return resourceType == ResourceType.RESOURCE_TYPE_INTERNET;
    }

    public List<DetectResultItem> toDetectItems() {
        List<DetectResultItem> result = new ArrayList<DetectResultItem>();
        // A null or empty attempts list still produces exactly one row, marked UNKNOWN and
        // LEVEL_ERROR with zero elapsed time, so the connection still appears in the report.
        if (attempts == null || attempts.size() == 0) {
            DetectResultItem item = new DetectResultItem(name,
                    statusText(ConnectStatus.UNKNOWN),
                    "",
                    url,
                    0,
                    "",
                    DetectLevel.LEVEL_ERROR
                    );
            result.add(item);
            return result;
        }

        for (ConnectionAttempt iter : attempts) {
            // Only CONNECTED counts as OK; UNKNOWN, CONNECTING, CANCELLED and DISCONNECT all
            // report LEVEL_ERROR.
            DetectLevel level = iter.status == ConnectStatus.CONNECTED ? DetectLevel.LEVEL_OK
                    : DetectLevel.LEVEL_ERROR;
            String netType = iter.networkInfo == null ? "" : iter.networkInfo.getTypeName();

            String ip = TextUtils.isEmpty(iter.host) ? "" : iter.host;
            // A port of zero or below is treated as absent.
            String port = iter.port > 0 ? String.valueOf(iter.port) : "";
            String ipPort = "";
            // host:port is shown only when both parts exist: host "h" with port 80 gives "h:80",
            // while port 0 or an empty host gives "".
            if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                ipPort = ip + ":" + port;
            }

            DetectResultItem item = new DetectResultItem(name,
                    statusText(iter.status),
                    netType,
                    url,
                    iter.elapsedMs,
                    ipPort,
                    level
                    );
            result.add(item);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sbRet = new StringBuilder();
        // Lists name, url, canConnect and timeout only; attempts and resourceType are left out.
        sbRet.append("ConnectionInfo@").append(hashCode()).append("{");
        sbRet.append("name:" + name + ",");
        sbRet.append("url:" + url + ",");
        sbRet.append("isCanConnect:" + canConnect + ",");
        sbRet.append("timeout:" + timeout);
        sbRet.append("}");

        return sbRet.toString();
    }
}
