package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * A category of events (table event_category): its colours, the category list loaders of the
 * schedule filter, and the category ids the user left out of the schedule filter (saved in prefs).
 */
public class EventCategory extends Category {

	private static final String PREFS = "schedule_filter", EXCLUDED = "excluded_ids";

	public EventCategory(long serial) {
		super("event_category", serial);
	}

	@Override
	public String getTableName() {
		return "event_category";
	}

	public String getBackgroundColor() {
		return getString("background_color");
	}

	public String getTextColor() {
		return getString("text_color");
	}

	public static String getNameById(long serial) {
		return getNameBySerial("event_category", serial);
	}

	public static long getParentId(long serial) {
		return getParentRefBySerial("event_category", serial);
	}

	/**
	 * Categories (_id, event count, name, picture_url, sort order) below parent (-1 = top level)
	 * of a top filter (<= 0 = any), counting only the events in eventIds (null = all) that the
	 * join keeps; with an "all" row first when asked.
	 */
	public static SqlCursorLoader createLoader(Context context, long topFilter, long parent, String eventIds,
			boolean includeAll, String join) {
		return new SqlCursorLoader(context, buildQuery(context, topFilter, parent, eventIds, includeAll, join, null, null));
	}

	public static SqlCursorLoader createListLoader(Context context, long topFilter, long parent, String order,
			boolean includeAll, String additionalWhere) {
		return new SqlCursorLoader(context, buildQuery(context, topFilter, parent, null, includeAll, "", order, additionalWhere));
	}

	/**
	 * The categories under parent (-1 = top level) of the top filter (-1 = all), as
	 * VenueCursorAdapter2 reads them, with their child count and how many children the kept
	 * schedule filter ids hold.
	 */
	public static SqlCursorLoader createEventsLoader(Context context, long topFilter, long parent) {
		Set<Long> selected = getExcludedIds(context);
		String children = "(SELECT COUNT(*) FROM event_category AS child WHERE child.parent_ref = cat.serial";
		QueryBuilder query = new QueryBuilder("SELECT cat.serial AS _id, COUNT(DISTINCT links.event), cat.name,"
				+ " cat.picture_url, IFNULL(cat.sort_order, 0), " + children + "), " + children
				+ " AND child.serial IN (" + Database.buildPlaceholders(selected.size()) + ")) FROM event_category AS cat"
				+ " LEFT JOIN event_event_category_links AS links ON links.event_category = cat.serial WHERE "
				+ (parent == -1 ? "(cat.parent_ref IS NULL OR cat.parent_ref = 0 OR cat.parent_ref = '')" : "cat.parent_ref = ?")
				+ (topFilter > 0 ? " AND cat.top_filter_ref = ?" : "") + " GROUP BY cat.serial ORDER BY 5, cat.name");
		for (Long id : selected) {
			query.addArg(String.valueOf(id));
		}
		if (parent != -1) {
			query.addArg(String.valueOf(parent));
		}
		if (topFilter > 0) {
			query.addArg(String.valueOf(topFilter));
		}
		return new SqlCursorLoader(context, query);
	}

	private static QueryBuilder buildQuery(Context context, long topFilter, long parent, String eventIds,
			boolean includeAll, String join, String order, String additionalWhere) {
		String categories = "SELECT cat.serial AS _id, COUNT(DISTINCT links.event), cat.name, cat.picture_url,"
				+ " IFNULL(cat.sort_order, 0) FROM event_category AS cat"
				+ " LEFT JOIN event_event_category_links AS links ON links.event_category = cat.serial"
				+ (join == null ? "" : join)
				+ (eventIds == null || eventIds.isEmpty() ? "" : " AND links.event IN (" + eventIds + ")")
				+ " WHERE 1"
				+ (topFilter > 0 ? " AND cat.top_filter_ref = " + topFilter : "")
				+ (parent == -1 ? " AND (cat.parent_ref IS NULL OR cat.parent_ref = 0 OR cat.parent_ref = '')"
						: " AND cat.parent_ref = " + parent)
				+ (additionalWhere == null ? "" : additionalWhere)
				+ " GROUP BY cat.serial ORDER BY " + (order == null ? "5 ASC, cat.name ASC" : order);
		QueryBuilder builder = new QueryBuilder();
		builder.append(includeAll
				? "SELECT -1 AS _id, (SELECT COUNT(serial) FROM event), '"
						+ context.getString(StringIds2.allEventsLabel).replace("'", "''") + "' AS name, '', -1 UNION " + categories
				: categories);
		return builder;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static Set<Long> getExcludedIds(Context context) {
		Set<Long> ids = new HashSet<>();
		for (String id : prefs(context).getStringSet(EXCLUDED, new HashSet<>())) {
			ids.add(Long.parseLong(id));
		}
		return ids;
	}

	public static void setExcludedIds(Context context, Set<Long> ids) {
		Set<String> values = new HashSet<>();
		for (Long id : ids) {
			values.add(String.valueOf(id));
		}
		prefs(context).edit().putStringSet(EXCLUDED, values).apply();
	}

	public static void clearExcludedIds(Context context) {
		prefs(context).edit().remove(EXCLUDED).apply();
	}

	/**
	 * Whether the event has saved filters (table saved_filter, whose serials a link names as
	 * "saved_filter"); the categories the user picks are not among them.
	 */
	public static boolean hasSavedFilters(Context context) {
		return Database.hasTable(DatabaseProvider.getDatabase(), "saved_filter")
				&& DataObject.getIntSetting("SELECT COUNT(*) FROM saved_filter", 0) > 0;
	}
}
