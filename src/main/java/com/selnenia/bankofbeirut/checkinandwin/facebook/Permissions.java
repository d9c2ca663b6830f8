/*
 * Builds the Facebook permission name lists, one for read access and one for publish access. Each
 * call returns a new ArrayList, so a caller may change its list without affecting later calls or
 * other callers.
 */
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
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("basic_info");
        permissions.add("user_status");
        permissions.add("email");
        permissions.add("user_likes");
        permissions.add("user_location");
        return permissions;
    }

    /**
     * Method for Facebook Publish Permissions
     * */
    public static ArrayList<String> getFbPublishPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("publish_stream");

        return permissions;
    }
}
