package com.selbero.azimov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.multievent.MultiEventMode;

import app.component.shortcut.DebugSettings;
import app.database.AppInfoLookup;
import app.settings.BitmapLoader;
import app.settings.BooleanSettings;
import app.settings.DoubleSettings;
import app.settings.FloatSettings;
import app.settings.IntegerSettings;
import app.settings.LongSettings;
import app.settings.SettingSource;
import app.settings.StringSettings;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global entry point for settings. Every static getter needs initialize(context) to have run
 * first, or checkInitialized() throws.
 */
@SuppressWarnings({"PMD.ExcessivePublicCount", "PMD.CyclomaticComplexity", "PMD.TooManyStaticImports", "PMD.TooManyMethods"})
public class Settings {

    private static final String TAG = "Settings";

    // These match the numbers of Log.INFO, Log.VERBOSE and Log.DEBUG.
    private static final int INFO = 4;

    private static final int VERBOSE = 2;

    private static final int DEBUG = 3;

    // initialize() replaces this wholesale. A new instance starts with no table and no listener.
    private static Settings instance;

    private FloatSettings floatStore;

    private IntegerSettings intStore;

    private LongSettings longStore;

    private DoubleSettings doubleStore;

    private BooleanSettings boolStore;

    private StringSettings stringStore;

    private BitmapLoader bitmapStore;

    // The stores get listener and table only through their constructors here. So changing either
    // one rebuilds every store.
    private AppInfoLookup listener = null;

    private KeyValueDbTable table = null;

    // Table and listener are still null at this point. The first stores get no table until
    // replaceTable or reloadTable runs.
    private Settings(Context context) {
        setupStores(context);
    }

    private SettingSource<String> getStringStore() {
        return stringStore;
    }

    private SettingSource<Double> getDoubleStore() {
        return doubleStore;
    }

    private BitmapLoader getBitmapStore() {
        return bitmapStore;
    }

    private SettingSource<Boolean> getBoolStore() {
        return boolStore;
    }

    private SettingSource<Integer> getIntStore() {
        return intStore;
    }

    private SettingSource<Long> getLongStore() {
        return longStore;
    }

    private SettingSource<Float> getFloatStore() {
        return floatStore;
    }

    // With no open database the table becomes null, and the stores are rebuilt without one.
    public static void reloadTable() {
        Database appDatabase = DatabaseProvider.getDatabase();
        KeyValueDbTable keyValueTable = null;

        if (appDatabase != null) {
            SQLiteDatabase database = appDatabase.getSQLiteDatabase();
            keyValueTable = new KeyValueDbTable(database, "settings_kv", "key", "value", "default_value");
        }

        replaceTable(keyValueTable);
    }

    // Calling again discards the previous instance, including any table or listener set on it.
    public static void initialize(Context context) {
        Objects.requireNonNull(context, "context == null");

        instance = new Settings(context);
    }

    // Example: cacheKey("COLOR", "red") gives "SettingsKV_COLOR__red". Each default gets its own
    // entry, so one key read with two defaults is resolved and cached twice. A null default
    // becomes the text "null".
    public static String cacheKey(String key, String defaultValue) {
        return TAG + "KV_" + key + "__" + defaultValue;
    }

    @SuppressLint("LogNotTimber")
    @SuppressWarnings("PMD.SystemPrintln")
    private static <T> void logAccess(int logLevel, SettingSource.Result<T> result) {
        // Logs only in debug builds. Newlines, carriage returns and tabs become spaces, so each
        // access stays on one log line.
        if (DebugSettings.getInstance().isDebugBuild()) {
            // Reduce the log data output => replace \n\t\r with space
            final String logStr = (result.getKey() + ", (" + result.getSource() + "): " + result.getValue())
                    .replaceAll("[\n\r\t]", " ");

            // Levels other than these three produce no output.
            switch (logLevel) {
                case INFO:
                    Log.i(TAG, logStr);
                    break;
                case DEBUG:
                    Log.d(TAG, logStr);
                    break;
                case VERBOSE:
                    Log.v(TAG, logStr);
                default:
                    // No extra logging for now
            }
        }
    }

    public static void reload() {
        reloadTable();
    }

    /**
     * @return - a string representer of a resource from the app's data store, with optional fallback
     */
    public static String requireString(String key, int resourceId) {
        // The resource text is looked up first, so the resource id must exist even when the
        // setting is found.
        return requireString(key, Controller.getContext().getString(resourceId));
    }

