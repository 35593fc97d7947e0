package com.garsadex.vpn.l3vpn.service.networkInfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The per-app connection log: each connection that the tunnel reports (registered with VpnServiceManager as a
 * PacketListener) becomes a row of NetInfoProvider's capture table, with the time, the source, the destination,
 * the protocol and the apps of the connection's uid (several packages may share one uid), sorted by name.
 */
public class NetInfoRecorder implements PacketListener
{
    private static final String TAG = "NetInfoRecorder";

    private static final Uri CAPTURE_URI = Uri.parse("content://com.garsadex.vpn.client.netinfo/capture");

    private static final NetInfoRecorder INSTANCE = new NetInfoRecorder();

    public static NetInfoRecorder getInstance()
    {
        return INSTANCE;
    }

    private NetInfoRecorder()
    {
    }

    @Override
    public void onPacket(PacketInfo info)
    {
        if (info == null || !info.isValid)
        {
            return;
        }
        Context context = SFApplication.getContext();
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(info.uid);
        PackageNames names = PackageNames.create(packages == null ? new String[0] : packages);

        List<AppKey> apps = new ArrayList<AppKey>();
        for (int i = 0; i < names.size(); i++)
        {
            String pkgName = names.getNameAt(i);
            String appName = pkgName;
            try
            {
                appName = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.logWarn(TAG, "no application info of " + pkgName);
            }
            apps.add(new AppKey(appName, pkgName));
        }
        Collections.sort(apps, new ConnectionComparator());
        StringBuilder allNames = new StringBuilder();
        for (AppKey app : apps)
        {
            allNames.append(allNames.length() > 0 ? "," : "").append(app.appName);
        }

        ContentValues values = new ContentValues();
        values.put("capture_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        values.put("capture_src_ip", info.srcHost);
        values.put("capture_src_port", String.valueOf(info.srcPort));
        values.put("capture_server_ip", info.host);
        values.put("capture_server_port", info.port);
        values.put("capture_app_name_main", apps.isEmpty() ? "uid " + info.uid : apps.get(0).appName);
        values.put("capture_app_name_all", allNames.toString());
        values.put("capture_protocol_no", info.proto);
        values.put("capture_pkg_name_all", names.toString());
        try
        {
            context.getContentResolver().insert(CAPTURE_URI, values);
        }
        catch (Exception e)
        {
            Log.logErrorThrowable(TAG, "save connection failed, " + info, e);
        }
    }
}
