package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.auth.FileEntry;

import java.util.ArrayList;

/**
 * Lists certificate entries; the highlighted row is chosen by matching selectedName against each
 * entry's toString.
 */
class CertListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FileEntry> certs;
    final CertManageActivity activity;
    private String selectedName;
    private int selectedPosition = -1;

    /**
     * selectedName must be non-null, since getView calls equals on it.
     */
    public CertListAdapter(CertManageActivity certManageActivity, Context context, ArrayList arrayList, String str) {
        this.activity = certManageActivity;
        this.context = context;
        this.certs = arrayList;
        this.selectedName = str;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.certs.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.certs.get(i);
    }

    /**
     * Every item reports id 0.
     */
    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return 0;
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
    }

    /**
     * Stores the chosen entry on the activity before opening dialog 1.
     */
    public void selectCert(int i) {
        this.activity.selectedCert = this.certs.get(i);
        this.activity.showDialog(1);
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when given; the layout's root must be a TextView.
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(this.context).inflate(R.layout.vpn_address_item, viewGroup, false);
        }
        FileEntry fileEntry = this.certs.get(i);
        textView.setText(fileEntry.toString());
        textView.setSelected(this.selectedName.equals(fileEntry.toString()));
        return textView;
    }
}
