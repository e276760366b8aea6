/*
 * Process-wide preferences backed by one SharedPreferences file named "prefsGlobal", opened in
 * mode 0 from the application context. Callers reach it through the lazily created singleton from
 * getInstance, and reset drops that singleton. Each write opens an editor, changes one key and
 * calls apply, so the new value can be read at once while the disk write happens later. getAll,
 * putEncryptedStringSet, getStringSet and clear are not synchronized, unlike the other accessors.
 */
package com.selbero.azimov.model;

import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.AppPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Manages global preferences for an app.
 */
public class GlobalPreferences implements AppPreferences {
    /**
     * All reads and writes go through this single file handle, which is fixed for the life of the
     * instance.
     */
    private final SharedPreferences prefs;

    // shared instance
    private static GlobalPreferences instance;

    /**
     * Constructs and restrict access.
     */
    private GlobalPreferences() {
        super();
        // Controller must already have an application context when getInstance first runs, because
        // the constructor reads it here.
        prefs = Controller.getAppContext().getSharedPreferences("prefsGlobal", 0);
    }

    /**
     * Get an shared implementation of a global preferences.
     * 
     * @return an instance of the global preferences which have process life.
     */
    public static synchronized GlobalPreferences getInstance() {
        // The check and the creation happen together under the class lock, so concurrent first
        // calls get the same instance.
        if (instance == null) {
            instance = new GlobalPreferences();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a new instance; references already held by callers keep
     * working on their own object.
     */
    public static synchronized void reset() {
        instance = null;
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public void putEncryptedStringSet(String key, Set<String> values) {
        // The set is stored as given with putStringSet; nothing in this method transforms the
        // values.
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet(key, values);
        ed.apply();
    }

    @Override
    public final synchronized void putString(final String key, final String value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        // apply returns before the write reaches disk; a process that dies right after may lose
        // the change.
        ed.apply();
    }

    @Override
    public final synchronized void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    @Override
    public final synchronized boolean contains(final String key) {
        return prefs.contains(key);
    }

    @Override
    public final synchronized void putInt(final String key, final int value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    @Override
    public final synchronized void putLong(final String key, final long value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(key, value);
        ed.apply();
    }

    @Override
    public final synchronized String getString(final String key, final String def) {
        return prefs.getString(key, def);
    }

    @Override
    public final synchronized boolean getBoolean(final String key, final boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Callers that edit this object directly do not take this instance's lock.
     */
    @Override
    public synchronized SharedPreferences getSharedPrefs() {
        return prefs;
    }

    @Override
    public final synchronized int getInt(final String key, final int def) {
        return prefs.getInt(key, def);
    }

    @Override
    public final synchronized long getLong(final String key, final long def) {
        return prefs.getLong(key, def);
    }

    @Override
    public void clear() {
        // Removes every key in the file, including the keys that ModelCache uses for its copy,
        // locale and version flags.
        prefs.edit().clear().apply();
    }

    @Override
    public final synchronized void remove(final String key) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.remove(key);
        ed.apply();
    }
}
