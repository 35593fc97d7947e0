/*
 * Shows a tips screen for adding a remote host, taking its data from static fields rather than
 * from the launching Intent. The title comes from the host map's name entry, and the body text is
 * rebuilt on every resume from the host's address and port ranges. The next button is handled by
 * RemoteAddHostTipsClickListener.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RemoteAddHostTipsActivity extends BaseActivity
{
    /**
     * Must be set before the activity starts; while it is null, the default title and text stay on
     * screen.
     */
    static public Map<String, Object> remoteHostInfo;
    static public RemoteRcOperation remoteHostCallback;
    static public JSONObject remoteHostJson;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (remoteHostInfo != null)
        {
            setTitle((CharSequence)remoteHostInfo.get("name"));
        }
        setContentView(R.layout.remote_add_host_tips);

        View nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new RemoteAddHostTipsClickListener(this));
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (remoteHostInfo == null)
        {
            return;
        }
        TextView text = (TextView)findViewById(R.id.text);
        text.setText(getString(R.string.rdp_add_host_tips, buildHostTips()));
    }

    // 最多列出 30 条地址/端口范围，超出部分以 "..." 表示
    private String buildHostTips()
    {
        // ips and ports are parallel lists: entry i of each forms one line, so ports needs at
        // least as many entries as the lines listed, or get throws. For example, 32 ranges give 30
        // lines joined by newlines, with "..." added directly after the 30th. Three ranges give
        // three lines and no ellipsis, and an empty list gives an empty string.
        ArrayList<Map<String, Object>> ips = (ArrayList<Map<String, Object>>)remoteHostInfo.get("ips");
        ArrayList<Map<String, Object>> ports = (ArrayList<Map<String, Object>>)remoteHostInfo.get("ports");
        ArrayList<String> tips = new ArrayList<String>();
        for (int i = 0; i < ips.size() && i < 30; i++)
        {
            Map<String, Object> ip = ips.get(i);
            Map<String, Object> port = ports.get(i);
            // Each line reads host_from - host_to/port_from:port_to.
            tips.add(String.format("%s - %s/%s:%s", ip.get("host_from"), ip.get("host_to"), port.get("port_from"), port.get("port_to")));
        }

        StringBuilder ips_text = new StringBuilder();
        for (int i = 0; i < tips.size(); i++)
        {
            ips_text.append(tips.get(i));
            if (i != tips.size() - 1)
                ips_text.append("\n");
            else if (tips.size() < ips.size())
                ips_text.append("...");
        }
        return ips_text.toString();
    }
}
