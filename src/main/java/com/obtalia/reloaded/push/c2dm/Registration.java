package com.obtalia.reloaded.push.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push server registration, persisted in private SharedPreferences. The presence of the
 * "RegistrationID" key is the single marker of the enabled state.
 */
public class Registration {
    static final String PREFERENCES = "com.obtalia.reloaded.push.c2dm";
    
    String registrationID;
    List<RegistrationSetting> registrationSettings;

    public Registration() { }

    public static Registration parse(String jsonString) throws PushException {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.getInt("response") < 0) {
                throw new PushException(json.getString("data"));
            } else {
                // Expects "data" to be an object holding "Id" and a "RegSettings" array. A missing
                // key surfaces as a PushException.
                json = json.getJSONObject("data");

                Registration registration = new Registration();
                registration.registrationID = json.getString("Id");

                JSONArray settingsJson = json.getJSONArray("RegSettings");
                registration.registrationSettings = RegistrationSetting.parseList(settingsJson);

                return registration;
            }
        } catch (JSONException e) {
            throw new PushException(e.getMessage());
        }
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public List<RegistrationSetting> getRegistrationSettings() {
        return registrationSettings;
    }

    public void setRegistrationSettings(List<RegistrationSetting> registrationSettings) {
        this.registrationSettings = registrationSettings;
    }
    
    public static boolean isStored(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Checks only that the key exists, so an entry whose settings are corrupt still counts as
        // stored.
        return prefs.contains("RegistrationID");
    }
    
    public static Registration getStored(Context context) throws PushException {
        Registration registration = new Registration();
        
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        registration.registrationID = prefs.getString("RegistrationID", null);
        if (registration.registrationID == null) {
            throw new PushException("No registration found in SharedPreferences");
        } else {
            try {
                // If the ID is present but the settings are missing, json is null and parsing
                // fails, which is reported as corrupted data.
                String json = prefs.getString("RegistrationSettings", null);
                JSONArray settingsJson = new JSONArray(json);
                registration.registrationSettings = RegistrationSetting.parseList(settingsJson);
            } catch (JSONException e) {
                throw new PushException("Corrupted data in SharedPreferences");
            }
        }
        
        return registration;
    }
    
    public void store(Context context) throws PushException {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        prefs.putString("RegistrationID", registrationID);
        try {
            // Encoding happens before commit, so a failed encode leaves the prefs unchanged.
            prefs.putString("RegistrationSettings", RegistrationSetting.JSONEncode(registrationSettings).toString());
        } catch (JSONException e) {
            throw new PushException("Cannot store corrupted data in SharedPreferences");
        }
        prefs.commit();
    }
    
    public static void clearStored(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // Clears the whole file, including appPackageName, which GCMReceiver then falls back to
        // the default for.
        prefs.clear();
        prefs.commit();
    }
    
    public static String getAppPackageName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to the preferences file name when the value was never set.
        return prefs.getString("appPackageName", PREFERENCES);
    }
    
    public static void setAppPackageName(Context context, String packageName) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        prefs.putString("appPackageName", packageName).commit();
    }

	
}
