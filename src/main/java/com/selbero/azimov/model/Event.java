/*
 * Event is a database-backed schedule item that builds SQL cursor loaders listing events with
 * their venue, parent venue, optional category colours and an optional Allowed visibility table,
 * and formats start and stop dates for display using app settings and time zones. Instance getters
 * call ensureLoaded before reading fields, and loadData fills those fields through one
 * ObjectHydrator shared by all instances, whose readRow maps a fixed details select list onto the
 * fields. The list queries take their projection from getEventColumns, which is computed once and
 * cached statically until clearColumnCache is called, so its settings and schema checks only take
 * effect on a rebuild. Cursor helpers such as findCurrentPosition depend on that same projection
 * for their column indexes. EventActions adapts an event to the ItemDetails contract and forwards
 * reminder, calendar and favorite operations to EventFavorites.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.ActivityRecord;
import com.selbero.azimov.model.userdata.EventFavorites;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.payload.store.FavoriteStore;


import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

/**
 * Serializable event model keyed by serial; its static members hold the shared column cache and
 * the shared details loader used by every instance.
 */
public class Event extends DataObject implements Serializable {

	/**
	 * Columns as requested in getEventColumns()
	 */
	final protected static ClassNameSet BASE_COLUMNS = new ClassNameSet(//
			"event.serial _id",
			"event.name",
			"event.time_start",
			"event.time_stop",
			"event.show_whatson",
			"event.picture_url",
			"event.subtitle",
			"event.time_display",
			"event.access_restriction",
			"event.access_effect",
			"event.registration_requirement",
			"event.original_serial",
			"event.display_style",

			"event.tickets_url",
			"event.name_index",

			"venue.serial",
			"venue.address_street",
			"venue.name",
			"venue.gps_lat",
			"venue.gps_long",
			"venue.picture_url",
			"main_parent.name");

	/**
	 * Cached columns as requested in getEventColumns()
	 */
	private static ClassNameSet cachedColumns;

	public static enum EventPhase {
		PAST, NOW, FUTURE
	}

	/**
	 * Drops the cached projection so the next getEventColumns call rebuilds it, re-reading the
	 * settings flags and the column-existence checks.
	 */
	public static void clearColumnCache() {
		cachedColumns = null;
	}

	/**
	 * Formats a range with caller-supplied formats, pulling the four display flags from SettingsKt
	 * and the zone data from DateUtil, then leaves all decisions to formatDateRangeFull.
	 */
	public static String formatDateRangeIn(Date start, Date stop, SimpleDateFormat startSdf, SimpleDateFormat stopSdf,
			String custom) {
		return formatDateRangeFull(start, stop, startSdf, stopSdf, custom, //
				SettingsKt.isStartStopTimeDisplayed(), //
				SettingsKt.isDeviceTimeDisplayed(), //
				SettingsKt.isTimezoneAlwaysHidden(), //
				SettingsKt.isZeroMinutesHidden(), //
				DateUtil.getAppTimeZone(), //
				DateUtil.getDefaultTimeZone(), //
				DateUtil.currentZoneName(), //
				DateUtil.currentZoneTime()//
		);
	}

	/**
	 * Precedence: a non-empty custom string is returned unchanged; otherwise a null start yields
	 * the localized no-date text; otherwise start and stop are formatted and adjusted for zone
	 * differences. The Boolean flags are unboxed in the tests below, so none may be null.
	 */
	public static String formatDateRangeFull(Date start, Date stop, SimpleDateFormat startSdf, SimpleDateFormat stopSdf,
			String customDateString, Boolean isStartStopTimeDisplayed, Boolean isDeviceTimeDisplayed,
			Boolean isTimezoneAlwaysHidden, Boolean isZeroMinutesHidden, TimeZone appTimeZone,
			TimeZone defaultTimeZone, String currentZoneName, String currentZoneTime) {

		String result;

		// A custom string skips every later step, including the zero-minute stripping.
		if (!TextUtils.isEmpty(customDateString)) {
			result = customDateString;
		} else if (start != null) {

			// With start/stop display turned off the stop is discarded, so only the start is
			// formatted, both in the main text and in the device-time variant below.
			if (!isStartStopTimeDisplayed) {

				stop = null;

			}

			// Format Start date
			result = startSdf.format(start);

			// If there is a stop date, format that
			if (stop != null) {

				// Start and stop are joined by an en dash with a space on each side; replaceDash
				// swaps exactly this separator for a localized one.
				result = result.concat(" \u2013 " + stopSdf.format(stop));
			}

			// Compare the start date in the app time zone with the one in the
			// default time zone
			String startDateText = DateUtil.longDateFormat(appTimeZone).format(start);
			// The same instant is formatted with DateUtil.longDateFormat in the app zone and in
			// the device zone, and zone information is added only when the two texts differ.
			String defaultDateText = DateUtil.longDateFormat(defaultTimeZone).format(start);

			if (!defaultDateText.equals(startDateText)) {

				// Device-time mode replaces the whole result: the zone-difference prefix, the
				// start time (and stop time) in the device zone, then currentZoneName.
				if (isDeviceTimeDisplayed) {

					// Show the start time (and stop time) in the default time
					// zone instead
					String timeZonePre = DateUtil.formatZoneDiff(start, appTimeZone, defaultTimeZone)
							+ DateUtil.timeFormat(defaultTimeZone).format(start);

					if (null != stop) {

						timeZonePre += " \u2013 " + DateUtil.timeFormat(defaultTimeZone).format(stop);
					}

					// Built from scratch, so the date text formatted above is not part of this
					// variant.
					result = timeZonePre + " " + currentZoneName;

				} else if (!isTimezoneAlwaysHidden) {
					// Show time zone
					result = result + " " + currentZoneTime;
				}

			}

			// Removes every ':00' substring from the final text, e.g. '7:00 PM – 9:30 PM' becomes
			// '7 PM – 9:30 PM'.
			if (isZeroMinutesHidden) {
				result = result.replaceAll(":00", "");
			}

		} else {
			// No date specified
			result = Controller.getContext().getString(StringIds.noDate);

		}

		return result;

	}

