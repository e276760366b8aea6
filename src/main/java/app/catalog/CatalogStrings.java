/*
 * Gives catalog code named access to its fixed labels. Each getter resolves one string resource
 * through the held context at call time, and nothing is cached, so every call reflects that
 * context's current configuration, such as its locale.
 */
package app.catalog;

import android.content.Context;

import com.selbero.azimov.StringIds2;

/**
 * String catalog to share basic multi-event strings.
 */
public class CatalogStrings {

    /**
     * Every getter reads through this context, which is held for the lifetime of the object.
     */
    private final Context context;

    public CatalogStrings(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return context.getString(StringIds2.multi_event_title);
    }

    public String getSubtitle() {
        return context.getString(StringIds2.multi_event_subtitle);
    }

    public String getEmptyMessage() {
        return context.getString(StringIds2.multi_event_empty);
    }

    public String getErrorMessage() {
        return context.getString(StringIds2.multi_event_error);
    }

    public String getRetryLabel() {
        return context.getString(StringIds2.multi_event_retry);
    }

    public String getFilterLabel() {
        return context.getString(StringIds2.multi_event_filter);
    }

    @Deprecated
    public String getLegacyLabel() {
        return context.getString(StringIds2.multi_event_legacy);
    }

    public String getSortLabel() {
        return context.getString(StringIds2.multi_event_sort);
    }

    public String getViewLabel() {
        return context.getString(StringIds2.multi_event_view);
    }

    public String getMapLabel() {
        return context.getString(StringIds2.multi_event_map);
    }

    public String getListLabel() {
        return context.getString(StringIds2.multi_event_list);
    }

    /**
     * CatalogSortStrategy uses this label, not getOngoingLabel, as the header for events running
     * today.
     */
    public String getTodayLabel() {
        return context.getString(StringIds2.multi_event_today);
    }

    /**
     * Header for events that start after today in the date-based sections.
     */
    public String getUpcomingLabel() {
        return context.getString(StringIds2.multi_event_upcoming);
    }

    /**
     * Header for events that ended before today in the date-based sections.
     */
    public String getPastLabel() {
        return context.getString(StringIds2.multi_event_past);
    }

    public String getOngoingLabel() {
        return context.getString(StringIds2.multi_event_ongoing);
    }

    public String getArchiveLabel() {
        return context.getString(StringIds2.multi_event_archive);
    }

    public String getSearchLabel() {
        return context.getString(StringIds2.multi_event_search);
    }

    public String getSelectLabel() {
        return context.getString(StringIds2.multi_event_select);
    }

    public String getClearLabel() {
        return context.getString(StringIds2.multi_event_clear);
    }
}
