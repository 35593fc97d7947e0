/*
 * Lists the remote desktop hosts stored under one server entry, lets the user add, edit or delete
 * them, and connects through a tapped host. The static hostInfo map must be set before the
 * activity starts, because onCreate reads its "name" and host loading reads its "id". onCreate
 * wires up the list and the add button; each onResume then reloads hosts from SettingManager into
 * hostList and refreshes the adapter. Edit and delete act on currentHost and pass their data to
 * the next screens through those screens' static fields.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.connection.RdpVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRcConfListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Server entry supplied by the caller; its "id" keys the desktop entries in SettingManager and
     * its "name" becomes the title.
     */
    public static Map<String, Object> hostInfo = null;
    /**
     * Host that the edit and delete actions work on; it must hold the chosen entry, including its
     * "id", before editHost or deleteHost runs.
     */
    JSONObject currentHost;
    /**
     * Decrypted copies of the stored entries, rebuilt on each reload; the adapter is given this
     * same list.
     */
    ArrayList<JSONObject> hostList = new ArrayList<JSONObject>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the configuration reports a crash, no layout is set, so listView stays null and the
        // reload on resume returns at once.
        if (!SystemConfiguration.getInstance().isCrashed()) {
            setTitle((String) hostInfo.get("name"));
            getWindow().setBackgroundDrawableResource(R.drawable.bg_white);
            setContentView(R.layout.remote_rc_conf_list);
            onLogout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that hosts added or edited in the screens started from here
        // show up on return.
        showRootDeniedDialog();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (id) {
        // Dialog 1 offers Edit and Delete for a host; RemoteRcConfListChoiceListener receives the
        // picked index.
        case 1:
            CharSequence[] items = {getResources().getString(R.string.edit), getResources().getString(R.string.delete)};
            builder.setTitle(R.string.rdp_host);
            builder.setItems(items, new RemoteRcConfListChoiceListener(this));
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Rebuilds hostList from the stored entries. Each entry is copied through its JSON text, so
     * the stored object is left unchanged; its "pass" is decrypted and its map key is stored as
     * "id". A missing entry set gives an empty list, and an entry that throws JSONException is
     * skipped.
     */
    private void loadHosts() {
        hostList.clear();
        final SettingManager settingManager = SettingManager.getInstance();
        final JSONObject desktopEntries = settingManager.getDesktopEntries((String) hostInfo.get("id"));
        JSONObject entries;
        if (desktopEntries != null) {
            entries = desktopEntries;
        } else {
            entries = new JSONObject();
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            try {
                final String key = keys.next();
                final JSONObject entry = entries.optJSONObject(key);
                final JSONObject config = new JSONObject(entry.toString());
                final String password = CommonUtils.decryptString(config.optString("pass"));
                // Copying the key in lets deleteHost and onItemClick map a list item back to its
                // stored entry.
                config.put("id", key);
                config.put("pass", password);
                hostList.add(config);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Sets up the list with an adapter over hostList and wires the add button; it must run before
     * showRootDeniedDialog, which returns early while listView is null.
     */
    protected void onLogout() {
        listView = (ListView) findViewById(R.id.remoteRcCfgListView);

        final RemoteRcConfListAdapter remoteRcConfListAdapter = new RemoteRcConfListAdapter(this, this, hostList);
        listView.setAdapter(remoteRcConfListAdapter);
        listView.setOnItemClickListener(this);
        // 添加主机添加按钮事件
        findViewById(R.id.remoteRcCfgAddHost).setOnClickListener(new RemoteRcConfListAddClickListener(this));
    }

    /**
     * Reloads hostList from storage and pushes it into the adapter that onLogout set; used on
     * resume and after a delete.
     */
    protected void showRootDeniedDialog() {
        if (listView == null) {
            return;
        }
        loadHosts();

        // 重新设置更新UI
        final RemoteRcConfListAdapter remoteRcConfListAdapter = (RemoteRcConfListAdapter) listView.getAdapter();
        remoteRcConfListAdapter.setItems(hostList);
        remoteRcConfListAdapter.notifyDataSetChanged();
    }

    final void addHost() {
        // At most eight hosts: with 8 already stored the error is shown, and with 7 the add screen
        // opens.
        if (hostList.size() >= 8) {
            showErrorRes(this, R.string.rdp_conf_error_count_over_limit);
        } else {
            // The add screen takes its inputs from static fields: the server entry, the insert
            // operation and no existing host JSON.
            RemoteAddHostTipsActivity.remoteHostInfo = hostInfo;
            RemoteAddHostTipsActivity.remoteHostCallback = RemoteRcOperation.remoteRcOperationInsert;
            RemoteAddHostTipsActivity.remoteHostJson = null;

            startActivity(new Intent(this, RemoteAddHostTipsActivity.class));
        }
    }

    final void editHost() {
        RemoteRcConfActivity.serverInfo = hostInfo;
        RemoteRcConfActivity.operation = RemoteRcOperation.remoteRcOperationUpdate;
        RemoteRcConfActivity.config = this.currentHost;
        startActivity(new Intent(this, RemoteRcConfActivity.class));
    }

    final void deleteHost() {
        final SettingManager settingManager = SettingManager.getInstance();
        // Removes the stored entry by the server id and the host's "id" key, writes the desktop
        // store, then reloads the list.
        settingManager.removeDesktopEntry((String) hostInfo.get("id"), (String) currentHost.opt("id"));
        settingManager.saveDesktop();

        showRootDeniedDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Connects through the tapped host by making it the server's default for the length of the
        // visit. The current default, if any, is cleared; the tapped entry is marked default and
        // stored; RdpVisitor.visit runs; then both flags are restored before the activity
        // finishes. The parent must be a ResourceTabActivity so the client lookup can be made.
        try {
            JSONObject selectedJson = (JSONObject) parent.getItemAtPosition(position);
            RdpVisitor rdpVisitor = new RdpVisitor();
            rdpVisitor.setRdpClient(((ResourceTabActivity) getParent()).checkTwfidLogout());
            final SettingManager settingManager = SettingManager.getInstance();
            final String appId = (String) hostInfo.get("id");
            final JSONObject desktopEntries = settingManager.getDesktopEntries(appId);
            // With no stored entries the tap does nothing and the activity stays open, as it also
            // does when a JSONException is thrown.
            if (desktopEntries != null) {
                final String selectedId = selectedJson.optString("id");
                // Re-read from storage, because the list item holds a decrypted password and an
                // added "id"; the stored copy is what gets written back.
                selectedJson = new JSONObject(desktopEntries.opt(selectedId).toString());
                final String defaultHostId = settingManager.getDefaultHostName(appId);
                JSONObject defaultHostJson = null;
                if (defaultHostId != null) {
                    defaultHostJson = new JSONObject(desktopEntries.opt(defaultHostId).toString());
                    defaultHostJson.put("defaultHost", false);
                    settingManager.putDesktopInfo(appId, defaultHostId, defaultHostJson);
                }
                selectedJson.put("defaultHost", true);
                settingManager.putDesktopInfo(appId, selectedId, selectedJson);

                rdpVisitor.visit(this, hostInfo);

                selectedJson.put("defaultHost", false);
                settingManager.putDesktopInfo(appId, selectedId, selectedJson);
                if (defaultHostId != null) {
                    defaultHostJson.put("defaultHost", true);
                    settingManager.putDesktopInfo(appId, defaultHostId, defaultHostJson);
                }

                finish();
            }
        } catch (JSONException e) {
        }
    }
}
