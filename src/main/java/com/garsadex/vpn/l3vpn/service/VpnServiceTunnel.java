/*
 * Opens and closes one Android VPN interface on a VpnService from a VpnConfig. establish checks
 * the config, closes any earlier tunnel and fills a VpnService.Builder with the address, MTU,
 * session name, DNS servers, routes and per-app rules. It then keeps the resulting descriptor in
 * tunnelFd so that close can release it. Isolation configs limit the tunnel to the allowed apps,
 * and every other type leaves out the disallowed apps.
 */
package com.garsadex.vpn.l3vpn.service;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.List;

/**
 * description: 开闭隧道
 */

public final class VpnServiceTunnel implements VpnTunnel
{
    private static final String TAG = "TunnelService";

    private VpnService vpnService;
    /**
     * The current tunnel descriptor, or null when none is open; only establish and close write it.
     */
    private ParcelFileDescriptor tunnelFd;

    public VpnServiceTunnel(VpnService vpnService)
    {
        this.vpnService = vpnService;
        this.tunnelFd = null;
    }

    @Override
    public ParcelFileDescriptor establish(VpnConfig config)
    {
        // A bad config throws before the existing tunnel is touched.
        if (config == null || !config.isValid())
        {
            throw new IllegalArgumentException(" config is " + config);
        }
        // Closing first means only one descriptor is held at a time, and tunnelFd is null if
        // building then fails.
        close();
        try
        {
            VpnService.Builder builder = vpnService.new Builder();
            configureBuilder(builder, config);
            // Builder.establish returns null if the app has not been prepared through
            // VpnService.prepare, so the result can be null without an exception.
            tunnelFd = builder.establish();

        }
        catch (Exception e)
        {
            // After a failure tunnelFd is still null from close(), so null is returned.
            Log.logError(TAG, "openTunnel failed, config is " + config.toString());
            e.printStackTrace();

        }
        return tunnelFd;
    }

    @Override
    public void notifyState(int fd)
    {
        // VpnService.protect makes this socket's packets use the underlying network instead of
        // going back into the tunnel.
        vpnService.protect(fd);
    }

    @Override
    public void close()
    {
        IoUtils.closeQuietly(tunnelFd);
        // Reset so a later close or establish never works on a released descriptor.
        tunnelFd = null;
        Log.logAssert(TAG, "[" + TAG + "]" + ResourceStrings.getString(R.string.opt_l3vpn_close_tunnel));
        Log.logVerbose(TAG, "[" + TAG + "]" + ResourceStrings.getString(R.string.opt_l3vpn_close_tunnel));
    }

    private void configureBuilder(VpnService.Builder builder, VpnConfig config)
    {
        // A prefix length of 32 gives the interface a single host address.
        builder.addAddress(config.virtualIp, 32);
        builder.setMtu(config.mtu);
        builder.setSession(config.sessionName);
        addRoutes(builder, config);

        // Android does not allow both allowed and disallowed apps on one builder, so exactly one
        // list is applied.
        if (config.netType == NetType.NET_TYPE_ISOLATION)
        {
            addAllowedApps(builder, config);
        }
        else
        {
            addDisallowedApps(builder, config);
        }
    }

    private void addRoutes(VpnService.Builder builder, VpnConfig config)
    {
        // An invalid DNS server or route is skipped alone; the others are still added.
        RouteInstaller installer = new RouteInstaller(builder);
        List<String> dnsList = config.dnsServers;
        for (int i = 0; dnsList != null && i < dnsList.size(); ++i)
        {
            if (TextUtils.equals(dnsList.get(i), "0.0.0.0"))
            {
                continue;
            }
            try
            {
                installer.addDnsServer(dnsList.get(i));
                // Each DNS server is also passed on as a route; if addDnsServer throws, that
                // entry's route is skipped too.
                installer.addRoute(dnsList.get(i));
            }
            catch (IllegalArgumentException e)
            {
                Log.logError(TAG, "setupConfig failed, invalid host: " + dnsList.get(i));
            }
        }

        List<Pair<String, String>> routeList = config.routes;
        for (int i = 0; routeList != null && i < routeList.size(); ++i)
        {
            Pair<String, String> rt = routeList.get(i);
            try
            {
                // Each pair is a range from first to second, as the log line shows with "~".
                installer.addRouteRange(rt.first, rt.second);
            }
            catch (IllegalArgumentException e)
            {
                Log.logError(TAG, "setupConfig failed, invalid route: " + rt.first + "~" + rt.second);
            }
        }
    }

    private void addAllowedApps(VpnService.Builder builder, VpnConfig config)
    {
        // Per-app rules exist only from API 21, so on older systems the tunnel keeps no app
        // restriction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Log.logError(TAG,
                    "addallowedApplication is not support,for android version is lowwer than 5.0 ");
            return;
        }

        List<String> list = config.allowedApps;
        if (list == null)
        {
            Log.logError(TAG, "whitelistApps is null!!");
            return;
        }
        // An unknown package name throws NameNotFoundException, which is logged, and the loop goes
        // on with the next name.
        for (int i = 0, length = list.size(); i < length; i++)
        {
            String appName = list.get(i);
            try
            {
                builder.addAllowedApplication(appName);
                Log.logInfo(TAG, "add whitelistApp: " + appName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.logError(TAG, "addAllowedApplications failed, invalid host.");
                e.printStackTrace();
            }
        }
    }

    private void addDisallowedApps(VpnService.Builder builder, VpnConfig config)
    {
        // Same API 21 limit as addAllowedApps; older systems send all apps through the tunnel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Log.logError(TAG,
                    "adddisallowedApplication is not support,for android version is lowwer than 5.0 ");
            return;
        }

        List<String> list = config.disallowedApps;
        if (list == null)
        {
            Log.logError(TAG, "blackListApps is null!!");
            return;
        }

        // Unknown package names are logged and skipped, as in addAllowedApps.
        for (int i = 0, length = list.size(); i < length; i++)
        {
            String appName = list.get(i);
            try
            {
                builder.addDisallowedApplication(appName);
                Log.logInfo(TAG, " add blacklistApp: " + appName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.logError(TAG, "addDisAllowedApplications failed, invalid host.");
                e.printStackTrace();
            }
        }
    }
}
