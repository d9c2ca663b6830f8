/*
 * Carries one branch's id, name, coordinates and image path, and lets Android pass it between
 * components as a Parcelable. writeToParcel and the Parcel constructor move the five fields in the
 * same order, and the platform calls CREATOR to rebuild single instances and arrays.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A branch as the server sends it; field names match the server's JSON keys.
 */
public class Branch implements Parcelable {

    int Identity;
    String Name;
    double Latitude;
    double Longitude;
    String ImagePath;

    public Branch(int identity, String name, double latitude, double longitude, String imagePath) {
        Identity = identity;
        Name = name;
        Latitude = latitude;
        Longitude = longitude;
        ImagePath = imagePath;
    }

    public int getIdentity() {
        return Identity;
    }

    public String getName() {
        return Name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getImagePath() {
        return ImagePath;
    }

    /**
     * Reads must follow writeToParcel's order exactly: int, string, two doubles, string.
     * Reordering either side would shift every later field.
     */
    protected Branch(Parcel in) {
        Identity = in.readInt();
        Name = in.readString();
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        ImagePath = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Identity);
        dest.writeString(Name);
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeString(ImagePath);
    }

    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