	/**
	 * startTime and the fields below are filled by detailsLoader.readRow; the public getters call
	 * ensureLoaded before reading them.
	 */
	Date startTime;
	Date stopTime;
	/**
	 * Zero means no type came from the details row; getEventType then looks in
	 * event_event_type_links.
	 */
	int eventTypeSerial;
	int venueSerial;
	int topFilterSerial;
	private boolean showWhatsOn;
	private int registrationRequirement;
	private boolean isTba;
	private String groupEvent;
	/**
	 * Filled on first use by getCategorySerials and cached for the life of the instance.
	 */
	private List<String> categorySerials;
	/**
	 * Receives details_display_type in readRow, with 'e' as the fallback passed to
	 * Database.getString; getDetailsDisplayType returns it.
	 */
	private String tableAlias = "e";

	/**
	 * Opens the event's detail page.
	 */
	public void openEvent() {
		// Posts a NavigationRequest carrying this event to ActionDispatcher; whatever handles that
		// request performs the navigation.
		com.selbero.azimov.agenda.ActionDispatcher.post(new com.selbero.azimov.events.NavigationRequest(this));
	}

	/**
	 * Creates an event identified only by its serial; the other fields stay empty until a getter's
	 * ensureLoaded call fills them.
	 */
	public Event(long serial) {
		super(serial);
	}

	/**
	 * Returns true if the first date is after the second date, or if they are
	 * the same
	 * 
	 * @param first
	 *            Date Object
	 * @param second
	 *            Date Object
	 * @return Whether the first date is greater-than-or-equal the second date
	 */
	private boolean isAtOrAfter(Date first, Date second) {
		return first.after(second) || first.equals(second);

	}

	/**
	 * Returns true if the first date is before the second date, or if they are
	 * the same
	 * 
	 * @param first
	 *            Date Object
	 * @param second
	 *            Date Object
	 * @return Whether the first date is less-than-or-equal the second date
	 */
	private boolean isAtOrBefore(Date first, Date second) {
		return first.before(second) || first.equals(second);

	}

	/**
	 * Default range: the app-zone long date format for the start and the app-zone time format for
	 * the stop, so the stop shows only its time.
	 */
	public static String formatDateRange(Date start, Date stop, String custom) {

		return formatDateRangeIn(start, stop, DateUtil.longDateFormat(DateUtil.getAppTimeZone()),
				DateUtil.timeFormat(DateUtil.getAppTimeZone()), custom);
	}

	/**
	 * Produces a relative-day label followed by the start time in 'h:mm a z' form. The label comes
	 * from comparing the day-of-month numbers of now, tomorrow and yesterday in the app zone with
	 * the start's, using dayStartHour as the line between night and day; any other day falls back
	 * to a 'MMMdd' month-day text. Day matching compares only DAY_OF_MONTH values.
	 */
	private String formatStartRelative() {
		String start = "";
		int startDayRef = 0;
		int currentDayRef = 0;
		int startHour = 0;
		int currentHour = 0;
		// Hour splitting late night from the new day in the rules below, taken from
		// DateUtil.getWeekStart.
		int dayStartHour = DateUtil.getWeekStart();

		// get the current day ref
		Calendar now = Calendar.getInstance(DateUtil.getAppTimeZone());

		currentHour = now.get(Calendar.HOUR_OF_DAY);
		currentDayRef = now.get(Calendar.DAY_OF_MONTH);

		// get the start day ref
		Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The calendar holds the start instant and is then switched to the app zone, so the hour
		// and day read next are app-zone values.
		startCal.setTime(this.startTime);
		startCal.setTimeZone(DateUtil.getAppTimeZone());
		startHour = startCal.get(Calendar.HOUR_OF_DAY);
		startDayRef = startCal.get(Calendar.DAY_OF_MONTH);

		// get the tomorrow day ref
		Calendar tomorrowCal = Calendar.getInstance(DateUtil.getAppTimeZone());
		tomorrowCal.add(Calendar.DATE, 1);
		// Calendar.add rolls over month ends, so on the 31st of a month tomorrowDayRef becomes 1.
		int tomorrowDayRef = tomorrowCal.get(Calendar.DAY_OF_MONTH);

		// get the yesterday day ref
		Calendar yesterdayCal = Calendar.getInstance(DateUtil.getAppTimeZone());
		yesterdayCal.add(Calendar.DATE, -1);
		int yesterdayDayRef = yesterdayCal.get(Calendar.DAY_OF_MONTH);

		// pick the relative day label
		int weekday = -1;

		// today
		if (currentDayRef == startDayRef) {

			// if it is now
			if (startHour == currentHour) {
				// Same day and same hour counts as now, e.g. start 14:10 and current time 14:50
				// both give hour 14.
				weekday = StringIds.relativeNow;
			}
			// event spills over into today
			else if (startHour < dayStartHour && currentHour > dayStartHour) {
				// Example with dayStartHour 6: a start at 02:00 seen at 09:00 on the same date
				// gets the early-today label; the current hour must be strictly past dayStartHour.
				weekday = StringIds.relativeEarlyToday;
				// event is late in the day
			} else if (startHour > 17) {
				// Evening means start hours 18 to 23, since the test is startHour > 17.
				weekday = StringIds.relativeTonight;
				// it is early in the day
			} else if (currentHour < dayStartHour) {
				// Reached only for starts at or before 17:00 while the current hour is still
				// before dayStartHour.
				weekday = StringIds.relativeLaterToday;
				// whole day
			} else {
				// Remaining same-day case, e.g. a 10:00 start seen at 12:00 with dayStartHour 6.
				weekday = StringIds.relativeToday;
			}

			// tomorrow
		} else if (startDayRef == tomorrowDayRef) {

			// check if it starts tomorrow before the day starts
			if (startHour < dayStartHour && currentHour >= dayStartHour) {
				// A start in tomorrow's small hours seen from today's daytime reads as tonight,
				// e.g. start 01:00 tomorrow, current hour 20, dayStartHour 6.
				weekday = StringIds.relativeTonight;
			} else if (startHour > 17) {
				// Tomorrow evening uses the same hour-18-and-later rule as tonight.
				weekday = StringIds.relativeTomorrowNight;
			} else {
				weekday = StringIds.relativeTomorrow;
			}

		} else if (startDayRef == yesterdayDayRef) {

			// check if started late yesterday
			if (startHour > dayStartHour && currentHour < dayStartHour) {
				// A start after dayStartHour yesterday, viewed before dayStartHour today, reads as
				// last night.
				weekday = StringIds.relativeLastNight;
			} else if (startHour >= dayStartHour) {
				weekday = StringIds.relativeYesterday;
			} else {
				// Yesterday's starts before dayStartHour get a plain month-day text instead of a
				// label.
				start = new SimpleDateFormat("MMMdd", Locale.getDefault()).format(startCal.getTime());
			}

			// just show the month and day
		} else {
			start = new SimpleDateFormat("MMMdd", Locale.getDefault()).format(startCal.getTime());
		}

		// Set weekday if found
		if (weekday != -1) {
			// A picked label replaces the month-day text; labels come from the localized context.
			start = Controller.getLocalizedContext().getString(weekday);
		}

		// create the output format
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a z", Locale.getDefault());
		// The formatter is pinned to the app zone so the printed time and zone match the zone used
		// to choose the label.
		sdf.setTimeZone(DateUtil.getAppTimeZone());

		return start + " " + sdf.format(startCal.getTime());

	}

