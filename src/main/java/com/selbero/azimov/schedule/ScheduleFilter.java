package com.selbero.azimov.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.CategoryPrefs;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.ScheduleFilterPrefs;
import com.selbero.azimov.model.ScheduleHours;
import com.selbero.azimov.model.UserPreferences;

import app.config.SettingsKt;
import app.component.shortcut.ProductManager;

import java.util.TimeZone;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The hour settings
 */
public class ScheduleFilter implements Serializable, Cloneable
{
	/**
	 * The excluded sessions are stored
	 */
	private Set<Long> excludedEventIds = new HashSet<Long>();

	/**
	 * Included event IDs
	 */
	private Set<Long> includedEventIds = new HashSet<>();

	/**
	 * The start time for the filter
	 */
	public long startTime;

	/**
	 * The start hour for the filter
	 */
	public int startHour;

	/**
	 * The end hour for the filter
	 */
	public int endHour;

	/**
	 * The filter index
	 */
	private int filterIndex = -1;

	/**
	 * The sort order, -1 when unset
	 */
	private long sortOrder = -1;

	/**
	 * This is true only when the legacy helper is enabled and the stored preference is on.
	 */
	private boolean filterEnabled;

	public ScheduleFilter()
	{
		// Every new instance reads its whole state from stored preferences.
		loadDefaults();
	}

	/**
	 * @param ids
	 * 		IDs
	 *
	 * @return true if the filter contains all the event IDs specified in the list
	 */
	public boolean containsAllIds(Set<Long> ids)
	{
		// Checks only the excluded set and ignores included ids. An empty argument returns true.
		return excludedEventIds.containsAll(ids);
	}

	/**
	 * @return true if the filter is default
	 */
	public boolean isDefault()
	{
		// A startTime and filterIndex of -1 are the unset values that reset() writes.
		return startTime == -1
			&& startHour == ScheduleHours.getDefaultStartHour()
			&& endHour == ScheduleHours.getDefaultStartHour() + 23
			&& excludedEventIds.isEmpty()
			&& filterIndex == -1
			&& !filterEnabled;
	}

	/**
	 * @return true if the filter is enabled
	 */
	public boolean isFilterEnabled()
	{
		return filterEnabled;
	}

	protected void loadDefaults()
	{
		Context ctx = Controller.getAppContext();

		startTime = CategoryPrefs.getStartTime(ctx);

		startHour = ScheduleHours.getStartHour();

		endHour = computeEndHour();

		// Replaces the empty set the field was initialised with.
		excludedEventIds = EventCategory.getExcludedIds(ctx);

		filterIndex = ScheduleFilterPrefs.getFilterIndex(ctx);

		// only check if we have a filter if the setting is enabled
		filterEnabled = ProductManager.getInstance().createLegacyHelper().isEnabled()
			&& UserPreferences.getDefault().getBoolean("pref_schedule_filter_on", false);
	}

	/**
	 * An end hour before the day start hour is moved into the next day by adding 24. For example,
	 * with the day starting at 5, 3 becomes 27, while 16 and 23 stay.
	 */
	private int computeEndHour()
	{
		int h = ScheduleHours.getEndHour();
		if( h < ScheduleHours.getDefaultStartHour() )
		{
			return h + 24;
		}

		return h;
	}

	/**
	 * Removes the event ID specified
	 *
	 * @param id
	 * 		ID
	 */
	public void removeEventId(long id)
	{
		excludedEventIds.remove(id);
		persistEventIds();
	}

	public void removeEventIds(Set<Long> serials)
	{
		excludedEventIds.removeAll(serials);
		persistEventIds();
	}

	protected void persistEventIds()
	{
		EventCategory.setExcludedIds(Controller.getAppContext(), excludedEventIds);
	}

	public void setEndHour(int endHour)
	{
		this.endHour = endHour;
		ScheduleHours.setEndHour(endHour);
	}

	/**
	 * Sets the new filter status
	 *
	 * @param enabled
	 * 		the boolean value for the filter
	 */
	public void setFilterEnabled(boolean enabled)
	{
		this.filterEnabled = enabled;
		UserPreferences.getDefault().putBoolean("pref_schedule_filter_on", enabled);
	}

	public void setFilterIndex(int filterIndex)
	{
		this.filterIndex = filterIndex;
		ScheduleFilterPrefs.setFilterIndex(Controller.getAppContext(), filterIndex);
	}

	public void setStartHour(int startHour)
	{
		this.startHour = startHour;
		ScheduleHours.setStartHour(startHour);
	}

	/**
	 * With commit false, the new start time lives only in this instance and is not written to
	 * preferences.
	 */
	public void setStartTime(long startTime, boolean commit)
	{
		this.startTime = startTime;
		if( commit )
		{
			CategoryPrefs.setStartTime(Controller.getAppContext(), this.startTime);
		}
	}

	/**
	 * The start time holds the top filter serial (-1 = all): the filter screen picks it from the top
	 * filter rows, the schedule tabs match it against CategoryPrefs' filter ids.
	 */
	public long getFilterSerial()
	{
		return startTime;
	}

	public void setFilterSerial(long serial, boolean commit)
	{
		setStartTime(serial, commit);
	}

	public void selectDay(int serial, boolean commit)
	{
		setStartTime(serial, commit);
	}

