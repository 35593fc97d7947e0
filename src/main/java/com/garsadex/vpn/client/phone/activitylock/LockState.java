package com.garsadex.vpn.client.phone.activitylock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved instance state of LockPatternView: the drawn pattern as A-I letters, the display mode
 * and whether input is enabled.
 */
public class LockState extends View.BaseSavedState {

    public static final Parcelable.Creator<LockState> CREATOR = new LockStateCreator();

    final String pattern;

    final int displayMode;

    final boolean inputEnabled;

    LockState(Parcelable superState, String pattern, int displayMode, boolean inputEnabled) {
        super(superState);
        this.pattern = pattern;
        this.displayMode = displayMode;
        this.inputEnabled = inputEnabled;
    }

    LockState(Parcel in) {
        super(in);
        this.pattern = in.readString();
        this.displayMode = in.readInt();
        this.inputEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(pattern);
        dest.writeInt(displayMode);
        dest.writeInt(inputEnabled ? 1 : 0);
    }
}