	/**
	 * Parses UTC date-time strings and formats them with formatDateRange; a null string becomes a
	 * null date, and a null start leads to the no-date text.
	 */
	public static String formatDateStrings(String startTime, String stopTime, String custom) {

		return formatDateRange(startTime == null ? null : DateUtil.parseUtcDateTime(startTime),
				stopTime != null ? DateUtil.parseUtcDateTime(stopTime) : null, custom);
	}

	/**
	 * Serials are numbers joined without quoting, while display types are escaped as string
	 * literals; an empty displayTypes array leaves the type filter out.
	 */
	public static SqlCursorLoader loadEventsBySerialsOfTypes(Context context, List<Long> serials, String[] displayTypes) {
		String where = " AND event.serial IN (" + TextUtils.join(",", serials) + ")";
		return loadEvents(context, displayTypes.length > 0
				? where + " AND event.details_display_type IN (" + toSqlList(displayTypes) + ")"
				: where);
	}

	public static SqlCursorLoader loadEventsBySerialString(Context context, String serials, String[] displayTypes) {
		// A null or empty string yields no parts; each comma-separated part is trimmed and then
		// quoted, so '12, 15' becomes '12','15'.
		String[] parts = TextUtils.isEmpty(serials) ? new String[0] : serials.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		String where = " AND event.serial IN (" + toSqlList(parts) + ")";
		return loadEvents(context, displayTypes.length > 0
				? where + " AND event.details_display_type IN (" + toSqlList(displayTypes) + ")"
				: where);
	}

