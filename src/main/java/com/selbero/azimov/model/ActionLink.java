/*
 * Reads action links from the action_links table, either as full rows turned into ActionLink
 * objects or as cursors and loaders for a page, a parent link or a section. Every query appends
 * the same filter clause. That clause keeps rows whose action_type is one of the enum names in
 * lowercase, and whose platform, tablet and landscape columns match the device or are blank.
 * getProjection inspects the live table and selects access_restriction and access_effect only when
 * it has them. The constructor reads those two columns only when the cursor carries both. No state
 * is kept between calls; each query fetches the database from DatabaseProvider.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

import java.util.EnumSet;
import java.util.Locale;

import net.sqlcipher.database.SQLiteException;

public class ActionLink {

	public String id;
	public String title;
	public String pictureUrl;
	public ActionType actionType;
	public String actionValue;
	public String pictureSize;
	/**
	 * Stays null unless the cursor has both access columns, because the constructor reads them
	 * only together.
	 */
	public String accessRestriction;
	public String accessEffect;

	/**
	 * Expects a cursor positioned on a row shaped like getProjection, where serial is aliased as
	 * _id. Any exception in the first block, such as a missing column or an action_type that
	 * valueOf rejects, is logged and ends the block. Fields assigned before the failure keep their
	 * values, and the rest stay null.
	 */
	public ActionLink(Cursor cursor) {
		try
		{
			this.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			this.pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));
			// Stored values are lowercase, as getActionTypeList writes them. Upper-casing with
			// Locale.ROOT maps "rate_this_app" to RATE_THIS_APP whatever the device locale. A null
			// column makes toUpperCase throw, and the catch below absorbs it.
			this.actionType = ActionType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("action_type")).toUpperCase(Locale.ROOT));
			this.actionValue = cursor.getString(cursor.getColumnIndexOrThrow("action_value"));
			this.pictureSize = cursor.getString(cursor.getColumnIndexOrThrow("picture_size"));
		}
		catch (Exception e)
		{
			LogUtil.logVerbose("ActionLink", "Error in ActionLink constructor");
		}

		//possibly not all of the applications databases have the access_restriction, access_effect col in action_table
		if (cursor.getColumnIndex("access_restriction") != -1
				&& cursor.getColumnIndex("access_effect") != -1) {
			// The getColumnIndex checks above guarantee these OrThrow lookups find their columns.
			accessRestriction = cursor.getString(cursor.getColumnIndexOrThrow("access_restriction"));
			accessEffect = cursor.getString(cursor.getColumnIndexOrThrow("access_effect"));
		}
	}

	public enum ActionType
	{
		RSS, YOUTUBE, WEBSITE, HTML, PDF, ABOUTUS, BANNER, SUBGROUP, EMAIL, UAINBOX, AURASMA, GROUPME, ROW, COLUMN, BLANK, APP_PREFERENCES, RATE_THIS_APP, TELL_A_FRIEND, SEND_FEEDBACK, HTMLTILE
	}

	/**
	 * Returns only the distinct action types used on a page, not full rows. The cursor is handed
	 * back open for the caller to close.
	 */
	public static Cursor getActionLinks(String pageRef, boolean isTablet, boolean isLandscape)
	{
		String enumValues = getActionTypeList();

		QueryBuilder.Builder queryBuilder = new QueryBuilder.Builder();
		queryBuilder.table("action_links");
		queryBuilder.distinct(true);
		queryBuilder.columns(new String[] { "action_type" });
		queryBuilder.where("navigation_page_ref = ?", pageRef);
		queryBuilder.append(buildFilterClause(enumValues, isTablet, isLandscape));

		Database db = DatabaseProvider.getDatabase();
		Cursor cursor = db.query(queryBuilder.build());

		return cursor;
	}

	/**
	 * Builds the quoted IN list for buildFilterClause, for example 'rss','youtube',... in enum
	 * order. The empty-builder check puts a comma before every value except the first.
	 */
	private static String getActionTypeList()
	{
		StringBuilder enums = new StringBuilder();

		for (ActionType actionType : EnumSet.allOf(ActionType.class))
		{
			if (!enums.toString().equals(""))
				enums.append(",");

			enums.append("'");
			enums.append(actionType.name().toLowerCase(Locale.ROOT));
			enums.append("'");
		}

		return enums.toString();
	}

	public static Cursor getChildLinks(Context context, String actionLinkSerial, boolean isTablet, boolean isLandscape)
	{
		String enumValues = getActionTypeList();

		// The single ? binds actionLinkSerial to parent_ref. serial breaks ties between equal
		// sort_order values.
		String SQL = "SELECT " + getProjection().toCsv() + " FROM action_links" +
				" WHERE parent_ref = ?" +
				buildFilterClause(enumValues, isTablet, isLandscape) +
				" ORDER BY sort_order, serial";

		Database db = DatabaseProvider.getDatabase();
		Cursor cursor = db.rawQuery(SQL, new String[]{ actionLinkSerial });

		return cursor;
	}

	public static SqlCursorLoader getSectionsLoader(Context context, String actionSectionsRef, String parentRef, String navPageRef, boolean isTablet, boolean isLandscape)
	{
		// The loader runs the built query and its bound arguments against the readable database.
		QueryBuilder builder = buildQuery(context, actionSectionsRef, parentRef, navPageRef, isTablet, isLandscape);
		return new SqlCursorLoader(context, builder, DatabaseProvider.getDatabase().getReadableDatabase());
	}

	/**
	 * Each condition treats NULL as matching anything, and for navigation_page_ref 0 also matches
	 * anything. Arguments are added right after their ? in append order, so moving an append
	 * without its addArgument would misbind the values.
	 */
	private static QueryBuilder buildQuery(Context context, String actionSectionsRef, String parentRef, String navPageRef, boolean isTablet, boolean isLandscape) {
		QueryBuilder builder = new QueryBuilder();

		builder.append("SELECT ");
		builder.append(getProjection().toCsv());
		builder.append(" FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
		builder.addArgument(actionSectionsRef);
		builder.append(" AND (parent_ref IS NULL OR parent_ref = ?)");
		builder.addArgument(parentRef);
		builder.append(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
		builder.addArgument(navPageRef);
		builder.append(buildFilterClause(getActionTypeList(), isTablet, isLandscape));
		builder.append(" ORDER BY sort_order, serial");

		return builder;
	}

	private static ClassNameSet getProjection() {
		ClassNameSet projection =
				new ClassNameSet(
						"serial as _id",
						"title",
						"picture_url_android",
						"action_type",
						"action_value",
						"picture_size"
				);

		// A SELECT * cursor is opened only to inspect the table's columns, and the finally block
		// closes it. If either access column is missing, getColumnIndexOrThrow throws, the second
		// catch logs it, and the six-column projection is returned.
		Cursor cursor = null;

		try {
			Database database = DatabaseProvider.getDatabase();

			if (database != null) {
				cursor = database.rawQuery("SELECT * FROM action_links");

				if (cursor != null) {
					if (cursor.getColumnIndexOrThrow("access_restriction") != -1
							&& cursor.getColumnIndexOrThrow("access_effect") != -1) {

						projection =
								new ClassNameSet(
										"serial as _id",
										"title",
										"picture_url_android",
										"action_type",
										"action_value",
										"picture_size",
										"access_restriction",
										"access_effect"
								);

					}
				}
			}
		} catch (SQLiteException e) {
			LogUtil.logVerbose("ActionLink", "getProjection" + e.getMessage());
		} catch (Exception e) {
			LogUtil.logVerbose("ActionLink", "Error in getProjection");
		} finally {
			DbUtil.closeCursor(cursor);
		}

		return projection;
	}

	/**
	 * Lists the distinct sections holding links under ownerRef, with their names. A pageRef of
	 * "-1" drops the page condition. The LEFT JOIN keeps section refs that have no action_sections
	 * row, and their name is null.
	 */
	public static Cursor getSectionCursor(String ownerRef, String pageRef, boolean isTablet, boolean isLandscape) {
		QueryBuilder builder = new QueryBuilder();

		builder.append("SELECT DISTINCT action_sections_ref, name");
		builder.append(" FROM action_links a");
		builder.append(" LEFT JOIN action_sections s");
		builder.append(" ON s.serial = a.action_sections_ref");
		builder.append(" WHERE parent_ref = ? ");
		builder.addArgument(ownerRef);
		if (!TextUtils.equals(pageRef, "-1")) {
			builder.append(" AND navigation_page_ref = ?");
			builder.addArgument(pageRef);
		}
		builder.append(" AND action_sections_ref IS NOT NULL");
		builder.append(buildFilterClause(getActionTypeList(), isTablet, isLandscape));
		builder.append(" ORDER BY s.sort_order, s.serial");

		Database db = DatabaseProvider.getDatabase();
		Cursor cursor = db.query(builder);

		return cursor;
	}

	/**
	 * The clause starts with AND, so it must follow an existing WHERE condition. Example: a tablet
	 * in portrait gives tablet = '1' and landscape = '0', each also matching NULL or ''.
	 */
	private static String buildFilterClause(String actionTypes, boolean isTablet, boolean isLandscape) {
		return " AND action_type IN (" + actionTypes + ") AND (platform = 'android' OR " +
				"platform = 'all' OR platform IS NULL OR " +
				"platform = '') AND (tablet = '" +
				(isTablet ? 1 : 0) + "' OR tablet IS NULL OR tablet = '') " +
				"AND (landscape = '" + (!isLandscape ? 0 : 1) + "' OR landscape IS NULL OR landscape = '')";
	}
}
