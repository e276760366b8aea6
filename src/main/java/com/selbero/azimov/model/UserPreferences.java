/*
 * Model-scoped preferences, each stored in a SharedPreferences file whose name is built from
 * "prefs", the model title and, when one is set, the sync username from GlobalPreferences.
 * Instances are cached in a static map keyed by that sanitized file name. The first time
 * getInstance creates a user-specific instance, it copies every entry from the cached model-only
 * instance into it, then drops and clears that model-only instance. The instance methods wrap
 * SharedPreferences the same way GlobalPreferences does, and add float and double accessors.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.AppPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manages preferences related to a model.
 */
public final class UserPreferences implements AppPreferences {
    /**
     * Keys are sanitized file names. The map is read and changed only inside the
     * class-synchronized static methods.
     */
    private static HashMap<String, UserPreferences> instances = new HashMap<>();
    private final SharedPreferences prefs;

    /**
     * modelName is used directly as the SharedPreferences file name, opened in mode 0.
     */
    private UserPreferences(Context c, String modelName) {
        super();
        prefs = c.getSharedPreferences(modelName, 0);
    }

    /**
     * Only files whose instances are cached in the map are cleared. commit is used so that each
     * file is empty before this method returns; ModelCache.resetOnLocaleChange relies on this.
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void clearAll() {
        for (final UserPreferences pref : instances.values()) {
            pref.prefs.edit().clear().commit();
        }
    }

    /**
     * Copies entries only when the source instance is cached and its name differs from the target
     * name. With no sync username the two names are equal, so nothing is copied. Returns true
     * whenever a copy ran, even if the source held no entries.
     */
    private static boolean migratePreferences(final UserPreferences migrateTo,
            final String migrateFrom,
            final String usernameModel) {
        final UserPreferences migrateFromInstance = instances.get(migrateFrom);
        if (null != migrateFromInstance && !migrateFrom.equals(usernameModel)) {
            final Map<String, ?> all =
                    migrateFromInstance.prefs.getAll();

            final Iterator<? extends Map.Entry<String, ?>> it = all.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, ?> entry = it.next();
                final Object value = entry.getValue();
                final String key = entry.getKey();
                // Each value is written back with the put method that matches its runtime type; a
                // value that matches none of these types is skipped but still removed from the
                // iterated map.
                if (value instanceof String) {
                    migrateTo.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    migrateTo.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    migrateTo.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    migrateTo.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    migrateTo.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    migrateTo.putLong(key, (Long) value);
                } else if (value instanceof Set) {
                    migrateTo.putEncryptedStringSet(key, (Set<String>) value);
                }
                it.remove();
            }
            return true;
        }
        return false;
    }

    public static synchronized UserPreferences getDefault() {
        return getInstance(Controller.getAppContext(), ModelCache.getModelTitleOrEmpty());
    }

    /**
     * Builds the name as in this example: with modelTitle "Expo 2" and sync username "u@1",
     * prefModelName becomes "prefs.Expo 2" and then "prefs.Expo_2", and usernamePerModelName
     * becomes "prefs.Expo 2.u@1" and then "prefs.Expo_2.u_1". The returned instance is always
     * keyed by the user-specific name.
     */
    public static synchronized UserPreferences getInstance(Context c, String modelTitle) {
        String prefModelName = "prefs";
        // model title can be absolutely anything...
        if (!TextUtils.isEmpty(modelTitle)) {
            prefModelName = "prefs." + modelTitle;
        } else if (!TextUtils.isEmpty(ModelCache.getModelTitleOrEmpty())) {
            prefModelName += "." + ModelCache.getModelTitleOrEmpty();
        }

        String syncId = GlobalPreferences.getInstance().getString("Sync_username", "");
        String usernamePerModelName = prefModelName;
        // The sync suffix is added before sanitizing, so characters in the username are replaced
        // too.
        if (!TextUtils.isEmpty(syncId)) {
            usernamePerModelName += "." + syncId;
        }
        // Every character other than a letter, digit, dot or hyphen becomes an underscore.
        prefModelName = prefModelName.replaceAll("[^a-zA-Z0-9.-]", "_");
        usernamePerModelName = usernamePerModelName.replaceAll("[^a-zA-Z0-9.-]", "_");
        UserPreferences pref;
        pref = instances.get(usernamePerModelName);
        if (pref == null) {
            pref = new UserPreferences(c, usernamePerModelName);
            // After a successful copy, the model-only instance is removed from the cache and its
            // file is cleared with apply, so its entries exist only under the user-specific name.
            if (migratePreferences(pref, prefModelName, usernamePerModelName)) {
                UserPreferences migrationPref = instances.get(prefModelName);
                if (migrationPref != null) {
                    instances.remove(prefModelName);
                    migrationPref.clear();
                }
            }
            // Stored under the user-specific name, so later calls with the same title and username
            // skip both creation and migration.
            instances.put(usernamePerModelName, pref);
        }
        return pref;
    }

    /**
     * Flush all in-memory cache of UserPreferences.
     */
    public static synchronized void resetInstances() {
        // Instances already handed out keep working. Because the map starts empty, later calls
        // create new wrappers, and migration runs again only if a model-only instance has been
        // cached again.
        instances = new HashMap<>();
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public void putEncryptedStringSet(String key, Set<String> values) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet(key, values);
        ed.apply();
    }

    @Override
    public final synchronized void putString(final String key, final String value) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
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
     * Edits made through this object do not take this instance's lock.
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
        prefs.edit().clear().apply();
    }

    @Override
    public final synchronized void remove(final String key) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.remove(key);
        ed.apply();
    }

    // some extra methods
    public final synchronized double getDouble(final String key, final double def) {
        return prefs.getFloat(key, (float) def);
    }

    public final synchronized float getFloat(final String key, final float def) {
        return prefs.getFloat(key, def);
    }

    /**
     * The value is cast to float before it is stored, so a double beyond the float range becomes
     * infinity.
     */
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
}
