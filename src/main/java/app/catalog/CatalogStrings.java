package app.catalog;

import android.content.Context;

import com.selbero.azimov.StringIds2;

/**
 * String catalog to share basic multi-event strings.
 */
public class CatalogStrings {

    private final Context context;

    public CatalogStrings(Context context) {
        // Each getter resolves its string on every call and caches nothing, so a locale change
        // shows on the next call.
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

    public String getTodayLabel() {
        return context.getString(StringIds2.multi_event_today);
    }

    public String getUpcomingLabel() {
        return context.getString(StringIds2.multi_event_upcoming);
    }

    public String getPastLabel() {
        return context.getString(StringIds2.multi_event_past);
    }

    public String getOngoingLabel() {
        return context.getString(StringIds2.multi_event_ongoing);
    }

    /**
     * @return header of the section for events running today
     */
    public String getArchiveLabel() {
        // CatalogSortStrategy uses this for events whose dates span the current date in the
        // event's time zone.
        return context.getString(StringIds2.multi_event_archive);
    }

    /**
     * @return header of the section for featured events
     */
    public String getSearchLabel() {
        // CatalogSortStrategy uses this for featured events and places them first, whatever their
        // dates.
        return context.getString(StringIds2.multi_event_search);
    }

    /**
     * @return header of the section for past events
     */
    public String getSelectLabel() {
        // CatalogSortStrategy uses this for events that ended before the current date in the
        // event's time zone.
        return context.getString(StringIds2.multi_event_select);
    }

    /**
     * @return header of the section for future events
     */
    public String getClearLabel() {
        // CatalogSortStrategy uses this for events that start after the current date in the
        // event's time zone.
        return context.getString(StringIds2.multi_event_clear);
    }
}
