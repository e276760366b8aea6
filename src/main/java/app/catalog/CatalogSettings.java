package app.catalog;

import android.content.Context;

import com.selbero.azimov.Fonts;
import com.selbero.azimov.PreferenceKeys;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;

import java.util.concurrent.TimeUnit;

/**
 * Represents all settings for the multi-event catalog.
 */
public class CatalogSettings {

    private final Context context;

    public CatalogSettings(Context context) {
        // Every getter reads the context on each call and caches nothing, so values follow the
        // current resource configuration.
        this.context = context;
    }

    /**
     * Determines which view mode the catalog is using.
     *
     * @return "tile", "tile_overlay" or "list"; "list" for any other configured value
     */
    public String getViewMode() {
        String key = context.getString(StringIds2.multi_event_view_mode);
        switch (key) {
            case "tile_overlay":
            case "tile":
            case "list":
                return key;
            default:
                return "list";
        }
    }

    /**
     * @return two-pane flag from resources
     */
    public boolean isTwoPane() {
        // Both flags come from boolean resources, so they can differ by resource qualifier such as
        // screen size.
        return context.getResources().getBoolean(PreferenceKeys.multi_event_two_pane);
    }

    /**
     * @return compact flag from resources
     */
    public boolean isCompact() {
        return context.getResources().getBoolean(PreferenceKeys.multi_event_compact);
    }

    /**
     * Day window configured in resources.
     *
     * @return window in milliseconds
     */
    public long getDayWindowMillis() {
        int days = context.getResources().getInteger(Fonts.multi_event_day_window);
        // Example: 7 days gives 604,800,000 ms.
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Determines the interval in minutes between refreshes of the catalog, 60 by default.
     *
     * @return interval between refreshes in milliseconds
     */
    public long getRefreshIntervalMillis() {
        // The setting is in minutes; the default of 60 gives 3,600,000 ms.
        long interval = Settings.getInt("CONFIG_multi_event_catalog_refresh_interval_minutes", 60).intValue();
        return TimeUnit.MINUTES.toMillis(interval);
    }
}
