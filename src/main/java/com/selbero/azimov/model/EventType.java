/*
 * Models an event_type (index) record. It loads its own columns through a lazily built hydrator
 * and builds SQL for index entries, their events, child types, sponsors and categories. It also
 * resolves event column placeholders through the type's first event. The static projection is
 * built once and shared by queryEventTypes and getChildTypesQuery. getChildTypesQuery reads the
 * field directly, so getProjection must have run before it. Favorite state, span count and the
 * show and hide hooks are delegated to EventTypeFavorites. Loaders bind their arguments in the
 * order the ? placeholders appear, while several lookups concatenate serials straight into the
 * SQL.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.agenda.ArrayUtils;
import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.userdata.EventTypeFavorites;

import app.config.SemanticStrings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

import static app.config.SettingsKt.getIndexCategoriesLevels;
import static app.config.SettingsKt.isCategoryColorInScheduleEnabled;
import static app.config.SettingsKt.isCategoryColorInScheduleLeftJoinAllowed;
import static app.config.SettingsKt.isIndexEventCountShown;
import static app.config.SettingsKt.isIndexRowSubtitle2Shown;
import static app.config.SettingsKt.isSubcategoryListHeadersEnabled;

/**
 * Represents an index record.
 */
public class EventType extends DataObject {

	/**
	 * Filled by readRow from top_filter_ref.
	 */
	private int topFilterRef;
	/**
	 * Built on the first getStatement call and reused by every instance afterward.
	 */
	private static ObjectHydrator statement;
	
	/**
	 * Public constructor for a Index, given its serial.
	 *
	 * @param serial The serial of this record.
	 */
	public EventType(long serial) {
		super(serial);
	}

	@Override
	public int getSpanCount(Context context, int displayStyle) {
		return EventTypeFavorites.setFavoriteRank(context, this, displayStyle);
	}

	/**
	 * Indicates whether or not this record should be selectable.
	 *
	 * @return Whether or not this record should be selectable.
	 */
	@Override
	public boolean isSelectable() {
		// Selectability here is the record's favorite state, looked up with the application
		// context.
		return EventTypeFavorites.isFavorite(Controller.getContext(), serial);
	}
	
	/*
	 * Retrieves the serial of the venue, or -1 if there is none.
	 */
	public int getVenueRef() {
		// readInteger is given -1 as the default when the type has no venue.
		return readInteger("venue_ref", -1);
	}

	public static String getOriginalSerial(long serial) {
		String sql =
				"SELECT original_serial " +
				"FROM event_type " +
				"WHERE serial = '"+ serial +"'";
		
		// Passes null as the default when no row matches.
		return getStringSetting(sql, null);
	}

	/**
	 * Null until getProjection first builds it. Afterward it is one shared, mutable set.
	 */
	public static ClassNameSet projection;
	
	public static ClassNameSet getProjection()
	{
		if (projection == null) {
			initProjection();
		}
		// resultMap is the same object as projection, not a copy. The add below therefore changes
		// the shared field on each call where the column exists.
		ClassNameSet resultMap = projection;

		if (Database.hasColumn("event_type", "event_type.top_right_image_url"))
			resultMap.add("event_type.top_right_image_url");

		return resultMap;
	}

	/**
	 * The settings are read only on the first build, so later changes to them are not reflected in
	 * the projection. The group_name column comes from event_type_event_type_category_links. Every
	 * query using this projection must join that table, as all branches of queryEventTypes and
	 * getChildTypesQuery do.
	 */
	private static void initProjection()
	{
		projection =
				new ClassNameSet(
						"event_type.serial _id",
						"event_type.name",
						"event_type.name_index",
						"event_type.sort_order",
						"event_type.subtitle",
						"event_type.picture_url",
						"event_type.display_style",
						"event_type.details_display_type",
						"event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name");

		if (isSubcategoryListHeadersEnabled()) {
			// Adds the comma-joined names of all categories linked to each row's type, for list
			// headers.
			projection.add("(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type WHERE et.serial = event_type.serial) event_type_category__name");
		}

		if (isIndexRowSubtitle2Shown() && isIndexEventCountShown()) {
			// Per-type event count, selected only when both the second subtitle row and the count
			// are enabled.
			projection.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");
		}
	}

	public static long getSerialByName(String name) {
		return findSerialByOriginal("event_type", name);
	}

