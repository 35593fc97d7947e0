/*
 * Opens the resource behind a tapped list row, after any step its type requires. A tap does
 * nothing while the activity is in favorite mode. Each other tap first records the item in
 * ResourceManager's history. A type 2 item may instead show a start dialog, whose Yes button runs
 * ConnectConfirmListener, or show dialog 3. A Terminal Service item with an IP or port range and
 * no default host opens the config screen; one with no server address and no session on its host
 * shows dialog 4. Every other path ends in visitor.visit.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.connection.PptpVisitor;
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.setting.ConnectionSettings;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;

import java.util.Map;

public class RcListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so that ConnectConfirmListener can reach the activity.
     */
    final RcListBaseActivity activity;
    
    public RcListItemClickListener(RcListBaseActivity activity) {
        this.activity = activity;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In favorite mode a tap opens nothing and records no history.
        if (this.activity.inFavoriteMode) {
            return;
        }
        
        Map<String,Object> item = (Map<String,Object>) parent.getItemAtPosition(position);
        
        ResourceVisitor visitor = activity.getServiceForMap(item);
        
        // Both type and svc must be present: parseInt throws NumberFormatException on a missing
        // type, and toString throws NullPointerException on a missing svc.
        int type = Integer.parseInt((String) item.get("type"));
        String svc = item.get("svc").toString().toLowerCase();
        String key = (String) item.get("id");
        
        // Added before any dialog, so the item enters the history even when the user then answers
        // No.
        ResourceManager.getInstance().addHistory(item);
        
        // Compared below with oneValue and twoValue to pick the PPTP or the L2TP wording of the
        // start message.
        String pptpType = (String) SystemConfiguration.getInstance().getValue(3, "Other.vpntype");
        
        Boolean l2tpRunned = false;
        
        // valueOf boxes the int, so this is a plain equality test on type.
        if(Integer.valueOf(2).equals(type)) {
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The platform VPN service state (android.net.vpn) is gone from this level on, so
                // only the "pptp_enable" global below tells whether the tunnel runs.
            }
            if(!l2tpRunned){            
                // The global pptp_enable flag, false when unset, decides whether the tunnel counts
                // as running.
                l2tpRunned = (Boolean) SettingManager.getInstance().getGlobal("pptp_enable",false);
            }
            String message = null;
            if(((PptpVisitor)visitor).isHttpService(item)) {
                // selectedKey records the item that follows the dialog; non-HTTP items store "-1"
                // instead.
                this.activity.selectedKey = key;
                // When pptpType matches neither value, message stays null and the dialog has no
                // message text.
                if (pptpType!=null && pptpType.equals(SystemConfiguration.oneValue)) {
                    message = activity.getString(R.string.rcnav_bs_start_pptp_tip);
                    activity.getString(R.string.rcnav_start_pptp);
                    
                } else if (pptpType!=null && pptpType.equals(SystemConfiguration.twoValue)) {
                    message = activity.getString(R.string.rcnav_bs_start_l2tp_tip);
                    activity.getString(R.string.rcnav_start_l2tp);
                }

            } else {
                // A non-HTTP item whose tunnel is already running shows dialog 3 and is not
                // visited.
                if (true == l2tpRunned) {
                    activity.showDialog(3);
                    return ;
                } else {
                    this.activity.selectedKey = "-1";
                    
                }
                message = activity.getString(R.string.rcnav_cs_start_pptp_tip);

            }
            
            // The dialog appears only when the tunnel is off and RcListBaseActivity.sLoading is
            // false; otherwise control falls through to visitor.visit.
            if(!l2tpRunned && !RcListBaseActivity.sLoading){
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                // The dialog cannot be cancelled; Yes runs ConnectConfirmListener and No only
                // closes it.
                builder.setTitle(this.activity.getString(R.string.rcnav_start_pptp)).setMessage(message)
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(this.activity.getString(R.string.yes), new ConnectConfirmListener(this))
                .setNegativeButton(this.activity.getString(R.string.no), null);
                AlertDialog dialog = builder.create(); 
                dialog.show();
                return;
            }     
        } else if(Integer.valueOf(1).equals(type) && svc.equals("Terminal Service".toLowerCase())) {
            SettingManager settingManager = SettingManager.getInstance();
            // Invalid stored hosts for this key are dropped before the host checks below read
            // them.
            settingManager.removeInvalidHosts(key);
            
            // A resource given by an IP or port range needs a default host; without one the config
            // screen opens and no connection starts.
            if (ResourceVisitor.hasIpOrPortRange(item)) {
                if (settingManager.getDefaultHostInfo(key) == null) {
                    activity.openResourceConfig(key);
                    return;
                }
            } else {
                ConnectionSettings setting = settingManager.getHostConfig(key);
                String address = setting.getServerAddress();
                // An empty server address passes only when RdpManager reports a session on the
                // host given by setting.getPassword(); otherwise dialog 4 is shown for this key.
                if ((address == null || address.length() == 0)
                        && !RdpManager.getInstance().hasSessionOnHost(setting.getPassword())) {
                    this.activity.selectedKey = key;
                    activity.showDialog(4);
                    return;
                }
            }
            
        }
        // Reached by all types unless one of the early returns above was taken.
        visitor.visit(activity, item);
    } 
}
