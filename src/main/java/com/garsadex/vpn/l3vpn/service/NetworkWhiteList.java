/*
 * Turns the rules under the EMM policy's NetworkWhiteList in SystemConfiguration into AllowType
 * entries, through one shared instance reached by getInstance. loadWhiteList walks the rules and
 * hands each server-resolved host string to parseHost. parseHost accepts a single address, a
 * from~to range, or a domain:ip,ip list, and the domain form also records a domain-to-addresses
 * map. Both result lists are fields that each load clears and refills, so getDomainIpMaps reloads
 * before returning.
 */
package com.garsadex.vpn.l3vpn.service;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.setting.SettingUtils;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkWhiteList {

    private SystemConfiguration settings;
    /**
     * Filled by loadWhiteList and returned by reference, so a list a caller keeps is emptied and
     * refilled by the next load.
     */
    private List<AllowType> allowTypes = null;
    private List<Map<String, Object>> domainIpMaps = null;

    NetworkWhiteList() {
        settings = SystemConfiguration.getInstance();
        allowTypes = new ArrayList<>();
        domainIpMaps = new ArrayList<>();
    }

    public static NetworkWhiteList getInstance() {
        return SingletonHolder.instance;
    }

    @SuppressWarnings("unchecked")
    public List<AllowType> loadWhiteList() {
        allowTypes.clear();
        domainIpMaps.clear();
        // A missing EMM policy or a missing NetworkWhiteList map returns null, after both lists
        // have already been cleared.
        HashMap<String, Object> emmPolicy = (HashMap<String, Object>) settings.getValue(3, "EMM");
        if (emmPolicy == null) {
            return null;
        }
        HashMap<String, Object> whiteList = (HashMap<String, Object>) emmPolicy
                .get("NetworkWhiteList");
        if (whiteList == null) {
            return null;
        }
        Set<Map.Entry<String, Object>> whiteListSet = whiteList.entrySet();
        ArrayList<HashMap<String, String>> rules;
        int size;
        for (Map.Entry<String, Object> it : whiteListSet) {
            if (it.getKey() != null && it.getKey().equals("rule")) {
                rules = new ArrayList<>();
                Object rule = it.getValue();
                // A rule value may be one map or a list of maps. Any other type also stops the
                // scan of the remaining entries, because the break leaves the outer loop.
                if (rule instanceof Map<?, ?>) {
                    rules.add((HashMap<String, String>) rule);
                } else if (rule instanceof List<?>) {
                    rules.addAll((ArrayList<HashMap<String, String>>) rule);
                } else {
                    break;
                }
                size = rules.size();
                for (int i = 0; i < size; i++) {
                    HashMap<String, String> tmap = rules.get(i);
                    String tmpIP = tmap.get("host");
                    String resolved = tmap.get("is_resolved");
                    List<AllowType> iplist;
                    // Only an is_resolved value of exactly "1" is accepted. A null, empty or other
                    // value is logged and that host is skipped.
                    if (TextUtils.isEmpty(resolved) || !"1".equals(resolved)) {
                        // the web server do not resolve dns success
                        Log.logErrorFormat("NetworkWhiteListParser",
                                "Server resolves DNS(whitelist) failed, host is %s", tmpIP);
                    } else {
                        iplist = parseHost(tmpIP);
                        allowTypes.addAll(iplist);
                    }
                }
            }
        }

        return allowTypes;
    }

    public List<AllowType> parseHost(String ipList) {
        ipList = SettingUtils.unescapeHtml(ipList);
        List<AllowType> ipResources = new ArrayList<>();

        if (!ipList.equals("")) {

            // A percent sign not followed by a digit, or at the end, becomes %25: "a%b" turns into
            // "a%25b" and "50%" into "50%25".
            ipList = ipList.replaceAll("%([^\\d]|$)", "%25$1");
            ipList = ipList.trim();
            if (!ipList.equals("")) {
                // divide the list
                if (ipList.indexOf(":") == -1) {
                    if (ipList.indexOf("~") == -1) {
                        AllowType ip = new AllowType(ipList);
                        ipResources.add(ip);
                    } else {
                        String[] ips = ipList.split("~");
                        int size = ips.length;
                        if (size != 2) {
                            Log.logError("NetworkWhiteListParser", "ip resource is invalid! " +
                                    "do not contain char ~");
                        } else {
                            for (int i = 0; i < size; i++) {
                                ips[i] = ips[i].trim();
                            }
                            AllowType ip = new AllowType(ips[0], ips[1]);
                            ipResources.add(ip);
                        }
                    }
                } else {
                    String[] tmparray = ipList.split(":");
                    if (tmparray.length != 2) {
                        Log.logError("NetworkWhiteListParser", "invalid format for domain ips!");
                    } else {
                        String domain = tmparray[0];
                        HashMap<String, Object> domainIps = new HashMap<>();
                        List<String> domainIpList = new ArrayList<>();
                        String[] ips = tmparray[1].split(",");
                        for (int i = 0, size = ips.length; i < size; i++) {
                            ips[i] = ips[i].trim();
                            AllowType ip = new AllowType(ips[i]);
                            ipResources.add(ip);
                            domainIpList.add(ips[i]);
                        }
                        domainIps.put(domain, domainIpList);
                        domainIpMaps.add(domainIps);
                    }
                }
            }
        }
        return ipResources;
    }

    public List<Map<String, Object>> getDomainIpMaps() {
        // loadWhiteList's return value is ignored here. If it returns early, the cleared, empty
        // list is what comes back.
        loadWhiteList();
        return domainIpMaps;
    }
}
