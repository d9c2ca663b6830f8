/*
 * Saves the logged-in user's details and a separate user id in a private SharedPreferences file
 * named by the app_name string resource. One editor, made in the constructor, serves every save.
 * commit writes at once and reports success. Reads give "" for any key never saved.
 */
package com.selnenia.bankofbeirut.checkinandwin.local.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.LoginUser;

public class UserStorage {
    private Context context;
    private SharedPreferences.Editor prefseditor;
    private SharedPreferences sharedprefs;

    public UserStorage(Context context){
        this.context=context;
        this.sharedprefs = context.getSharedPreferences(context.getString(R.string.app_name),Context.MODE_PRIVATE);
        this.prefseditor = sharedprefs.edit();
    }


    public boolean saveLoginUser(LoginUser usr){
        prefseditor.putString("fbid",usr.getFbid());
        prefseditor.putString("fullname",usr.getFullname());
        prefseditor.putString("username",usr.getUsername());
        prefseditor.putString("email",usr.getEmail());
        prefseditor.putString("token",usr.getToken());
        // commit blocks until the values are written and returns whether that worked.
        return prefseditor.commit();
    }

    public LoginUser getLoginUser(){
        // Values are passed as fbid, fullname, username, token, email, not in the order they were
        // put; each is fetched by its key, so the keys must match the save method's.
        return new LoginUser(sharedprefs.getString("fbid",""),
                sharedprefs.getString("fullname",""),
                sharedprefs.getString("username",""),
                sharedprefs.getString("token",""),
                sharedprefs.getString("email",""));
    }

    public boolean saveUserId(String userId) {
        prefseditor.putString("userId",userId);
        return prefseditor.commit();
    }

    public String getUserId(){
        // Gives "" when saveUserId has never run.
        return sharedprefs.getString("userId","");
    }
}
