/*
 * Builds SQL for attendee lists and reads single attendee rows from the database returned by
 * DatabaseAccessKt.getSqliteDatabase, handing list results back as SqlCursorLoader objects. The
 * search, category and filtered list queries share one rule when hasPermissionTables finds both
 * permission tables. Under that rule an attendee passes if it has no permission link, or a link
 * whose permission is in SyncPrefs.getPermissions, bound through bindAll; hasSerial applies the
 * same rule to one object. Name fields are filled lazily by the static LOADER through loadData.
 * openDataExtensions picks among aux_attendee_data, the current user's SyncPrefs data and
 * data_extensions, and every branch builds rows with the same nine columns.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.core.user.CredentialResolver;
import com.pritelor.core.user.ProfileData;
import com.pritelor.core.user.UserManager;
import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.services.SyncPrefs;

import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee is the data access class for the Attendee table.
 */
public class Attendee extends DataObject {

	public static int MODE_SIMPLE = 1;

	public static int displayMode;

	public static int MODE_DETAILED = 2;

	public static int MODE_COMPACT = 3;

	public static int MODE_FULL = 4;

	/**
	 * Filled together with lastName by LOADER.readRow, and read through getFirstName and
	 * getLastName, which call ensureLoaded first.
	 */
	String firstName;

	String lastName;

	public Attendee(long serial) {
		super(serial);
	}

	/**
	 * @return true if both the permission table and its attendee link table exist
	 */
	public static boolean hasPermissionTables() {
		// A null database means none is open, and the method then reports false instead of
		// querying.
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return false;

		SQLiteStatement stmt = null;
		boolean check = false;

		try {

			// One compiled statement serves both table names by rebinding parameter 1, so
			// sqlite_master is counted twice with a single compile.
			String sql = "SELECT COUNT(*) FROM " + "sqlite_master WHERE "
					+ "type = \"table\" AND tbl_name = ?";

			stmt = sqlDb.compileStatement(sql);
			stmt.bindString(1, "permission");
			long rows = stmt.simpleQueryForLong();
			check = rows > 0;

			// check junction
			stmt.bindString(1, "attendee_permission_links");
			rows = stmt.simpleQueryForLong();

			// Both counts must be positive; a permission table without the link table, or the
			// reverse, gives false.
			check = check && (rows > 0);

		} catch (SQLiteException e) {
			// A failed lookup counts as the tables being absent, so callers build their queries
			// without the permission joins.
			check = false;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}

		return check;
	}

