/*
 * Builds VpnConfig objects for the tunnel from stored preferences and resources. Both public
 * builders read the VPN server host from preferences and return null when it is unset. Otherwise
 * they build routes for the virtual interface address plus the server host through the
 * RouteManager singleton, and take DNS servers from ResourceManager, with a fixed pair of servers
 * as fallback. createVpnConfig gives a full-VPN config that leaves out this app's own package,
 * while createIsolationConfig gives a config limited to the installed-package list. buildConfig
 * picks the type from whichever app list is non-null.
 */
package com.garsadex.vpn.l3vpn.service;

import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * description: 构造VpnConfig的工厂类
 * description: 自动获取必要信息，便捷构造一个VpnConfig
 */
class VpnConfigFactory
{

    /**
     * Consulted only through isVpnLineEnable, which picks the route builder in createVpnConfig.
     */
    final VpnServiceManager manager;
    /**
     * The RouteManager singleton, used by both builders to turn addresses into route pairs.
     */
    private RouteManager resolver;

    VpnConfigFactory(VpnServiceManager manager)
    {
        this.manager = manager;
        this.resolver = RouteManager.getInstance();
    }

    /**
     * 构造要连接的VPN
     */
    public VpnConfig createVpnConfig(String virtualItfIp)
    {
        // Stays null when no host is stored, so callers must handle a null config;
        // VpnServiceTunnel.establish throws on null.
        VpnConfig config = null;
        String vpnHost = getVpnHost();
        if (TextUtils.isEmpty(vpnHost))
        {
            Log.logError("VpnServiceManager", "getVpnHost is empty.");
        }
        else
        {
            List<String> list = new ArrayList<>();
            list.add(virtualItfIp);
            list.add(vpnHost);
            // Both route builders get the same two addresses, [virtualItfIp, vpnHost]; the line
            // flag alone decides between normal and disallowed routes.
            List<Pair<String, String>> routes = manager.isVpnLineEnable()
                    ? resolver.buildRoutes(list)
                    : resolver.buildDisallowedRoutes(list);
            List<String> dnsServers = getDnsServers();
            // Null from getDnsServers means no usable configured list, so the fixed fallback pair
            // is used.
            dnsServers = (dnsServers == null ? getDefaultDnsServers() : dnsServers);
            List<String> disallowApps = new ArrayList<>();
            // This app's own package goes on the disallowed list, so its own traffic is kept out
            // of the tunnel.
            disallowApps.add(SFApplication.getContext().getPackageName());
            // A null allowed list makes buildConfig choose NET_TYPE_VPN.
            config = buildConfig(virtualItfIp, routes, dnsServers, null, disallowApps);
        }
        return config;
    }

    /**
     * 创建一个隔离通道
     */
    public VpnConfig createIsolationConfig(String virtualItfIp)
    {
        VpnConfig config = null;
        List<String> virtualItfIps = new ArrayList<>();
        String vpnHost = getVpnHost();
        if (TextUtils.isEmpty(vpnHost))
        {
            Log.logError("VpnServiceManager", "getVpnHost is empty.");
        }
        else
        {
            virtualItfIps.add(virtualItfIp);
            virtualItfIps.add(vpnHost);
            // Unlike createVpnConfig, isolation always uses buildRoutes, whatever isVpnLineEnable
            // returns.
            List<Pair<String, String>> routes = resolver.buildRoutes(virtualItfIps);
            List<String> dnsServers = getDnsServers();
            dnsServers = (dnsServers == null ? getDefaultDnsServers() : dnsServers);
            List<String> allowApps = AppServiceHub.getInstance().getInstalledPackages();
            // The allowed list must be non-null for buildConfig to choose NET_TYPE_ISOLATION, and
            // an empty-string entry is added when the lookup gives null or an empty list, so the
            // list passed on always has at least one entry.
            if (allowApps == null)
            {
                allowApps = new ArrayList<>();
                allowApps.add("");
            }
            else
            {
                if (allowApps.size() == 0)
                {
                    allowApps.add("");
                }
            }
            config = buildConfig(virtualItfIp, routes, dnsServers, allowApps, null);
        }
        return config;
    }

    /**
     * 配置VPN参数
     *
     * @param address        vpn设备的虚拟ip地址
     * @param routes         vpn路由表
     * @param dnsServers     vpn dns服务
     * @param allowedApps    vpn白名单APP
     * @param disallowedApps vpn黑名单APP，和白名单只能同时存在一个
     */
    private VpnConfig buildConfig(String address,
                                  List<Pair<String, String>> routes,
                                  List<String> dnsServers,
                                  List<String> allowedApps,
                                  List<String> disallowedApps)
    {
        // Every config gets an MTU of 1400 bytes and the same session name, whichever builder
        // calls this.
        VpnConfig config = new VpnConfig();
        config.virtualIp = address;
        config.routes = routes;
        config.dnsServers = dnsServers;
        config.mtu = 1400;
        config.sessionName = "GARSADEX SSL VPN";
        // The type depends only on the allowed list: non-null, even if empty, means isolation.
        // VpnServiceTunnel then applies only the allowed list for isolation and only the
        // disallowed list otherwise, so callers pass just one of the two.
        if (allowedApps == null)
        {
            config.netType = NetType.NET_TYPE_VPN;
        }
        else
        {
            config.netType = NetType.NET_TYPE_ISOLATION;
        }
        config.allowedApps = allowedApps;
        config.disallowedApps = disallowedApps;
        return config;
    }

    private String getVpnHost()
    {
        String vpnHost = EMMPrefs.getStringOrNull(SFApplication.getContext(), "key.string.L3VPN_HOST");
        // Empty strings are turned into null, so callers check a single case.
        return TextUtils.isEmpty(vpnHost) ? null : vpnHost;
    }


    private List<String> getDnsServers()
    {
        List<String> dnsServers = null;
        Map<String, String> dns = ResourceManager.getInstance().getDns();
        if (dns == null)
        {
            dnsServers = null;
        }
        else
        {
            String strDnServers = dns.get("dnsserver");
            if (!TextUtils.isEmpty(strDnServers))
            {
                String[] dnss = strDnServers.split(";");
                if (dnss == null || dnss.length == 0)
                {
                    dnsServers = null;
                }
                else
                {
                    dnsServers = Arrays.asList(dnss);
                }
            }
            else
            {
                dnsServers = null;
            }
        }
        return dnsServers;
    }

    private List<String> getDefaultDnsServers()
    {
        // Used only when no DNS list is configured.
        return Arrays.asList("114.114.114.114", "8.8.8.8");
    }
}