	public static String[] getGroupNames() {
		Cursor cursor = null;
		try {
			// Rows with a NULL group name get the localized header text. Its single quotes are
			// doubled so it stays a valid SQL literal.
			String sqlCode =
					(
							"SELECT IFNULL(etetcl.group_name,'" + SemanticStrings.searchIndexHeaderM().replace("'", "''") + "') " +
									"FROM event_type et " +
									"JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial " +
									"JOIN event_type_category etc ON etc.serial = etetcl.event_type_category " +
									"GROUP BY etetcl.group_name " +
									"ORDER BY etc.sort_order, etetcl.group_name"
					);

			cursor = DatabaseProvider.getDatabase().rawQuery(sqlCode, null);
			if (cursor != null && cursor.getCount() > 0) {
				String[] groupNames = new String[cursor.getCount()];
				// A fresh cursor sits before its first row, so moveToNext fills slot 0 first. The
				// method returns null when the query has no rows or anything throws.
				for (int i = 0; cursor.moveToNext(); i++)
					groupNames[i] = cursor.getString(0);
				return groupNames;
			}
		} catch (Throwable e) {
			LogUtil.logDebug("Index.groupNames()", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Queries the index entries of a category, optionally including the entries
	 * of its nested subcategory levels.
	 */
	public static SqlCursorLoader queryEventTypes(Context context, long categoryRef, long topFilterRef, boolean includeAllCategories, String ... sortColumns) {
	    // Builds one of three query shapes. In header mode with categoryRef -1, it LEFT JOINs the
	    // category links so uncategorized types are kept. In header mode with a category, it joins
	    // that category plus optional nested levels and keeps types linked to any of them. Without
	    // headers, it uses the closure table, so every descendant of categoryRef counts.
	    QueryBuilder builder = new QueryBuilder();
		builder.append("SELECT DISTINCT " + getProjection().toCsv() + " FROM event_type");

		if (isSubcategoryListHeadersEnabled()) {
			if (categoryRef ==  -1) {
				builder.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
				builder.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
			} else {
				builder.append(" LEFT JOIN event_type_category ON event_type_category.serial=?");

                // With includeAllCategories and, say, 2 levels, the query adds
                // event_type_category_0 for the children of the given category and
                // event_type_category_1 for their children. The link condition then ORs three
                // serials.
                int innerLoop = includeAllCategories ? getIndexCategoriesLevels() : 0;

				// Subcategory levels
                for (int i = 0; i < innerLoop; i++) {

                    // each level joins the children of the previous level
                    builder.append(" LEFT JOIN event_type_category AS event_type_category_" + i + " ON event_type_category_" + i + ".parent_ref=");

                    if (i == 0)
                        builder.append("event_type_category.serial");
                    else
                        builder.append("event_type_category_" + (i -1) + ".serial");
                }

				builder.append(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");

				for (int i = 0; i < innerLoop; i++)
					builder.append(" OR event_type_event_type_category_links.event_type_category=event_type_category_" + i + ".serial");

				builder.append(")");
				// The categoryRef ? sits in the first JOIN, ahead of the topFilterRef ? in the
				// WHERE clause, and the arguments follow that order.
				builder.addArgument(String.valueOf(categoryRef));
            }

            // WHERE 1 lets every following filter begin with AND.
            builder.append(" WHERE 1");

            // Show only entries of the given top filter
            if (topFilterRef != -1) {
                builder.append(" AND event_type.top_filter_ref = ?");
                builder.addArgument(String.valueOf(topFilterRef));
            }

        } else {
			builder.append(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
			builder.append(" WHERE event_type_category_closure.parent_ref = ?");
			builder.addArgument(String.valueOf(categoryRef));
		}
		
		// Collapses the duplicate rows produced when a type links to several categories or levels.
		builder.append(" GROUP BY event_type.serial");

		// The sort columns and the " event_type." prefix are handed to ArrayUtils.buildOrderBy.
		builder.append(ArrayUtils.buildOrderBy(" ORDER BY", " event_type.", ",", "", sortColumns));

		return new SqlCursorLoader(context, builder);
	}
	
	/**
	 * Lazily creates the statement that loads this record's columns.
	 */
	private static ObjectHydrator getStatement() {
	    if (statement != null)
	        return statement;
	    
	    // selectColumnOrDefault supplies the favoritable expression with "1" as the given default.
	    // That value arrives as column 3, which readRow turns into active.
	    statement = new ObjectHydrator(
	        "SELECT et.name, et.picture_url, et.top_filter_ref, "
	    + Database.selectColumnOrDefault("event_type", "favoritable", "1", "et.favoritable")
	    + " FROM event_type AS et WHERE et.serial = ?1")
	    {
	        @Override
	        protected void readRow(final DataObject record, final Cursor c) throws SQLException{
	            final EventType eventType = (EventType) record;
	            eventType.name = c.getString(0);
	            // picture_url is kept in description.
	            eventType.description = Database.getStringColumn(c, 1, null);
	            eventType.topFilterRef = c.getInt(2);
	            eventType.active = c.getInt(3) == 1;
	        }
	    };

	    return statement;
	} 

	/*
	 * Queries for all events of this index type.
	 *
	 * @param context The context.
	 *
	 * @return A Query.
	 */
	public final SqlCursorLoader getEventsQuery(Context context) {
		
		// check allowed content
		boolean hasAllowed = Database.hasTable(DatabaseProvider.getDatabase(), "Allowed");
		// The Allowed table's presence is checked on every call. When it exists, its allowed
		// column is selected and rows marked invisible are filtered out.
		String strAllowed = hasAllowed ? ", allowed" : "";

		QueryBuilder builder = new QueryBuilder();
		
		builder.append("SELECT DISTINCT " + Event.getEventColumns().toCsv() + strAllowed + " FROM event");
		builder.append(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
		builder.append(" LEFT JOIN venue ON event.venue = venue.serial");
		builder.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		
		if((isCategoryColorInScheduleEnabled()) && Database.hasColumn(DatabaseProvider.getDatabase(), "event_category", "background_color")) {			
			// Inner joins drop events that have no category with a non-empty background_color. The
			// LEFT variants keep them, with null category columns.
			if(isCategoryColorInScheduleLeftJoinAllowed())
				builder.append(" LEFT");
			
			builder.append(" JOIN event_event_category_links AS main_event_event_category_links ON " +
					"main_event_event_category_links.event = event.serial");
			
			if(isCategoryColorInScheduleLeftJoinAllowed())
				builder.append(" LEFT");
			
			builder.append(" JOIN event_category AS main_event_category ON " +
					"main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''"
					);
		}
		
		if (hasAllowed)
			builder.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");

		builder.append(" WHERE event_event_type_links.event_type = ?");
		
		if (hasAllowed)
			builder.append(" AND (allowed != "+ FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		
		builder.append(" GROUP BY event.serial");

		builder.append(" ORDER BY event.time_start");

		// The only argument, bound to the single ? in the WHERE clause.
		builder.addArgument(Long.toString(getSerial()));

		return new SqlCursorLoader(context, builder);
	}

	/**
	 * First tries the event's own event_type column. A result of 0 or -1, the default, counts as
	 * not found. It then falls back to the link table and takes the earliest event by time_start.
	 * The double is truncated to an int, so it returns -1 when neither query finds a row.
	 */
	public long getFirstEventSerial() {
		String query = "SELECT serial FROM event WHERE event_type=" + getSerial();

		Double eventSerial = getDoubleSetting(query, -1.0);

		int serial = eventSerial.intValue();

		if (serial == 0 || serial == -1) {
			query =
			(
				"SELECT DISTINCT event.serial " +
					"FROM event " +
					"JOIN event_event_type_links AS link ON link.event = event.serial " +
					"WHERE link.event_type = " + getSerial() + " ORDER BY event.time_start ASC LIMIT 1"
			);

			eventSerial = getDoubleSetting(query, -1.0);

			serial = eventSerial.intValue();
		}

		return serial;
	}

	@Override
	protected String replaceColumnPlaceholder(String content, Map<String, String> filterMap, String placeHolder, String filterKey, String recordType, String columnName, boolean urlEncode) {
		// For "event" placeholders the value comes from the named column of this type's first
		// event. Without such an event, or for other record types, the superclass handles the
		// placeholder.
		if (recordType.equals("event")) {

			long eventSerial = this.getFirstEventSerial();

			if (eventSerial > 0) {

				Event event = new Event(eventSerial);

				String value = event.getString(columnName);

				if (filterMap != null) {
					String filterValue = filterMap.get(filterKey);

					if (!TextUtils.isEmpty(filterValue)) {
						// replaceAll treats the filter value as a regular expression and removes
						// every match.
						value = value.replaceAll(filterValue, "");
					}
				}

				if (urlEncode) {
					try {
						// UTF-8 encoding is always supported, so the catch is not expected to run.
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						LogUtil.logDebugWithError("Index", "parseMatch", e);
					}
				}

				return content.replace(placeHolder, value);
			}
		}

		return super.replaceColumnPlaceholder(content, filterMap, placeHolder, filterKey, recordType, columnName, urlEncode);
	}

	public EventTypeCategory getCategoryWithColor(Context context) {
		Cursor cursor = null;
		try {
			// Picks a linked category with a non-null background_color. LIMIT 1 has no ORDER BY,
			// so with several candidates the one chosen is not fixed. Returns null when none
			// matches or the query fails.
			String sqlCode =
			(
				"SELECT event_type_category.serial " +
					"FROM event_type_category " +
					"JOIN event_type_event_type_category_links ON event_type_category = event_type_category.serial " +
					"WHERE event_type = ?1 AND event_type_category.background_color IS NOT NULL LIMIT 1"
			);

			cursor = DatabaseProvider.getDatabase().rawQuery(sqlCode, new String[] {String.valueOf(getSerial())});

			EventTypeCategory category = null;

			if (cursor.moveToFirst()) {
				category = new EventTypeCategory(cursor.getInt(0));
			}

			return category;
		}
		catch (Throwable e) {
			LogUtil.logDebug("Index.getCategoryWithColor()", e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}

		return null;
	}

	public SqlCursorLoader getChildTypesQuery(Context context, boolean groupedByCategory) {
		QueryBuilder builder = new QueryBuilder();

		// Reads the static projection directly, so getProjection must have built it before this
		// call.
		builder.append("SELECT DISTINCT " + projection.toCsv() + " FROM event_type");
		builder.append(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
		builder.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		builder.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		builder.append(" WHERE event_type_event_type_links.event_type_parent = ? ");	
		builder.append(" GROUP BY event_type.serial");
		builder.append(" ORDER BY ");

		// Grouping puts category order, group name and category name ahead of the type's own
		// order, so children cluster by category.
		if (groupedByCategory) {
			builder.append("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
		}

		builder.append("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

		// Binds the parent's serial to the single ? on event_type_parent.
		builder.addArgument(Long.toString(getSerial()));

		return new SqlCursorLoader(context, builder);
	}

	public SqlCursorLoader getChildTypes(Context context) {
		return getChildTypesQuery(context, false);
	}

	public SqlCursorLoader getChildTypesWithCategories(Context context) {
		return getChildTypesQuery(context, true);
	}

	/**
	 * Queries all sponsors for this event type
	 *
	 * @param context The context.
	 *
	 * @return A Query.
	 */
	public SqlCursorLoader getSponsorsQuery(Context context) {
		// Returns null when the sponsor link table is absent, so callers must check before using
		// the loader.
		if (Database.hasTable(DatabaseProvider.getDatabase(), "sponsor_event_type_links")) {
			String query = "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url "
					+ " FROM sponsor_event_type_links as link"
					+ " JOIN sponsor ON link.sponsor = sponsor.serial "
					+ " WHERE link.event_type = ?1";

			return new SqlCursorLoader(context, DatabaseProvider.getDatabase().getReadableDatabase(), query, new String[]{String.valueOf(getSerial())});
		} else {
			return null;
		}
	}

	/**
	 * Gets the categories for this {@link EventType}.
	 *
	 * @return Returns the cursor with categories.
	 */
	@Deprecated
	public Cursor getCategoryIds() {
		try {
			String sqlCode = "SELECT DISTINCT event_type_category as _id FROM event_type_event_type_category_links where event_type = ?1";

			// The cursor is returned open for the caller to close. Any failure is logged and
			// yields null.
			return DatabaseProvider.getDatabase().rawQuery(sqlCode, new String[]{String.valueOf(getSerial())});
		} catch (Throwable e) {
			LogUtil.logDebug("Index.categories()", e.toString());
			return null;
		}
	}

	@Override
	public void onShow(Context context) {
		// Opening and closing are passed to EventTypeFavorites with this record.
		EventTypeFavorites.handleOpen(this);
	}

	@Override
	public void onHide(Context context) {
		EventTypeFavorites.handleClose(this);
	}

	@Override
	public String getSummary() {
		return getString("picture_big_url");
	}

	@Override
	public String getLabel() {
		return "/index";
	}

	@Override
	public String getTableName() {
		return "event_type";
	}

	@Override
	public String getTypeName() {
		return "event_type";
	}

	@Override
	public String getTypeCode() {
		return "et";
	}

	@Override
	protected void loadData() {
		// Builds the shared statement on first use, then fills this object's fields from its row.
		ObjectHydrator statement = getStatement();
		statement.hydrate2(this);
	}
	
}
