/*
 * Holds one voucher: its identity, user id, application id, branch id, winning value and a popup
 * flag. It can cross an Android Parcel, and DataManager reads it from the JsonProvider cache by
 * its identity string to build a WinningTicket. The Parcel constructor must read the fields in the
 * order writeToParcel writes them: two strings, three ints, then a byte.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable{
    String Identity;
    String UserId;
    int ApplicationId;
    int BranchId;
    int WinningValue;
    boolean ShowPopup;

    /**
     * The ShowPopup parameter has the same name as the field, so the field must be set through
     * this.
     */
    public Voucher(String identity, String userId, int applicationId, int branchId, int winningValue, boolean ShowPopup){
     Identity = identity;
     UserId = userId;
     ApplicationId = applicationId;
     BranchId = branchId;
     WinningValue =winningValue;
     this.ShowPopup =ShowPopup;
    }

    public String getIdentity() {
        return Identity;
    }

    public void setIdentity(String identity) {
        Identity = identity;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getApplicationId() {
        return ApplicationId;
    }

    public void setApplicationId(int applicationId) {
        ApplicationId = applicationId;
    }

    public int getBranchId() {
        return BranchId;
    }

    public void setBranchId(int branchId) {
        BranchId = branchId;
    }

    public int getWinningValue() {
        return WinningValue;
    }

    public void setWinningValue(int winningValue) {
        WinningValue = winningValue;
    }

    public boolean isShowPopup() {
        return ShowPopup;
    }

    public void setShowPopup(boolean showPopup) {
        ShowPopup = showPopup;
    }

    /**
     * Reading out of order would put, for example, the branch id into ApplicationId with no error
     * raised.
     */
    protected Voucher(Parcel in) {
        Identity = in.readString();
        UserId = in.readString();
        ApplicationId = in.readInt();
        BranchId = in.readInt();
        WinningValue = in.readInt();
        // Any non-zero byte reads as true, the inverse of writeToParcel writing 1 for true and 0
        // for false.
        ShowPopup = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Identity);
        dest.writeString(UserId);
        dest.writeInt(ApplicationId);
        dest.writeInt(BranchId);
        dest.writeInt(WinningValue);
        // The boolean is written as one byte, 1 or 0, which the Parcel constructor reads back.
        dest.writeByte((byte) (ShowPopup ? 1 : 0));
    }

    /**
     * Android finds this static field by name to rebuild vouchers and arrays of them from a
     * Parcel.
     */
    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };
}
