package com.selbero.azimov.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.userdata.EventFavorites;

import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Query over the event table (with venue and main parent venue) built from optional filters;
 * the rows have the columns of Event.getEventColumns(), or only event.serial with setIdsOnly.
 */
public class EventQuery {

    private List<Long> serials;
    private final List<String> categoryIds = new ArrayList<>();
    private long favoritesCategory = -1, levelCategory = -1;
    private String orderBy = "event.time_start, event.name";
    private long cutoffSeconds = -1;
    private long startTime = -1;
    private boolean idsOnly, sortFromBottom, showPast = true;
    private Event.EventPhase phase;
    private Date startDate, endDate;
    private boolean activeOnly;
    private boolean filtered = true;

    public void setSerials(List<Long> serials) {
        this.serials = serials;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setSortColumn(String orderBy) {
        setOrderBy(orderBy);
    }

    /** Leaves out events that ended more than the given seconds ago. */
    public void setCutoffSeconds(long cutoffSeconds) {
        this.cutoffSeconds = cutoffSeconds;
    }

    public void setIdsOnly(boolean idsOnly) {
        this.idsOnly = idsOnly;
    }

    public void setPhase(Event.EventPhase phase) {
        this.phase = phase;
    }

    /** Only events of this top filter (ScheduleFilter keeps the top filter serial as its start time); -1 for all. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Reverses the order. */
    public void setSortFromBottom(boolean sortFromBottom) {
        this.sortFromBottom = sortFromBottom;
    }

    /** With false, events that have ended are left out. */
    public void setShowPast(boolean showPast) {
        this.showPast = showPast;
    }

    /** Restricts to events of the event category; null clears the category filter. */
    public void addIdFilter(String categoryId) {
        if (categoryId == null) {
            categoryIds.clear();
        } else {
            categoryIds.add(categoryId);
        }
    }

    /** Restricts to events of the event categories in the comma list (each as addIdFilter). */
    public void setEventIds(String categoryIds) {
        for (String id : TextUtils.split(categoryIds, ",")) {
            addIdFilter(id);
        }
    }

    /** The category level the schedule shows (FilteredScheduleFragment pushes category ids); it applies whether or not the filters do. */
    public void setSortOrder(long category) {
        levelCategory = category;
    }

    /** Only these events; null for no restriction. */
    public void setFavoriteSerials(Long[] serials) {
        if (serials != null) {
            setSerials(Arrays.asList(serials));
        }
    }

    /** Leaves out events marked inactive (active = '0'). */
    public void setActiveOnly(boolean activeOnly) {
        this.activeOnly = activeOnly;
    }

    /** The schedule filter's tab: the index of the Event.EventPhase shown, -1 for all. */
    public void setFilterIndex(int index) {
        setPhase(index < 0 ? null : Event.EventPhase.values()[index]);
    }

    /** Only events starting within [startDate, endDate]. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** Restricts to the favourite events of the event category. */
    public void setSerial(long category) {
        favoritesCategory = category;
    }

    /** Whether the category filter applies (FilteredScheduleFragment: only when the request asks for it). */
    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    /** A locked filter always applies. */
    public void setFilterLocked(boolean locked) {
        if (locked) {
            filtered = true;
        }
    }

    public QueryBuilder toQuery() {
        final QueryBuilder query = new QueryBuilder();
        final boolean colors = !idsOnly && SettingsKt.isCategoryColorInScheduleEnabled();
        query.append("SELECT " + (idsOnly ? "event.serial" : Event.getEventColumns().toCsv()) + " FROM event");
        query.append(" LEFT JOIN venue ON event.venue = venue.serial");
        query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (colors) {
            // Same category color joins as Event.loadEvents.
            final String join = SettingsKt.isCategoryColorInScheduleLeftJoinAllowed() ? " LEFT JOIN" : " JOIN";
            query.append(join + " event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            query.append(join + " event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        query.append(" WHERE 1");
        if (serials != null) {
            query.append(" AND event.serial IN (" + TextUtils.join(",", serials) + ")");
        }
        if (filtered && !categoryIds.isEmpty()) {
            query.append(" AND event.serial IN (SELECT event FROM event_event_category_links WHERE event_category IN ("
                    + Database.buildPlaceholders(categoryIds.size()) + "))");
            for (String id : categoryIds) {
                query.addArg(id);
            }
        }
        if (levelCategory != -1) {
            query.append(" AND event.serial IN (SELECT event FROM event_event_category_links WHERE event_category = ?)").addArg(Long.toString(levelCategory));
        }
        if (favoritesCategory != -1) {
            query.append(" AND event.serial IN (" + EventFavorites.getColumns() + ")"
                    + " AND event.serial IN (SELECT event FROM event_event_category_links WHERE event_category = ?)");
            query.addArg(Long.toString(favoritesCategory));
        }
        final long now = System.currentTimeMillis();
        if (cutoffSeconds >= 0) {
            query.append(" AND event.time_stop >= ?").addArg(Database.formatDate(new Date(now - cutoffSeconds * 1000L)));
        }
        if (startTime != -1) {
            query.append(" AND event.top_filter_ref = ?").addArg(Long.toString(startTime));
        }
        if (startDate != null) {
            query.append(" AND event.time_start >= ?").addArg(Database.formatDate(startDate));
        }
        if (endDate != null) {
            query.append(" AND event.time_start <= ?").addArg(Database.formatDate(endDate));
        }
        if (activeOnly && Database.hasColumn("event", "active")) {
            query.append(" AND IFNULL(event.active, '1') <> '0'");
        }
        final String nowText = Database.formatDate(new Date(now));
        if (!showPast) {
            query.append(" AND event.time_stop >= ?").addArg(nowText);
        }
        if (phase == Event.EventPhase.NOW) {
            query.append(" AND event.time_start <= ? AND event.time_stop >= ?").addArg(nowText).addArg(nowText);
        } else if (phase == Event.EventPhase.FUTURE) {
            query.append(" AND event.time_start > ?").addArg(nowText);
        } else if (phase == Event.EventPhase.PAST) {
            query.append(" AND event.time_stop < ?").addArg(nowText);
        }
        if (colors) {
            query.append(" GROUP BY event.serial");
        }
        if (!TextUtils.isEmpty(orderBy)) {
            query.append(" ORDER BY " + (sortFromBottom ? reverse(orderBy) : orderBy));
        }
        return query;
    }

    public SqlCursorLoader build() {
        return new SqlCursorLoader(Controller.getAppContext(), toQuery());
    }

    private static String reverse(String orderBy) {
        final StringBuilder sb = new StringBuilder();
        for (String term : orderBy.split(",")) {
            sb.append(sb.length() > 0 ? ", " : "").append(term.trim()).append(" DESC");
        }
        return sb.toString();
    }
}
