/*
 * Holds the list settings of a SheetDialog so they can go into a Bundle.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.AdapterView;

import java.util.List;

class SheetParams implements Parcelable {

    public List<String> items;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * maxHeight goes through the Parcel, but SheetDialog does not read it.
     */
    public int maxHeight = 150;
    public int dividerColor = Color.BLACK;


    public SheetParams() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; items and itemClickListener are not in
     * the Parcel and stay null.
     */
    protected SheetParams(Parcel in) {
        maxHeight = in.readInt();
        dividerColor = in.readInt();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxHeight);
        dest.writeInt(dividerColor);
    }

    public static final Creator<SheetParams> CREATOR = new SheetParamsCreator();
}
