/*
 * Backs a list view of certificate entries, where each row is a single TextView showing an entry's
 * string form and is marked selected when it equals the name given at construction. A tap routed
 * through selectCert stores the entry on CertManageActivity and then asks it to show dialog 1. The
 * adapter stores the caller's list itself, not a copy.
 */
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

class CertListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FileEntry> certs;
    final CertManageActivity activity;
    private String selectedName;
    private int selectedPosition = -1;

    public CertListAdapter(CertManageActivity certManageActivity, Context context, ArrayList arrayList, String selectedName) {
        this.activity = certManageActivity;
        this.context = context;
        this.certs = arrayList;
        this.selectedName = selectedName;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.certs.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.certs.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void selectCert(int position) {
        // The entry is stored on the activity before showDialog so that dialog 1 can read the
        // chosen certificate.
        this.activity.selectedCert = this.certs.get(position);
        this.activity.showDialog(1);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; the cast assumes the item layout's root is a
        // TextView.
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(this.context).inflate(R.layout.vpn_address_item, viewGroup, false);
        }
        FileEntry fileEntry = this.certs.get(position);
        textView.setText(fileEntry.toString());
        // selectedName must not be null, or this equals call throws; the match is by exact string
        // form.
        textView.setSelected(this.selectedName.equals(fileEntry.toString()));
        return textView;
    }
}
