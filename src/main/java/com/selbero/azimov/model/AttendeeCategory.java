/*
 * Lists active attendee categories that have at least one linked attendee, narrowed by an optional
 * top filter and by the same permission rule the attendee queries use. Each category's title is
 * loaded by serial through a static hydrator. hasMultipleCategories runs the unfiltered list
 * synchronously and counts its rows, and equality compares serials.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.services.SyncPrefs;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * AttendeeCategory data class for the attendee_category table.
 * 
 */
public class AttendeeCategory extends DataObject {

	public AttendeeCategory(long serial) {
		super(serial);
	}

	// region static methods

	/**
	 * @param context
	 * @return
	 */
	public static boolean hasMultipleCategories(Context context) {
		// loadInBackground runs on the calling thread here; a thrown exception is logged and the
		// result is false, as it is when no database gives a null loader.
		SqlCursorLoader cursorLoader = getCategories(context);

		if (cursorLoader != null) {
			Cursor cursor = null;
			try {
				cursor = cursorLoader.loadInBackground();
			} catch (Exception e) {
				LogUtil.logTaggedErrorWithThrowable("AttendeeCategory",
						"atLeastTwoCategory", e);
			}

			if (cursor != null) {
				// True only for two or more category rows.
				boolean atLeast = cursor.getCount() > 1;
				cursor.close();
				return atLeast;
			}
		}
		return false;
	}

	/**
	 * @param context
	 * @return
	 */
	public static SqlCursorLoader getCategories(Context context) {
		String topFilter = null;

		return queryCategories(context, topFilter);
	}

	public static SqlCursorLoader queryCategories(Context context,
			String topFilter) {
		// Returns null, not an empty loader, when no database is open, so callers must check for
		// null.
		SQLiteDatabase db = DatabaseAccessKt.getSqliteDatabase();
		if (db == null)
			return null;

		QueryBuilder queryBuilder = new QueryBuilder();

		// The inner join to attendee_category_links drops categories without linked attendees, and
		// DISTINCT collapses the one row per link into one per category.
		String sql = "SELECT distinct ac.serial AS _id, ac."
				+ "title, ac.picture_url FROM attendee_category"
				+ " as ac JOIN attendee_category_links " +
						"AS acl on category = ac.serial";
		if (!TextUtils.isEmpty(topFilter)){
			sql += " JOIN attendee AS a ON acl.attendee = a.serial"+
					" JOIN attendee_top_filter AS atf ON a."+
					"attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE";
			// The top filter argument is added before the permission values, matching their
			// placeholder order in the SQL text.
			queryBuilder.addArg(topFilter);
		}
		
		boolean hasPermission = Attendee.hasPermissionTables();
		if (hasPermission){
			// Attendee is joined again as "at" so the permission rule also works without a top
			// filter; a category passes if any linked attendee has no permission link or one in
			// the user's set.
			sql += " JOIN attendee AS at ON acl.attendee = at.serial";
			sql += " LEFT JOIN attendee_permission_links AS apl ON at.serial = apl."+
					"attendee ";
					
			sql += " LEFT JOIN permission AS p ON p.serial = apl."+
					"permission";
		}

		sql += " WHERE ac.active = 1";

		if (hasPermission){
			List<String> perms = SyncPrefs.getPermissions();
			
			sql += " AND (p.permission IN ("
					+ bindAll(queryBuilder, perms)
					+ ") OR p.permission IS NULL)";
		}
		
		sql += " ORDER BY ac.sort_order, ac.title";

		queryBuilder.append(sql);

		return new SqlCursorLoader(context, queryBuilder, db);
	}

	// endregion

	// region instance method

	@Override
	protected Database getDatabase() {
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return null;
		Database db = new Database(sqlDb);
		return db;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact class is required, so subclass instances never compare equal, and only serial
		// is compared.
		if (o == null || (AttendeeCategory.class != o.getClass()))
			return false;
		DataObject as = (DataObject) o;
		if (this.serial != as.serial) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the name and marks the object as loaded.
	 */
	public void setName(String name) {
		loaded = true;
		this.name = name;
	}

	/** The ids a profile update sends under "categories": this category's. */
	public org.json.JSONArray getCategoryIds() {
		return new org.json.JSONArray().put(getSerial());
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String getLabel() {
		return "/attendees";
	}

	@Override
	public String getTypeName() {
		return "attendee_category";
	}

	@Override
	public String getTableName() {
		return "attendee_category";
	}

	// endregion

	// region loader

    /**
     * Loads the category title by serial.
     */
	private static final ObjectHydrator LOADER = new ObjectHydrator(
			"SELECT title FROM attendee_category WHERE serial"
					+ " = ?1") {

        @Override
        protected SQLiteDatabase openDatabase() {
            return DatabaseAccessKt.getSqliteDatabase();
        }

		@Override
		protected void readRow(DataObject dataObject, Cursor cursor) throws SQLException {
			AttendeeCategory object = (AttendeeCategory) dataObject;
			object.name = Database.getStringColumn(cursor,0, null);
		}

	};

	@Override
	protected void loadData() {
		// LOADER binds the serial to ?1 and readRow stores the title column in name.
		LOADER.hydrate2(this);
	}

	/**
	 * Appends one ? per value, adding each as an argument in order; an empty list yields one
	 * placeholder bound to an empty string.
	 */
	private static String bindAll(QueryBuilder queryBuilder, Iterable<String> values) {
		StringBuilder placeholders = new StringBuilder();
		for (String value : values) {
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			queryBuilder.addArg(value);
		}
		if (placeholders.length() == 0) {
			placeholders.append("?");
			queryBuilder.addArg("");
		}
		return placeholders.toString();
	}

	// endregion
}
