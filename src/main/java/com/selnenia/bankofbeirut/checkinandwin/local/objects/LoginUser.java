/*
 * Holds the five string fields of a signed-in user. The constructor sets them once and only
 * getters expose them, so an instance never changes after it is built.
 */
package com.selnenia.bankofbeirut.checkinandwin.local.objects;

/**
 * The signed-in Facebook user as UserStorage keeps it.
 */
public class LoginUser {
    private String fbid;
    private String fullname;
    private String username;
    private String token;
    private String email;

    /**
     * Arguments are stored as given and none is checked, so any of them may be null.
     */
    public LoginUser(String fbid, String fullname, String username, String token, String email) {
        this.fbid = fbid;
        this.fullname = fullname;
        this.username = username;
        this.token = token;
        this.email = email;
    }

    public String getFbid() {
        return fbid;
    }

    public String getFullname() {
        return fullname;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