	/**
	 * @param context
	 * @param keyword
	 * @return
	 */
	public static SqlCursorLoader searchAttendees(Context context,
			String keyword) {

		// With no open database an empty loader is returned, so callers still get a loader to
		// start.
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return SqlCursorLoader.createEmpty(context);

		QueryBuilder queryBuilder = new QueryBuilder();

		// The keyword is placed inside double-quoted literals below
		keyword = keyword.replace("\"", "\"\"");

		// Ranking and filtering happen in the inner select, and the outer select renames serial to
		// _id, the column name Android cursor adapters expect, and picks the shown columns.
		StringBuilder query = new StringBuilder();
		query.append("SELECT serial AS _id, first_name, last_name, picture_url, subtitle, bonus FROM (");

		query.append("SELECT DISTINCT *, ");
		StringBuilder bonusSQL = new StringBuilder();

		// Each LIKE(pattern, search) is SQLite's function form of search LIKE pattern, giving 1 or
		// 0, so the weights of every matching pattern add up. For keyword "ann" and search "ann
		// smith", "ann %" gives 140, "ann%" 75 and "%ann%" 25, for a bonus of 240. An exact "ann"
		// scores 300 + 75 + 50 + 25 = 450.
		bonusSQL.append(String.format(
				// 300
				" LIKE(\"%1$s\", search) * 300 + \n"
						// 140
						+ " LIKE(\"%1$s %%\", search) * 140 + \n"
						// 120
						+ " LIKE(\"%% %1$s %%\", search) * 120 + \n"
						// 80
						+ " LIKE(\"%% %1$s\", search) * 80 + \n"
						// 75
						+ " LIKE(\"%1$s%%\", search) * 75 + \n"
						// 50
						+ " LIKE(\"%%%1$s\", search) * 50 + \n"
						// 25
						+ " LIKE(\"%%%1$s%%\", search) * 25 ",
				keyword));

		StringBuilder likeSQL = new StringBuilder();
		// A row is kept only if search contains the whole keyword or, through the loop below, any
		// single word of it; SQLite LIKE ignores ASCII letter case by default.
		likeSQL.append(String.format("search LIKE \"%%%1$s%%\" \n", keyword));

		Pattern p = Pattern.compile("\\s");
		Matcher m = p.matcher(keyword);
		// Only a keyword with whitespace is split; each nonempty word adds another 25-point term
		// and an OR condition, so for "ann lee" a search holding both words gets two extra 25s.
		// The empty strings that split returns for repeated spaces are skipped.
		if (m.find()) {
			for (String word : keyword.split("\\s")) {
				if (TextUtils.isEmpty(word)) {
					continue;
				}

				bonusSQL.append(String.format(" + LIKE(\"%%%1$s%%\", search) * 25",
						word));
				likeSQL.append(String.format(" OR search LIKE \"%%%1$s%%\" \n", word));
			}
		}

		String intersect = "";
		boolean hasPermission = hasPermissionTables();
		// The permission values are bound here, before any SQL text reaches queryBuilder; argument
		// order still matches because these are the only placeholders in the statement.
		if (hasPermission){
			List<String> perms = SyncPrefs.getPermissions();
			intersect = " AND (p.permission IN ("
					+ bindAll(queryBuilder, perms)
					+ ") OR p.permission IS NULL)";
		}
		
		query.append(bonusSQL.toString() + " + 0 AS bonus ");
		query.append(" FROM ");
		query.append(" attendee AS a");
		// The LEFT JOINs keep attendees without a permission link, and for them p.permission is
		// NULL, which the intersect clause accepts.
		if (hasPermission){
			query.append(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee ");
			query.append(" LEFT JOIN permission AS p ON p.serial = apl.permission");
		}
		query.append(" WHERE");
		query.append(" a.active = 1");
		query.append(" AND a.first_name IS NOT NULL AND a.last_name"
				+ " IS NOT NULL AND a.first_name"
				+ " <> '' AND a.last_name"
				+ " <> '' ");
		// The keyword OR group is wrapped in parentheses so that the permission clause after it
		// applies to every keyword alternative.
		query.append(" AND ("+likeSQL.toString()+")"+intersect);
		query.append(" ORDER BY bonus desc, last_name asc");
		
		// The configured limit is parsed with -1 as the fallback, and only a value of 0 or more
		// adds LIMIT, so an empty setting returns every match.
		String limit = SettingsKt.getSearchResultsLimit();
		int limitValue = -1;
		if (UiUtils.isNotEmpty(limit)) {
			limitValue = ParseUtils.parseInt(limit, limitValue);
		}
		if (limitValue > -1) query.append(" LIMIT " + limitValue);

		// Closes the inner select, so ORDER BY and LIMIT apply inside it.
		query.append(")");
		queryBuilder.append(query.toString());

		LogUtil.logTaggedWarning("Attendee", "Search: " + query.toString());
		return new SqlCursorLoader(context, queryBuilder, sqlDb);
	}

	/**
	 * Query used get all attendees belonging to an attendee category.
	 */
	public static SqlCursorLoader getAttendeesInCategory(Context context,
			long categoryId, String hightlight) {

		// A null serial list makes queryAttendees add no serial restriction, leaving only the
		// category and the top filter.
		String attendees = null;
		return queryAttendees(context, categoryId, attendees, hightlight);
	}

	/**
	 * Query attendees that belong to a category and/or have a serial in a comma
	 * separated list.
	 */
	public static SqlCursorLoader queryAttendees(Context context,
			long categoryId, String attendeeAtoeList, String topFilter) {

		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return SqlCursorLoader.createEmpty(context);

		QueryBuilder queryBuilder = new QueryBuilder();

		String sql = "SELECT DISTINCT a.serial AS _id, a."
				+ "first_name, a.last_name, a.picture_url, a."
				+ "subtitle FROM attendee a ";

		// Arguments are added in the order their placeholders appear in the SQL text: category,
		// top filter, serial list, then permissions. A new clause must add its arguments at the
		// matching position.
		if (categoryId != -1) {
			sql += " JOIN attendee_category_links"
					+ " acl ON acl."
					+ "attendee = a."
					+ "serial AND acl."
					+ "category = ?";
			queryBuilder.addArg(Long.toString(categoryId));
		}

		// The whole topFilter string is bound as the single value inside IN ( ? ).
		if (!TextUtils.isEmpty(topFilter)) {
			sql += " JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref"+
					" AND atf.uid IN ( ? )";
			queryBuilder.addArg(topFilter);
		}
		
		boolean hasPermission = hasPermissionTables();
		if (hasPermission){
			sql += " LEFT JOIN attendee_permission_links AS apl ON a.serial = apl."+
					"attendee "+
					" LEFT JOIN permission AS p ON p.serial"+
					" = apl.permission";
		}
		

		sql += " WHERE a.active = 1";

		sql += " AND a.first_name IS NOT NULL AND a.last_name"
				+ " IS NOT NULL AND a.first_name"
				+ " <> '' AND a.last_name"
				+ " <> '' ";

		// Example: "12, 15" becomes the placeholders "?,?" bound to "12" and "15".
		if (attendeeAtoeList != null) {

			sql += " AND a.serial IN (" + bindAll(queryBuilder, splitSerials(attendeeAtoeList))
					+ ")";
		}

		if (hasPermission){
			List<String> perms = SyncPrefs.getPermissions();
			
			sql += " AND (p.permission IN ("
					+ bindAll(queryBuilder, perms)
					+ ") OR p.permission IS NULL)";
		}

		sql += " ORDER BY a.sort_order COLLATE NOCASE";

		queryBuilder.append(sql);

		return new SqlCursorLoader(context, queryBuilder, sqlDb);

	}

	/**
	 * Passes -1 as the category and a null top filter, so only the serial list, the active and
	 * name checks and the permission rule restrict the rows.
	 */
	public static SqlCursorLoader queryAttendeesByTopFilter(Context context, String attendees){
		long categoryId = -1;
		
		return queryAttendees(context, categoryId, attendees, null);
	}
	
	/**
	 * Passes -1 as the category, so the rows are restricted by the serial list and the details
	 * display types only.
	 */
	public static SqlCursorLoader queryAttendeesByDetailsType(Context context,
			String attendees, String [] type){
		long categoryId = -1;
		
		return queryAttendeesFiltered(context, categoryId, attendees, type);
	}
	
	/**
	 * Query attendees that belong to a category and/or have a serial in a comma
	 * separated list.
	 */
	public static SqlCursorLoader queryAttendeesFiltered(Context context,
			long categoryId, String attendeeAtoeList, String [] types) {

		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return SqlCursorLoader.createEmpty(context);

		QueryBuilder queryBuilder = new QueryBuilder();

		String sql = "SELECT DISTINCT a.serial AS _id, a."
				+ "first_name, a.last_name, a.picture_url, a."
				+ "subtitle FROM attendee a ";

		if (categoryId != -1) {
			sql += " JOIN attendee_category_links"
					+ " acl ON acl."
					+ "attendee = a."
					+ "serial AND acl."
					+ "category = ?";
			queryBuilder.addArg(Long.toString(categoryId));
		}

		boolean hasPermission = hasPermissionTables();
		if (hasPermission){
			sql += " LEFT JOIN attendee_permission_links AS apl ON a.serial = apl."+
					"attendee "+
					" LEFT JOIN permission AS p ON p.serial"+
					" = apl.permission";
		}
		

		sql += " WHERE a.active = 1";

		sql += " AND a.first_name IS NOT NULL AND a.last_name"
				+ " IS NOT NULL AND a.first_name"
				+ " <> '' AND a.last_name"
				+ " <> '' ";

		// types must not be null; an empty array drops the details_display_type filter, and its
		// arguments are bound after the category and before the serials, matching placeholder
		// order.
		if (types.length > 0) {

			sql += " AND a.details_display_type IN (" + bindAll(queryBuilder, Arrays.asList(types)) + ")";
		}

		if (attendeeAtoeList != null) {

			sql += " AND a.serial IN (" + bindAll(queryBuilder, splitSerials(attendeeAtoeList))
					+ ")";
		}

		if (hasPermission){
			List<String> perms = SyncPrefs.getPermissions();
			
			sql += " AND (p.permission IN ("
					+ bindAll(queryBuilder, perms)
					+ ") OR p.permission IS NULL)";
		}

		sql += " ORDER BY a.sort_order COLLATE NOCASE";

		queryBuilder.append(sql);

		return new SqlCursorLoader(context, queryBuilder, sqlDb);

	}

	/**
	 * @param aid
	 */
	public static void loadAttendee(final long aid) {
		// Only hands a new Attendee to ActionDispatcher.loadAsync, and returns without reading any
		// data itself.
		ActionDispatcher.loadAsync(new Attendee(aid));
	}

	public String getPictureBigUrl() {
		String bigUrl = getDataExtensionValue("picture_big_url");

		// When picture_big_url has no value, the result falls back to getBaseDisplayName, which is
		// the parent's getDescription2.
		return TextUtils.isEmpty(bigUrl) ? getBaseDisplayName() : bigUrl;

	}

	public String getBaseDisplayName(){
	    return super.getDescription2();
	}

	@Override
	protected Database getDatabase() {
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return null;
		Database db = new Database(sqlDb);
		return db;
	}

	@Override
	public String getLabel() {
		return "/attendee";
	}

	@Override
	public String getTypeName() {
		return "attendee";
	}

	/**
	 * Returns original_serial of the last matching row, or null when no database is open or no row
	 * matches; serial is a long, so it goes into the literal without escaping.
	 */
	public static String getOriginalSerial(long serial){
	    SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
	    if (sqlDb == null) return null;

	    QueryBuilder.Builder builder = new QueryBuilder.Builder();

	    builder.columns(new String[]{"original_serial"});
	    builder.table("attendee");
	    QueryBuilder queryBuilder = builder.build();

	    queryBuilder.append(" WHERE serial = '"+serial+"'");
	    Cursor cur = sqlDb.query(queryBuilder.getSql());

	    String s = null;
	    while (cur.moveToNext()){
	        s = cur.getString(0);
	    }
	    DbUtil.closeCursor(cur);

	    return s;
	}

    /**
     * Returns the serial of the last matching row, or -1 when no database is open or nothing
     * matches.
     */
    public static long getSerialByOriginal(String original){
        SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
        if (sqlDb == null) return -1;

        QueryBuilder.Builder builder = new QueryBuilder.Builder();

        builder.columns(new String[]{"serial"});
        builder.table("attendee");
        QueryBuilder queryBuilder = builder.build();

        // Quotes are doubled so the value stays inside the literal
        queryBuilder.append(" WHERE original_serial = '"+String.valueOf(original).replace("'", "''")+"'");
        // String.valueOf turns a null original into the text "null", which is then matched as a
        // literal value.
        Cursor cur = sqlDb.query(queryBuilder.getSql());

        long s = -1;
        while (cur.moveToNext()){
            s = cur.getLong(0);
        }
        DbUtil.closeCursor(cur);

        return s;
    }

	@Override
	public boolean isSelectable() {
		Context context = Controller.getContext();
		// An attendee counts as selectable exactly when AttendeeFavorites marks it as a favorite.
		return AttendeeFavorites.isFavorite(context, serial);
	}

	@Override
	public int getSpanCount(Context context, int x) {
		// Returns whatever AttendeeFavorites.cycleReminderState gives for this attendee and x.
		return AttendeeFavorites.cycleReminderState(context, this, x);
	}

	@Override
	public String getSummary() {
		// For the signed-in attendee the profile's big picture URL is used when profile data
		// exists; otherwise, and for everyone else, getPictureBigUrl decides.
		if (AttendeeApi.getInstance().isCurrentAttendee(this))
		{
			ProductManager productManager = ProductManager.getInstance();
            UserManager manager = productManager.getComponent(UserManager.class);
			ProfileData user = CredentialResolver.getProfileData(manager);
			if (user != null) {
				return user.getPictureBigUrl();
			}
		}

		return getPictureBigUrl();
	}

	@Override
	public String getDescription2() {
		// Same rule as getSummary, but returning the profile's picture_url.
		if (AttendeeApi.getInstance().isCurrentAttendee(this))
		{
            ProductManager productManager = ProductManager.getInstance();
            UserManager manager = productManager.getComponent(UserManager.class);
            ProfileData user = CredentialResolver.getProfileData(manager);
            if (user != null) {
                return user.getPictureUrl();
            }
		}

		return getBaseDisplayName();
	}

	/**
	 * @return
	 */
	public String getFirstName() {

		// ensureLoaded may call loadData, which fills firstName and lastName through LOADER.
		this.ensureLoaded();

		return this.firstName;
	}

	@Override
	public String getTypeCode() {
		return "a";
	}

    @Override
    public String getTableName() {
        return "attendee";
    }

    /**
     * ?1 is SQLite's numbered parameter for the serial, and readRow's column indexes 0 to 2 follow
     * this select list.
     */
    private static final ObjectHydrator LOADER = new ObjectHydrator(
            "SELECT first_name, last_name, picture_url FROM attendee WHERE serial = ?1") {
        @Override
        protected SQLiteDatabase openDatabase() {
            return DatabaseAccessKt.getSqliteDatabase();
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor cur) throws SQLException {
            Attendee attendee = (Attendee) dataObject;
            attendee.firstName = Database.getStringColumn(cur, 0, null);
            attendee.lastName = Database.getStringColumn(cur, 1, null);
            // name is "first last" when a last name exists and just the first name otherwise;
            // description takes picture_url.
            if (attendee.lastName != null) {
                attendee.name = attendee.firstName + " " + attendee.lastName;
            } else {
                attendee.name = attendee.firstName;
            }
            attendee.description = Database.getStringColumn(cur, 2, null);
        }
    };

    @Override
    protected void loadData() {
        // Without an open database no query runs and loaded is left false.
        if (DatabaseAccessKt.getSqliteDatabase() == null){
            loaded = false;
            return;
        }

        LOADER.hydrate2(this);
    }

	@Override
	public boolean hasSerial() {
		// The permission check runs only when the parent already reports a serial and both
		// permission tables exist; otherwise the parent's answer stands.
		boolean hasSerial = super.hasSerial();

		if (hasSerial && hasPermissionTables()){
			QueryBuilder queryBuilder = new QueryBuilder();

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT p.permission");
			sql.append(" FROM permission p");
			sql.append(" JOIN attendee_permission_links AS apl " +
					"ON p.serial = apl.permission");
			sql.append(" WHERE apl.attendee = ?");
			queryBuilder.append(sql.toString());
			queryBuilder.addArg(Long.toString(getSerial()));

			QueryBuilder query = queryBuilder;

			SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
			// With no open database the parent's answer is returned unchanged.
			if (sqlDb != null) {

				Cursor cursor = sqlDb.rawQuery(query.getSql(), query.getArgs());

				/** Any attendee without permissions set is left alone **/
				boolean hasPermission = (cursor.getCount() == 0);

				// Example: links "staff" and "vip" with user permissions ["vip"] give true on the
				// matching row; with ["guest"] every row fails and the result is false.
				if (!hasPermission){
					List<String> perms = SyncPrefs.getPermissions();
					/**
					 * Check for any permission to be in the users set
					 */

					while (cursor.moveToNext()){
						String permission = cursor.getString(0);
						hasPermission = perms.contains(permission);
						if (hasPermission){
							break;
						}
					}

				}

				hasSerial = hasPermission;
				DbUtil.closeCursor(cursor);
			}

		}

		return hasSerial;
	}
	
	/**
	 * @param key
	 * @return
	 */
	@Override
	public String getDataExtensionValue(String key) {
		
		// Returns null when no database is open, before the parent lookup runs.
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null)
			return null;
		String value = super.getDataExtensionValue(key);

		// Lookup order: the parent's value, then the aux table when aux sync is available, then
		// SyncPrefs user data for the signed-in attendee, each used only when the earlier value is
		// empty.
		if (AuxAttendeeSyncApi.isAvailable() && TextUtils.isEmpty(value)){
			value = getAuxDataExtensionByKey(key);
		}
		
		if (TextUtils.isEmpty(value)
				&& AttendeeApi.getInstance().getAttendeeId() == getSerial()){
			String userDataValue = SyncPrefs.getUserData(key);
			/**
			 * The value in prefs fills in a missing database value, but only
			 * for the user's own data, no one else.
			 */
			if (!TextUtils.isEmpty(userDataValue)) {
				value = userDataValue;
			}

		}

		return value;
	}

