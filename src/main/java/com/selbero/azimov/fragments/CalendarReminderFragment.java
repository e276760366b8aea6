package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.SemanticStrings;

import com.selbero.azimov.ArrayIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringResources;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.events.FlagState;
import com.selbero.azimov.events.FlagStateAlt;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style list where the user picks a reminder value for this item or for all items, and
 * chooses whether the item, or all items, is added to or removed from the device calendar.
 */
public class CalendarReminderFragment extends ListFragmentBase {

    /**
     * First option view (not synced to the calendar)
     */
    protected View firstOptionView;
    /**
     * Second option view (synced to the calendar)
     */
    protected View secondOptionView;
    /**
     * Calendar row view
     */
    protected View calendarRowView;
    /**
     * Divider after calendar row
     */
    protected View dividerView;

    /**
     * Option labels
     */
    protected String[] optionLabels;
    /**
     * Option values
     */
    protected int[] optionValues;
    /**
     * Value of this item
     */
    public int defaultValue;
    /**
     * Value applied to all items
     */
    protected int selectedValue;
    /**
     * Item
     */
    public ItemDetails calendarItem;

    /**
     * Synced
     */
    protected boolean synced;

    /**
     * Write calendar permission
     */
    private PermissionManager writeCalendarPermission = new PermissionManager(Manifest.permission.WRITE_CALENDAR);
    /**
     * Read calendar permission
     */
    private PermissionManager readCalendarPermission = new PermissionManager(Manifest.permission.READ_CALENDAR);

    /**
     * Post calendar change
     *
     * @param sync
     */
    private void postCalendarChange(boolean sync) {
        // The flag passed here is the all-items flag from applySync, not the new synced state.
        // Single-item changes post false, and all-item changes post true.
        MainThreadBus.post(new FlagState(calendarItem, sync));
    }

