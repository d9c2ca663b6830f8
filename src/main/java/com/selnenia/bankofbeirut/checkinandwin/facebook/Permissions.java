package com.selnenia.bankofbeirut.checkinandwin.facebook;

import java.util.ArrayList;

/**
 * Class for Facebook Permissions
 */
public class Permissions {
    /**
     * Method for Facebook Read Permissions
     * */
    public static ArrayList<String> getFbPermissions() {
        // A new list is built on every call, so a caller can change it without affecting other
        // callers.
        ArrayList<String> mListPermissions = new ArrayList<>();
        mListPermissions.add("basic_info");
        mListPermissions.add("user_status");
        mListPermissions.add("email");
        mListPermissions.add("user_likes");
        mListPermissions.add("user_location");
        return mListPermissions;
    }

    /**
     * Method for Facebook Publish Permissions
     * */
    public static ArrayList<String> getFbPublishPermissions() {
        // Publish permissions are kept in their own list, apart from the read permissions above.
        ArrayList<String> mListPermissions = new ArrayList<>();
        mListPermissions.add("publish_stream");

        return mListPermissions;
    }
}