	public String getAuxDataExtensionByKey(String key){
		QueryBuilder queryBuilder = buildAuxQuery(key);

		String returnValue = null;
		Cursor cur = null;
		try {
			// Aux data is read from DatabaseHolder's database, not the attendee database; any
			// exception is logged and leaves cur null, so the method returns null.
			cur = DatabaseHolder.getInstance().getDatabase().rawQuery(queryBuilder.getSql(),
					queryBuilder.getArgs());
		} catch (Exception e){

			LogUtil.logTaggedError("Attendee", "getAuxDataExtensionByKey("+key+")");
		}

		if (cur != null) {

			if (cur.moveToFirst()) {
				// Column 1 is value in buildAuxQuery's select, and only the first row by
				// sort_order is used.
				returnValue = cur.getString(1);
			}

			cur.close();
		}

		return returnValue;
	}

	/**
	 * Selects nine columns at the same positions as buildDataExtensionQuery, so readers of
	 * openDataExtensions see one shape. table_name is matched against getTypeCode, which is "a".
	 */
	protected QueryBuilder buildAuxQuery(String key){
		QueryBuilder queryBuilder = new QueryBuilder();

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT sort_order as _id, value, title, " +
				"subtitle, link, picture_url, " +
				"table_name, serial_ref, serial");
		sql.append(" FROM ");
		sql.append("aux_attendee_data");
		sql.append(" WHERE ");
		sql.append("key = ?");
		sql.append(" AND table_name = ?");
		sql.append(" AND serial_ref = ?");
		sql.append(" ORDER BY sort_order");

