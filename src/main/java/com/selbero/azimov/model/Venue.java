package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.model.userdata.EventTypeFavorites;
import com.selbero.azimov.model.userdata.VenueFavorites;
import com.selbero.azimov.fragments.VenueFilterFragment;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * Represents a venue.
 * 
 */
public class Venue extends DataObject {

	// @formatter:off
	private String detailQuery = 
			"SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s " +
			" FROM venue %s WHERE serial = ?1";
	// @formatter:on

	// fields
	String street;
	/**
	 * Null until loaded or when the column is null; toLatLng also treats a zero coordinate as
	 * missing.
	 */
	Double latitude;
	Double longitude;

	/**
	 * Creates a venue object for lazy loading
	 * 
	 * @param venueId
	 *            The venue serial
	 */
	public Venue(long venueId) {
		// Only the serial is set here. Fields are filled by loadData the first time a getter calls
		// ensureLoaded.
		super(venueId);
	}

	/**
	 * Builds a cursor loader used to list top level venues. If category id is
	 * set then venues from that category are shown instead.
	 * 
	 * @param context
	 *            The context
	 * @param categoryId
	 *            The category id
	 * @return The cursor loader
	 */
	public static SqlCursorLoader buildVenueListLoader(Context context,
			final long categoryId) {

		// query
		final QueryBuilder sb = new QueryBuilder();
		sb.append("SELECT serial as _id FROM venue");

		// -1 means no category, so only top-level venues are listed (parent_ref 0 or NULL).
		if (categoryId != -1) {
			final Database db = DatabaseProvider.getDatabase();
			// Use many to many if available.
			if (Database.tableExists(db, "venue_venue_category_links")
					&& db.countRows("venue_venue_category_links") > 0) {
				// Use many to many
				sb.append(" JOIN venue_venue_category_links ON venue_venue_category_links.venue=venue.serial");
				sb.append(" WHERE venue_venue_category_links.venue_category=?");
				sb.addArg(String.valueOf(categoryId));
			} else {
				// Use one to many
				sb.append(" WHERE venue_category_ref=?");
				sb.addArg(String.valueOf(categoryId));
			}

		} else {
			sb.append(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
		}

		// The whatson filter is applied only when the column exists, so a schema without it lists
		// every matching venue.
		if (Database.hasColumn("venue", "show_whatson")) {
			sb.append(" AND show_whatson = 1");
		}

		sb.append(" ORDER BY name");

		// return cursor loader
		return new SqlCursorLoader(context, sb);
	}

	/**
	 * Returns a list of venues for the serials.
	 * 
	 * @param ctx
	 *            The context
	 * @param serials
	 *            The list of serials
	 * @return The loader
	 */
	public static SqlCursorLoader buildVenuesBySerialsLoader(Context ctx,
			Set<Long> serials) {

		// query
		final QueryBuilder sb = new QueryBuilder();
		// A null or empty set yields "IN ()", which SQLite evaluates as false, so no rows are
		// returned.
		sb.append("SELECT serial as _id FROM venue WHERE serial IN ("
				+ (serials == null ? "" : TextUtils.join(",", serials)) + ")");

		sb.append(" ORDER BY name");

		// return
		return new SqlCursorLoader(ctx, sb);

	}

	/**
	 * Checks if the venue has a mappable location.
	 * 
	 * @param latitude
	 *            The latitudue
	 * @param longitude
	 *            The longitude
	 * @param fullAddress
	 *            The address
	 * @return True if have all data to show on the map, false otherwise
	 */
	public static boolean hasMappableLocation(final Double latitude,
			final Double longitude, final String fullAddress) {
		// Both non-zero coordinates and a non-empty full address are required.
		return toLatLng(latitude, longitude) != null
				&& !TextUtils.isEmpty(fullAddress);
	}

	/**
	 * Creates a LatLng object from coordinates
	 * 
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 * @return The LatLng
	 */
	public static LatLng toLatLng(final Double latitude, final Double longitude) {
		// The null checks must come first, because comparing a null Double with 0 would unbox it
		// and throw. A zero on either axis counts as unset, so a point exactly on the equator or
		// prime meridian gives null.
		if ((latitude == null) || (longitude == null) || latitude == 0
				|| longitude == 0) {
			return null;
		}

		return new LatLng(latitude, longitude);
	}

	/**
	 * Loads venues to display on a map.
	 * 
	 * @param context
	 *            The context
	 * @param scheduleDate
	 *            The date to filter by
	 * @param mapRegionId
	 *            Optional region to filter by
	 * @param zoom
	 *            The zoom to filter by
	 * @param bounds
	 *            The bounds to filter by
	 * @return The cursor loader
	 */
	public static SqlCursorLoader buildVenueMapLoader(Context context,
			Date scheduleDate, long mapRegionId, float zoom,
			LatLngBounds bounds) {

		// filters
		QueryBuilder sb = buildVenueQuery(context, scheduleDate, mapRegionId,
				zoom, bounds);

		// return cursor loader
		return new SqlCursorLoader(context, sb);
	}

	/**
	 * Builds the venue query
	 * 
	 * @param context
	 *            The context
	 * @param scheduleDate
	 *            The date to filter by
	 * @param mapRegionId
	 *            Optional region to filter by
	 * @param zoom
	 *            The zoom to filter by
	 * @param bounds
	 *            The bounds to filter by
	 * @return The query
	 */
	public static QueryBuilder buildVenueQuery(Context context,
			Date scheduleDate, long mapRegionId, Float zoom, LatLngBounds bounds) {

		QueryBuilder sb = new QueryBuilder();

		// DISTINCT is needed because the event and event type joins can repeat a venue once per
		// matching row.
		sb.append("SELECT DISTINCT(v.serial) AS venue FROM venue v");
		if (scheduleDate != null) {
			sb.append(" LEFT JOIN event e ON e.venue=v.serial");
		}
		if (mapRegionId != -1)
			sb.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
		boolean isMyFavoritesOn = VenueFilterFragment.isMyFavoritesOn();
		if (isMyFavoritesOn) {
			// Alias e is joined only once. The day filter may already have added it, and a second
			// join under the same alias would break the query.
			if (scheduleDate == null) {
				sb.append(" LEFT JOIN event e ON e.venue=v.serial");
			}
			sb.append(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
		}
		// "WHERE 1" lets every later filter start with AND, whichever of them are present.
		sb.append(" WHERE 1");

		if (mapRegionId != -1) {
			sb.append(" AND vmrl.map_region=" + mapRegionId);
		}

		// The ocean map keeps subvenues. Every other map shows only top-level venues, where
		// parent_ref is NULL, 0 or empty.
		if (!DataBootstrap.isOceanMap(mapRegionId)) {

			// ignore subvenues for the map.
			sb.append(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
		}

		// category filters
		final String filters = buildCategoryFilter(context);
		sb.append(filters);

		// my favorites filters
		if (isMyFavoritesOn) {
			// A venue passes if it is a favorite itself, or if any of its events or event types
			// is.
			sb.append(" AND ( " + "v.serial IN ("
					+ VenueFavorites.getVenueSerials() + ")  OR "
					+ "e.serial IN (" + EventFavorites.getColumns()
					+ ")  OR " + "et.serial IN ("
					+ EventTypeFavorites.getEventTypeSerials()
					+ ") )");
		}

		// day filter.
		if (scheduleDate != null) {

			// This is a half-open one-day window: 86400000 ms = 24 h, so the second bound is the
			// same time on the next day. ?1 and ?2 bind in the order the args are added.
			sb.append(" AND e.time_start >= ?1 AND e.time_start < ?2");
			sb.addArg(Database.formatDate(scheduleDate));
			sb.addArg(Database.formatDate(new Date(scheduleDate.getTime() + 86400000L)));
		}

		// zoom
		if (zoom != null) {
			// An empty or NULL min_zoom falls back to 0 and max_zoom to 23. Example: min_zoom ''
			// and max_zoom '15' shows the venue only for zoom 0 to 15.
			sb.append(" AND "
					+ "IFNULL(CASE v.min_zoom"
					+ " WHEN '' THEN null ELSE v.min_zoom"
					+ " END, 0) <="
					+ zoom
					+ " AND "
					+ "IFNULL(CASE v.max_zoom"
					+ " WHEN '' THEN null ELSE v.max_zoom"
					+ " END, 23) >=" + zoom);
		}

		// bounds
		if (bounds != null) {
			// This is an inclusive box on both axes, built from the southwest and northeast
			// corners.
			sb.append(" AND " + "v.gps_long >= " + bounds.southwest.longitude
					+ " AND " + "v.gps_long <= " + bounds.northeast.longitude
					+ " AND " + "v.gps_lat >= " + bounds.southwest.latitude
					+ " AND " + "v.gps_lat <= " + bounds.northeast.latitude);
		}

		// Only load venues with show_whatson flag set to 1
		if (Database.hasColumn("venue", "show_whatson")) {
			sb.append(" AND show_whatson = 1");
		}

		return sb;
	}

	// Builds venue category filter.
	public static String buildCategoryFilter(Context ctx) {
		// Selected categories are OR-ed and wrapped in one AND group. Example: {3, 7} gives " AND
		// ( v.venue_category_ref=3 OR v.venue_category_ref=7 ) " in set order. An empty selection
		// returns "" and adds no category filter. The text assumes the venue table is aliased v.
		String filters = "";
		Set<Long> catSerials = VenueCategory.getSelectedCategorySerials(ctx);
		for (Long serial : catSerials) {
			// add any existing filters
			if (!filters.equals("")) {
				filters += " OR ";
			}
			// update
			filters += " v.venue_category_ref="
					+ serial + " ";
		}

		if (!filters.equals("")) {
			filters = " AND ( " + filters + " ) ";
		}

		LogUtil.logInfo("Venue", "Filters=" + filters);
		return filters;
	}

	/**
	 * Get the original serial of a venue from its serial.
	 * 
	 * @param venueSerial
	 *            The serial to get the original serial for
	 */
	public static String getOriginalSerial(long venueSerial) {
		// Null is passed as the fallback used when the venue has no row.
		return getStringSetting("SELECT original_serial FROM venue WHERE serial = '"
				+ venueSerial + "'", null);
	}

	/**
	 * Returns the venue serial for an original serial.
	 * 
	 * @param original
	 *            The original serial
	 * @return The serial
	 */
	public static long findSerialByKey(final String original) {
		return DataObject.findSerialByOriginal("venue", original);
	}

	/**
	 * Gets the latitude for the venue
	 * 
	 * @return The latitude
	 */
	public Double getLatitude() {
		ensureLoaded();
		return this.latitude;
	}

	/**
	 * Gets the longitude for the venue
	 * 
	 * @return The longitude
	 */
	public Double getLongitude() {
		ensureLoaded();
		return this.longitude;
	}

	/**
	 * Checks if the venue has a valid location
	 * 
	 * @return True if has a valid location, false otherwise
	 */
	public boolean hasValidLocation() {
		// The coordinates are read through the getters, which load the venue first.
		return Venue.hasMappableLocation(this.getLatitude(), this.getLongitude(),
				this.getFullAddress());
	}

	/**
	 * Checks if the venue is connected with a floor plan
	 * 
	 * @param context
	 *            The context
	 * @return True if venue is floor plan, false otherwise
	 */
	public boolean isFloorplanVenue(Context context) {

		// The column check comes first, so is_floorplan is only read on schemas that have it. Any
		// positive value counts as a floor plan.
		return Database.hasColumn(DatabaseProvider.getDatabase(),
				"venue", "is_floorplan")
				&& readInteger("is_floorplan", 0) > 0;
	}

	/**
	 * Returns the coordinates of the Venue.
	 * 
	 * @return The LatLng object
	 */
	public LatLng getLatLng() {
		ensureLoaded();
		return Venue.toLatLng(this.latitude, this.longitude);
	}

	/**
	 * Returns the max zoom
	 * 
	 * @return The max zoom
	 */
	public Float getMaxZoom() {

		// Returns null when max_zoom is empty or not a number.
		final String maxZoom = getString("max_zoom");
		if (!TextUtils.isEmpty(maxZoom)) {
			try {
				return Float.parseFloat(maxZoom);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		// default
		return null;
	}

	/**
	 * Returns the pin picture url
	 * 
	 * @return The pin picture url
	 */
	public String getPinPictureUrl() {
		return getString("pin_picture_url");
	}

	/**
	 * Returns the event type serial only when exactly one event type points at this venue. No
	 * match, several matches or any error gives 0.
	 */
	public long getRelatedIndexSerial() {
		long serial = 0;
		try {
			final Cursor c = DatabaseProvider.getDatabase()
					.rawQuery("SELECT et.serial"
							+ " FROM event_type et JOIN venue v ON et.venue_ref=v.serial"
							+ " WHERE v.serial=" + getSerial());

			if (c.getCount() == 1) {
				c.moveToFirst();
				serial = c.getLong(0);
			}

			// close cursor
			c.close();
		} catch (Throwable t) {
			LogUtil.logDebug("Venue.relatedIndexSerial()", t.toString());
		}

		return serial;
	}

	/**
	 * subvenues cursor loader
	 */
	public final SqlCursorLoader getSubvenuesLoader(final Context context) {
		// ?1 in the subvenue query is bound to this venue's serial. Any failure gives an empty
		// loader instead of throwing.
		try {
			return new SqlCursorLoader(context, DatabaseProvider.getDatabase()
					.getSqlDatabase(), getSubvenuesQuery(),
					new String[] { String.valueOf(getSerial()), });
		} catch (Throwable t) {
			LogUtil.logDebug("Venue.subvenuesCursorLoader()", t.toString());
			return SqlCursorLoader.createEmpty(context);
		}
	}

	public int getVenueCategoryRef() {
		// The value is -1 when there is no category. A fractional value is truncated by intValue.
		return getDoubleSetting(
				"SELECT venue_category_ref FROM venue WHERE serial = "
						+ this.getSerial(), -1.0).intValue();
	}

	@Override
	public boolean isSelectable() {
		return VenueFavorites.isSelectable(
				Controller.getInstance(), this.serial);
	}

	@Override
	public int getSpanCount(Context ctx, int defaultValue) {
		return VenueFavorites.getSpanCount(ctx, this,
				defaultValue);
	}

	@Override
	public void loadAsync() {
		// When enabled, a venue with a single related event type of the same name loads that event
		// type instead of itself.
		if (SettingsKt.isVenueFallthroughToEventType()) {

			final long relatedSerial = getRelatedIndexSerial();
			final EventType relatedEventType = new EventType(relatedSerial);

			// The serial check short-circuits, so no event type with serial 0 is asked for its
			// name.
			if (relatedSerial > 0
					&& name().equals(relatedEventType.name())) {
				relatedEventType.loadAsync();
			} else {
				super.loadAsync();
			}

		} else {
			super.loadAsync();
		}
	}

	@Override
	public void onShow(Context context) {
		VenueFavorites.onShow(this.serial);
	}

	@Override
	public void onHide(Context context) {
		VenueFavorites.onHide(this);
	}

	@Override
	public String getLabel() {
		return "/venue";
	}

	@Override
	public String getTypeName() {
		return "venue";
	}

	@Override
	public String getTableName() {
		return "venue";
	}

	@Override
	public String getTypeCode() {
		return "v";
	}

	@Override
	public String getSubtitle() {
		return this.getStringOr("subtitle", "");
	}

	/**
	 * Builds a full address from the parts
	 * 
	 * @return The full text address
	 */
	public final String getFullAddress() {
		// Layout example: street S, city C, empty province, country N, zip Z gives "S\nC\nN, Z". A
		// comma is added only when both parts of a pair are present.
		final CharSequence street = this.getStreet();
		final CharSequence city = this.getCity();
		final CharSequence province = this.getProvince();
		final CharSequence country = this.getCountry();
		final CharSequence zip = this.getZip();

		StringBuilder address = new StringBuilder(street);

		// city and province
		if (!city.equals("") || !province.equals("")) {
			if (!street.equals("")) {
				address.append("\n");
			}

			// hybrid inclusion of comma
			if (!city.equals("") && !province.equals("")) {
				address.append(city);
				address.append(", ");
				address.append(province);
			} else {
				address.append(city);
				address.append(province);
			}
		}

		// country and zip
		if (!country.equals("") || !zip.equals("")) {
			// The newline is added only if something was already written, so an address with no
			// street or city does not start with a blank line.
			if (!address.toString().equals("")) {
				address.append("\n");
			}

			// hybrid inclusion of comma
			if (!country.equals("") && !zip.equals("")) {
				address.append(country);
				address.append(", ");
				address.append(zip);
			} else {
				address.append(country);
				address.append(zip);
			}
		}

		return address.toString();
	}

	@Override
	protected final void loadData() {

		// Both %s slots, for extra columns and an extra join, are left empty here.
		final String query = String.format(detailQuery, "", "");
		new VenueReader(query).hydrate2(this);

	}

	/**
	 * Reads the city from the database
	 * 
	 * @return The city
	 */
	public String getCity() {
		return getStringOr("address_city", "");
	}

	/**
	 * Reads the country from the database
	 * 
	 * @return The country
	 */
	public String getCountry() {
		return getStringOr("address_country", "");
	}

	/**
	 * Reads the province from the database
	 * 
	 * @return The province
	 */
	public String getProvince() {
		return getStringOr("address_province", "");
	}

	/**
	 * Reads the zip from the database
	 * 
	 * @return The zip
	 */
	public String getZip() {
		return getStringOr("address_zip", "");
	}

	/**
	 * Returns the street of the venue
	 * 
	 * @return The street
	 */
	public String getStreet() {
		ensureLoaded();
		return this.street == null ? "" : this.street;
	}

	/**
	 * counts the number of events
	 * 
	 * @param useSubvenues
	 *            True to search sub venues
	 * @return The number of events
	 */
	public final int countEvents(final boolean useSubvenues) {
		final Database db = DatabaseProvider.getDatabase();
		int count = 0;

		if (db != null) {
			// @formatter:off
			String query = "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial=?";

			if (useSubvenues) {
				// Including subvenues adds a second placeholder, and both are bound to this
				// serial.
				query += " OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
			}

			String nb = String.valueOf(getSerial());

			// bindings
			String[] bindings;
			if (useSubvenues) {
				bindings = new String[] { nb, nb };
			} else {
				bindings = new String[] { nb, };
			}

			// @formatter:on

			// query
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(query, bindings);
				// COUNT returns one row, so the loop keeps that single value. On a null database
				// or a query error the result stays 0.
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}

			} catch (SQLiteException e) {
				LogUtil.logVerbose("Venue", "nb_" + "events" + ": "
						+ e.toString());
			} catch (IllegalStateException e) {
				LogUtil.logVerbose("Venue", "nb_" + "events" + ": "
						+ e.toString());
			} finally {
				DbUtil.closeCursor(cursor);
			}
		}
		return count;
	}

	/**
	 * get event types loader.
	 * 
	 * @param context
	 * @return The loader
	 */
	public SqlCursorLoader getEventTypesLoader(
			final Context context) {
		// @formatter:off
		// the query
		QueryBuilder sb = new QueryBuilder();
		// DISTINCT and GROUP BY are both needed because the category link join can repeat an event
		// type. COLLATE NOCASE applies only to the last ORDER BY term.
		sb.append("SELECT DISTINCT " + EventType.projection.toCsv()
				+ " FROM event_type");
		sb.append(" LEFT JOIN event_type_event_type_category_links"
				+ " ON event_type.serial=event_type_event_type_category_links.event_type");
		sb.append(" LEFT JOIN event_type_category"
				+ " ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		sb.append(" WHERE event_type.venue_ref = ? ");
		sb.addArg(Long.toString(getSerial()));
		sb.append(" GROUP BY event_type.serial");
		sb.append(" ORDER BY event_type_category.sort_order"
				+ ", event_type_event_type_category_links.group_name"
				+ ", event_type_category.name"
				+ ", event_type.sort_order"
				+ ", event_type.name"
				+ " COLLATE NOCASE");

		return new SqlCursorLoader(context, sb);

		// @formatter:on
	}


	public final SqlCursorLoader buildEventsLoader(
			final Context context) {

		// @formatter:off
		// the query
		QueryBuilder sb = new QueryBuilder();

		// Add allowed table if it's available.
		final boolean hasAllowed = Database.tableExists(
				DatabaseProvider.getDatabase(), "Allowed");

		// The allowed column is selected only when the Allowed table exists, and it is then
		// filtered below.
		final String allowed = hasAllowed ? ", allowed" : "";
		sb.append("SELECT DISTINCT " + Event.getEventColumns().toCsv()
				+ allowed + " FROM event");
		sb.append(" LEFT JOIN venue ON event.venue = venue.serial");
		sb.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

		if (SettingsKt.isCategoryColorInScheduleEnabled()) {
			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
				// LEFT keeps events without a colored category. Without it, the inner joins drop
				// those events.
				sb.append(" LEFT");
			}
			sb.append(" JOIN event_event_category_links AS main_event_event_category_links"
					+ " ON main_event_event_category_links.event = event.serial");

			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
				sb.append(" LEFT");
			}
			sb.append(" JOIN event_category AS main_event_category"
					+ " ON main_event_category.serial = main_event_event_category_links.event_category"
					+ " AND main_event_category.background_color<>''");
		}

		// use allowed if exists.
		if (hasAllowed) {
			sb.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}

		// A floor plan venue lists the events of its subvenues rather than its own.
		if (this.isFloorplanVenue(context)) {
			sb.append(" WHERE venue.parent_ref = ?");
		} else {
			sb.append(" WHERE venue.serial = ?");
		}

		// Only show events with WhatsOn flag set to 1
		if (SettingsKt.isVenueFilterWhatsonShown()) {
			sb.append(" AND event.show_whatson = 1 ");
		}

		// filter hidden objects if allowed table is available.
		if (hasAllowed) {
			// Rows with no Allowed entry (NULL) are kept. Only rows explicitly marked invisible
			// are dropped.
			sb.append(" AND (allowed != "
					+ FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		}

		sb.append(" GROUP BY event.serial");
		sb.append(" ORDER BY event.time_start");
		// This query has a single placeholder, so the serial can be added after the WHERE text is
		// built.
		sb.addArg(Long.toString(getSerial()));

		// event limit
		sb.append(" LIMIT " + SettingsKt.getVenueEventsQueryLimit());

		// @formatter:on

		return new SqlCursorLoader(context, sb);

	}

	public long getCurrentEventSerial2() {
		// -1 means no event is running now.
		long serial = -1;
		try {

			// The event must satisfy time_start <= now <= time_stop. SQLite's 'now' is UTC. If
			// several events overlap, LIMIT 1 returns an arbitrary one.
			String sqlStmt = "SELECT e.serial FROM event e "
					+ "JOIN venue v ON e.venue = v.serial"
					+ " AND e.time_start <= datetime('now') AND "
					+ "datetime('now') <= e.time_stop "
					+ "WHERE v.serial = "
					+ getSerial() + " LIMIT 1";

			Cursor c = DatabaseProvider.getDatabase().rawQuery(sqlStmt);
			if (c.moveToFirst()) {
				serial = c.getLong(0);
			}
			c.close();
		} catch (Exception e) {
			LogUtil.logTaggedErrorWithThrowable(
					"Venue", "getCurrentEventSerial()", e);
		}
		return serial;
	}

	/**
	 * Returns the query string for the subvenues of a parent venue.
	 * 
	 * @return query string
	 */
	private String getSubvenuesQuery() {

		// @formatter:off
		String sqlStmt = "select " + "serial as _id "
				+ "from venue "
				+ "where parent_ref = ?1 "
				+ "ORDER BY name COLLATE NOCASE";
		// @formatter:on

		return sqlStmt;
	}

	// Reader for venue.
	private static class VenueReader extends ObjectHydrator {

		protected VenueReader(String query) {
			super(query);
		}

		@Override
		protected void readRow(DataObject dataObject, Cursor cursor)
				throws SQLException {

			final Venue venue = (Venue)dataObject;

			// Indices follow detailQuery's SELECT order. Columns 4 and 5 (picture_url,
			// picture_big_url) are stored in description and summary.
			venue.name = Database.getString(cursor, 0, null);
			venue.street = Database.getString(cursor, 1, null);
			venue.latitude = Database.getDouble(cursor, 2);
			venue.longitude = Database.getDouble(cursor, 3);
			venue.description = Database.getString(cursor, 4, null);
			venue.summary = Database.getString(cursor, 5, null);
		}

	}

	public static String getDefaultTitle() {
		return SemanticStrings.venueNameFallback();
	}

}
