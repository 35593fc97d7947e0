/*
 * Parcelable record of one app's status, package name and flag, as returned by the MDM service's
 * getAppInfos.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportItem implements Parcelable {

  public static final Creator<ReportItem> CREATOR = new ReportItemCreator();

  private int status;

  private String packageName;

  private boolean flag;

  public ReportItem(int status, String packageName, boolean flag) {
    this.status = status;
    this.packageName = packageName;
    this.flag = flag;
  }

  public int getStatus() {
    return this.status;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public boolean getFlag() {
    return this.flag;
  }

  /**
   * Reads name, status and a flag byte in the same order writeToParcel writes them; changing one
   * order without the other corrupts every field read after it.
   */
  protected ReportItem(Parcel in) {
    this.packageName = in.readString();
    this.status = in.readInt();
    this.flag = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.packageName);
    out.writeInt(this.status);
    out.writeByte((byte) (this.flag ? 1 : 0));
  }
}
