package com.selbero.azimov.model;

import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.functional.BooleanProvider;

/**
 * Manages short-term caching for preferences. This will cache preference values
 * in shared preferences but they are deemed temporary.
 * <p>
 * In this case, temporary means we can clear the cache whenever we want.
 */
public final class PrefsCache {

    // a single global prefs object
    private final SharedPreferences prefs;

    // reference
    private static PrefsCache instance;

    public interface IntProvider {
        public int run();
    }


    /**
     * Get the cached value (if available) or store and return the provider generated one.
     */
    public static int getOrComputeInt(final String key, final IntProvider generator) {
        // The generator runs only on a miss, and its result is stored and returned. A stored value
        // is returned without calling the generator, even if the generator would now give a
        // different answer. A key used here must always hold an int, because reading another
        // stored type throws ClassCastException.
        final PrefsCache prefs = PrefsCache.getInstance();
        if (prefs.contains(key)) {
            return prefs.prefs.getInt(key, 0);
        } else {
            int val = generator.run();
            prefs.putInt(key, val);
            return val;
        }
    }

    /**
     * Get the cached value (if available) or store and return the provider generated one.
     */
    public static boolean getOrComputeBoolean(final String key, final BooleanProvider generator) {
        // Same rules as getOrComputeInt, for booleans.
        final PrefsCache prefs = PrefsCache.getInstance();
        if (prefs.contains(key)) {
            return prefs.prefs.getBoolean(key, false);
        } else {
            boolean val = generator.run();
            prefs.putBoolean(key, val);
            return val;
        }
    }

    /**
     * Constructs and restrict access.
     */
    private PrefsCache() {
        super();
        // Values live in the "prefsCache" file, so they survive process restarts until clear is
        // called, as resetOnLocaleChange and reloadModel do.
        prefs = Controller.getAppContext().getSharedPreferences("prefsCache", 0);
    }

    /**
     * Get the shared preference cache.
     *
     * @return an instance of the preference cache which has process life.
     */
    public static PrefsCache getInstance() {
        if (instance == null) {
            instance = new PrefsCache();
        }
        return instance;
    }

    /**
     * Clears all cached data.
     */
    public synchronized void clear() {
        // apply empties the in-memory values at once, so reads right after this call see an empty
        // cache.
        final SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.apply();
    }


    public final synchronized double getDouble(final String key, final double def) {
        // Doubles are stored as floats, losing precision beyond about 7 significant digits.
        return prefs.getFloat(key, (float) def);
    }

    public final synchronized float getFloat(final String key, final float def) {
        return prefs.getFloat(key, def);
    }

    public final synchronized int getInt(final String key, final int def) {
        return prefs.getInt(key, def);
    }

    public final synchronized long getLong(final String key, final long def) {
        return prefs.getLong(key, def);
    }

    public final synchronized String getString(final String key, final String def) {
        return prefs.getString(key, def);
    }

    public final synchronized boolean getBoolean(final String key, final boolean def) {
        return prefs.getBoolean(key, def);
    }

    public final synchronized void putDouble(final String key, final double value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat(key, (float) value);
        ed.apply();
    }

    public final synchronized void putFloat(final String key, final float value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat(key, value);
        ed.apply();
    }

    public final synchronized void putInt(final String key, final int value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    public final synchronized void putLong(final String key, final long value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(key, value);
        ed.apply();
    }

    public final synchronized void putString(final String key, final String value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        ed.apply();
    }

    public final synchronized void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    public final synchronized boolean contains(final String key) {
        return prefs.contains(key);
    }
}
