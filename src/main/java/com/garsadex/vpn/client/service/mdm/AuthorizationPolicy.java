/*
 * Holds one authorization policy record: vacation, apply and audit IDs, begin, end and current
 * times, a right-settings integer, status, reason, audit reply, applicant and auditer. It is built
 * either from a database Cursor row or from an Android Parcel. Getters and setters cover every
 * field except id, which has only a getter and is set only by the two loading constructors.
 * writeToParcel and the Parcel constructor form a pair whose field order must match exactly.
 */
package com.garsadex.vpn.client.service.mdm;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class AuthorizationPolicy implements Parcelable {
    /**
     * Row id from the cursor's id column; carried through parcels, written last, but it has no
     * setter.
     */
    private int id;
    private String vacationId;
    private long beginTime;
    private long endTime;
    private long currentTime;
    private int rightSettings;
    private String applyId;
    private String auditId;
    private String status;
    private String reason;
    private String auditReply;
    private String applicant;
    private String auditer;

    public int getId() {
        return id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getRightSettings() {
        return rightSettings;
    }

    public void setRightSettings(int rightSettings) {
        this.rightSettings = rightSettings;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getAuditId() {
        return auditId;
    }

    public void setAuditId(String auditId) {
        this.auditId = auditId;
    }

    public String getAuditer() {
        return auditer;
    }

    public void setAuditer(String auditer) {
        this.auditer = auditer;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    /**
     * Leaves every numeric field 0 and every string null until the setters fill them.
     */
    public AuthorizationPolicy() {

    }

    /**
     * Reads only seven columns: id, vacation_id, right_settings, status, apply_id, applicant and
     * current_time. beginTime, endTime, auditId, reason, auditReply and auditer keep their
     * defaults of 0 or null. The cursor must already be positioned on a row.
     */
    public AuthorizationPolicy(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        vacationId = c.getString(c.getColumnIndex("vacation_id"));
        rightSettings = c.getInt(c.getColumnIndex("right_settings"));
        status = c.getString(c.getColumnIndex("status"));
        applyId = c.getString(c.getColumnIndex("apply_id"));
        applicant = c.getString(c.getColumnIndex("applicant"));
        currentTime = c.getLong(c.getColumnIndex("current_time"));
    }

    public String getVacationId() {
        return vacationId;
    }

    public void setVacationId(String vacationId) {
        this.vacationId = vacationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAuditReply() {
        return auditReply;
    }

    public void setAuditReply(String auditReply) {
        this.auditReply = auditReply;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel; the work
     * is delegated to ResultParcelCreator.
     */
    public static final Parcelable.Creator<AuthorizationPolicy> CREATOR = new ResultParcelCreator();

    /**
     * Writes in a fixed order: vacationId, the three times, rightSettings, eight strings, then id
     * last. Any change here must be mirrored in the Parcel constructor, or every later read shifts
     * and picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vacationId);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeLong(currentTime);
        dest.writeInt(rightSettings);
        dest.writeString(applyId);
        dest.writeString(auditId);
        dest.writeString(status);
        dest.writeString(reason);
        dest.writeString(auditReply);
        dest.writeString(applicant);
        dest.writeString(auditer);
        dest.writeInt(id);
    }

    /**
     * Reads back in exactly the order writeToParcel writes, ending with id; a mismatch would
     * misassign fields or fail while reading.
     */
    public AuthorizationPolicy(Parcel source) {
        vacationId = source.readString();
        beginTime = source.readLong();
        endTime = source.readLong();
        currentTime = source.readLong();
        rightSettings = source.readInt();
        applyId = source.readString();
        auditId = source.readString();
        status = source.readString();
        reason = source.readString();
        auditReply = source.readString();
        applicant = source.readString();
        auditer = source.readString();
        id = source.readInt();
    }

    @Override
    public String toString() {
        // Lists every field, id last, for logging.
        return "AuthorizationPolicy [vacationId=" + vacationId + ", beginTime=" + beginTime + ", endTime="
                + endTime + ", currentTime=" + currentTime + ", rightSettings=" + rightSettings + ", applyId="
                + applyId + ", auditId=" + auditId + ", status=" + status + ", reason=" + reason
                + ", auditReply=" + auditReply + ", applicant=" + applicant + ", auditer=" + auditer + ", id="
                + id + "]";
    }

}
