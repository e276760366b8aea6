package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * Represents a venue category.
 * 
 */
public class VenueCategory extends Category {

	/**
	 * Creates a venue category object for lazy loading
	 * 
	 * @param serial
	 *            The serial
	 */
	public VenueCategory(long serial) {
		// The table name tells Category where this object's rows live.
		super("venue_category", serial);
	}

	/**
	 * Save selected categories.
	 * 
	 * 
	 * @param selectedCategorySerials
	 */
	public static void saveSelectedCategories(Context ctx,
			Set<Long> selectedCategorySerials) {
		UserPreferences prefs = UserPreferences.getDefault();
		// The key includes the current DataBootstrap serial, so each one keeps its own selection.
		// Serials are stored comma-joined, and an empty set stores "".
		prefs.putString("com.selbero.azimov.model.VenueCategory.SELECTED"
				+ DataBootstrap.getCurrentSerial(),
				TextUtils.join(",", selectedCategorySerials));
	}

	/**
	 * get category list loader.
	 * 
	 * @param ctx
	 * @param parentCategoryId
	 * @param selectedCategories
	 * @param topFilterId
	 *            The chosen top filter (a filter tab), -1 for all
	 * @return The loader
	 */
	public static SqlCursorLoader getCategoryListLoader(Context ctx,
			long parentCategoryId, String selectedCategories,
			boolean addAllCategory, long topFilterId) {

		return buildCategoryLoader(ctx, parentCategoryId, selectedCategories,
				addAllCategory, null, topFilterId);
	}

	/**
	 * Builds the category loader
	 * 
	 * @param ctx
	 *            The context
	 * @param parentCategoryId
	 *            The parent id
	 * @param selectedCategories
	 *            The selected categories
	 * @param addAllCategory
	 *            True to add an all section
	 * @param mapRegionId
	 *            The map region id
	 * @param topFilterId
	 *            The top filter id, -1 for all
	 * @return The loader
	 */
	public static SqlCursorLoader buildCategoryLoader(Context ctx,
			long parentCategoryId, String selectedCategories,
			boolean addAllCategory, Long mapRegionId, long topFilterId) {

		final QueryBuilder sb = buildCategoryQuery(ctx, parentCategoryId,
				selectedCategories, addAllCategory, mapRegionId, topFilterId);

		// return cursor loader
		return new SqlCursorLoader(ctx, sb);
	}

