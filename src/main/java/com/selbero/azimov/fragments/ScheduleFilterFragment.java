package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.SelectableListAdapter;
import com.selbero.azimov.adapter.VenueCursorAdapter2;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.ViewUtil.DialogBuilder;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.CategoryPrefs;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.ScheduleHours;
import com.selbero.azimov.model.TabUtils;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.ScheduleFilter;
import com.selbero.azimov.view.AzimovListView;
import com.selbero.azimov.view.AzimovSwitch;
import com.selbero.azimov.view.RangeSeekBar;
import com.selbero.azimov.view.TabButtonBar;

import app.extensions.Strings;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Screen with the schedule filtering options.
 */
public class ScheduleFilterFragment extends BaseDataFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	private ScheduleFilter scheduleFilters;

	private SelectableListAdapter dayAdapter;
	private VenueCursorAdapter2 eventAdapter;

	// to keep state, default to not showing all
	private boolean showAllDays;
	// the selected eventId
	private long selectedEventId = -1;

	/**
	 * Notify the filters changed
	 */
	private void notifyFiltersChanged() {

		updateResetFilterButton();

		MainThreadBus.post(scheduleFilters);
	}

	/**
	 * Resets all of the filters
	 */
	private void resetFilters() {

		scheduleFilters.reset();

		notifyFiltersChanged();
	}

	// keeps track if the range was changed to make an update
	private boolean rangeChanged = false;

	/**
	 * Updates the text of the hour labels depending on the range selected by the
	 * hour slider, as well as adjusting the formatting depending on if it's 12 or 24 hour
	 * time
	 *
	 * @param start the start hour
	 * @param end the end hour
	 * @param is24HourFormat the format for the time as 24-hour or AM/PM
	 * @param startView the view showing the start hour
	 * @param endView the view showing the end hour
	 */
	private void updateHourLabels(
			final int start, final int end, final boolean is24HourFormat,
			final TextView startView, final TextView endView) {

		String startLabel = null;
		String endLabel = null;

		// Slider values run past midnight, up to the day start plus 23, so hours of 24 and up are
		// folded back: 27 becomes 3. Values under 24 are used as given.
		int start_ = start;
		if (start_ >= 24) {
			start_ %= 24;
		}

		int end_ = end;
		if (end_ >= 24) {
			end_ %= 24;
		}

		// The day boundary comes from DateUtil.getWeekStart(). The last hour is the one before it,
		// wrapping to 23 when it is 0. With 6 the day runs from 6 to 5; with 0 it runs from 0 to
		// 23.
		final int startHour = DateUtil.getWeekStart();
		final int endHour;
		if (startHour > 0) {
			endHour = startHour - 1;
		} else {
			endHour = 23;
		}

		// the whole day is selected, show a single all day label
		if (start_ == startHour && end_ == endHour) {
			startLabel = "";
			endLabel = Controller.getContext().getString(StringIds2.allDayLabel);
		} else {
			if (start_ == startHour) {
				startLabel = Controller.getContext().getString(StringIds2.startOfDayLabel);
			} else {
				startLabel = formatHour(start_, ":00", is24HourFormat);
			}

			if (end_ == endHour) {
				endLabel = Controller.getContext().getString(StringIds2.endOfDayLabel);
			} else {
				// The end hour is inclusive, so the label shows the last minute of that hour: an
				// end of 17 gives "17:59" or "05:59 PM".
				endLabel = formatHour(end_, ":59", is24HourFormat);
			}
		}

		startView.setText(startLabel);
		endView.setText(endLabel);
	}

	/**
	 * Formats the hour
	 *
	 * @param hour the hour to format
	 * @param suffix the minutes suffix for the hour
	 * @param is24HourFormat Whether or not to format the hour as 24 hours or AM/PM
	 * @return a string in the wanted format
	 */
	private static String formatHour(
			final int hour, final String suffix, final boolean is24HourFormat) {
		String formattedHour = null;
		try {
			// Parsing the hour into a Date lets one formatter choose between 24-hour and AM/PM
			// output. Locale.US keeps the digits and AM/PM markers fixed. Hour 13 with ":00" gives
			// "13:00" or "01:00 PM".
			final Date date = new SimpleDateFormat("H", Locale.US).parse(Integer.toString(hour));

			SimpleDateFormat simpleDateFormat;
			if (is24HourFormat) {
				simpleDateFormat = new SimpleDateFormat("HH" + suffix, Locale.US);
			} else {
				simpleDateFormat = new SimpleDateFormat("hh" + suffix + " a", Locale.US);
			}
			formattedHour = simpleDateFormat.format(date);
		} catch (ParseException e) {
			LogUtil.logTaggedErrorWithThrowable("ScheduleFilter_F", "formatHour", e);
		} finally {
			// When parsing fails, the label falls back to the raw hour plus the suffix, such as
			// "7:00", with no AM/PM marker.
			if (formattedHour == null) {
				formattedHour = hour + suffix;
			}
		}

		return formattedHour;
	}

	/**
	 * Checks whether or not any of the different filters are available, to help determine whether or
	 * not to push the filter fragment or not
	 *
	 * return whether or not any of the filters should be available
	 */
	private static boolean isFilterAvailable(final Context context) {
		// This leaves out the date filter; shouldShowFilters adds it.
		return isTabFilterEnabled() || isHourFilterEnabled()
					 || isEventFilterEnabled(context) || isFriendsFilterEnabled();
	}

	/**
	 * Checks if any of the filters or the date filter should be
	 * available
	 *
	 * return whether or not the filters should be available
	 */
	public static boolean shouldShowFilters(final Context context) {
		return isDateFilterEnabled() || isFilterAvailable(context);
	}

	// adds the show all toggle row
	private void addShowAllToggle(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {

		final View view = View.inflate(getAppContext(), ResourceIds3.toggleRow, null);

		final TextView labelView = (TextView) view.findViewById(ResourceIds2.rowLabel);
		final ImageView toggleView = (ImageView) view.findViewById(ResourceIds2.rowToggle);

		if (showAllDays) {

			labelView.setText(
					getString(StringIds2.hideDaysLabel)
			);

			toggleView.setImageResource(ResourceIds.hideDaysIcon);
		} else {

			labelView.setText(
					getString(StringIds2.showAllDaysLabel)
			);

			toggleView.setImageResource(ResourceIds.showAllDaysIcon);
		}

		// add the click listener
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				showAllDays = !showAllDays;

				// The label and icon are picked only when the row is built, so the whole list is
				// rebuilt to show the new state.
				setupContent();
			}
		});

		// add it to the adapter
		itemAdapter.addView(view, true);
	}

	// updates the selected state for a specific view
	private void updateSelectedState(final View view, final Set<Long> childIds) {
		if (view == null) {
			return;
		}

		final Boolean allSelected = scheduleFilters.containsAllIds(childIds);

		final View checkbox = view.findViewById(ResourceIds2.checkImage);

		// update the selected state
		checkbox.setSelected(allSelected);
		checkbox.setContentDescription(
				getString(allSelected ?
						StringIds2.selectedDescription : StringIds2.unselectedDescription)
		);
	}

	/**
	 * Setup the button that goes back to the parent category
	 */
	private void setupResetButton() {

		final View view = getView();

		if (view == null) {
			return;
		}

		final View resetButton = view.findViewById(ResourceIds2.backButton);

		if (hasSelectedEvent()) {

			resetButton.setVisibility(View.VISIBLE);

			resetButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {

					// A parent id of 0 means the category sits directly under the root, so the
					// screen returns to the root list (-1). Otherwise it moves up one level.
					final long parentId = EventCategory.getParentId(selectedEventId);

					if (parentId == 0) {
						// if this is a child at 1 level then we're done.
						selectedEventId = -1;
					} else {
						selectedEventId = parentId;
					}

					setupContent();
				}
			});

		} else {
			resetButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Add the event filter section
	 *
	 * @param itemAdapter the item adapter to add views to
	 */
	private void addEventFilterSection(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {

		final String eventTitle = !hasSelectedEvent() ?
				SemanticStrings.filterScreenCategories() : EventCategory.getNameById(selectedEventId);

		final DialogBuilder filterBuilder = DialogBuilder.create(getActivity(), eventTitle);
		filterBuilder.setPrimaryText("schedule_filter_");
		itemAdapter.addView(filterBuilder.build());

		// the element of the selected category
		final EventCategory element = new EventCategory(selectedEventId);

		// the ids of the child events
		final Set<Long> childIds = element.getLeafCategoryIds(getAppContext());

		View eventRow = null;

		// add the event row, only if this is not the root list
		if (hasSelectedEvent()) {
			// add the all events row
			final View allEventsRow = LayoutInflater.from(getActivity()).inflate(ResourceIds3.eventRow, null, false);

			final View iconView = allEventsRow.findViewById(ResourceIds2.icon);
			iconView.setVisibility(View.GONE);

			final ImageView imageView = (ImageView) allEventsRow.findViewById(ResourceIds2.checkImage);
			imageView.setImageDrawable(ThemeUtils.getThemedDrawable(getAppContext(), ResourceIds.allEventsIcon));

			// set the all events label
			final TextView textView = (TextView) allEventsRow.findViewById(ResourceIds2.title);
			textView.setText(StringIds2.allEventsLabel);

			// no arrow
			allEventsRow.findViewById(ResourceIds2.arrow).setVisibility(View.GONE);

			// no count
			final View countView = allEventsRow.findViewById(ResourceIds2.count);
			countView.setVisibility(View.GONE);

			// The all-events row shows as checked only when every child id is already in the
			// filters.
			updateSelectedState(allEventsRow, childIds);

			allEventsRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View checkbox = v.findViewById(ResourceIds2.checkImage);
					final Boolean active = !checkbox.isSelected();

					checkbox.setSelected(active);
					checkbox.setContentDescription(getString(active ? StringIds2.selectedDescription : StringIds2.unselectedDescription));

					// The all-events row adds or removes the whole child id set in one step.
					if (active) {
						scheduleFilters.addEventIds(childIds);
					} else {
						scheduleFilters.removeEventIds(childIds);
					}

					notifyFiltersChanged();
				}
			});

			itemAdapter.addView(allEventsRow, true);
			eventRow = allEventsRow;
		}
		// This is an effectively final copy for the click listener. It is null at the root, where
		// updateSelectedState returns at once.
		final View eventRow_ = eventRow;

		// get additional events for that selectedEventId
		eventAdapter = new VenueCursorAdapter2(getActivity(), "event",
				// click listener
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						// get the tag, this is the categoryId
						final Object tag = v.getTag();
						if (tag != null && tag instanceof Long) {
							final long id = (Long) tag;

							final View checkbox = v.findViewById(ResourceIds2.selection_icon);

							// A visible checkbox marks a selectable leaf, which is toggled in
							// place. A hidden one marks a category with children, and clicking it
							// opens that level instead.
							if (checkbox.getVisibility() == View.VISIBLE) {
								final Boolean active = !checkbox.isSelected();
								checkbox.setSelected(active);
								checkbox.setContentDescription(getString(active ? StringIds2.selectedDescription : StringIds2.unselectedDescription));

								if (active) {
									scheduleFilters.addEventId(id);
								} else {
									scheduleFilters.removeEventId(id);
								}

								notifyFiltersChanged();

								// update the selected state to see if all the children are selected or not
								updateSelectedState(eventRow_, childIds);

								updateSelectionCount(childIds);

								updateResetFilterButton();
							} else {
								// go to child level
								selectedEventId = id;

								setupContent();
							}
						}
					}
				}, scheduleFilters.getEventIds()
		);
		itemAdapter.addAdapter(eventAdapter);

		// set the color of the selection count
		View view = getView();
		if (view != null) {
			final TextView countView2 = (TextView) view.findViewById(ResourceIds2.selectionCount);
			final ThemeUtils.ColorBuilder builder = ThemeUtils.ColorBuilder.from(getAppContext());
			builder.setAttribute(StringIds.colorAccent);
			final Integer color = builder.build();
			if (color != null) {
				countView2.setTextColor(color);
			}
		}

		// update the selection count
		updateSelectionCount(childIds);

		// restart the loader
		restartEventLoader();
	}

	/**
	 * Updates the reset filter button. The button is shown if any of the filters have been changed and
	 * they are not the default filters.
	 */
	private void updateResetFilterButton() {

		// get the the view
		final View view = getView();

		if (view == null) {
			return;
		}

		// the reset button
		final View resetButton = view.findViewById(ResourceIds2.resetButton);

		// hidden for the default filters or when a category is selected
		if (scheduleFilters.isDefault() || hasSelectedEvent()) {
			resetButton.setVisibility(View.GONE);
		} else {
			resetButton.setVisibility(View.VISIBLE);
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetFilters();
				}
			});
		}
	}

	// adds the hour filter section
	private void addHourRangeSection(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {

		// grab the context
		final Context context = Controller.getContext();

		// Get some accessibility info
		final AccessibilityManager accessibilityManager =
				(AccessibilityManager) getActivity()
						.getSystemService(Context.ACCESSIBILITY_SERVICE);

		final boolean isAccessibilityEnabled = accessibilityManager.isEnabled();
		final boolean isTouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();

		// With touch exploration on, no slider is added and the stored range is written back
		// unchanged.
		if (isAccessibilityEnabled && isTouchExplorationEnabled) {
			// with touch exploration on the range slider is not shown
			ScheduleHours.setStartHour(ScheduleHours.getStartHour());
			ScheduleHours.setEndHour(ScheduleHours.getEndHour());
		} else {
			// add the hour filter
			itemAdapter.addView(
					DialogBuilder.createFromResource(
							getActivity(), StringIds2.hourRangeTitle).build());

			// inflate our range view
			final View rangeView = getActivity().getLayoutInflater().inflate(ResourceIds3.hourRange, null,
					false
			);

			// find the container from the range view
			final ViewGroup container = (ViewGroup) rangeView.findViewById(ResourceIds2.rangeContainer);

			final TextView leftView = (TextView) rangeView.findViewById(ResourceIds2.rangeStartLabel);
			final TextView rightView = (TextView) rangeView.findViewById(ResourceIds2.rangeEndLabel);

			final int dayStart = DateUtil.getWeekStart();

			// create the range. Range only goes from day start to day end
			final RangeSeekBar<Integer> range = new RangeSeekBar(dayStart, dayStart + 23, getActivity());
			range.setContentDescription(context.getString(StringIds2.hourRangeDescription));

			// enable notifying when dragging
			range.setNotifyWhileDragging(true);

			// Touch handler to prevent listview from taking over...
			range.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					int action = motionEvent.getAction();

					if (action == MotionEvent.ACTION_DOWN) {
						// rangeChanged is cleared at the start of each gesture, so a tap without
						// movement posts nothing.
						rangeChanged = false;
						view.getParent().requestDisallowInterceptTouchEvent(true);
					}

					view.onTouchEvent(motionEvent);

					if (action == MotionEvent.ACTION_UP) {
						if (rangeChanged) {
							notifyFiltersChanged();
						}
					}


					return true;
				}
			});

			// are we using 24 hour format
			final boolean is24HourFormat = DateUtil.is24HourFormat(getActivity());

			// current min value, moved to the next day when it is before the day start
			final int minValue = scheduleFilters.getStartHour();

			// set initial values for filter
			range.setSelectedMinValue((minValue < dayStart) ? (minValue + 24) : minValue);

			// current max value, moved to the next day when it is before the day start
			final int maxValue = scheduleFilters.getEndHour();

			// This is the same shift as for the start value: with a day start of 6, a stored end
			// of 5 becomes 29.
			range.setSelectedMaxValue((maxValue < dayStart) ? (maxValue + 24) : maxValue);

			// listen for range changes
			range.setOnRangeSeekBarChangeListener(
					new RangeSeekBar.OnRangeChangeListener<Integer>() {
						@Override
						public void onRangeChanged(Integer leftValue, Integer rightValue, boolean active) {

							final ListView listView = getListView();
							if (listView instanceof AzimovListView) {

								// The list cannot scroll while a thumb is being dragged.
								if (active) {
									((AzimovListView) listView).setScrollEnabled(false);
								} else {
									((AzimovListView) listView).setScrollEnabled(true);
								}
							}

							scheduleFilters.setEndHour(rightValue);
							scheduleFilters.setStartHour(leftValue);

							updateHourLabels(leftValue, rightValue, is24HourFormat, leftView, rightView);

							// This marks the gesture as having changed the range, so ACTION_UP
							// posts the new filters. Labels and filter values already follow the
							// drag.
							rangeChanged = true;
						}
					}
			);

			// update the display
			updateHourLabels(minValue, maxValue, is24HourFormat, leftView, rightView);

			// add it to our range section
			container.addView(range);

			// add the row to the list
			itemAdapter.addView(rangeView, true);

			itemAdapter.addView(
					ViewUtil.createSpacer(getActivity(), 5)
			);
		}
	}

	/**
	 * Add the filter day section
	 *
	 * @param itemAdapter the item adapter to add views to
	 */
	private void addDaySection(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {
		final DialogBuilder filterBuilder = DialogBuilder.create(getActivity(), SemanticStrings.filterScreenFilter());

		itemAdapter.addView(filterBuilder.build());

		dayAdapter = new SelectableListAdapter(
				getAppContext(),
				// click handler selecting a day
				new View.OnClickListener() {

					public void onClick(final View v) {
						// get the tag, the day
						final Integer tag = (Integer) v.getTag();

						scheduleFilters.selectDay(tag, true);

						dayAdapter.setSelectedId(tag);
						dayAdapter.notifyDataSetChanged();

						// if event filter is not displayed on the top level don't refresh it
						if (isEventFilterEnabled(getAppContext()) && showAllDays) {
							restartEventLoader();
						}

						notifyFiltersChanged();
					}
				},
				// the selected day
				scheduleFilters.getStartTime()
		);

		itemAdapter.addAdapter(dayAdapter);

		restartLoader(0);
	}

	// whether the event filter is enabled and there are no saved filters
	private static Boolean isEventFilterEnabled(final Context context) {

		// This returns false once EventCategory reports saved filters, even when the setting is
		// on.
		return SettingsKt.isFilterScreenCategoriesEnabled()
							   && !EventCategory.hasSavedFilters(context);
	}

	/**
	 * Check if the friends filter is enabled
	 *
	 * @return whether or not to show the friends filter
	 */
	private static Boolean isFriendsFilterEnabled() {

		return SettingsKt.isFilterScreenFriendsEnabled()
							   && ProductManager.getInstance().createLegacyHelper().isEnabled();
	}

	/**
	 * Checks if there is a selected event
	 *
	 * @return whether or not there is a selected event
	 */
	private boolean hasSelectedEvent() {
		// -1 is the root list, where no category is selected.
		return selectedEventId != -1;
	}

	// whether the tab filter is enabled
	private static Boolean isTabFilterEnabled() {

		return SettingsKt.isFilterScreenPriceEnabled();
	}

	// whether the hour filter is enabled
	private static Boolean isHourFilterEnabled() {

		return SettingsKt.isFilterScreenTimeSliderEnabled();
	}

	// whether the date filter is enabled and there are date categories
	private static Boolean isDateFilterEnabled() {

		return SettingsKt.isFilterScreenTopFilterEnabled()
							   && CategoryPrefs.getFilterIds(false).length > 0;
	}

	private void restartLoader(final int id) {
		// The list is hidden while loading and shown again in onLoadFinished when a cursor arrives. Ids 0
		// (days) and 1 (events) are the ones onCreateLoader, onLoadFinished and onLoaderReset switch on.
		setListShown(false);
		LoaderManager.getInstance(this).restartLoader(id, null, this);
	}

	/**
	 * Restart the event loader with the new selectedEventId
	 */
	private void restartEventLoader() {
		restartLoader(1);
	}

	/**
	 * Update the selection count label
	 *
	 * @param childIds the list of child ids to get the selection for
	 */
	private void updateSelectionCount(Set<Long> childIds) {
		View view = getView();
		if (view == null) {
			return;
		}

		final TextView countView2 = (TextView) view.findViewById(ResourceIds2.selectionCount);

		// update the count if there is a selectedEventId
		if (hasSelectedEvent()) {

			// This counts how many of the current category's children are selected. The label is
			// hidden at zero and at the root.
			final int selectionCount = UiUtils.intersectIds(scheduleFilters.getEventIds(), childIds).size();
			if (selectionCount > 0) {

				countView2.setVisibility(View.VISIBLE);
				countView2.setText(
						getString(StringIds2.selectedCountFormat,
								selectionCount)
				);
			} else {
				countView2.setVisibility(View.GONE);
			}
		} else {
			countView2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {

		switch (loader.getId()) {
			case 0:
				// An adapter does not exist yet if its section was never added, hence the null
				// checks.
				if (dayAdapter != null) {
					dayAdapter.swapCursor(null);
				}
				break;
			case 1:
				if (eventAdapter != null) {
					eventAdapter.swapCursor(null);
				}
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		final Context context = getAppContext();

		switch (id) {
			case 0:
				return CategoryPrefs.createLoader(context, true);
			case 1:
				// The events query depends on the selected day and category, so a change to either
				// needs restartEventLoader.
				return EventCategory.createEventsLoader(getAppContext(), scheduleFilters.getStartTime(), selectedEventId);
			default:
				// Any other id gets no loader.
				return null;
		}
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		return inflater.inflate(
				ResourceIds3.scheduleFilter,
				container, false);
	}

	@Override
	protected void setupListView() {
	}

	/**
	 * Add the friends section to the item adapter.
	 *
	 * @param itemAdapter the item adapter
	 */
	protected void addFriendsSection(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {
		final DialogBuilder filterBuilder = DialogBuilder.create(getActivity(), Strings.get("eventsfilters_friends"));
		itemAdapter.addView(filterBuilder.build());

		// add the switch style row
		final AzimovSwitch attendanceSwitch = new AzimovSwitch(getActivity());
		attendanceSwitch.setText(Strings.get("eventsfilters_friends_descr"));

		// text size in dp
		attendanceSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		final int padding = UiUtils.dpToPx(10);
		attendanceSwitch.setPadding(padding, padding, padding, padding);

		attendanceSwitch.setChecked(scheduleFilters.isFilterEnabled());
		attendanceSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView, final boolean isChecked) {
						// The filter flag is flipped rather than set from isChecked. It stays in
						// step with the switch only because the switch starts from
						// isFilterEnabled().
						scheduleFilters.toggleFilterEnabled();

						notifyFiltersChanged();
					}
				}
		);

		itemAdapter.addView(attendanceSwitch, true);
		itemAdapter.addView(
				ViewUtil.createSpacer(getActivity(), 5)
		);
	}

	/**
	 * Add the tabs section to the item adapter.
	 *
	 * @param itemAdapter the item adapter
	 */
	protected void addTabSection(final com.commonsware.cwac.merge.MergeAdapter itemAdapter) {
		// add the button bar header
		itemAdapter.addView(
				DialogBuilder.createFromResource(
						getAppContext(),
						StringIds2.tabsTitle
				).build(), true
		);

		// the tab filters
		final TabButtonBar buttonBar = new TabButtonBar(getActivity());
		buttonBar.setOnTabSelectedListener(
				new TabButtonBar.TabSelectionListener() {
					@Override
					public void onTabSelected(final View selectedTab, final int index) {
						scheduleFilters.setFilterIndex(index);
						notifyFiltersChanged();
					}
				});

		// add all the tabs, use the default
		for (Integer tabFilterIndex : TabUtils.getTabIds()) {

			final String tabText = TabUtils.getTabName(getAppContext(), tabFilterIndex);

			// create a tab for each, select the default
			buttonBar.addTab(tabFilterIndex, tabText, tabFilterIndex == TabUtils.getDefaultTab(getAppContext()));
		}

		itemAdapter.addView(buttonBar, true);

		itemAdapter.addView(
				ViewUtil.createSpacer(getActivity(), 5)
		);
	}

	@Override
	protected boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	public void onLoadFinished(final androidx.loader.content.Loader<Cursor> loader, final Cursor cursor) {
		switch (loader.getId()) {
			case 0:
				dayAdapter.swapCursor(cursor);
				break;
			case 1:
				eventAdapter.swapCursor(cursor);
				break;
		}

		// use the common implementation to show the list
		setListShown(true);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// filters
		scheduleFilters = new ScheduleFilter();

		// get the deep link for filtering
		final NavigationRequest navigationItem = getNavigationItem();

		// need deep linking to do filtering
		if (navigationItem != null) {
			// get the selectedEventId
			final String selectedEvent = navigationItem.getEventId();

			// The deep-linked event id is added only when ParseUtils.parseOrNull yields a value
			// for it.
			if (ParseUtils.parseOrNull(
					selectedEvent, null
			) != null) {
				scheduleFilters.addIncludedEventId(Long.parseLong(selectedEvent));
			}
		}
	}

	@Override
	public void setListShown(final boolean visible) {

		final View contentView = getView();
		if (contentView == null) {
			return;
		}

		// spinner
		final View spinnerView = contentView.findViewById(ResourceIds2.loadingSpinner);
		final View listContainer = contentView.findViewById(android.R.id.list);

		// If either view is missing, nothing is toggled.
		if (spinnerView != null && listContainer != null) {
			// switch between the spinner and the list depending on the flag

			if (visible) {

				// spinner gone
				spinnerView.setVisibility(View.GONE);
				// list visible
				listContainer.setVisibility(View.VISIBLE);
			} else {

				// list gone
				listContainer.setVisibility(View.GONE);
				// spinner visible
				spinnerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This rebuilds the whole list from scratch on every call. Sections are added in this order:
	 * days, the show all toggle, hours, friends, tabs, events.
	 */
	@Override
	protected void setupContent() {
		// the adapter holding all the sections
		final com.commonsware.cwac.merge.MergeAdapter itemAdapter = new com.commonsware.cwac.merge.MergeAdapter();

		// setup the back button
		setupResetButton();

		// set the list visible
		setListShown(true);

		// check if we are viewing a selectedEventId
		boolean hasSelectedEvent = hasSelectedEvent();

		// The days and the show all toggle appear only at the root.
		if (isDateFilterEnabled() && !hasSelectedEvent) {
			// add the day section
			addDaySection(itemAdapter);

			// The toggle is added only when it would reveal at least one other filter.
			if (isFilterAvailable(getAppContext())) {
				addShowAllToggle(itemAdapter);
			}
		}

		// only when show all is on, or the date filter is off
		if (!isDateFilterEnabled() || showAllDays) {
			// Inside a category only the event filter section is built.
			if (!hasSelectedEvent) {
				// the hour filter
				if (isHourFilterEnabled()) {
					addHourRangeSection(itemAdapter);
				}

				// the friends filter
				if (isFriendsFilterEnabled()) {
					addFriendsSection(itemAdapter);
				}

				// the session type filter
				if (isTabFilterEnabled()) {
					addTabSection(itemAdapter);
				}
			}

			// the event filter
			if (isEventFilterEnabled(getAppContext())) {
				addEventFilterSection(itemAdapter);
			}
		}

		updateResetFilterButton();

		if (isDateFilterEnabled() && !showAllDays) {
			// An empty set always hides the count label: at the root it is hidden anyway, and
			// inside a category the intersection is empty.
			updateSelectionCount(Collections.<Long>emptySet());
		}

		setListAdapter(itemAdapter);
	}

	@Subscribe
	public void onNewScheduleFilters(final ScheduleFilter filters) {
		// This keeps the given instance itself and rebuilds every section from it.
		this.scheduleFilters = filters;

		setupContent();
	}
}