	/**
	 * Joins values as escaped SQL string literals separated by commas; String.valueOf turns a null
	 * entry into the text null before quoting.
	 */
	private static String toSqlList(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
		}
		return sb.toString();
	}

	public static SqlCursorLoader loadEventsBySerials(Context context, List<Long> serials) {
		// Same as loadEventsBySerialsOfTypes without a display-type filter.
		return loadEvents(context, " AND event.serial IN (" + TextUtils.join(",", serials) + ")");
	}

	/**
	 * where is appended right after 'WHERE 1 ', so it must be empty or begin with an operator such
	 * as ' AND'; every caller in this class passes ' AND ...' clauses. The query is only wrapped
	 * in a SqlCursorLoader here, not run.
	 */
	public static SqlCursorLoader loadEvents(Context context, String where) {
		QueryBuilder query = new QueryBuilder();

		// The Allowed table is optional; when present its allowed column is selected and invisible
		// rows are filtered out below.
		boolean hasAllowed = Database.hasTable(DatabaseProvider.getInstance(), "Allowed");
		String allowedField = hasAllowed ? ", allowed" : "";

		query.append("SELECT " + getEventColumns().toCsv() + allowedField + " FROM event");
		query.append(" LEFT JOIN venue ON event.venue = venue.serial");
		query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

		// These joins feed the GROUP_CONCAT colour column that getEventColumns adds under the same
		// setting; without LEFT, events with no coloured category drop out of the list.
		if (SettingsKt.isCategoryColorInScheduleEnabled()) {
			boolean leftJoin = SettingsKt.isCategoryColorInScheduleLeftJoinAllowed();
			if (leftJoin) {
				query.append(" LEFT");
			}
			query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (leftJoin) {
				query.append(" LEFT");
			}
			query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
		}

		if (hasAllowed) {
			// Rows match on id plus type 'event', so Allowed entries for other item types are
			// ignored.
			query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}

		// Always start the where clause so that further conditions can be
		// appended with AND
		query.append(" WHERE 1 ");
		if (!TextUtils.isEmpty(where)) {
			query.append(where);
		}

		// NULL keeps events that have no Allowed row at all; only the explicit invisible status
		// hides an event.
		if (hasAllowed) {
			// Exclude "invisible" items
			query.append(" AND (allowed != " + FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		}

		// Grouping by serial folds the several rows per event produced by the category joins into
		// one, letting GROUP_CONCAT gather all colours.
		query.append(" GROUP BY event.serial");
		// Ties in start time are broken by name so the order is stable between loads.
		query.append(" ORDER BY event.time_start, event.name");

		return new SqlCursorLoader(context, query);
	}

	public static String getOriginalSerialOf(long serial) {
		// serial is a long, so the quoted literal holds only digits; null is passed as the
		// fallback value.
		return DataObject.getStringSetting("SELECT original_serial FROM event WHERE serial = '" + serial + "'", null);
	}

	public static String formatDateRangeLocal(Date start, Date stop, String custom) {
		SimpleDateFormat sdf = DateUtil.timeFormat(DateUtil.getAppTimeZone());
		return formatDateRangeIn(start, stop, sdf, sdf, custom);
	}

	public static long getEventTypeOf(long serial) {

		// Builds a separate Event just to read its type, which loads that event's details row
		// first.
		return new Event(serial).getEventType();
	}

	/**
	 * Picks the row to scroll to in a cursor built with getEventColumns. Returns 0 for a null or
	 * empty cursor or when the first row's event hasn't started; otherwise stops at an ongoing
	 * event less than half over and ending within four hours, or at the first event not yet
	 * started. If the loop runs out, the last row is chosen.
	 */
	public static int findCurrentPosition(Cursor cursor) {
		// Indexes come from the cached projection, so the cursor must have been built with the
		// same getEventColumns result.
		int startTime = getEventColumns().indexOfName("event.time_start");
		int stopTime = getEventColumns().indexOfName("event.time_stop");
		if (cursor != null && cursor.getCount() > 0) {

			Date start, stop;
			// prepare for loop
			cursor.moveToPosition(-1);

			long currMillis = System.currentTimeMillis();
			long startMillis, stopMillis;

			// iterate to find the current
			while (cursor.moveToNext()) {

				// attempt to parse the start time
				start = DateUtil.parseUtcDateTime(cursor.getString(startTime));
				stop = DateUtil.parseUtcDateTime(cursor.getString(stopTime));
				// A row whose start or stop doesn't parse is skipped.
				if (null == start || null == stop) {
					continue;
				}
				// normalize startMillis, stopMillis
				startMillis = start.getTime();
				stopMillis = stop.getTime();

				// go to the very first position if the very first event has
				// not started yet
				if (cursor.getPosition() == 0 && currMillis <= startMillis) {
					// Only row 0 can return early, so a list whose first event is still ahead
					// opens at the top.
					return 0;
				}

				// check if the start time is in the past and the stop time is
				// in the future
				if (startMillis <= currMillis && stopMillis >= currMillis) {

					long eventDuration = stopMillis - startMillis;
					// A stop before the start gives a negative duration, and the row is skipped.
					if (eventDuration < 0L) {
						// skip this event
						continue;
					}
					// A zero-length event happening right now is selected at once.
					if (0L == eventDuration) {
						break;
					}
					// stop at an ongoing event that is less than half over and
					// ends within four hours
					float remainingMillis = stopMillis - currMillis;
					// 3.6E06 converts milliseconds to hours. Example: an event from 10:00 to 12:00
					// at 10:30 has 1.5 h of 2 h left, ratio 0.75 and 1.5 under 4, so it is chosen;
					// at 11:30 the ratio is 0.25, so the loop moves on.
					if (remainingMillis / eventDuration > 0.5 && remainingMillis / 3.6E06F < 4.0F) {
						break;
					}
				}

				// reached the first event that has not started yet
				if (start.getTime() >= currMillis) {
					// Ongoing events that failed the test above never stop here, because their
					// start is before now.
					break;
				}
			}

			// return the current
			if (cursor.getPosition() < cursor.getCount()) {
				// After a break the position is in range; when moveToNext runs off the end the
				// position equals the count and is handled below.
				return cursor.getPosition();
			}
			// Exhausted loop: the last row is chosen, e.g. a count of 5 gives position 4.
			return cursor.getCount() - 1;

		}
		return 0;

	}

	/**
	 * Builds the projection once: the base columns, optional quick-play link subqueries, the
	 * grouped category colour column, and image and is_tba columns only where the schema has them.
	 * The result stays cached until clearColumnCache.
	 */
	public static ClassNameSet getEventColumns() {
		if (cachedColumns == null) {

			// A new set built from the base array keeps the additions below off the shared
			// BASE_COLUMNS.
			ClassNameSet eventColumns = new ClassNameSet(BASE_COLUMNS.toArray());

			// Conditionally, add quick play video and music columns
			if (SettingsKt.isQuickPlayScheduleListIconEnabled()) {

				// Each subquery is wrapped in parentheses and aliased so its link shows up as a
				// column of its own.
				eventColumns.add("(" + DataObject.dataExtensionQuery("videos", "event.serial", "event") + ") AS video_link");

				eventColumns.add("(" + DataObject.dataExtensionQuery("music", "event.serial", "event") + ") AS music_link");

			}

			if (SettingsKt.isCategoryColorInScheduleEnabled()) {

				// This aggregate needs the category joins and the GROUP BY event.serial that the
				// list queries add under the same setting.
				eventColumns.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
			}

			// Optional columns are selected only when the schema has them, so databases without
			// them still accept the query.
			if (Database.columnExists("event", "event.top_right_image_url")) {

				eventColumns.add("event.top_right_image_url");
			}

			if (Database.columnExists("event", "event.left_image_url")) {

				eventColumns.add("event.left_image_url");
			}

			if (Database.columnExists("event", "event.is_tba")) {

				eventColumns.add("event.is_tba");
			}
			// Stored only once fully built.
			cachedColumns = eventColumns;
		}
		return cachedColumns;
	}

	public static ClassNameSet getEventTypeColumns() {
		// The event type projection plus the entity's name aliased entity_name, which
		// buildEventTypesQuery sorts on.
		ClassNameSet entityColumns = new ClassNameSet(EventType.getProjection().toArray());
		entityColumns.add("entity.name entity_name");

		return entityColumns;
	}

	public static long getSerialByName(String name) {
		// Delegates to DataObject.findSerialByOriginal on the event table with name as the value
		// to match.
		return DataObject.findSerialByOriginal("event", name);
	}

	/**
	 * Returns category group names in category sort order, one per group. Returns null, never an
	 * empty array, when there are no rows, the cursor is null or the query throws.
	 */
	public static String[] getGroupNames(Context context) {
		String[] result = null;

		try {

			// IFNULL lists events without a group under the escaped search header text instead of
			// a null name.
			String query = "SELECT IFNULL(eecl.group_name," + DatabaseUtils.sqlEscapeString(SemanticStrings.searchEventHeaderM())
					+ ") FROM event e LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial LEFT JOIN event_category ec ON ec.serial = eecl.event_category GROUP BY eecl.group_name ORDER BY ec.sort_order, eecl.group_name";

			Cursor c = DatabaseProvider.getInstance().rawQuery(query, null);
			if (c != null) {

				if (c.getCount() > 0) {

					// The size of the string array should be the same as the
					// count
					result = new String[c.getCount()];

					// The array was sized from getCount, so each row has exactly one slot.
					int i = 0;
					while (c.moveToNext()) {

						result[i++] = c.getString(0);
					}
				}
				c.close();
			}
		} catch (Throwable e) {
			LogUtil.logDebugWithError("Event", ".groupNames()", e);
		}
		return result;
	}

	/**
	 * speakers is SQL text with one parameter that receives this serial; true only when the first
	 * column of the first row is above zero. Any failure is logged and yields false.
	 */
	public static boolean hasSpeakers(String speakers, long serial) {

		boolean result = false;

		try {

			Cursor c = DatabaseProvider.getInstance().rawQuery(speakers, new String[] { Long.toString(serial) });
			if (c != null) {

				if (c.getCount() > 0) {

					if (c.moveToFirst() && c.getInt(0) > 0) {

						result = true;
					}
				}
				c.close();
			}
		} catch (Throwable e) {
			LogUtil.logDebugWithError("Event", "hasSpeakers", e);
		}

		return result;
	}

	/**
	 * Null or empty entries are skipped, so {"a", "", "b"} becomes 'a', 'b'; a null or all-empty
	 * array gives an empty string.
	 */
	private static String quoteAndJoin(final String[] array) {
		StringBuilder sb = new StringBuilder();
		if (null != array) {

			for (String s : array) {

				if (null == s || s.length() <= 0) {
					continue;
				}

				if (sb.length() > 0) {
					sb.append(", ");
				}

				sb.append(DatabaseUtils.sqlEscapeString(s));

			}
		}
		return sb.toString();

	}

	/**
	 * Shared by all Event instances and built once by prepareDetailsQuery; its select order fixes
	 * the indexes readRow reads.
	 */
	private static DataObject.ObjectHydrator detailsLoader;

	/**
	 * Builds the details query only on the first call. The picture term maps an empty event
	 * picture_url to null so COALESCE falls back to the event type's picture. Any change to this
	 * select list must keep readRow's indexes in step.
	 */
	private void prepareDetailsQuery() {
		if (detailsLoader != null) {
			return;
		}

		// Join the event with event type so we can fall back to event
		// type's picture if the event does not have one
		String selectString = "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, COALESCE( CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END, et.picture_url ), e.top_filter_ref, e.show_whatson,"
				+ Database.columnOrDefault("event", "favoritable", "1", "e.favoritable") + ", e.registration_requirement,"
				+ Database.columnOrDefault("event", "is_tba", "0", "is_tba")
				+ ", e.group_event, e.picture_big_url, e.original_serial, e.details_display_type FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial WHERE e.serial = ?1";

		detailsLoader = new DataObject.ObjectHydrator(selectString) {
			@Override
			protected void readRow(DataObject object, Cursor cursor) throws SQLException {

				Event event = (Event) object;

				// Indexes follow the select list: 0 name, 1 start, 2 stop, 3 type, 4 venue, 5
				// picture.
				event.name = Database.getString(cursor, 0, null);
				event.startTime = Database.getDate(cursor, 1);
				event.stopTime = Database.getDate(cursor, 2);
				event.eventTypeSerial = cursor.getInt(3);
				event.venueSerial = cursor.getInt(4);
				// description holds the picture URL chosen by COALESCE, not text.
				event.description = Database.getString(cursor, 5, null);
				event.topFilterSerial = cursor.getInt(6);
				event.showWhatsOn = cursor.getInt(7) == 1;
				// Only an explicit '0' marks the event inactive; null or any other text counts as
				// active.
				event.active = !TextUtils.equals(cursor.getString(8), "0");
				// registration_requirement is read as text and parsed, falling back to 0.
				event.registrationRequirement = ParseUtils.parseInt(cursor.getString(9), 0);
				event.isTba = cursor.getInt(10) == 1;
				event.groupEvent = cursor.getString(11);
				// summary receives picture_big_url; getSummary falls back to the event type's big
				// picture when this is empty.
				event.summary = cursor.getString(12);
				event.originalSerial = cursor.getString(13);
				// details_display_type lands in tableAlias.
				event.tableAlias = Database.getString(cursor, 14, "e");

			}
		};
	}

	public static String replaceDash(String time) {

		// Replaces only the ' – ' separator that formatDateRangeFull produces with the localized
		// range separator.
		return time.replace(" \u2013 ", Controller.getContext().getString(StringIds.dateRangeSeparator));
	}

	/**
	 * Builds a query that loads the current event together with the other
	 * events of its group, sorted by start time
	 * 
	 * @param context
	 *            Context of the caller
	 * @return Query for the event and its group events
	 */
	private QueryBuilder buildEventQuery(Context context) {
		// Selects this event plus, when group_event is set, every event sharing it; the visibility
		// filter is added to both branches because an OR branch would otherwise bypass it.
		QueryBuilder query = new QueryBuilder();

		boolean hasAllowed = Database.hasTable(DatabaseProvider.getInstance(), "Allowed");
		String allowedField = hasAllowed ? ", allowed" : "";

		// Columns
		query.append("SELECT DISTINCT " + getEventColumns().toCsv() + allowedField + " FROM event");

		// Join
		if (hasAllowed) {
			query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}

		query.append(" LEFT JOIN venue ON event.venue = venue.serial");
		query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

		// Conditionally, add category ref in default schedule query
		if (SettingsKt.isCategoryColorInScheduleEnabled()) {
			// By default, retrieve the events that have categories, otherwise
			// returns each event with *every* category
			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {

				query.append(" LEFT");
			}

			// <LeftJoin> event_event_category_links as main <On> event.serial =
			// main.event
			query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
				query.append(" LEFT");
			}
			// <LeftJoin> event_category as main_event_category <On>
			// main_event_category.serial = main.event_category And
			// main.background_color <> ''
			query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");

		}

		// Where
		query.append(" WHERE event.serial = ?");

		if (hasAllowed) {
			// Exclude "invisible" items
			query.append(" AND (allowed != " + FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		}

		// Arguments are positional, so the serial must be added before the group_event argument.
		query.addArgument(Long.toString(getSerial()));

		// Check if there is a group_event
		String groupEvent = getGroupEvent();
		if (!TextUtils.isEmpty(groupEvent)) {

			// AND binds tighter than OR, so the Allowed filter is repeated inside this
			// parenthesized branch.
			query.append(" OR (event.group_event = ?" + (hasAllowed ? " AND (allowed != "
					+ FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)" : "") + ")");
			query.addArgument(groupEvent);

		}

		// Group by //
		query.append(" GROUP BY event.serial");

		// Order
		query.append(" ORDER BY event.time_start");

		return query;
	}

	public String getRelatedEvents() {
		// Reads the related_events column through DataObject.getString.
		return getString("related_events");
	}

	//
	// Event subtype getters   //
	//

	public SqlCursorLoader loadGroupEvents(Context context) {

		// The cursor lists this event and its group siblings in start order.
		return new SqlCursorLoader(context, buildEventQuery(context));
	}

	public SqlCursorLoader loadSponsors(Context context) {

		// ?1 is bound to this event's serial; DISTINCT drops duplicate link rows for the same
		// sponsor.
		String query = "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url  FROM sponsor_event_links as link JOIN sponsor ON link.sponsor = sponsor.serial  WHERE link.event = ?1";

		return new SqlCursorLoader(context, DatabaseProvider.getInstance().getDatabase(), query, new String[] { String.valueOf(getSerial()) });
	}

	public SqlCursorLoader loadChildEvents(Context context) {
		// Lists events linked as children of this one through event_event_links, with the schedule
		// projection, optional category joins and visibility filter, ordered by start time then
		// sort_order.
		QueryBuilder query = new QueryBuilder();

		boolean hasAllowed = Database.hasTable(DatabaseProvider.getInstance(), "Allowed");
		String allowedField = hasAllowed ? ", allowed" : "";

		// Columns
		query.append("SELECT DISTINCT " + getEventColumns().toCsv() + allowedField + " FROM event");

		// Join
		query.append(" JOIN event_event_links ON event_event_links.event_child = event.serial");

		// Conditionally, add category ref in default schedule query
		if (SettingsKt.isCategoryColorInScheduleEnabled()) {
			// By default, retrieve the events that have categories, otherwise
			// returns each event with *every* category
			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {

				query.append(" LEFT");
			}

			// <LeftJoin> event_event_category_links as main <On> event.serial =
			// main.event
			query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
				query.append(" LEFT");
			}
			// <LeftJoin> event_category as main_event_category <On>
			// main_event_category.serial = main.event_category And
			// main.background_color <> ''
			query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");

		}

		query.append(" LEFT JOIN venue ON event.venue = venue.serial");
		query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		if (hasAllowed) {
			query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}

		// Where
		query.append(" WHERE event_event_links.event_parent = ?");
		// The only positional argument, matching event_parent = ?.
		query.addArgument(Long.toString(getSerial()));

		if (hasAllowed) {
			// Exclude "invisible" items
			query.append(" AND (allowed != " + FavoriteStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		}

		// Order by
		query.append(" GROUP BY event.serial");
		query.append(" ORDER BY event.time_start , event.sort_order");

		return new SqlCursorLoader(context, query);
	}

	public Loader<Cursor> loadTickets(Context context) {
		QueryBuilder query = new QueryBuilder();

		// ?1 appears twice and is filled by the single argument; rows are this event and every
		// event sharing its group_event, kept only when price or tickets_url is non-empty.
		query.append("SELECT event.serial as _id,event.price as price, event.tickets_url as ticket_url,event.time_start as date,venue.name as venue  FROM event  LEFT JOIN venue ON event.venue = venue.serial WHERE (event.serial = ?1  OR group_event = (SELECT group_event from event WHERE event.serial = ?1))  AND (event.price <> '' OR event.tickets_url <> '')   ORDER BY time_start");

		query.addArgument("" + getSerial());

		return new SqlCursorLoader(context, query);

	}

	/**
	 * Returns stop minus start in milliseconds, or -1 when either is missing; 10:00 to 11:30 gives
	 * 5400000.
	 */
	public long getDurationMillis() {
		Date start = getStopTime(), stop = getStartTime();
		if (null == start || null == stop) {
			return -1L;
		}

		return start.getTime() - stop.getTime();
	}

	/**
	 * Reads event_type from the details row; when that is 0, looks it up in event_event_type_links
	 * and stores the result, so a result of 0 repeats the lookup on the next call.
	 */
	public int getEventType() {
		ensureLoaded();

		if (eventTypeSerial == 0) {

			eventTypeSerial = DataObject.getIntSetting("SELECT event_type FROM event_event_type_links WHERE event=" + getSerial(), 0);
		}

		return eventTypeSerial;
	}

	public Date getStartTime() {
		ensureLoaded();

		return startTime;
	}

	public Date getStopTime() {
		ensureLoaded();

		return stopTime;
	}

	public int getTopFilterSerial() {
		ensureLoaded();

		return topFilterSerial;
	}

	public long getVenueSerial() {
		ensureLoaded();

		return venueSerial;
	}

	/**
	 * Returns an open cursor of category serials that the caller must close, or null if the query
	 * throws.
	 */
	public Cursor queryCategories() {
		Cursor result = null;
		try {

			String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";
			result = DatabaseProvider.getInstance().rawQuery(query, new String[] { String.valueOf(getSerial()) });

		} catch (Throwable e) {
			LogUtil.logDebugWithError("Event", "categories()", e);
		}
		return result;
	}

	/**
	 * Returns false when any of the four times is missing. Touching endpoints count: with this
	 * event at 10:00-12:00, 12:00-13:00 overlaps via the first check and 09:00-10:00 via the
	 * second.
	 */
	public boolean overlaps(Event event) {
		if (event.startTime == null || event.stopTime == null || startTime == null || stopTime == null) {
			return false;
		}

		// if the other event starts at or after this event starts AND at or
		// before this event stops
		boolean doesOverlap = isAtOrAfter(event.startTime, this.startTime)
				&& isAtOrBefore(event.startTime, this.stopTime);

		// if the other event starts at the same time or before the current
		// event starts but the other event stops at or after our start
		if (isAtOrBefore(event.startTime, this.startTime) && isAtOrAfter(event.stopTime, this.startTime)) {

			doesOverlap = true;

		}

		return doesOverlap;

	}

	public SqlCursorLoader loadEventTypes(Context context) {

		// Unfiltered variant.
		return loadEventTypesFiltered(context, false);
	}

	public int getRegistrationRequirement() {
		ensureLoaded();
		return registrationRequirement;
	}

	public SqlCursorLoader loadEventTypesFiltered(Context context, boolean isFiltered) {

		return new SqlCursorLoader(context, buildEventTypesQuery(isFiltered));
	}

	//
	// event types related
	//


	public QueryBuilder buildEventTypesQuery(boolean isFiltered) {

		// Lists event types linked to this event together with their entity names. When filtered,
		// the display-type setting wins; the entity-name filter applies only when that setting
		// yields no values.
		QueryBuilder queryBuilder = new QueryBuilder();

		// Select
		queryBuilder.append("SELECT DISTINCT " + getEventTypeColumns().toCsv() + " FROM event_type");

		// From
		queryBuilder.append(" JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type");
		// The extra condition on event_type ties the entity to the same link row.
		queryBuilder.append(" LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial");

		// Join to event type category join
		queryBuilder.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		// Join eventtypecategory table
		queryBuilder.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		// Where
		queryBuilder.append(" WHERE event_event_type_links.event = ? ");

		if (isFiltered) {

			String displayTypes = SettingsKt.getDetailsDisplayTypeFilter();
			String[] objs = TextUtils.isEmpty(displayTypes) ? null : displayTypes.split(",");
			if (null != objs && objs.length != 0) {

				// quoteAndJoin drops empty entries, so a setting of 'a,,b' filters on 'a', 'b'.
				queryBuilder.append(" AND event_type.details_display_type IN (" + quoteAndJoin(objs) + ") ");
			} else {

				String entityNames = SettingsKt.getEntityNameFilter();
				String[] vals = TextUtils.isEmpty(entityNames) ? null : entityNames.split(",");
				if (vals != null && vals.length != 0) {

					queryBuilder.append(" AND entity.name IN (" + quoteAndJoin(vals) + ") ");
				}
			}

		}

		// Group
		queryBuilder.append(" GROUP BY event_type.serial");
		//Order

		queryBuilder.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, entity.sort_order, entity_name, event_type.sort_order, event_type.name_last COLLATE NOCASE, event_type.name COLLATE NOCASE");

		// The event serial fills the only parameter
		queryBuilder.addArgument(Long.toString(getSerial()));

		// One argument fills the only placeholder, event_event_type_links.event.
		return queryBuilder;
	}


	// category methods
	public List<String> getCategorySerials() {

		// Loads once and caches the list, even an empty one, so later calls never re-query; empty
		// serials are left out.
		if (null == categorySerials) {

			Cursor cur = queryCategories();
			categorySerials = new ArrayList<String>();
			try {

				// add the categories
				while (cur.moveToNext()) {

					String serial = cur.getString(0);

					if (!TextUtils.isEmpty(serial)) {
						categorySerials.add(serial);
					}

				}

			} catch (Exception e) {
				// Errors are logged, and the list filled so far stays cached.
				LogUtil.logVerboseWithError("Event", "Exception in getCategoriesSerials()", e);
			} finally {
				// Closed in finally so the cursor is released on both paths.
				if (null != cur) {
					cur.close();
				}
			}

		}
		return categorySerials;
	}

	/**
	 * Returns the first category of this event with a non-null background_color, or null when the
	 * column doesn't exist, nothing matches or the query fails. LIMIT 1 without ORDER BY leaves
	 * the choice to the database.
	 */
	public EventCategory getCategoryWithColor() {
		if (!Database.columnExists("event_category", "event_category.background_color")) {
			return null;
		}

		try {

			String query = "SELECT event_category.serial FROM event_category JOIN event_event_category_links ON event_category = event_category.serial WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";
			Cursor cat = DatabaseProvider.getInstance().rawQuery(query, new String[] { String.valueOf(getSerial()) });

			try {
				if (cat.getCount() > 0) {
					cat.moveToFirst();
					return new EventCategory(cat.getInt(0));
				}
			} finally {
				cat.close();
			}

		} catch (Throwable e) {
			LogUtil.logDebugWithError("Event", "getCategoryWithColor()", e);
		}
		return null;
	}

	public String formatDefaultRange() {
		return formatDateRange(getStartTime(), getStopTime(), null);
	}

	/**
	 * A non-empty time_display overrides the computed date range.
	 */
	public String getDisplayTime() {

		String timeDisplay = getTimeDisplay();

		if (TextUtils.isEmpty(timeDisplay)) {

			return formatDefaultRange();
		} else {

			return timeDisplay;
		}
	}

	//
	// favorites
	//

	@Override
	public boolean isSelectable() {
		// Selection state mirrors whether EventFavorites lists this serial as a favorite.
		return EventFavorites.isFavorite(serial);
	}

	/**
	 * Returns whatever EventFavorites.enqueueReminderJob returns for this event and flag.
	 */
	@Override
	public int getSpanCount(Context context, int flag) {
		return EventFavorites.enqueueReminderJob(this, flag);
	}

	/**
	 * Unless the detail event view is forced, an event for which TableRecord.showsOwnDetails is
	 * false loads its event type instead, and this event's own load is skipped.
	 */
	@Override
	public void loadAsync() {

		// check to load the item as an event or as an event type
		if (!SettingsKt.isDetailEventViewForced()) {
			// getEventTypeOf loads a separate Event just to read the type.
			long eventType = getEventTypeOf(serial);
			if (!TableRecord.showsOwnDetails(serial, eventType)) {

				new EventType(eventType).loadAsync();
				return;
			}
		}

		super.loadAsync();

	}

	@Override
	public String getOriginalSerial() {
		ensureLoaded();

		return originalSerial;
	}

	/**
	 * Fills the start_time_and_date_display tag with the relative start text and passes every
	 * other tag to DataObject.
	 */
	@Override
	protected String replacePlaceholder(Context c, String contents, Map<String, String> attributes, String match, String tagEntity, boolean doEncode) {

		if (tagEntity.equals("start_time_and_date_display")) {
			return contents.replace(match, formatStartRelative());
		}
		return super.replacePlaceholder(c, contents, attributes, match, tagEntity, doEncode);

	}

	/**
	 * For the venue sub-tag the value is column actualTag of this event's venue row, URL-encoded
	 * as UTF-8 when encode is set; other sub-tags go to DataObject.
	 */
	@Override
	protected String replaceColumnPlaceholder(String contents, Map<String, String> attributes, String match, String tagEntity, String subTag, String actualTag, boolean encode) {
		if (subTag.equals("venue")) {

			long venueRef = getVenueSerial();

			String value = new Venue(venueRef).getString(actualTag);
			if (encode) {
				try {
					// Java requires every platform to support UTF-8, so the catch below only logs.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {

					LogUtil.logDebugWithError("Event", "parseMatch", e);
				}
			}

			// replace the match of the text
			contents = contents.replace(match, value);

			return contents;
		} else {
			return super.replaceColumnPlaceholder(contents, attributes, match, tagEntity, subTag, actualTag, encode);
		}

	}

	/**
	 * Start as epoch milliseconds, or -1 when there is no start.
	 */
	public long getStartMillis() {
		ensureLoaded();

		if (null == startTime) {
			return -1L;
		}

		return startTime.getTime();
	}

	@Override
	public String getSummary() {
		ensureLoaded();
		// If there is no big picture, attempt to load the eventType's picture.
		if (TextUtils.isEmpty(summary)) {

			// Falls back to the event type's picture_big_url and stores it in summary, so the
			// query repeats only while the value stays empty.
			return summary = getStringSetting("SELECT et.picture_big_url  FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial WHERE e.serial = "
					+ getSerial(), null);
		}
		return summary;
	}

	public String getTimeDisplay() {

		// Returns an empty string when the event table lacks time_display, which makes
		// getDisplayTime use the computed range.
		if (!Database.hasColumn(DatabaseProvider.getInstance(), "event", "time_display")) {
			return "";
		}

		return getStringOr("time_display", "");
	}

	public String getGroupEvent() {
		ensureLoaded();
		return groupEvent;
	}

	/**
	 * Adapts an Event to ItemDetails: text fields come from fixed string resources, dates from the
	 * event's start and stop, and reminder, calendar and favorite operations are forwarded to
	 * EventFavorites.
	 */
	public static class EventActions implements ItemDetails {

		Event event;

		public EventActions(Event event) {
			this.event = event;

		}

		@Override
		public String getCategory() {
			return Controller.getContext().getString(StringIds.itemCategory);
		}

		@Override
		public String getDescription() {
			return Controller.getContext().getString(StringIds.itemDescription);
		}

		@Override
		public Date getDate() {
			return event.getStartTime();
		}

		@Override
		public String getImageUrl() {
			return event.getDescription2();
		}

		@Override
		public String getLabel() {
			return Controller.getContext().getString(StringIds.itemLabel);
		}

		@Override
		public String getName() {
			return Controller.getContext().getString(StringIds.itemName);
		}

		@Override
		public String getUrl() {
			// The venue's name when Venue.hasSerial is true, otherwise an empty string.
			DataObject venue = new Venue(event.getVenueSerial());
			return venue.hasSerial() ? venue.name() : "";
		}

		/**
		 * Upcoming means not past and not TBA; an event without a start is never past, so it
		 * counts as upcoming unless TBA.
		 */
		public boolean isUpcoming() {
			return !event.isPast() && !event.isTbaFlag();
		}

		@Override
		public boolean isRead() {
			return event.hasSerial();
		}

		@Override
		public Date getUpdatedDate() {
			return event.getStopTime();
		}

		@Override
		public boolean isCompleted() {
			return event.isPast();
		}

		@Override
		public String getKey() {
			return Controller.getContext().getString(StringIds.itemKey);
		}

		@Override
		public String getSummary() {
			return Controller.getContext().getString(StringIds.itemSummary);
		}

		@Override
		public String getCode() {
			return Controller.getContext().getString(StringIds.itemCode);
		}

		@Override
		public String getNote() {
			return Controller.getContext().getString(StringIds.itemNote);
		}

		@Override
		public String getSubtitle() {
			return event.name();
		}

		@Override
		public long getTimestamp() {
			return event.getSerial();
		}

		/**
		 * Returns the calendar event id stored by EventFavorites; isEnabled checks it.
		 */
		@Override
		public long getDuration() {
			return EventFavorites.getCalendarEventId(event);
		}

		@Override
		public void setStamp(int index, long value) {

			EventFavorites.setCalendarEvent(event, index, value);
		}

		@Override
		public int getIndex() {
			return EventFavorites.getReminder(event.getSerial());
		}

		@Override
		public boolean isVisible() {
			// Visible when EventFavorites reports a reminder value above zero.
			return getIndex() > 0;
		}

		@Override
		public boolean hasFlag(int index) {
			// Returns the result of EventFavorites.setReminder for this index.
			return EventFavorites.setReminder(event, index);
		}

		@Override
		public void setActive(boolean isActive) {

			EventFavorites.cancelReminders(event, isActive);
		}

		/**
		 * reset and clear both run the same favoriting step.
		 */
		@Override
		public void reset() {
			addFavorite();
		}

		@Override
		public void clear() {
			addFavorite();
		}

		@Override
		public int getCount() {
			return EventFavorites.getCalendarId(event);
		}

		public void addToCalendar(long startTime, String title, String description, long duration) {
			AgendaUtil.scheduleAlarm(startTime, title, description, duration);
		}

		/**
		 * Runs only when countRelated() is 0: enqueues the reminder job with flag 0 through
		 * getSpanCount, then posts a FAVORITED ModelGroup on the main-thread bus.
		 */
		private void addFavorite() {
			if (event.countRelated() == 0) {

				event.getSpanCount(Controller.getContext().getApplicationContext(), 0);
				MainThreadBus.post(new ModelGroup(com.selbero.azimov.favorites.FavoriteStatus.FAVORITED, event));
			}
		}

		/**
		 * True only when a positive calendar event id is stored and AgendaUtil still finds that
		 * calendar event.
		 */
		@Override
		public boolean isEnabled() {

			long id = getDuration();
			return (id > 0L && AgendaUtil.eventExists(id));

		}

	}

	@Override
	public String getTableName() {
		return "event";

	}

	/**
	 * Returns details_display_type from the details row via tableAlias, or 'e' when that column is
	 * null.
	 */
	@Override
	public String getDetailsDisplayType() {
		ensureLoaded();
		return tableAlias;
	}

	@Override
	public String getLabel() {

		return "/event";
	}

	@Override
	public String getTypeName() {

		return "event";
	}

	@Override
	public String getTypeCode() {

		return "e";
	}

	/**
	 * Each call saves a new record stamped with the current time through a fresh FavoriteStore.
	 */
	@Override
	public void onShow(Context context) {
		// The third argument is 0 here and 1 in onHide. That is the only difference
		// between the two records.
		ActivityRecord ar = new ActivityRecord<>(new Date(), this, 0);
		FavoriteStore fs = new FavoriteStore();
		fs.saveFavorite(ar, 0, null);
	}

	@Override
	public void onHide(Context context) {

		ActivityRecord ar = new ActivityRecord<>(new Date(), this, 1);
		FavoriteStore fs = new FavoriteStore();
		fs.saveFavorite(ar, 0, null);
	}

	/**
	 * Past means the start is before DateUtil.now(); an event without a start is never past, and
	 * an ongoing event already counts as past.
	 */
	public boolean isPast() {
		ensureLoaded();

		return startTime != null && startTime.before(DateUtil.now());
	}

	/**
	 * With no name of its own the event takes its event type's name and keeps it in name, so the
	 * type is loaded only once.
	 */
	@Override
	public String name() {
		ensureLoaded();

		return (name == null ? (name = new EventType(getEventType()).name()) : name);
	}

	public boolean isTbaFlag() {
		ensureLoaded();

		return isTba;
	}

	/**
	 * Builds the shared loader on first use, then fills this instance through hydrate2.
	 */
	@Override
	protected void loadData() {
		prepareDetailsQuery();
		detailsLoader.hydrate2(this);
	}

	@Override
	public ItemDetails getLayout() {

		return new EventActions(this);
	}
}
