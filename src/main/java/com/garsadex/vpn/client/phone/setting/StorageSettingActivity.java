/*
 * Shows two on/off file options, each stored as an integer through EasyFileUtils under check_wifi
 * or check_remote. onLogout reads both into PreferenceItem rows; a missing value counts as 1,
 * meaning on. A tap flips the row, writes 1 or 0 back and refreshes the list.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.PreferenceAdapter;
import com.garsadex.vpn.client.phone.PreferenceItem;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;

import java.util.ArrayList;

public class StorageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Passed in when the rows are built and compared with PreferenceItem.id on a tap.
     */
    private static final int SETTING_WIFI = 2;
    private static final int SETTING_REMOTE = 3;

    private ArrayList<PreferenceItem> items;

    private PreferenceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On this path no layout is set and items stays null.
        if (SystemConfiguration.getInstance().isCrashed()) {
            return;
        }

        setContentView(R.layout.setting_list);
        setTitle(R.string.setting_file_manager);
        onLogout();
    }

    protected void onLogout() {
        items = new ArrayList<PreferenceItem>();

        // The default 1 shows the option checked when nothing has been stored yet.
        boolean wifi = EasyFileUtils.getSharedInt(this,
                "check_wifi", 1) == 1;
        items.add(new PreferenceItem(1, getString(R.string.wifi_hint),
                wifi, SETTING_WIFI));

        boolean remote = EasyFileUtils.getSharedInt(this,
                "check_remote", 1) == 1;
        items.add(new PreferenceItem(1, getString(R.string.remote_hint),
                remote, SETTING_REMOTE));
        adapter = new PreferenceAdapter(items);
        ListView lv = (ListView) findViewById(R.id.settingListView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is the same object as the field, since onLogout set it on this list
        // view.
        PreferenceAdapter adapter = (PreferenceAdapter) parent.getAdapter();
        PreferenceItem pi = (PreferenceItem) parent.getItemAtPosition(position);
        // Any other id is ignored. For example, tapping the check_wifi row while it is checked
        // sets checked to false, stores 0 and redraws.
        switch (pi.id) {
            case SETTING_WIFI: {
                pi.checked = !pi.checked;
                EasyFileUtils.putSharedInt(this,
                        "check_wifi", pi.checked ? 1 : 0);
                adapter.refresh();
                break;
            }
            case SETTING_REMOTE: {
                pi.checked = !pi.checked;
                EasyFileUtils.putSharedInt(this,
                        "check_remote", pi.checked ? 1 : 0);
                adapter.refresh();
                break;
            }
        }
    }
}
