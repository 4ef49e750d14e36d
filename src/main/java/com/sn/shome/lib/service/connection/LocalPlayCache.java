/*
 * Keeps two kinds of entries in one private preferences file. For each camera it stores the time
 * in ms it was last played. For each local day it stores a JSON object as text. Callers read a
 * day's object with getGwObject, change it, and write it back whole with updateGwObject. Every
 * write is committed synchronously.
 */
package com.sn.shome.lib.service.connection;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What was played on this phone: the cameras played (did/subDid) and, per day, a JSON object of
 * counters keyed by gateway id.
 */
public class LocalPlayCache {

    private static LocalPlayCache instance;

    private final SharedPreferences preferences;

    private LocalPlayCache(Context context) {
        preferences = context.getSharedPreferences("local_play_cache", Context.MODE_PRIVATE);
    }

    public static synchronized LocalPlayCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the singleton does not hold on
            // to the caller's context.
            instance = new LocalPlayCache(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private static String playKey(String did, String subDid) {
        // did "g1" and subDid "c2" give the key "play_g1_c2".
        return "play_" + did + "_" + subDid;
    }

    private static String dayKey(long time) {
        // The date is written as yyyyMMdd in the phone's default time zone, so every time within
        // one local day maps to the same key.
        return "gw_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    public void recordPlay(String did, String subDid) {
        preferences.edit().putLong(playKey(did, subDid), System.currentTimeMillis()).commit();
    }

    public void removePlay(String did, String subDid) {
        preferences.edit().remove(playKey(did, subDid)).commit();
    }

    /** The counters of the day of date, or null when none were stored. */
    public JSONObject getGwObject(Date date) {
        String json = preferences.getString(dayKey(date.getTime()), null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void updateGwObject(JSONObject object, long time) {
        preferences.edit().putString(dayKey(time), object.toString()).commit();
    }
}
