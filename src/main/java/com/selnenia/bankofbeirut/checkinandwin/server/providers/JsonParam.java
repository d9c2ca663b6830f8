/*
 * Serializes objects to JSON text with Gson; subclasses inherit toJSON, which serializes their own
 * fields.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.providers;

import com.google.gson.Gson;

public class JsonParam {
	
    public String toJSON() {
        return new Gson().toJson(this);
    }
    
    public static String toJSON(Object value) {
        return new Gson().toJson(value);
    }
  
}
