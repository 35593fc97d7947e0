/*
 * Feeds IPv4 ranges to a VpnService.Builder as CIDR routes, splitting each inclusive from-to range
 * into aligned power-of-two blocks, largest first. Addresses are converted with
 * RouteManager.ipToLong and longToIp. When the builder rejects a route or DNS server, a warning is
 * logged and the run continues.
 */
package com.garsadex.vpn.l3vpn.service;

import android.net.VpnService;

import com.garsadex.vpn.client.service.utils.logger.Log;

class RouteInstaller {

    public RouteInstaller(VpnService.Builder builder) {
        this.builder = builder;
    }

    /**
     * A single host becomes the range host~host and thus one /32 route.
     */
    public void addRoute(String route) {
        addRouteRange(route, route);
    }

    public void addDnsServer(String dnsServer) {
        try {
            builder.addDnsServer(dnsServer);
        } catch (Exception e) {
            Log.logWarn("RouteUtil", "add Dns Server failed, address is " + dnsServer);
        }
    }

    public void addRouteRange(String from, String to) {
        long start = RouteManager.ipToLong(from);
        long end = RouteManager.ipToLong(to);
        // A start above the end is rejected with IllegalArgumentException, and ipToLong itself
        // throws on text that is not four dotted numbers.
        if (start == -100 || end == -100 || start > end) {
            throw new IllegalArgumentException("Invalid host, start = " + start + ",end = " + end);
        } else {
            addRangeRoutes(start, end, builder);
        }
    }

    private void addRangeRoutes(long start, long end, VpnService.Builder builder) {
        long internalEnd = end;
        internalEnd = (end == -1L) ? (end - 1) : end;
        long cnt = internalEnd - start + 1;
        while (start <= internalEnd) {
            String host;
            if (start % 2 == 1) {
                host = RouteManager.longToIp(start);
                try {
                    builder.addRoute(host, 32);
                } catch (IllegalArgumentException e) {
                    Log.logWarn("RouteUtil", "add route failed, invalid argument, host = " + host);
                }
                start++;
                cnt--;
            } else {
                for (int i = POW2_VALUES.length - 1; i >= 0; i--) {
                    // The 1-address entry always matches while the range is non-empty, so every
                    // pass advances start.
                    if (start % POW2_VALUES[i] == 0 && POW2_VALUES[i] <= cnt) {
                        host = RouteManager.longToIp(start);
                        try {
                            builder.addRoute(host, PREFIX_LENGTHS[i]);
                        } catch (IllegalArgumentException e) {
                            Log.logWarn("RouteUtil", "add route failed, invalid host = " +
                                    host + ",submasklen = " + PREFIX_LENGTHS[i]);
                        }
                        start += POW2_VALUES[i];
                        cnt -= POW2_VALUES[i];
                        break;
                    }
                }

            }
        }
    }


    /**
     * Index i pairs a block of 2^i addresses with prefix length 32 - i. The largest entry, 2^28,
     * caps any single route at /4.
     */
    private static final long POW2_VALUES[] =
    {
            1L, 2L, 4L, 8L, 16L, 32L, 64L, 128L, 256L,
            512L, 1024L, 2048L, 4096L, 8192L, 16384L,
            32768L, 65536L, 131072L, 262144L, 0x80000L,
            0x100000L, 0x200000L, 0x400000L, 0x800000L,
            0x1000000L, 0x2000000L, 0x4000000L, 0x8000000L,
            0x10000000L
    };

    private static final int PREFIX_LENGTHS[] =
            {
                    32, 31, 30, 29, 28, 27, 26, 25, 24,
                    23, 22, 21, 20, 19, 18, 17, 16, 15,
                    14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4
            };
    private VpnService.Builder builder;
}
