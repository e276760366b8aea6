package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.ArrayUtils;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.AccessRestrictionUpdater;
import com.selbero.azimov.events.ScreenCache;
import com.selbero.azimov.model.favorite.FavConfig;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.schedule.DbInitTasksCompleteEvent;
import com.selbero.azimov.schedule.EmptyMarkerC;
import com.selbero.azimov.services.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Some functionality default to caches folder (eg. image caching). However,
 * sometimes it makes sense to move these to application data folder so our own
 * models in cache are protected from cleanup.
 */
public class ModelCache {
    /**
     * Log tag.
     */
    private static final String TAG = "Model";

    /**
     * Preference key.
     */
    private static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";

    /**
     * Preference key for the last seen locale.
     */
    private static final String PREF_LOCALE = "com.selbero.azimov.model.Model.PREF_LOCALE";

    /**
     * Cached application files directory.
     */
    private static String cachedFilesDir;

    /**
     * The registered cache listeners.
     */
    private static final Set<CacheListener> cacheListeners = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<CacheListener, Boolean>()));


    /**
     * Callback interface to listen for cache events.
     */
    public interface CacheListener {
        /**
         * This callback will be notified when the cache has been completely
         * cleared.
         */
        public void onCacheCleared();
    }

    /**
     * Copy all files from .apk assets cache folder to
     * application data files cache directory.
     * 
     * @param c
     *            context
     */
    public static void copyCacheAssetsToDevice(final Context c) {
        // Runs once per stored flag. Only resetOnLocaleChange removes the flag, so a language
        // change makes the next call copy the assets again.
        final AssetManager am = c.getAssets();

        // we already copied those items
        if (GlobalPreferences.getInstance().getBoolean(PREF_CACHED_FILES_COPIED, false)) {
            return;
        }

        // copy cache assets subfolder
        try {
            // for each file in assets, use resolver to copy file to its
            // associated data files folder
            final String[] l = am.list("cache");
            // Each entry under the assets "cache" folder is passed to Callbacks.store under its
            // bare name. An entry that cannot be opened throws, which ends the loop and leaves the
            // remaining entries unstored.
            Callbacks e = Callbacks.getInstance();
            for (final String fileOrDirectory : l) {
                e.store(fileOrDirectory, am.open("cache/" + fileOrDirectory));
            }
        } catch (final IOException ex) {
            // Failures are only logged, and the flag below is still set. A failed copy is
            // therefore not retried until resetOnLocaleChange removes the flag.
            LogUtil.logDebugWithError(TAG, "copyAssetsCacheToDevice() Failed to copy assets cache", ex);
        }

        // flag so we do not do it again
        GlobalPreferences.getInstance().putBoolean(PREF_CACHED_FILES_COPIED, true);
    }

    /**
     * By default, use the context provided cache as cache folder. BEWARE:
     * cache folders may be emptied by the operating system.
     * 
     * @param c
     *            context
     * @return full url to the path of application cache
     */
    public static String getCacheDirectory(final Context c) {
        // Unlike getFilesDirectory, the result always ends with File.separator. It is also
        // computed on every call, so it follows changes in storage state.
        String dataCacheDirectory;

        // use external folder
        if (isExternalStorageUsable() && c.getExternalCacheDir() != null) {
            dataCacheDirectory = c.getExternalCacheDir().toString() + File.separator;
        } else {
            dataCacheDirectory = c.getCacheDir().toString() + File.separator;
        }

        // create directory if it does not exist
        final File f = new File(dataCacheDirectory);
        if (!f.exists()) {
            // A failed mkdirs is only logged. The path is returned anyway, and callers see the
            // failure when they write.
            if (!f.mkdirs()) {
                LogUtil.logDebug(TAG, "Could not create folder");
                LogUtil.logVerbose(TAG, "\t" + f);
            }
        }

        return dataCacheDirectory;
    }

    /**
     * Used to store data (such as portal models). The files will persist.
     * The directory is resolved once and then cached.
     * 
     * @param c
     *            context
     * @return full url to the path of the application data files (single
     *         instance)
     */
    public static String getFilesDirectory(final Context c) {
        String modelFilesDirectory;
        // Resolved once per process. After the first call, later storage state changes and other
        // contexts are ignored. The path has no trailing separator.
        if (cachedFilesDir != null) {
            modelFilesDirectory = cachedFilesDir;
        } else {
            modelFilesDirectory = "";

            // use external folder if accessible
            if (isExternalStorageUsable()) {
                final File externalFilesDirFile = c.getExternalFilesDir(null);
                if (externalFilesDirFile != null) {
                    modelFilesDirectory = externalFilesDirFile.toString();
                }
            }

            // we haven't found an external directory to place our models, fall
            // back on the internal one
            if (TextUtils.isEmpty(modelFilesDirectory)) {
                // Reached when external storage is refused or getExternalFilesDir returned null.
                modelFilesDirectory = c.getFilesDir().toString();
            }
            cachedFilesDir = modelFilesDirectory;
        }

        return modelFilesDirectory;
    }

    /**
     * Get the model title/name of currently loaded model.
     * 
     * @param c
     *            context
     * @return model name
     */
    @Deprecated
    public static String getModelTitle(final Context c) {
        // get from model source
        final ProductManager pm = ProductManager.getInstance();
        // The default string is used only when no ProductManager instance exists.
        if (null != pm) {
            return pm.getComponent(AppInfoProvider.class).createAppInfo().getTitle();
        }

        // otherwise use the default title string
        return c.getString(StringIds2.default_model_title);
    }

    /**
     * Get the identifier of currently loaded model.
     *
     * @return model identifier or empty
     */
    @Deprecated
    public static String getModelTitleOrEmpty() {
        //get the model component
        String modelTitle = null;
        final ProductManager pm = ProductManager.getInstance();
        if (null != pm) {
            // This reads the identifier, not the title. Null or empty becomes "", so callers never
            // receive null.
            modelTitle = pm.getComponent(AppInfoProvider.class).createAppInfo().getIdentifier();
        }

        if (!TextUtils.isEmpty(modelTitle)) {
            return modelTitle;
        }
        return "";
    }

    /**
     * Invoked when user change's language. It resets the copied files flag,
     * the preference cache and all user preferences.
     */
    public static void resetOnLocaleChange() {
        // The first call stores the current language without clearing anything, because the
        // missing preference defaults to that same language. Example: stored "en" and current "fr"
        // clears the copy flag, PrefsCache and every loaded UserPreferences file, then stores
        // "fr".
        final String lang = Locale.getDefault().getLanguage();
        // last stored locale, defaulting to the current language
        final String defaultLocale = GlobalPreferences.getInstance().getString(PREF_LOCALE,
                lang);
        // if user just changed language, clear out cache
        if (!lang.equals(defaultLocale)) {
            GlobalPreferences.getInstance().remove(PREF_CACHED_FILES_COPIED);
            PrefsCache.getInstance().clear();
            UserPreferences.clearAll();
        }
        // remember the current language
        GlobalPreferences.getInstance().putString(PREF_LOCALE, lang);
    }

    // Checks if external storage is available for read and write
    private static boolean isExternalStorageUsable() {
        // get the external storage state
        final String state = Environment.getExternalStorageState();

        // don't use if not mounted
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // Any state other than mounted, including read-only, falls back to internal storage.
            return false;
        }

        // don't use on volantis or htc_him devices
        Object model = Build.PRODUCT;
        // External storage is also refused on these products, and below on any device listing
        // arm64-v8a among its 64-bit ABIs. Those devices always use internal directories.
        if (model.equals("volantis") || model.toString().startsWith("htc_him")) {
            return false;
        }

        // or on arm64 devices
        if (ArrayUtils.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")) {
            return false;
        }

        return true;
    }

    /**
     * Check if the current device is updated.
     *
     * @return if the current device's version is different from the last
     * recoded version code. i.e, upgrade
     */
    public static boolean isAppUpdated() {
        // Example: stored 41 with current 42 gives true, and stored 42 gives false. A missing key
        // (first run) records the current code and returns false. A stored -1 on a later run
        // returns true. Apart from the first run this never saves, so callers must call
        // saveLastVersionCode to stop reporting an update.
        final int lastVersionCode = GlobalPreferences.getInstance().getInt(
                "lastversioncode", -1);
        //mean is first time we open app
        boolean firstRun = !GlobalPreferences.getInstance().contains("lastversioncode");
        if (firstRun) {
            //set the last version
            saveLastVersionCode();
        }
        //it's mean preference has not been saved, correct pref if it's not first run
        if (lastVersionCode == -1 && !firstRun) {
            return true;
        }
        return lastVersionCode != -1 && lastVersionCode != UiUtils.getVersionCode();
    }

    /**
     * Notify the registered listeners that the cache has been cleared.
     **/
    private static void notifyCacheCleared() {
        // Iterating a Collections.synchronizedSet requires this manual lock. Listeners run while
        // it is held, so other threads adding or removing listeners wait. A listener must not
        // change the set from onCacheCleared, because the set is being iterated.
        synchronized (cacheListeners) {
            for (CacheListener cacheListener : cacheListeners) {
                if (cacheListener != null) {
                    cacheListener.onCacheCleared();
                }
            }
        }
    }

    /**
     * Reload the data.
     *
     * @param c
     *            the context
     */
    public static void reloadModel(final Context c, final boolean restoreAccessAndColumnCache) {

        // Runs on the disk executor, then moves to the main thread for in-memory caches and back
        // to disk for postReloadTasks. Listeners receive onCacheCleared only at the very end.
        AppExecutors.getDisk().execute(() -> {
            Settings.reload();
            PrefsCache.getInstance().clear();
            final AccessRestrictionUpdater updater = new AccessRestrictionUpdater();
            updater.update(restoreAccessAndColumnCache);

            refreshAfterReload(c, restoreAccessAndColumnCache);
        });
    }

    /**
     * Runs on the disk executor after the main-thread cache reset. The lint suppression covers the
     * calendar refresh, which the WRITE_CALENDAR check below guards.
     */
    @SuppressLint("MissingPermission")
    private static void postReloadTasks(final Context c){
        // reload theme
        ThemeUtils.reload();
        ThemeUtils.reloadStyles();
        // reload screen cache
        ScreenCache.reset();
        // reset comes first so that loadAll fills a fresh cache.
        ScreenCache.getInstance().loadAll();

        // reschedule reminders if needed
        if (SettingsKt.isRemindersEnabled() &&
                GlobalPreferences.getInstance().getBoolean("AlarmSetter.PREF_FRESH_BOOT", false)) {
            // The boot flag is cleared before rescheduling, so reminders are rescheduled once per
            // flag set, and only when reminders are enabled.
            GlobalPreferences.getInstance().putBoolean("AlarmSetter.PREF_FRESH_BOOT", false);
            EventFavorites.rescheduleReminders();
        }
        DataBootstrap.prepareMapTiles(c);

        PermissionManager permissionManager = new PermissionManager("android.permission.WRITE_CALENDAR");
        if (permissionManager.hasPermissions()) {
            // update calendar items
            AgendaUtil.refreshRemindersAndCalendarItems(c);
        }

        // the reload is complete
        notifyCacheCleared();
        // DbInitTasksCompleteEvent and the listeners fire after all the reload work above, including map tiles
        // and calendar items.
        MainThreadBus.post(new DbInitTasksCompleteEvent());
    }



    /**
     * Sets the last version of the app.
     */
    public static void saveLastVersionCode() {
        GlobalPreferences.getInstance().putInt("lastversioncode", UiUtils.getVersionCode());
    }

    /**
     * The current profile id of the user-data rows ("" without one).
     */
    public static String getCurrentPid() {
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Register a new listener for cache changes (if it exists, nothing is
     * done).
     *
     * @param cacheListener to listen for events.
     */
    public static void addCacheListener(final CacheListener cacheListener) {
        if (cacheListener != null) {
            synchronized (cacheListeners) {
                // The set holds listeners weakly. A listener referenced by nothing else is dropped
                // silently, so callers must keep their own reference. Adding the same listener
                // twice keeps one entry.
                cacheListeners.add(cacheListener);
            }
        }
    }

    /**
     * Remove a cache listener registered by {@link ModelCache#addCacheListener}.
     *
     * @param cacheListener to remove
     */
    public static void removeCacheListener(final CacheListener cacheListener) {
        if (cacheListener != null) {
            synchronized (cacheListeners) {
                cacheListeners.remove(cacheListener);
            }
        }
    }
    /**
     * Event, FavConfig, DateUtil and ViewUtils caches are always cleared on the main thread.
     * DataContent and theme caches are cleared only when restoreAccessAndColumnCache is true.
     */
    private static void refreshAfterReload(Context c, boolean restoreAccessAndColumnCache) {
        // invoked on main thread
        UiUtils.runOnMainThread(() -> {
                // clear our content utility caches
                Event.clearColumnCache();
                // reset our favorite config
                FavConfig.reset();
                // reset date utility caches
                DateUtil.reset();
                // clear view utility caches
                ViewUtils.cache.clear();

                if (restoreAccessAndColumnCache) {
                    DataContent.clearCache();
                    // reset theme cache
                    ThemeUtils.resetCache(null);
                }

                // Posted after the main-thread caches are cleared but before postReloadTasks
                // starts. Receivers therefore cannot rely on the theme or screen cache reload
                // being done.
                MainThreadBus.post(new EmptyMarkerC());

                // run the rest in background
                AppExecutors.getDisk().execute(() -> postReloadTasks(c));

                });
    }
}