    /**
     * Request permissions
     */
    private void requestCalendarPermissions(boolean hasWriteCalendar, boolean hasReadCalendar) {
        // Does nothing when both permissions are held or when getActivity() returns null. Only one
        // permission is requested per call. Write is asked for first, and read is asked for only
        // once write is held.
        if (!(hasWriteCalendar && hasReadCalendar) && (getActivity() != null)) {
            if (!hasWriteCalendar) {
                String message = SemanticStrings.dialogWriteCalendarRequest();
                writeCalendarPermission.requestWithRationale(message, this, 9);
            } else {
                String message = SemanticStrings.dialogReadCalendarRequest();
                readCalendarPermission.requestWithRationale(message, this, 9);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // set padding
        ListView list = this.getListView();
        if (list != null) {
            // setPadding takes pixels, so this is 10 px on every side, not 10 dp.
            list.setPadding(10, 10, 10, 10);
        }

        // get view
        View rootView = this.getView();
        // If getView() returns null, the insets, background and dismiss button are left untouched.
        if (rootView != null) {

            // hide insets
            rootView.findViewById(ViewIds.insets).setVisibility(View.GONE);

            // set background colour
            rootView.findViewById(ViewIds.dialog_frame).setBackgroundColor(8);

            // get dismiss button
            Button dismissButton = rootView.findViewById(ViewIds.button_dismiss);

            // set text
            dismissButton.setText(StringResources.dismiss);

            // set on click
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss
                    getDialog().dismiss();
                }
            });

        }

    }

    /**
     * Add header views
     *
     * @param adapter
     */
    @SuppressLint("MissingPermission")
    protected void addHeaderViews(com.commonsware.cwac.merge.MergeAdapter adapter) {

        // title
        adapter.addView(ViewUtil.DialogBuilder.createFromResource(this.getActivity(), StringResources.calendar_sync_header).build());

        // synced has to be set before refreshIcons runs below, because refreshIcons decides which
        // tick to show from it.
        synced = calendarItem.isEnabled();

        // option to not sync to the calendar
        firstOptionView = View.inflate(getActivity(), LayoutIds.toggle_row, null);
        // set text
        ((TextView) firstOptionView.findViewById(ViewIds.text_view_field)).setText(StringResources.calendar_option_remove);
        // set on click
        firstOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncDialog(false);
            }
        });

        // option to sync to the calendar
        secondOptionView = View.inflate(getActivity(), LayoutIds.toggle_row, null);
        // set text
        ((TextView) secondOptionView.findViewById(ViewIds.text_view_field)).setText(StringResources.calendar_option_add);
        // set on click
        secondOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncDialog(true);
            }
        });

        // calendar row view
        calendarRowView = View.inflate(getActivity(), LayoutIds.calendar_row, null);

        // create divider view
        dividerView = ViewUtil.createDivider(getActivity());

        // check permissions
        boolean hasWriteCalendar = writeCalendarPermission.hasPermissions();
        // This check must stay after the four views are created, because refreshIcons reads all of
        // them. If either permission is missing, icons are not refreshed here. The rows then keep
        // their inflated look until a later refresh.
        boolean hasReadCalendar = readCalendarPermission.hasPermissions();
        if (!hasWriteCalendar || !hasReadCalendar) {
            // request permission
            requestCalendarPermissions(hasWriteCalendar, hasReadCalendar);
        } else {
            // refresh icons
            refreshIcons();
        }

        // The divider between the two options is not kept. dividerView is kept so that
        // refreshIcons can hide it together with the calendar row.
        adapter.addView(firstOptionView);
        adapter.addView(ViewUtil.createDivider(getActivity()));
        adapter.addView(secondOptionView);
        adapter.addView(dividerView);
        adapter.addView(calendarRowView);

    }

    /**
     * Create adapter
     *
     * @return
     */
    private ArrayAdapter<String> createOptionsAdapter() {

        // create list adapter
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                getActivity(),
                LayoutIds.toggle_row,
                ViewIds.text_view_field,
                optionLabels) {

            // The tick rules are these. The option equal to the all-items value gets tick_default,
            // dimmed to alpha 40 when this item's own value differs. The option equal to the
            // item's own value gets tick. Any other option has no visible tick. Example:
            // selectedValue 15 and defaultValue 30 give row 15 a dim tick_default and row 30 a
            // tick.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // get row view
                View rowView = super.getView(position, convertView, parent);

                // get image
                ImageView toggleImage = rowView.findViewById(ViewIds.image_view_toggle);
                toggleImage.setImageAlpha(255);

                // value applied to all items
                if (optionValues[position] == selectedValue) {
                    // display tick
                    toggleImage.setVisibility(View.VISIBLE);
                    toggleImage.setImageResource(ResourceIds.tick_default);
                    // check if this item differs
                    if (defaultValue != selectedValue) {
                        // dim
                        toggleImage.setImageAlpha(40);
                    }
                } else if (optionValues[position] == defaultValue) {
                    // display tick
                    toggleImage.setVisibility(View.VISIBLE);
                    toggleImage.setImageResource(ResourceIds.tick);
                } else {
                    // default
                    toggleImage.setVisibility(View.INVISIBLE);
                }

                // set listener
                rowView.setOnClickListener(new View.OnClickListener() {
                    // position is captured per bind, so a click opens the dialog for the option
                    // this row currently shows.
                    @Override
                    public void onClick(View view) {
                        // show options dialog
                        showValueDialog(position);
                    }
                });
                // return
                return rowView;

            }

        };

        return listAdapter;

    }

    /**
     * Add options adapter
     */
    protected void addOptionsAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {

        // title
        adapter.addView(ViewUtil.DialogBuilder.create(this.getActivity(), calendarItem.getLabel()).build());

        // get item and all-items values
        defaultValue = calendarItem.getIndex();
        // defaultValue is the item's own value and selectedValue is the all-items value. The ticks
        // in getView compare both against optionValues.
        selectedValue = AgendaUtil.getDefaultReminder();

        // get options
        optionLabels = getActivity().getResources().getStringArray(ArrayIds.default_reminder_options);
        // Labels and values are matched by index. Both arrays must have the same length and order,
        // because getView reads optionValues at the label's position.
        optionValues = getActivity().getResources().getIntArray(ArrayIds.default_reminder_values);

        // add list adapter
        adapter.addAdapter(createOptionsAdapter());

    }

    /**
     * Show sync dialog
     *
     * @param add
     */
    protected void showSyncDialog(boolean add) {

        // create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // set title and message
        if (add) {
            dialogBuilder.setTitle(calendarItem.getSummary());
            dialogBuilder.setMessage(calendarItem.getKey());

        } else {
            dialogBuilder.setTitle(StringResources.calendar_option_remove);
            dialogBuilder.setMessage(calendarItem.getCode());
        }

        // allow cancel
        dialogBuilder.setCancelable(true);

        // create dialog
        dialogBuilder.create();

        // dialog listener
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // check permissions
                boolean hasWriteCalendar = writeCalendarPermission.hasPermissions();
                boolean hasReadCalendar = readCalendarPermission.hasPermissions();
                // Permissions are checked again on every click. If either is missing, the choice
                // is dropped and permission is requested, so the user has to choose again
                // afterwards.
                if (!(hasWriteCalendar && hasReadCalendar)) {
                    // request permission
                    requestCalendarPermissions(hasWriteCalendar, hasReadCalendar);
                } else {
                    // check which button
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        // The positive button applies the change to all items. Any other button,
                        // here only the neutral one, applies it to this item only.
                        applySync(add, false);
                    } else {
                        applySync(add, true);
                    }
                }

            }
        };

        // positive button
        dialogBuilder.setPositiveButton(calendarItem.getCategory(), dialogListener);

        // neutral button
        dialogBuilder.setNeutralButton(calendarItem.getName(), dialogListener);

        // show dialog
        dialogBuilder.show();

    }

    /**
     * Show value dialog
     *
     * @param which
     */
    protected void showValueDialog(final int which) {

        // create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // set title and message
        dialogBuilder.setTitle(optionLabels[which]);
        dialogBuilder.setMessage(calendarItem.getNote());

        // allow cancel
        dialogBuilder.setCancelable(true);

        // create dialog
        dialogBuilder.create();

        // positive button
        dialogBuilder.setPositiveButton(calendarItem.getCategory(), new DialogInterface.OnClickListener() {
            // Positive applies the option to this item and to all items. Neutral, below, applies
            // it to this item only.
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // apply to current and future
                applyOption(which, true);
            }
        });

        // neutral button
        dialogBuilder.setNeutralButton(calendarItem.getName(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // apply to this item only
                applyOption(which, false);
            }
        });

        // show dialog
        dialogBuilder.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(LayoutIds.fragment_list, parent, false);
    }

    /**
     * Post reminders change
     *
     * @param add
     */
    protected void postRemindersChange(boolean add) {
        // applyOption passes its toFuture flag here, so true means the reminder was applied to all
        // items.
        MainThreadBus.post(new FlagStateAlt(calendarItem, add));
    }

    /**
     * Apply sync
     */
    protected void applySync(final boolean add, final boolean allItems) {

        calendarItem.clear();
        // The single-item calendar calls take a list, so this list holds only calendarItem.
        List<ItemDetails> items = new ArrayList<ItemDetails>();
        items.add(calendarItem);

        // check if add or delete
        if (add) {
            // check if all items
            if (allItems) {
                // add all items to calendar
                AgendaUtil.chooseCalendarForAllItems(getActivity(), new AgendaUtil.CalendarSyncCallback() {

                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSynced() {
                        // set flags
                        synced = true;
                        // Only the all-items paths change the stored add-to-calendar default,
                        // which refreshIcons compares against synced.
                        AgendaUtil.setDefaultAddToCalendar(true);
                        // refresh icons
                        refreshIcons();
                        // post change
                        postCalendarChange(true);
                    }

                });
            } else {
                // add to calendar
                AgendaUtil.chooseCalendarToAddTo(getActivity(), new AgendaUtil.CalendarSyncCallback() {

                    // This callback sets synced, calls refreshIcons and posts the change.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSynced() {
                        // set flag
                        synced = true;
                        // refresh icons
                        refreshIcons();
                        // post change
                        postCalendarChange(false);
                    }

                }, items);
            }
        } else {
            // check if all items
            if (allItems) {
                // remove all agenda items
                AgendaUtil.deleteAllAgendaItems(getActivity(), new AgendaUtil.DeleteCallback() {

                    @SuppressLint("MissingPermission")
                    @Override
                    public void onDeleted() {
                        // set flag
                        synced = false;
                        // Removing all items also sets the stored default to not adding to the
                        // calendar.
                        AgendaUtil.setDefaultAddToCalendar(false);
                        // refresh icons
                        refreshIcons();
                        // post change
                        postCalendarChange(true);
                    }

                });
            } else {
                // remove agenda items
                AgendaUtil.deleteAgendaItems(getActivity(), new AgendaUtil.DeleteCallback() {

                    @SuppressLint("MissingPermission")
                    @Override
                    public void onDeleted() {
                        // set flag
                        synced = false;
                        // refresh icons
                        refreshIcons();
                        // post change
                        postCalendarChange(false);
                    }

                }, items);
            }
        }

    }

    /**
     * Apply reminder
     *
     * @param which
     * @param toFuture
     */
    protected void applyOption(int which, boolean toFuture) {

        calendarItem.reset();

        // get value
        final int value = optionValues[which];

        // save as this item's value
        defaultValue = value;
        // defaultValue is updated on both paths, but only the all-items path also moves
        // selectedValue. This keeps the dim or full ticks in getView in step.
        if (toFuture) {
            // add reminder
            AgendaUtil.applyReminderToAll(this.getActivity(), value, new AgendaUtil.ReminderCallback() {

                @Override
                public void onRemindersSet() {
                    // post change
                    postRemindersChange(true);
                }

            });
            // save selection
            selectedValue = value;
        } else {
            calendarItem.hasFlag(value);
            // post change
            postRemindersChange(false);
        }

        // notify of data set content
        ((BaseAdapter) this.getListView().getAdapter()).notifyDataSetChanged();

    }

    /**
     * Show icon for a single option
     *
     * @param shownIcon
     * @param hiddenIcon
     * @param frontside
     */
    protected void showIcon(ImageView shownIcon, ImageView hiddenIcon, boolean frontside) {

        // show
        shownIcon.setVisibility(View.VISIBLE);

        // set image
        if (frontside) {
            // frontside selects tick_default, and otherwise tick. Alpha goes back to 255, which
            // clears any dimming left by swapIcons.
            shownIcon.setImageResource(ResourceIds.tick_default);
        } else {
            shownIcon.setImageResource(ResourceIds.tick);
        }

        // undim
        shownIcon.setImageAlpha(255);

        // hide hidden icon
        hiddenIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * Swap icons over
     *
     * @param shownIcon
     * @param hiddenIcon
     */
    protected void swapIcons(ImageView shownIcon, ImageView hiddenIcon) {

        // show hidden icon
        hiddenIcon.setVisibility(View.VISIBLE);
        // Both icons stay visible. hiddenIcon gets a full tick for the actual state, and shownIcon
        // gets a dimmed tick_default for the stored default.
        hiddenIcon.setImageResource(ResourceIds.tick);

        // show new icon dimmed
        shownIcon.setVisibility(View.VISIBLE);
        shownIcon.setImageResource(ResourceIds.tick_default);
        // 40 is the same dim alpha that getView uses for a default value this item does not
        // follow.
        shownIcon.setImageAlpha(40);

    }

    /**
     * Refresh icons
     */
    protected void refreshIcons() {

        // get views
        ImageView plusIcon = firstOptionView.findViewById(ViewIds.image_view_toggle);
        // plusIcon is in firstOptionView, the not-synced option, and minusIcon is in
        // secondOptionView, the synced option. All four view fields must already be set by
        // addHeaderViews.
        ImageView minusIcon = secondOptionView.findViewById(ViewIds.image_view_toggle);

        // check default
        Boolean addToCalendar = AgendaUtil.isAddToCalendarByDefault();
        // With no stored default, only the current state gets a tick. When the default matches
        // synced, that option gets a full tick_default. When they differ, both are shown. Example:
        // default true and synced false give minusIcon a dim tick_default and plusIcon a tick.
        if (addToCalendar != null) {

            // if default and not synced
            if (addToCalendar && !synced) {
                swapIcons(minusIcon, plusIcon);
            }
            // if not default and synced
            else if (!addToCalendar && synced) {
                swapIcons(plusIcon, minusIcon);
            } else {
                // add option checked
                if (addToCalendar) {
                    showIcon(minusIcon, plusIcon, true);
                } else {
                    showIcon(plusIcon, minusIcon, true);
                }
            }

        } else {

            // no default
            if (synced) {
                showIcon(minusIcon, plusIcon, false);
            } else {
                showIcon(plusIcon, minusIcon, false);
            }
        }


        // check if synced
        if (synced) {

            // get calendar name
            String calendarName = AgendaUtil.getCalendarName(getActivity(), calendarItem);

            // set text view
            ((TextView) calendarRowView.findViewById(ViewIds.text_view_field)).setText(getString(StringResources.calendar_name_format, calendarName));

            // set on click
            calendarRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // open in calendar
                    AgendaUtil.openAgendaItemInCalendar(getActivity(), calendarItem);
                }
            });

            // show row
            calendarRowView.setVisibility(View.VISIBLE);
            // The divider is shown and hidden together with the calendar row, so no stray divider
            // is left when the row is hidden.
            dividerView.setVisibility(View.VISIBLE);
        } else {
            // hide row
            calendarRowView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 9 is the code used by both calls in requestCalendarPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9:
                writeCalendarPermission.hasAllGranted(grantResults);
                break;
            case 10:
                readCalendarPermission.hasAllGranted(grantResults);
                break;
        }
    }

    /**
     * Builds the list in a fixed order: item, option rows, header rows, spacer. Both builders read
     * calendarItem, so the item must be resolved first.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        // set title
        this.getDialog().setTitle(StringResources.reminder_dialog_title);

        // create adapter
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // get item
        if (getArguments().containsKey("reminder_serial")) {
            // "reminder_serial" takes precedence and gives a Meeting. Otherwise "event_serial" is
            // read. Bundle.getLong returns 0 when that key is missing too.
            long meetingSerial = getArguments().getLong("reminder_serial");
            calendarItem = new Meeting(meetingSerial).getDetails();
        } else {
            long eventSerial = getArguments().getLong("event_serial");
            calendarItem = new Event(eventSerial).getLayout();
        }

        // add options
        addOptionsAdapter(adapter);

        // add header items
        addHeaderViews(adapter);

        // add spacer to bottom
        adapter.addView(ViewUtil.createSpacer(getActivity(), 100));

        // set adapter
        setListAdapter(adapter);

    }

}