		queryBuilder.append(sql.toString());

		queryBuilder.addArg(key);
		queryBuilder.addArg(getTypeCode());
		queryBuilder.addArg(Long.toString(getSerial()));

		return queryBuilder;
	}

	/**
	 * Looks up the display subtitle (or else the title) configured for a data
	 * extension key; falls back to the key itself.
	 */
	private String getDataExtensionSubtitle(String key) {
		// Example: options {"subtitle_txt":"Mobile","title_txt":"Phone"} return "Mobile" and
		// {"title_txt":"Phone"} return "Phone"; a missing row, empty options or invalid JSON
		// return key unchanged.
		Database db = DatabaseProvider.getDatabase();
		if (db != null) {
			QueryBuilder queryBuilder = new QueryBuilder();
			queryBuilder.append("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
			queryBuilder.addArg(key);
			try (Cursor cursor = db.query(queryBuilder)) {
				if (cursor.moveToFirst()) {
					String options = cursor.getString(0);
					if (!TextUtils.isEmpty(options)) {
						try {
							JSONObject json = new JSONObject(options);
							String text = json.optString("subtitle_txt");
							if (TextUtils.isEmpty(text)) {
								text = json.optString("title_txt");
								if (!TextUtils.isEmpty(text)) {
									key = text;
								}
							} else {
								key = text;
							}
						} catch (JSONException e) {
							LogUtil.logTaggedWarning("Attendee", e.getMessage());
						}
					}
				}
			}
		}
		return key;
	}

	/**
	 * @param key
	 * @return
	 */
	@Override
	public SqlCursorLoader openDataExtensions(String key) {

		Context context = Controller.getContext();
		SQLiteDatabase sqlDb = DatabaseAccessKt.getSqliteDatabase();
		if (sqlDb == null) {
			return SqlCursorLoader.createEmpty(context);
		}

		QueryBuilder queryBuilder;

		// When aux sync is available the aux table answers for every attendee, so the signed-in
		// user's prefs branch below is never reached.
		if (AuxAttendeeSyncApi.isAvailable()){
			queryBuilder = buildAuxQuery(key);
			return new SqlCursorLoader(context, queryBuilder,
					DatabaseHolder.getInstance().getDatabase());
		}

		// For the signed-in attendee a prefs value replaces the database rows unless
		// pref_read_profile_from_db is true.
		if (AttendeeApi.getInstance().getAttendeeId() == getSerial()
				&& !UserPreferences.getDefault().getBoolean(
						"pref_read_profile_from_db", false)) {

			String userDataValue = SyncPrefs.getUserData(key);
			/**
			 * The value in prefs is shown instead of the database value,
			 * but only for the user's own data, no one else.
			 */
			if (!TextUtils.isEmpty(userDataValue)) {
				/**
				 * Build a query here, don't load data from the server
				 */
				String subtitle = getDataExtensionSubtitle(key);

				queryBuilder = new QueryBuilder();
				// Builds one row with the same nine columns as the table queries: value in both
				// the value and title positions, the subtitle third, and empty strings and 0 for
				// the rest.
				String sql = "SELECT 0 as _id, ?, ?, " +
						"?, '', '', '', '', 0";
				queryBuilder.append(sql);
				queryBuilder.addArg(userDataValue);
				queryBuilder.addArg(userDataValue);
				queryBuilder.addArg(String.valueOf(subtitle));

				return new SqlCursorLoader(context, queryBuilder, sqlDb);
			}
		}

		// Reached for other attendees, for the signed-in attendee when the flag is set, or when
		// the prefs value is empty.
		queryBuilder = buildDataExtensionQuery(key);
		return new SqlCursorLoader(Controller.getContext(), queryBuilder,
				sqlDb);

	}


	/**
	 * @param key
	 * @return
	 */
	@Override
	protected QueryBuilder buildDataExtensionQuery(String key) {
		QueryBuilder queryBuilder = new QueryBuilder();

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT sort_order as _id, value, title, ");
		sql.append("subtitle, link, " +
				"picture_url, ");
		// The constant 'a' and -1 fill the positions buildAuxQuery takes from table_name and
		// serial, keeping both queries nine columns wide.
		sql.append("'a', serial_ref, -1");
		sql.append(" FROM ");
		sql.append("data_extensions");
		sql.append(" WHERE ");
		sql.append("key = ?");
		sql.append(" AND serial_ref = ?");
		sql.append(" ORDER BY sort_order");

		queryBuilder.append(sql.toString());
		queryBuilder.addArg(key);
		queryBuilder.addArg(Long.toString(getSerial()));

		return queryBuilder;
	}

	public String getLastName() {
		this.ensureLoaded();

		return this.lastName;
	}

	@Override
	public String getCategoryNames() {
		return "";
	}

	/**
	 * Appends one ? per value and adds each value as an argument in the same order, so three
	 * values give "?,?,?". An empty list yields one placeholder bound to an empty string, so the
	 * IN list always has an entry.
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

	/**
	 * Splits on commas and trims each part; an empty input gives one empty entry.
	 */
	private static List<String> splitSerials(String serialList) {
		List<String> serials = new ArrayList<>();
		for (String serial : serialList.split(",")) {
			serials.add(serial.trim());
		}
		return serials;
	}
}
