/*
 * List adapter that draws SsoSettingListActivity's SSO accounts, one row per SsoItem, showing its
 * rcName and account. Each row shows either a selection checkbox or a dropdown, depending on the
 * activity's multiSelectMode. That flag is read at bind time, so a mode change appears only once
 * rows are bound again.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.SsoItem;

import java.util.ArrayList;

class SsoAccountAdapter extends BaseAdapter {

    private ArrayList<SsoItem> accounts = null;
    final SsoSettingListActivity activity;

    public SsoAccountAdapter(final SsoSettingListActivity activity,
            final ArrayList accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    public int getCount() {
        return accounts.size();
    }

    public Object getItem(int position) {
        return accounts.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        final SsoItem item = accounts.get(position);
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.sso_listitem, null);
        }

        final TextView rcNameTv = (TextView) view
                .findViewById(R.id.ssoItemRcNameTv);
        rcNameTv.setText(item.rcName);

        final TextView accountTv = (TextView) view
                .findViewById(R.id.ssoAccountTv);
        accountTv.setText(item.account);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.ssoCheckBox);
        // The listener is cleared before setChecked because a recycled row still carries the
        // listener of the item it showed before. Without this, setChecked would write this item's
        // state into that other item's selected flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selected);
        checkBox
                .setVisibility(activity.multiSelectMode ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(new SsoCheckedChangeListener(this, item));

        view.findViewById(R.id.ssoDropdown).setVisibility(
                activity.multiSelectMode ? View.GONE : View.VISIBLE);

        return view;
    }

}
