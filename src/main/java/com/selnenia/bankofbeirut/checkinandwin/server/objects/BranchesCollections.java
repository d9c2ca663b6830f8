/*
 * Holds the list of branches together with a version number, which DataManager sends to the server
 * when asking for branch data. It can cross an Android Parcel, writing the version then the list,
 * and it can find a branch by its id.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BranchesCollections implements Parcelable{

    int VersionId;
    ArrayList<Branch> Branches;

    public int getVersionId() {
        return VersionId;
    }

    public void setVersionId(int versionId) {
        VersionId = versionId;
    }

    public ArrayList<Branch> getBranches() {
        return Branches;
    }

    public void setBranches(ArrayList<Branch> branches) {
        Branches = branches;
    }

    public BranchesCollections(int versionId, ArrayList<Branch> branches){
        VersionId = versionId;
        Branches = branches;
    }



    /**
     * Branch elements are resolved with the class loader that loaded Branch.
     */
    protected BranchesCollections(Parcel in) {
        // Read order mirrors writeToParcel: the int version first, then the list.
        VersionId = in.readInt();
        Branches = new ArrayList<>();
        // readList fills the list made on the line above, so that list must exist before this
        // call.
        in.readList(this.Branches, Branch.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VersionId);
        // writeList writes each Branch with its class, so the reader can rebuild it using Branch's
        // class loader.
        dest.writeList(this.Branches);
    }

    public static final Creator<BranchesCollections> CREATOR = new Creator<BranchesCollections>() {
        @Override
        public BranchesCollections createFromParcel(Parcel in) {
            return new BranchesCollections(in);
        }

        @Override
        public BranchesCollections[] newArray(int size) {
            return new BranchesCollections[size];
        }
    };

    public Branch getBranch(int branchId) {
        Branch b = null;

        // Linear scan that stops at the first match: with ids 3, 7, 9, getBranch(7) returns the
        // second element, while getBranch(5) finds nothing and returns null.
        for (int i = 0 ; i < getBranches().size() ; i++){
            if (getBranches().get(i).getIdentity() == branchId){
                b= getBranches().get(i);
                break;
            }
        }
        return b;
    }



}
