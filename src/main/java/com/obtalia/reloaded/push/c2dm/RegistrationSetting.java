/*
 * Converts push settings between org.json objects and plain fields. parse and parseList read the
 * server's form, and both JSONEncode methods write the same keys back, so one setting survives a
 * round trip unchanged.
 */
package com.obtalia.reloaded.push.c2dm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push setting of a registration (a topic the device may receive), as the push server sends
 * it: {"Id": 3, "Name": "News", "Enabled": true}.
 */
public class RegistrationSetting {
    public int id;
    public String name;
    public boolean enabled;

    public RegistrationSetting() { }

    public RegistrationSetting(int id, String name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    public static RegistrationSetting parse(JSONObject json) throws JSONException {
        // getInt and getBoolean throw JSONException when Id or Enabled is missing or of the wrong
        // type. A missing Name becomes null instead.
        return new RegistrationSetting(json.getInt("Id"), json.optString("Name", null),
                json.getBoolean("Enabled"));
    }

    /**
     * The first element that fails to parse throws, so a single bad entry loses the whole list.
     */
    public static List<RegistrationSetting> parseList(JSONArray json) throws JSONException {
        List<RegistrationSetting> settings = new ArrayList<RegistrationSetting>();
        for (int i = 0; i < json.length(); i++) {
            settings.add(parse(json.getJSONObject(i)));
        }
        return settings;
    }

    public JSONObject JSONEncode() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", id);
        // With org.json, putting a null name removes the key, so a setting without a name encodes
        // without "Name". parse then reads it back as null.
        json.put("Name", name);
        json.put("Enabled", enabled);
        return json;
    }

    /**
     * A null list encodes as an empty array.
     */
    public static JSONArray JSONEncode(List<RegistrationSetting> settings) throws JSONException {
        JSONArray json = new JSONArray();
        if (settings != null) {
            for (RegistrationSetting setting : settings) {
                json.put(setting.JSONEncode());
            }
        }
        return json;
    }
}
