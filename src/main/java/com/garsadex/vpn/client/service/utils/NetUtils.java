/*
 * Sends MDM plist messages. Each method serializes a PlistDict to XML, encodes it as UTF-8 and
 * hands the bytes to the MdmNetworkManager singleton; it returns false only if one of those steps
 * throws. submitPlist posts through postAckRequest, submitPlistWithCause through postMessage, and
 * requestServerTime through postFrontRequest. A true result means the call returned without
 * throwing, not that the server answered.
 */
package com.garsadex.vpn.client.service.utils;

import com.garsadex.vpn.client.service.mdm.MdmMessageFactory;
import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 交互工具类。
 */
public class NetUtils {

    /**
     * 提交根字典对象。
     */
    public static boolean submitPlist(PlistDict source) {

        boolean result = true;

        try {
            String data = source.toXml();

            byte[] xml = data.getBytes("UTF-8");

            MdmNetworkManager.getInstance().postAckRequest(xml);

        } catch (Exception e) {
            Log.logErrorThrowable("NetUtils", "convert plist fail", e);
            result = false;
        }

        return result;
    }

    /**
     * 提交根字典对象，失败时记录异常原因。
     */
    public static boolean submitPlistWithCause(PlistDict source) {
        boolean result = true;

        try {
            String data = source.toXml();

            byte[] xml = data.getBytes("UTF-8");

            MdmNetworkManager.getInstance().postMessage(xml);

        } catch (Exception e) {
            Log.logErrorThrowable("NetUtils", "convert plist fail", e);
            result = false;
        }

        return result;
    }

    /**
     * 请求授权规则
     *
     * @return 操作是否成功
     */
    public static boolean requestPolicy() {
        // Builds a status report with an empty first argument and an "Acknowledged" status, tags
        // it with request_type "policy", and sends it through submitPlist.
        PlistDict dict = MdmMessageFactory.createStatusReport("", "Acknowledged");
        dict.put("request_type", "policy");
        return NetUtils.submitPlist(dict);
    }

    /**
     * 请求服务器时间
     *
     * @return 操作是否成功
     */
    public static boolean requestServerTime() {
        Log.logDebug("NetUtils", "request server time");
        // Uses the same report shape as requestPolicy but with request_type "getsystemtime", and
        // posts it through postFrontRequest instead of submitPlist.
        PlistDict dict = MdmMessageFactory.createStatusReport("", "Acknowledged");
        dict.put("request_type", "getsystemtime");

        boolean result = true;
        try {
            String data = dict.toXml();

            byte[] xml = data.getBytes("UTF-8");
            MdmNetworkManager.getInstance().postFrontRequest(xml);
        } catch (Exception e) {
            Log.logErrorThrowable("NetUtils", "convert plist fail", e);
            result = false;
        }

        return result;
    }
}