	public boolean isFiltered()
	{
		return !isDefault();
	}

	public void toggleFilterEnabled()
	{
		setFilterEnabled(!filterEnabled);
	}

	/**
	 * Add an event ID
	 *
	 * @param id
	 * 		ID that should be excluded.
	 */
	public void addEventId(long id)
	{
		excludedEventIds.add(id);
		persistEventIds();
	}

	/**
	 * Adds a collection of event IDs
	 *
	 * @param ids
	 * 		the Ids
	 */
	public void addEventIds(Set<Long> ids)
	{
		excludedEventIds.addAll(ids);
		persistEventIds();
	}

	/**
	 * Included ids live only in memory. They are never persisted, and neither reset nor
	 * clearEventIds empties them.
	 */
	public void addIncludedEventId(long serial)
	{
		includedEventIds.add(serial);
	}

	/**
	 * @param order
	 * 		The order to set
	 */
	public void setSortOrder(long order)
	{
		this.sortOrder = order;
	}

	/**
	 * Resets the schedule filter
	 */
	public void reset()
	{
		setStartTime(-1, true);
		setStartHour(ScheduleHours.getDefaultStartHour());
		setEndHour(ScheduleHours.getDefaultStartHour() + 23);
		setFilterIndex(-1);
		clearEventIds();
		setFilterEnabled(false);
	}

	/**
	 * Removes all event IDs
	 */
	public void clearEventIds()
	{
		excludedEventIds.clear();
		EventCategory.clearExcludedIds(Controller.getAppContext());
	}

	/**
	 * Clones this instance
	 */
	@Override
	public ScheduleFilter clone()
	{
		try
		{
			// super.clone copies fields shallowly. The excluded and included sets are then given their
			// own copies, so edits to the clone leave the original's sets alone.
			ScheduleFilter clone = (ScheduleFilter) super.clone();
			// clone the hash set
			clone.excludedEventIds = new HashSet<Long>(excludedEventIds);
			clone.includedEventIds = new HashSet<Long>(includedEventIds);
			return clone;
		}
		catch( CloneNotSupportedException e )
		{
			// Not reached, because the class implements Cloneable.
			return null;
		}
	}

	public Set<Long> getEventIds()
	{
		// Returns the live set. Changes made through it are not persisted.
		return excludedEventIds;
	}

	public int getEndHour()
	{
		return endHour;
	}

	public int getFilterIndex()
	{
		return filterIndex;
	}

	public int getStartHour()
	{
		return startHour;
	}

	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Converts this filter to an EventQuery
	 */
	public EventQuery buildFilter(long startTimestamp)
	{
		// Start the date for the query (0 represents NO date query)
		Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		startDate.setTimeInMillis(startTimestamp);

		// Need to check if the endHour is less than startHour
		// Example begin filter with 8 PM (20) and end filter with 3 AM (27)
		// In this case Endhour will be 27
		// Events are displayed based on start time so when converting into date
		// the end hour of filter would be less then start hour and we are looking for
		// sessions on next day
		// i.e. only consider those session which starting on the next day till 3 AM
		Calendar endDate = (Calendar) startDate.clone();
		if( this.endHour < this.startHour )
		{
			endDate.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Calendar.HOUR adds plain hours, so hours of 24 or more roll past midnight. Start 20 and
		// end 27 give 20:00 to 03:59 on the next day.
		startDate.add(Calendar.HOUR, this.startHour);
		endDate.add(Calendar.HOUR, this.endHour);
		endDate.add(Calendar.MINUTE, 59);

		String sortField = SettingsKt.getScheduleSortOrder("event.time_start, event.name");

		LogUtil.logVerbose("TIMES FILTER", "START " + startDate.getTime() + " END " + endDate.getTime());

		// A stored value of "0" means no custom order, so the default sort is used.
		if( sortField.equals("0") )
		{
			sortField = "event.time_start, event.name";
		}

		// Excluded and included ids are merged into one comma list. A comma separates them only
		// when both are non-empty, so "1,2" and "5" give "1,2,5".
		String eventIdString = TextUtils.join(",", this.excludedEventIds);
		String includedEventIdString = TextUtils.join(",", this.includedEventIds);
		if( eventIdString.length() > 0 && includedEventIdString.length() > 0 )
		{
			eventIdString += ",";
		}
		eventIdString += includedEventIdString;

		EventQuery query = new EventQuery();
		query.setStartTime(this.getStartTime());
		query.setEventIds(eventIdString);
		query.setFilterIndex(this.getFilterIndex());
		query.setFavoriteSerials(this.favoriteSerialsOrNull()); // apply the favorite filter when the filter is enabled
		query.setActiveOnly(true);
		query.setSortColumn(sortField);

		// -1 means unset and leaves the query's own sort order.
		if( sortOrder > -1 )
		{
			query.setSortOrder(sortOrder);
		}

		// A timestamp of 0 or less adds no date range to the query.
		if( startTimestamp > 0 )
		{
			query.setStartDate(startDate.getTime());
			query.setEndDate(endDate.getTime());
		}

		return query;
	}

	/**
	 * @return null if filter is not enabled
	 */
	private Long[] favoriteSerialsOrNull()
	{
		if( filterEnabled )
		{
			return FriendsDatabase.getInstance().getFavoriteSerials();
		}
		return null;
	}
}
