/*
 * Saves and restores a list of play events as one JSON array string under key "events" in the
 * private "psaas" preferences. init must be called with a context first; until then saves do
 * nothing and loads return an empty list.
 */
package com.netease.mpay.ps.antiaddiction;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

    private static Context appContext;

    private static @Nullable SharedPreferences getPrefs() {
        if ( null != appContext ) {
            return appContext.getSharedPreferences("psaas", Context.MODE_PRIVATE);
        }
        return null;
    }

    private static String getString(String key, @Nullable String defValue) {
        SharedPreferences prefs = getPrefs();
        return null != prefs ? prefs.getString(key, defValue) : defValue;
    }

    /**
     * Prefers the application context and falls back to the given one when that is null.
     */
    public static void init(Context activity) {
        if (null != activity) {
            appContext = activity.getApplicationContext();
            if (null == appContext) {
                appContext = activity;
            }
        }
    }

    /**
     * A null or empty list stores an empty string, which loadEvents reads as no events. Events
     * that fail to convert are logged and left out.
     */
    public static void saveEvents(ArrayList<PlayEvent> events) {
        if ( null == events || events.size() == 0 ) {
            putString("events", "");
            return;
        }

        JSONArray seq = new JSONArray();
        
        for ( int i = 0; i < events.size(); i++ ) {
        	try {
                seq.put(events.get(i).toJson());
            } catch (NullPointerException | JSONException ex) {
                Logger.logException(ex);
            }
        }
        
        // apply() writes to disk asynchronously.
        putString("events", seq.toString());
    }
    
    public static ArrayList<PlayEvent> loadEvents() {
    	
    	ArrayList<PlayEvent> events = new ArrayList<PlayEvent>();
    	// A parse failure is logged, and the events read before it are still returned.
    	try {    	
	        String data = getString("events", "");
	        if ( !TextUtils.isEmpty(data) ) {
		    	JSONArray seq = new JSONArray(data);
		    	for ( int i = 0;  i < seq.length(); i++ ) {
		    		events.add(PlayEvent.fromJson((JSONObject)seq.get(i)));
		    	}
	        } else {
	            Logger.logInfo("no content");
	        }
        } catch (NullPointerException | JSONException ex) {
            Logger.logException(ex);
        }
    	
    	return events;
    }
    
    private static void putString(String key, @Nullable String value) {
        SharedPreferences prefs = getPrefs();
        if (null != prefs) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
