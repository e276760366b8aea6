package com.selbero.azimov.model;

import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

/**
 * Remembers the tag ids (comma separated, e.g. "5,9") that the server last accepted for the attendee.
 */
public class SyncedTagStore {

    static final String PREFS = "tags";
    private static final String KEY_SYNCED = "synced_tags";

    private final SharedPreferences prefs = Controller.getAppContext().getSharedPreferences(PREFS, 0);

    public void saveSyncedTags(String tagIds) {
        prefs.edit().putString(KEY_SYNCED, tagIds).apply();
    }

    public String getSyncedTags() {
        return prefs.getString(KEY_SYNCED, "");
    }
}