    /**
     * Returns the string from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if not found
     * @return - the attribute string you queried for, or the default value
     */
    public static String requireString(String key, String defVal) {
        // Unlike getString, a null key or default throws. A null result is replaced by the
        // default, and the default is cached.
        checkInitialized();
        Objects.requireNonNull(key);
        Objects.requireNonNull(defVal);

        String cacheKey = cacheKey(key, defVal);
        String value;

        // A cached entry is returned without asking any store.
        if (PrefsCache.getInstance().contains(cacheKey)) {
            value = PrefsCache.getInstance().getString(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
        } else {
            value = instance.resolveValue(instance.getStringStore(), key, defVal);
            PrefsCache.getInstance().putString(cacheKey, value);
        }

        if (value == null) {
            PrefsCache.getInstance().putString(cacheKey, defVal);
            return defVal;
        }
        return value;
    }

    // Requires a prior initialize(), since there is no initialization check here.
    public static void setListener(AppInfoLookup listener) {
        instance.listener = listener;
        instance.setupStores(Controller.getContext());
    }

    public static void replaceTable(KeyValueDbTable table) {
        checkInitialized();
        instance.setTable(table);
    }

    // Fails fast with a readable message instead of a bare NullPointerException on instance.
    private static void checkInitialized() {
        Objects.requireNonNull(instance, "Settings instance is not initialized. Please initialize with Settings.initialize(context)");
    }

    // The bitmap loader is the only store built without the listener.
    private void setupStores(Context context) {
        floatStore = new FloatSettings(context, table, listener);
        intStore = new IntegerSettings(context, table, listener);
        longStore = new LongSettings(context, table, listener);
        doubleStore = new DoubleSettings(context, table, listener);
        boolStore = new BooleanSettings(context, table, listener);
        stringStore = new StringSettings(context, table, listener);
        bitmapStore = new BitmapLoader(context, table);
    }

    /**
     * Replaces placeholders of format {:PLACE_HOLDER:} with the matching setting.
     * <p>
     * For example, "{:ACTIONBAR_TIMEZONE_COLOR:}"
     *
     * @param localeString - input value with or without placeholders
     * @return - the input value with any configured placeholders replaced
     */
    public static String resolvePlaceholders(String localeString) {
        // Null input yields an empty string, not null.
        String val = "";

        if (localeString != null) {
            String temp = localeString;
            Pattern pattern = Pattern.compile("\\{:([\\w]+):\\}");
            Matcher matcher = pattern.matcher(localeString);

            // Matching runs on the original text, so a value that itself contains a placeholder is
            // not expanded. A placeholder whose setting is missing or empty stays in place.
            // Example: "Hi {:NAME:}" with NAME set to "x" becomes "Hi x".
            while (matcher.find()) {
                String find = matcher.group();
                String replace = getRawString(find.replace("{:", "").replace(":}", ""));
                if (!TextUtils.isEmpty(replace)) {
                    // String.replace swaps every occurrence, so a repeated placeholder is fully
                    // handled on its first match.
                    temp = temp.replace(find, replace);
                }
            }

            val = temp;
        }

        return val;
    }

    // The first found value wins, in this order: resources under ANDROID_key, database ANDROID_key
    // then key, store ANDROID_key then key, resources under key, then defVal. At each level the
    // ANDROID_ variant beats the plain key.
    private <T> T resolveValue(SettingSource<T> source, String key, T defVal) {
        boolean isMultiEventMode = MultiEventMode.isMultiEventMode();
        SettingSource.Result<T> settingResult;
        settingResult = source.fromResources("ANDROID_" + key, null);

        // In multi-event mode the database is never consulted.
        if (!isMultiEventMode && !settingResult.isFound()) {
            settingResult = source.fromDatabase("ANDROID_" + key, defVal);
        }

        if (!isMultiEventMode && !settingResult.isFound()) {
            settingResult = source.fromDatabase(key, defVal);
        }

        if (!settingResult.isFound()) {
            settingResult = source.fromStore("ANDROID_" + key, defVal);
        }

        if (!settingResult.isFound()) {
            settingResult = source.fromStore(key, defVal);
        }

        if (!settingResult.isFound()) {
            settingResult = source.fromResources(key, defVal);
        }

        if (!settingResult.isFound()) {
            // Marked as not found with source "default", so the log shows that the fallback was
            // used.
            settingResult = new SettingSource.Result<>(key, "default", defVal, false);
        }

        logAccess(INFO, settingResult);
        return settingResult.getValue();
    }

    /**
     * Returns the raw string from the location info for the given key
     *
     * @param key key for the attribute to lookup
     * @return - the attribute string you queried for, or null
     */
    public static String getRawString(String key) {
        // Missing keys yield null. All such calls share the cache key ending in "__null".
        return getString(key, null);
    }

    /**
     * @return - a string representer of a resource from the app's data store, with optional fallback
     */
    public static String getStringResOrDefault(String key, int resourceId) {
        // Unlike requireString, a null resolved value is returned as null rather than
        // replaced.
        return getString(key, Controller.getContext().getString(resourceId));
    }

    /**
     * Returns the string for the given key; the default may be null and a null result is returned as is
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if not found
     * @return - the attribute string you queried for
     */
    public static String getString(String key, String defVal) {
        // A null default is allowed here. Whatever resolves, including null, is stored in the
        // cache.
        checkInitialized();
        String cacheKey = cacheKey(key, defVal);
        String value;

        if (PrefsCache.getInstance().contains(cacheKey)) {
            value = PrefsCache.getInstance().getString(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
        } else {
            value = instance.resolveValue(instance.getStringStore(), key, defVal);
            PrefsCache.getInstance().putString(cacheKey, value);
        }

        return value;
    }

    /**
     * Returns the JSONArray from the location info for the given key
     *
     * @param key key for the attribute to lookup
     * @return - the attribute JSONArray you queried for or an empty JSONArray
     */
    public static JSONArray getJSONArray(String key) {
        // A missing, empty or malformed value gives an empty array, never null.
        return getJSONArrayOrDefault(key, null);
    }

    /**
     * Returns the JSONArray from the location info for the given key
     *
     * @param key key for the attribute to lookup
     * @return - the attribute JSONArray you queried for or an empty JSONArray
     */
    public static JSONArray getJSONArrayOrDefault(String key, String defVal) {
        // defVal is JSON text and goes through the same parse. An invalid default also ends in an
        // empty array.
        try {
            final String string = getString(key, defVal);
            if (!TextUtils.isEmpty(string)) {
                return new JSONArray(string);
            }
        } catch (JSONException e) {
            LogUtil.logVerboseWithError(TAG, "getJSONArray", e);
        }
        return new JSONArray();
    }

    /**
     * Returns the JSONObject from the location info for the given key
     *
     * @param key key for the attribute to lookup
     * @return - the attribute JSONObject you queried for or an empty JSONObject
     */
    public static JSONObject getJSONObject(String key) {
        // A missing, empty or malformed value gives an empty JSONObject, never null.
        try {
            final String string = getString(key, null);
            if (!TextUtils.isEmpty(string)) {
                return new JSONObject(string);
            }
        } catch (JSONException e) {
            LogUtil.logVerboseWithError(TAG, "getJSONObject", e);
        }

        return new JSONObject();
    }

    /**
     * Returns the JSONObject from the location info for the given key
     *
     * @param key           key for the attribute to lookup
     * @param jsonObjectDef default JSONObject to return if key is missing or null
     * @return - the attribute JSONObject you queried for or the given default
     */
    public static JSONObject getJSONObjectOrDefault(String key, JSONObject jsonObjectDef) {
        // Returns jsonObjectDef, which may be null, when the value is missing, empty or invalid.
        // Malformed JSON is logged as an error that names the key.
        try {
            final String string = getString(key, null);

            if (!TextUtils.isEmpty(string)) {
                return new JSONObject(string);
            }
        } catch (JSONException e) {
            LogUtil.logTaggedError(TAG, "getJSONObject(" + key + ") has invalid JSON");
        }

        return jsonObjectDef;
    }

    /**
     * Returns the long from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if key does not exist in settings or it isn't
     *               parseable to a long
     * @return - the attribute value you queried for, or the default value
     */

    public static long getLong(String key, long defVal) {
        // Example: getLong("LIMIT", 10) caches under "SettingsKV_LIMIT__10". A null result is not
        // cached, so it is resolved again on the next call.
        checkInitialized();
        String cacheKey = cacheKey(key, String.valueOf(defVal));
        long val;

        if (PrefsCache.getInstance().contains(cacheKey)) {
            val = PrefsCache.getInstance().getLong(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", val, true));
        } else {
            final Long temp = instance.resolveValue(instance.getLongStore(), key, defVal);
            if (temp != null) {
                val = temp;
                PrefsCache.getInstance().putLong(cacheKey, val);
            } else {
                val = defVal;
            }
        }

        return val;


    }

    /**
     * Returns the double from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if key does not exist in settings or it isn't
     *               parseable to a double
     * @return - the attribute value you queried for, or the default value
     */
    public static Double getDouble(String key, Double defVal) {
        // A null default is allowed and appears as "null" in the cache key. A null result is not
        // cached.
        checkInitialized();
        String cacheKey = cacheKey(key, String.valueOf(defVal));

        if (PrefsCache.getInstance().contains(cacheKey)) {
            final Double value = PrefsCache.getInstance().getDouble(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
            return value;
        } else {
            final Double value = instance.resolveValue(instance.getDoubleStore(), key, defVal);
            if (value != null) {
                PrefsCache.getInstance().putDouble(cacheKey, value);
                return value;
            }
            return defVal;
        }
    }

    /**
     * Returns the float from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if key does not exist in settings or it isn't
     *               parseable to a float
     * @return - the attribute value you queried for, or the default value
     */

    public static Float getFloat(String key, Float defVal) {
        checkInitialized();

        // As with getDouble, a null result skips the cache and returns defVal.
        String cacheKey = cacheKey(key, String.valueOf(defVal));

        if (PrefsCache.getInstance().contains(cacheKey)) {
            final Float value = PrefsCache.getInstance().getFloat(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
            return value;
        } else {
            final Float value = instance.resolveValue(instance.getFloatStore(), key, defVal);

            if (value != null) {
                PrefsCache.getInstance().putFloat(cacheKey, value);
                return value;
            } else {
                return defVal;
            }
        }
    }

    /**
     * Returns the integer from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if key does not exist in settings or it isn't
     *               parseable to an integer
     * @return - the attribute value you queried for, or the default value
     */
    public static Integer getInt(String key, int defVal) {
        checkInitialized();
        String cacheKey = cacheKey(key, String.valueOf(defVal));

        if (PrefsCache.getInstance().contains(cacheKey)) {
            final int value = PrefsCache.getInstance().getInt(cacheKey, defVal);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
            return value;
        } else {
            final Integer value = instance.resolveValue(instance.getIntStore(), key, defVal);

            if (value != null) {
                PrefsCache.getInstance().putInt(cacheKey, value);
                return value;
            } else {
                return defVal;
            }
        }
    }

    /**
     * Returns the String array from the location info for the given key
     *
     * @param key    key for the attribute to lookup
     * @param defVal default value to return if key does not exist in settings or it isn't
     *               parseable as a string array
     * @return - the attribute string array you queried for, or the default value
     */
    public static String[] getStringArray(String key, String[] defVal) {
        checkInitialized();
        // The cache key of string arrays carries no default value part
        String cacheKey = TAG + "KV_" + key;
        String value;

        if (PrefsCache.getInstance().contains(cacheKey)) {
            value = PrefsCache.getInstance().getString(cacheKey, null);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
        } else {
            value = instance.resolveValue(instance.getStringStore(), key, null);
            PrefsCache.getInstance().putString(cacheKey, value);
        }

        // defVal is returned only when nothing resolves. The cache key ignores it, so callers with
        // different defaults share one entry.
        String[] array = defVal;
        if (value != null) {
            // Splits on commas without trimming: "a, b" gives ["a", " b"]. An empty value gives
            // [""] rather than defVal.
            array = value.split(",");
        }

        return array;
    }

    public static String[] getSplitString(String key, String delimiter) {
        // An empty delimiter returns null even before the initialization check. The delimiter is a
        // regular expression, so "." or "|" must be escaped.
        if (TextUtils.isEmpty(delimiter)) {
            return null;
        }

        checkInitialized();
        // This goes straight to the stores on every call, bypassing the cache. An empty result
        // yields null.
        String value = instance.resolveValue(instance.getStringStore(), key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.split(delimiter);
    }

    /**
     * Loads the bitmap for the given key through the bitmap store.
     */
    public static Bitmap getBitmap(String key, int rid, int fallbackRid) {
        checkInitialized();
        // Bitmaps are never cached here; every call goes to the bitmap store.
        return instance.getBitmapStore().loadBitmap(key, rid, fallbackRid);
    }

    /**
     * Returns the boolean for the given key, using a boolean resource as the default
     */
    public static Boolean getBooleanRes(String key, int defaultResId) {
        // The resource must be a boolean. It is read even when the setting exists.
        return getBoolean(key, Controller.getContext().getResources().getBoolean(defaultResId));
    }

    // resId is used as the default value itself. Example: a default of true caches under
    // "SettingsKV_key__true".
    public static Boolean getBoolean(String key, Boolean resId) {
        checkInitialized();

        String cacheKey = cacheKey(key, String.valueOf(resId));
        Boolean val;
        if (PrefsCache.getInstance().contains(cacheKey)) {

            val = PrefsCache.getInstance().getBoolean(cacheKey, resId);
            logAccess(VERBOSE, new SettingSource.Result<>(key, "cache", val, true));

        } else {
            val = instance.resolveValue(instance.getBoolStore(), key, resId);
            if (val != null) {
                PrefsCache.getInstance().putBoolean(cacheKey, val);
            } else {
                val = resId;
            }
        }

        return val;
    }

    /**
     * @param tableName - Updates settings object with new tablename.
     */
    public void setTable(KeyValueDbTable tableName) {
        this.table = tableName;
        // Stores get the table only at construction, so they are rebuilt for the new table to take
        // effect.
        setupStores(Controller.getContext());
    }
}
