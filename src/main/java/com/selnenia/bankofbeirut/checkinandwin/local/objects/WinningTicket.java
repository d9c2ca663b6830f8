/*
 * Bundles a voucher, a branch, a date string and a client voucher id into one record that can
 * cross an Android Parcel and be sorted by date. The Parcel constructor and writeToParcel must
 * handle the four fields in the same order: voucher, branch, date, client voucher id. Dates are
 * plain strings in "dd-MM-yyyy" form, the form DataManager.claimTicket writes.
 */
package com.selnenia.bankofbeirut.checkinandwin.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WinningTicket implements Parcelable,Comparable<WinningTicket>{

    Voucher voucher;
    Branch branch;
    String date;

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getClientVoucherId() {
        return clientVoucherId;
    }

    public void setClientVoucherId(String clientVoucherId) {
        this.clientVoucherId = clientVoucherId;
    }

    String clientVoucherId;

    public WinningTicket(Voucher voucher, Branch branch, String date, String clientVoucherId){
        this.voucher = voucher;
        this.branch = branch;
        this.date = date;
        this.clientVoucherId = clientVoucherId;
    }

    protected WinningTicket(Parcel in) {
        // readValue needs the class's loader to rebuild the Parcelable Voucher and Branch objects
        // written by writeValue; the read order must mirror writeToParcel.
        voucher = (Voucher) in.readValue(Voucher.class.getClassLoader());
        branch = (Branch) in.readValue(Branch.class.getClassLoader());
        date = in.readString();
        clientVoucherId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor, or
        // later fields come back shifted.
        dest.writeValue(voucher);
        dest.writeValue(branch);
        dest.writeString(date);
        dest.writeString(clientVoucherId);
    }

    /**
     * Android finds this static field by name to rebuild tickets and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<WinningTicket> CREATOR = new Parcelable.Creator<WinningTicket>() {
        @Override
        public WinningTicket createFromParcel(Parcel in) {
            return new WinningTicket(in);
        }

        @Override
        public WinningTicket[] newArray(int size) {
            return new WinningTicket[size];
        }
    };

    /**
     * Orders newest date first by returning -1 when this date is later, and 0 for the same day.
     */
    @Override
    public int compareTo(WinningTicket another) {

        // Parsing rather than comparing the strings matters: as text "31-01-2016" sorts after
        // "01-02-2016", but as dates it is earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date1 = null, date2 = null;
        try {
            date1 = dateFormat.parse(date);
            date2 = dateFormat.parse(another.date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  date1.getTime() > date2.getTime() ? -1 : date1.getTime() < date2.getTime() ? +1 : 0;
    }
}
