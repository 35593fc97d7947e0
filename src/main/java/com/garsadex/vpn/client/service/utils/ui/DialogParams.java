package com.garsadex.vpn.client.service.utils.ui;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

/**
 * Window settings of a BaseDialogFragment, passed as fragment arguments under
 * "Key.Dialog.Params". The defaults are those of BaseDialogFragment.
 */
class DialogParams implements Parcelable {

    public int gravity = Gravity.CENTER;
    public boolean canceledOnTouchOutside = true;
    public boolean cancelable = true;
    public float widthRatio = 0.8F;
    public int windowAnimations;
    public boolean dimBehind = true;
    public int backgroundColor = Color.WHITE;
    public int cornerRadius = 35;
    public float alpha = 1.0F;

    public DialogParams() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DialogParams(Parcel in) {
        gravity = in.readInt();
        canceledOnTouchOutside = in.readInt() != 0;
        cancelable = in.readInt() != 0;
        widthRatio = in.readFloat();
        windowAnimations = in.readInt();
        dimBehind = in.readInt() != 0;
        backgroundColor = in.readInt();
        cornerRadius = in.readInt();
        alpha = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gravity);
        dest.writeInt(canceledOnTouchOutside ? 1 : 0);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeFloat(widthRatio);
        dest.writeInt(windowAnimations);
        dest.writeInt(dimBehind ? 1 : 0);
        dest.writeInt(backgroundColor);
        dest.writeInt(cornerRadius);
        dest.writeFloat(alpha);
    }

    public static final Parcelable.Creator<DialogParams> CREATOR = new DialogParamsCreator();

    /**
     * Rebuilds DialogParams from a Parcel.
     */
    static final class DialogParamsCreator implements Parcelable.Creator<DialogParams> {
        @Override
        public DialogParams createFromParcel(Parcel in) {
            return new DialogParams(in);
        }

        @Override
        public DialogParams[] newArray(int size) {
            return new DialogParams[size];
        }
    }
}
