/*
 * Fills a list view with the server address history read from SettingManager and marks one row as
 * selected. The selection starts at the current address. removeItem deletes an entry from both the
 * list and the stored settings, and shifts the selected index so that it keeps pointing at the
 * same address.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.util.List;

class AddressHistoryAdapter extends BaseAdapter {

    private Context context;
    private SettingManager settings;
    private List<String> addresses;
    private int selectedPosition = -1;

    public AddressHistoryAdapter(Context context, String curAddress) {
        this.context = context;
        settings = SettingManager.getInstance();
        addresses = settings.getHistoryUrls();
        // indexOf returns -1 when curAddress is not in the history, so the first row is selected
        // instead, even when the history is empty.
        selectedPosition = addresses.indexOf(curAddress);
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int pos){
        selectedPosition = pos;
    }

    public void removeItem(int position) {
        String item = addresses.remove(position);
        settings.removeUserData(item);

        // Example: with the selection at 3, removing row 1 moves the selected address to index 2.
        // Removing the selected row itself leaves -1, so no row is selected.
        if (position < selectedPosition) {
            --selectedPosition;
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        if (textView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            textView = (TextView) inflater.inflate(R.layout.vpn_address_item,viewGroup,false);
        }

        textView.setText(addresses.get(position));
        // Only the row equal to selectedPosition is marked, and -1 matches no row.
        textView.setSelected(position == selectedPosition);

        return textView;
    }
}
