package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

import static app.config.SettingsKt.isIndexCategoryCountChildrenDistinct;

public class EventTypeCategory extends Category {
	public String getBackgroundColor() {
		return getString("background_color");
	}

	public String getTextColor() {
		return getString("text_color");
	}

	@Override
	public String getTableName() {
		return "event_type_category";
	}

	@Override
	public String getTypeCode() {
		return "etc";
	}

	public EventTypeCategory(long serial) {
		super("event_type_category", serial);
	}

	/**
	 * Query for index categories.
	 *
	 * @param context             The context.
	 * @param topFilterSerial        Serial of the top filter.
	 * @param categoryRef         The parent category to request, or -1 for the top level.
	 * @param includeAllCategories Indicates if the "all" cell should be included as first row of the list.
	 * @param additionalWhere     Additional where clause for excluding certain categories (e.g., empty ones).
	 * @return A Query.
	 */
	public static SqlCursorLoader getCategoriesLoader(Context context, long topFilterSerial, long categoryRef, boolean includeAllCategories, String additionalWhere) {
		// -1 selects top-level categories, whose parent_ref is NULL, 0 or empty.
		String parentWhere =
				categoryRef == -1 ? " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')"
						: " AND cat.parent_ref=" + categoryRef;

		// the "all" query prepend
		String allQuery =
				"SELECT -1 as _id, (SELECT COUNT(serial) FROM event_type), '" + context.getString(StringIds2.indexAllCell) + "' as name, '', -1";

		// should the all query be added?
		if (topFilterSerial > 0) // don't need all when a filter is introduced
			includeAllCategories = false;

		// query for the categories
		String columnsQuery, countStatement = "";

		// DISTINCT counts an event type once even when it links to several descendant categories.
		if (isIndexCategoryCountChildrenDistinct()) {
			countStatement = "DISTINCT";
		}

		columnsQuery = "SELECT cat.serial AS _id, COUNT(" + countStatement + " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)";

		String categoryQuery =
				columnsQuery + " FROM event_type_category AS cat " +
						" LEFT JOIN event_type_event_type_category_links AS links" +
						" ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))" +
						" WHERE 1" +
						(topFilterSerial > 0 ? " AND (cat.top_filter_ref=" + topFilterSerial + " ) " : "") +
						parentWhere +
						(additionalWhere == null ? "" : additionalWhere) +
						" GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";


		// build query
		QueryBuilder builder = new QueryBuilder();
		builder.append(includeAllCategories ? allQuery + " UNION " + categoryQuery : categoryQuery);

		return new SqlCursorLoader(context, builder);
	}

	public static String getCategoryName(long categorySerial) {
		// Falls back to "" when the category is absent.
		return getStringSetting(
				"SELECT name FROM event_type_category WHERE serial=" + categorySerial, "");
	}

	public static long getParentCategoryId(long categorySerial) {
		// Falls back to 0 when there is no parent or no row.
		return getLongSetting(
				"SELECT parent_ref FROM event_type_category WHERE serial=" + categorySerial, 0L);
	}

}
