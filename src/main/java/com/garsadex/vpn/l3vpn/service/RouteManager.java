package com.garsadex.vpn.l3vpn.service;

import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RouteManager {

    private static RouteManager cachedInstance = null;
    /**
     * Created eagerly when the class initializes, and getInstance always returns this one object.
     */
    private static RouteManager INSTANCE = new RouteManager();

    private ResourceManager settings;
    /**
     * Resource entries that gave at least one parsable host pair in the latest loadHostRoutes, in
     * load order. The list is cleared at the start of every load.
     */
    private ArrayList<Map<String, Object>> routeMaps = null;

    private RouteManager() {
        settings = ResourceManager.getInstance();
        routeMaps = new ArrayList<>();
    }

    public static RouteManager getInstance() {
        return INSTANCE;
    }

    public List<Pair<String, String>> buildRoutes(List<String> hosts) {
        // The ranges returned are discarded here; the call only refreshes routeMaps.
        if (SettingManager.getInstance().isLogin()) {
            loadHostRoutes();
        }
        List<Pair<String, String>> ranges = new ArrayList<>();
        ranges.add(new Pair<String, String>("1.0.0.1", "252.255.255.255"));

        List<Pair<String, String>> result = excludeRange(ranges, "127.0.0.0", "127.255.255.255");
        if (null != hosts) {
            // Sorts the caller's list in place. excludeRoutes needs ascending hosts because each
            // cut moves the range start past the host.
            Collections.sort(hosts, new IpStringComparator(this));
            result = excludeRoutes(result, hosts);
        }
        logRoutes(result);
        return result;
    }

    public List<Pair<String, String>> buildDisallowedRoutes(List<String> hosts) {
        List<Pair<String, String>> ranges = loadHostRoutes();
        if (ranges == null)
            return null;

        // mergeRoutes only coalesces neighbours, so the ranges must be in start order first.
        List<Pair<String, String>> result = sortRoutes(ranges);
        result = mergeRoutes(result);

        if (null != hosts) {
            Collections.sort(hosts, new IpStringOrderComparator(this));
            result = excludeRoutes(result, hosts);
        }

        if (null != hosts) {
            result = excludeRoutes(result, hosts);
        }
        return result;

    }

    /**
     * Collects entries from getRcsByType(2) first, then from getRcsByType(1). It keeps each "ips"
     * pair whose host_from and host_to both pass parseHost, and a pair with either side unusable
     * is dropped without affecting the others. The returned list is new on each call and is empty
     * when nothing qualifies.
     */
    private List<Pair<String, String>> loadHostRoutes() {
        List<Pair<String, String>> ranges = null;
        List<Map<String, Object>> rcs = new ArrayList<>();

        routeMaps.clear();
        ArrayList<Map<String, Object>> tempRcs;
        tempRcs = settings.getRcsByType(2);
        if (tempRcs != null && tempRcs.size() > 0) {
            rcs.addAll(tempRcs);
        }

        tempRcs = settings.getRcsByType(1);
        if (tempRcs != null && tempRcs.size() > 0) {
            rcs.addAll(tempRcs);
        }
        ranges = new ArrayList<>();
        for (int i = 0; i < rcs.size(); i++) {
            Map<String, Object> rc = rcs.get(i);
            if (rc != null && rc.get("ips") != null && rc.get("ips") instanceof List) {

                List<Map<String, String>> ips = (List<Map<String, String>>) rc.get("ips");
                for (int j = 0; j < ips.size(); j++) {
                    Map<String, String> ip = ips.get(j);
                    if (ip != null) {
                        String host_from = ip.get("host_from");
                        String host_to = ip.get("host_to");

                        host_from = parseHost(host_from);
                        host_to = parseHost(host_to);
                        if (TextUtils.isEmpty(host_from) || TextUtils.isEmpty(host_to))
                            continue;
                        // The entry is added once, on its first usable address.
                        if (routeMaps.isEmpty() || routeMaps.get(routeMaps.size() - 1) != rc)
                            routeMaps.add(rc);
                        ranges.add(new Pair<String, String>(host_from, host_to));
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * Returns null when the load found no usable entry, and otherwise one ResType per paired
     * address and port.
     */
    public List<ResType> getResTypes() {
        loadHostRoutes();

        List<ResType> resTypes = null;
        if (0 == routeMaps.size()) {
            resTypes = null;
        } else {
            resTypes = new ArrayList<>();
            ResType resType;
            int i;
            for (i = 0; i < routeMaps.size(); i++) {
                Map<String, Object> rc = routeMaps.get(i);
                List<Map<String, String>> ips = (List<Map<String, String>>) rc.get("ips");
                List<Map<String, String>> ports = (List<Map<String, String>>) rc.get("ports");

                if (ips == null || ports == null)
                    continue;

                String proto = (String) rc.get("proto");
                int protoInt = 0;
                if (!TextUtils.isEmpty(proto)) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, while an
                    // absent or empty proto skips the entry instead.
                    protoInt = Integer.parseInt(proto);
                } else {
                    continue;
                }
                String svcId = (String) rc.get("svc");
                // Entries with svc "vipall" get protocol -1 whatever proto says.
                if (svcId != null && svcId.equals("vipall")) {
                    protoInt = -1;
                }

                // ips and ports are paired by index, so an entry whose lists differ in length
                // contributes nothing. Pairs with an unparsable host are skipped one by one.
                if (ips.size() == ports.size()) {
                    List<ResType> rcResTypes = new ArrayList<>();
                    for (int j = 0; j < ips.size(); j++) {
                        Map<String, String> ip = ips.get(j);
                        Map<String, String> port = ports.get(j);
                        String host_from = ip.get("host_from");
                        String host_to = ip.get("host_to");
                        host_from = parseHost(host_from);
                        host_to = parseHost(host_to);
                        if (null == host_from || null == host_to) {
                            continue;
                        }
                        String port_from = port.get("port_from");
                        String port_to = port.get("port_to");
                        resType = new ResType(host_from, host_to, protoInt, port_from, port_to);
                        rcResTypes.add(resType);
                    }
                    resTypes.addAll(rcResTypes);
                }
            }
        }

        return resTypes;
    }

    private List<Pair<String, String>> sortRoutes(List<Pair<String, String>> routes) {
        Collections.sort(routes, new RoutePairComparator(this));
        return routes;
    }

    private List<Pair<String, String>> mergeRoutes(List<Pair<String, String>> routes) {
        List<Pair<String, String>> result = new ArrayList<>();
        int size = routes.size();
        for (int i = 0; i < size; i++) {
            Pair<String, String> temp = routes.get(i);
            String from_first = temp.first;
            String from_second = temp.second;
            for (int j = i + 1; j < size; j++) {
                temp = routes.get(j);
                String to_first = temp.first;
                String to_second = temp.second;
                if (ipToLong(from_second) < ipToLong(to_first)) {
                    // Set so that the outer i++ resumes at the first range not merged.
                    i = j - 1;
                    break;
                } else if (ipToLong(from_second) < ipToLong(to_second)) {
                    from_second = to_second;
                }
                i = j;
            }
            result.add(new Pair<>(from_first, from_second));
        }
        return result;

    }

    private List<Pair<String, String>> excludeRoutes(List<Pair<String, String>> ranges,
                                                    List<String> route) {
        List<Pair<String, String>> result = new ArrayList<>();
        int ranges_size = ranges.size();
        String host_from;
        String host_to;
        for (int i = 0; i < ranges_size; i++) {
            Pair<String, String> temp = ranges.get(i);
            host_from = temp.first;
            host_to = temp.second;
            for (int j = 0; j < route.size(); j++) {
                if (ipToLong(host_from) <= ipToLong(route.get(j))
                        && ipToLong(host_to) >= ipToLong(route.get(j))) {
                    if (ipToLong(host_from) <= (ipToLong(route.get(j)) - 1)) {
                        result.add(new Pair<>(host_from, longToIp((ipToLong(route.get(j)) - 1))));
                    }
                    host_from = longToIp(ipToLong(route.get(j)) + 1);
                }
            }
            if (ipToLong(host_from) <= ipToLong(host_to)) {
                result.add(new Pair<>(host_from, host_to));
            }
        }
        return result;
    }

    /**
     * Removes one block, dest_from-dest_to, from start-ordered ranges. A range reaching into the
     * block keeps its part before dest_from and, if it extends past dest_to, its part after, while
     * ranges wholly inside the block are dropped. Once a range covering dest_to is handled, the
     * remaining ranges are copied unchanged.
     */
    private List<Pair<String, String>> excludeRange(List<Pair<String, String>> ranges,
                                                    String dest_from, String dest_to) {
        List<Pair<String, String>> result = new ArrayList<>();
        String host_from;
        String host_to;
        boolean isFinished = false;
        int ranges_size = ranges.size();
        int i = 0;
        while (i < ranges_size && false == isFinished) {
            Pair<String, String> temp = ranges.get(i);
            host_from = temp.first;
            host_to = temp.second;
            if (ipToLong(host_from) <= ipToLong(dest_from) && ipToLong(host_to) >= ipToLong(dest_from)) {
                if (ipToLong(host_to) <= ipToLong(dest_to)) {
                    if (ipToLong(host_from) <= (ipToLong(dest_from) - 1)) {
                        result.add(new Pair<>(host_from, longToIp((ipToLong(dest_from) - 1))));
                    }
                } else {
                    if (ipToLong(host_from) <= (ipToLong(dest_from) - 1)) {
                        result.add(new Pair<>(host_from, longToIp((ipToLong(dest_from) - 1))));
                    }
                    if ((ipToLong(dest_to) + 1) <= ipToLong(host_to)) {
                        result.add(new Pair<>(longToIp((ipToLong(dest_to) + 1)), host_to));
                    }
                    isFinished = true;
                }
            } else if (ipToLong(host_from) < ipToLong(dest_from)
                    || ipToLong(host_to) > ipToLong(dest_to)) {
                // A range that starts inside the block and runs past dest_to keeps only its tail,
                // and a range wholly before or after the block is kept whole.
                if (ipToLong(host_to) >= ipToLong(dest_to)
                        && ipToLong(host_from) <= ipToLong(dest_to)) {
                    if ((ipToLong(dest_to) + 1) <= ipToLong(host_to)) {
                        result.add(new Pair<>(longToIp((ipToLong(dest_to) + 1)), host_to));
                    }
                    isFinished = true;
                } else {
                    result.add(new Pair<>(host_from, host_to));
                }
            }
            i++;
        }
        while (i < ranges_size) {
            result.add(ranges.get(i));
            i++;
        }
        return result;
    }

    private String parseHost(String host) {
        String result = null;
        if (host != null) {
            if (host.indexOf("://") != -1) {
                try {
                    URI url = new URI(host);
                    result = url.getHost();
                } catch (URISyntaxException e) {

                }
            } else if ((host.indexOf(":") == -1) && host.indexOf("/") == -1) {
                if (host.indexOf("\\\\") != -1) {
                    int first = host.indexOf("\\\\");
                    int second = host.indexOf("\\", first + 2);
                    if (second != -1) {
                        result = host.substring(first + 2, second);
                    } else {
                        result = host.substring(first + 2);
                    }
                } else {
                    String regex = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
                    if (host.matches(regex)) {
                        result = host;
                    }
                }
            } else {
                result = host.split("[:/]")[0];
            }
        }
        // This last check requires four groups of one to three digits, so a URI or share that
        // names a host by name also ends as null. A malformed URI is swallowed and likewise yields
        // null.
        if (result != null && !result.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
            result = null;
        }
        return result;
    }

    public static long ipToLong(String strIp) {
        String[] parts = strIp.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid ip str, ip = " + strIp);
        }
        long ip = 0L;
        for (int i = 0; i < parts.length; i++) {
            ip = (ip << 8) + Integer.parseInt(parts[i]);
        }
        return ip;
    }

    /**
     * Inverse of ipToLong using the low 32 bits, one byte per part from the most significant:
     * 167772161 gives 10.0.0.1.
     */
    public static String longToIp(long ipLong) {
        long[] ip = new long[4];
        long mask = 0xff;
        ip[3] = ipLong & mask;
        ip[2] = (ipLong >> 8) & mask;
        ip[1] = (ipLong >> 16) & mask;
        ip[0] = (ipLong >> 24) & mask;

        String strIp = new String();
        strIp += ip[0];
        strIp += ".";
        strIp += ip[1];
        strIp += ".";
        strIp += ip[2];
        strIp += ".";
        strIp += ip[3];

        return strIp;
    }

    /**
     * Writes each range through Log.logError and ends with a lone "." line.
     */
    private void logRoutes(List<Pair<String, String>> routes) {
        Pair<String, String> route;
        for (int i = 0; i < routes.size(); ++i) {
            route = routes.get(i);
            Log.logError("IPRcManager", "route: from = " + route.first + ", to = " + route.second);
        }
        Log.logError("IPRcManager", ".");
    }
}