	/**
	 * Builds the category query
	 * 
	 * @param ctx
	 *            The context
	 * @param parentCategoryId
	 *            The parent id
	 * @param selectedCategories
	 *            The selected categories
	 * @param addAllCategory
	 *            True to add an all section
	 * @param mapRegionId
	 *            The map region id
	 * @param topFilterId
	 *            The top filter id, -1 for all
	 */
	public static QueryBuilder buildCategoryQuery(Context ctx,
			long parentCategoryId, String selectedCategories,
			boolean addAllCategory, Long mapRegionId, long topFilterId) {

		final QueryBuilder sb = new QueryBuilder();
		if (addAllCategory) {
			// This adds an "all" row with _id -1 and the total venue count in the second column.
			sb.append("SELECT -1 AS _id,"
					+ " (SELECT COUNT(serial) FROM venue),"
					+ " '" + ctx.getString(StringIds2.allVenuesLabel)
					+ "', '', -1, 0, 0, '' UNION ");
		}
		// @formatter:off
		sb.append("SELECT cat.serial AS _id, -1,"
				+ " cat.name, cat.picture_url,"
				+ " IFNULL(cat.sort_order, 0),");

		// Counts the leaf categories below this category.
		sb.append("(select count(1) from  venue_category c1 "
				+ "where ((c1.parent_ref = cat.serial "
				+ "and c1.serial "
				+ "not in (select parent_ref from venue_category)) "
				+ "or (c1.parent_ref in (select serial "
				+ "from  venue_category c1 where "
				+ "c1.parent_ref = cat.serial "
				+ "and c1.serial "
				+ "in (select parent_ref from venue_category))))");

		sb.append(") AS LEAF_COUNT,");
		// Counts the same set as LEAF_COUNT, limited to the comma-separated selected serials. A
		// null selection gives "IN ()", which counts 0.
		sb.appendFormat(
				"(select count(1) from  venue_category c1 "
						+ "where ((c1.parent_ref = cat.serial "
						+ "and c1.serial "
						+ "not in (select parent_ref from venue_category)) "
				+ "or (c1.parent_ref in (select serial "
				+ "from  venue_category c1 where "
				+ "c1.parent_ref = cat.serial "
				+ "and c1.serial "
				+ "in (select parent_ref from venue_category))))"
				+ " AND c1.serial IN (%s)"
				+ ") AS SELECTED_LEAF_COUNT", selectedCategories == null ? ""
				: selectedCategories);

		// When the column is missing, '' keeps the column positions the same.
		sb.append(Database.hasColumn("venue_category", "left_image_url") ? 
				" , cat.left_image_url" : ", ''");
		
		sb.append(" FROM venue_category cat");

		// Keeps only categories with a venue in the region, either directly or through a
		// subcategory. The LEFT join lets categories without subcategories match, and GROUP BY 1
		// removes the duplicate rows.
		if (mapRegionId != null) {
			sb.append(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");
			sb.append(" JOIN venue v ON v.venue_category_ref=cat.serial OR "
					+ "v.venue_category_ref=sub_cat.serial");

			sb.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region="
					+ mapRegionId);
		}

		sb.append(" WHERE 1 ");

		// -1 selects top-level categories, where parent_ref is NULL or 0.
		if (parentCategoryId == -1) {
			sb.append(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
		} else {
			sb.append(" AND cat.parent_ref=" + parentCategoryId);
		}

		// a chosen top filter keeps only its categories
		if (topFilterId > 0) {
			sb.append(" AND cat.top_filter_ref=" + topFilterId);
		}

		// Groups by _id and sorts by name case-insensitively, then by the second column.
		sb.append(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");

		// @formatter:on
		return sb;
	}

	/**
	 * Returns a count of the amount of categories
	 * 
	 * @param ctx
	 *            The context
	 * @return The count
	 */
	public static int countCategories(Context ctx) {

		return DatabaseProvider.getDatabase().queryInt(
				"venue_category", "COUNT(*)", null, null, null, null,
				null, 0);
	}

	/**
	 * Returns the name of a category
	 * 
	 * @param ctx
	 *            The context
	 * @return The name
	 */
	public static String getCategoryName(final Context ctx,
			final long categoryId) {

		return DatabaseProvider.getDatabase().queryString(
				"venue_category", "name",
				"serial=" + categoryId, null, null, null,
				null, null);
	}

	/**
	 * Returns the parent for a venue category
	 * 
	 * @param venueCategoryId
	 *            The category
	 * @return The parent
	 */
	public static long getParentSerial(final long venueCategoryId) {
		return Category.getParentRefBySerial("venue_category",
				venueCategoryId);
	}

	/**
	 * Returns the selected categories.
	 * 
	 * @param ctx
	 *            The context
	 * @return The categories
	 */
	public static Set<Long> getSelectedCategorySerials(final Context ctx) {
		// Get categories serials.
		Set<Long> selectedCategorySerials = new HashSet<Long>();
		// Reads the string written by saveSelectedCategories. "" gives an empty set, and a
		// non-numeric entry makes Long.valueOf throw NumberFormatException.
		String serialsString = UserPreferences
				.getDefault()
				.getString(
						"com.selbero.azimov.model.VenueCategory.SELECTED"
								+ DataBootstrap.getCurrentSerial(), "");

		if (serialsString.length() > 0) {
			String[] categorySerialSplit = serialsString.split(",");
			for (String categoryId : categorySerialSplit) {
				selectedCategorySerials.add(Long.valueOf(categoryId));
			}
		}

		return selectedCategorySerials;
	}

	/**
	 * Checks if there no categories
	 * 
	 * @param ctx
	 *            The context
	 * @return True if categories are missing, false otherwise
	 */
	public static boolean hasNoCategories(Context ctx) {
		return countCategories(ctx) == 0;
	}

	/**
	 * Returns the pin picture url
	 * 
	 * @return The pin picture url
	 */
	public String getPinPictureUrl() {
		return getString("pin_picture_url");
	}

	@Override
	public String getTypeCode() {
		return "vc";
	}

	@Override
	public String getDescription2() {
		return getString("picture_url");
	}

	@Override
	protected final void loadData() {
		// @formatter:off
		final String query = "SELECT name, picture_url, top_filter_ref"
				+ " FROM venue_category WHERE serial = ?1";
		// @formatter:on

		new VenueCategoryReader(query).hydrate2(this);

	}

	private static class VenueCategoryReader extends
			DataObject.ObjectHydrator {

		protected VenueCategoryReader(String query) {
			super(query);
		}

		@Override
		protected void readRow(DataObject dataObject, Cursor cursor)
				throws SQLException {

			final VenueCategory vc = (VenueCategory)dataObject;

			// Indices follow the SELECT order in loadData.
			vc.name = cursor.getString(0);
			vc.description = Database.getString(cursor, 1, null);
			vc.topFilterRef2 = cursor.getInt(2);
		}

	}

	/**
	 * The top level filter reference
	 */
	private int topFilterRef2;

}
