/*
 * Parcelable bag of dialog display options. FingerprintDialogBuilder stores it in the fragment
 * arguments so it survives fragment re-creation.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogParams implements Parcelable {

    public int width;
    public int height;

    public int style = android.app.DialogFragment.STYLE_NORMAL;
    public boolean cancelable = true;
    public boolean dismissOnly = true;
    public float dimAmount = 0.8F;
    public float scale = 1.0f;

    public int theme;

    public boolean enabled = true;
    public int animation = -1;
    public int textSize=35;

    public int titleRes;
    public int messageRes;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together.
     */
    protected DialogParams(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        style = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        cancelable = in.readByte() != 0;
        dismissOnly = in.readByte() !=0;
        dimAmount = in.readFloat();
        scale = in.readFloat();
        theme = in.readInt();
        enabled = in.readByte() != 0;
        animation = in.readInt();
        textSize = in.readInt();
        titleRes = in.readInt();
        messageRes = in.readInt();
    }

    public DialogParams() {
    }

    /**
     * Parcel readers look up this static CREATOR by name to rebuild instances.
     */
    public static final Creator<DialogParams> CREATOR = new DialogParamsCreator();

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(style);
        dest.writeByte((byte) (cancelable ? 1 : 0));
        dest.writeByte((byte) (dismissOnly ? 1 : 0));
        dest.writeFloat(dimAmount);
        dest.writeFloat(scale);
        dest.writeInt(theme);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(animation);
        dest.writeInt(textSize);
        dest.writeInt(titleRes);
        dest.writeInt(messageRes);
    }
}
