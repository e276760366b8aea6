/*
 * Shows a reminder action for an event item, labelled add or edit, that opens a calendar reminder
 * dialog, or a chooser when more than one upcoming group event exists. createContent inflates the
 * row and starts loadReminders, which reads the group events on the disk executor. Only upcoming
 * ones are kept, as ReminderItem entries, and the list is posted back to the main thread to
 * refresh the label, icon and visibility. FlagState and FlagStateAlt bus events received while the
 * section is resumed update the matching entry's checked and enabled flags. A tap first needs
 * calendar write permission, which is requested through the host fragment when missing.
 */
package com.selbero.azimov.section;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.loader.content.CursorLoader;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.events.FlagState;
import com.selbero.azimov.events.FlagStateAlt;
import com.selbero.azimov.fragments.CalendarReminderFragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.services.AppExecutors;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ReminderSection extends DetailsSection implements Lifecycle {

    /**
     * The whole list is replaced on the main thread after each load; applyChange changes only the
     * flags of the existing entries.
     */
    private List<ReminderItem> reminders = new Vector<>();

    /**
     * The host fragment is held weakly; once it is gone, a tap without permission does nothing.
     */
    private WeakReference<Fragment> fragmentRef;

    private PermissionManager calendarPermission = new PermissionManager(Manifest.permission.WRITE_CALENDAR);

    public ReminderSection(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);

        fragmentRef = host.getFragmentRef();
    }

    private String getActionLabel(boolean hasReminder) {
        return hasReminder ? SemanticStrings.detailEventReminderEdit().toUpperCase() : SemanticStrings.detailEventReminderAdd().toUpperCase();
    }

    private boolean hasReminder() {
        ItemDetails details = item.getLayout();
        // The item's own details count as a reminder when they are visible or enabled. Otherwise
        // the first entry that is enabled or checked counts. For example, one entry with checked
        // false and enabled true gives the edit label.
        if (details != null && (details.isVisible() || details.isEnabled())) {
            return true;
        } else {
            for (ReminderItem r : reminders) {
                if (r.enabled || r.checked) {
                    return true;
                }
            }
            return false;
        }
    }

    private void loadReminders() {
        Event event = (Event) item;
        CursorLoader loader = event.loadGroupEvents(context);
        // The handler is bound to the main looper here, on the calling thread, so the disk task
        // can post its results back to the UI.
        final Handler h = new Handler(context.getMainLooper());
        AppExecutors.getDisk().execute(() -> readReminders(loader, h));
    }

    private void readReminders(CursorLoader lo, Handler h) {
        final ArrayList<ReminderItem> loaded = new ArrayList<ReminderItem>();
        // The loader is run synchronously on the disk thread instead of through the loader
        // manager.
        final Cursor cursor = lo.loadInBackground();
        if (cursor != null) {
            try {
                loaded.ensureCapacity(cursor.getCount());
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(Event.getEventColumns().indexOfName("_id"));

                    String desc = Event.formatDateStrings(
                            cursor.getString(Event.getEventColumns().indexOfName("event.time_start")),
                            cursor.getString(Event.getEventColumns().indexOfName("event.time_stop")),
                            cursor.getString(Event.getEventColumns().indexOfName("event.time_display")));

                    Event child = new Event(id);
                    Event.EventActions actions = new Event.EventActions(child);
                    // Only upcoming group events become entries; for example, three rows of which
                    // one is upcoming produce a single-entry list.
                    if (actions.isUpcoming()) {
                        loaded.add(new ReminderItem(id, desc, actions.isVisible(), actions.isEnabled()));
                    }
                }
            } catch (Throwable e) {
                // On failure the cursor is closed and the error is rethrown on the executor
                // thread, so no post happens and the previous list stays.
                DbUtil.closeCursor(cursor);
                throw e;
            }
        }

        DbUtil.closeCursor(cursor);
        // The new list and view updates are handed back to the main thread.
        h.post(() -> {
            // A null cursor keeps the previous list, but the views are still refreshed.
            if (cursor != null) {
                reminders = loaded;
            }
            refreshViews();
        });
    }

    private void refreshViews() {
        updateReminderView();
        updateVisibility();
    }

    private void applyChange(ItemDetails details, boolean flag) {
        // An event for this item, or any event with the flag set, refreshes the icon and label.
        // With the flag clear, the first entry whose eventId equals the details' timestamp takes
        // its checked and enabled values, and the search stops there.
        if (item.equals(details) || flag) {
            updateReminderView();
        }
        if (!flag) {
            if (reminders != null) {
                for (ReminderItem r : reminders) {
                    if (details.getTimestamp() == r.eventId) {
                        r.checked = details.isVisible();
                        r.enabled = details.isEnabled();
                        updateReminderView();
                        break;
                    }
                }
            }
        }
    }

    private void onAddClicked() {
        Event event = (Event) item;
        // With two or more entries a chooser is shown; with zero or one, the edit dialog opens for
        // this event's own serial.
        if (reminders.size() > 1) {
            showChoiceDialog();
        } else {
            showEditDialog(event.getSerial());
        }
    }

    private void showEditDialog(long serial) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            CalendarReminderFragment f = new CalendarReminderFragment();
            Bundle args = new Bundle();
            args.putLong("event_serial", serial);
            f.setArguments(args);
            // No dialog is shown on an activity that is finishing.
            if (!activity.isFinishing()) {
                f.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    private void showChoiceDialog() {
        boolean hasReminder = hasReminder();
        String label = getActionLabel(hasReminder);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ReminderAdapter adapter = new ReminderAdapter(context, reminders);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(label);
            builder.setAdapter(adapter,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The tapped position indexes the current reminders list to get the
                            // event id for the serial dialog.
                            int id = reminders.get(i).eventId;
                            EventAdapter.showSerialDialog(activity, id);
                        }
                    });
            builder.setNegativeButton(StringIds2.cancel, null);
            builder.create().show();
        }
    }

    private void updateReminderView() {
        // Before createContent there are no views to update, so bus events that arrive early
        // change only the entry flags.
        if (rootView == null) {
            return;
        }

        ImageButton iconView = (ImageButton) rootView.findViewById(ResourceIds2.calendarButton);
        AgendaUtil.setCalendarButtonIcon(item.getLayout(), iconView);

        TextView label = (TextView) rootView.findViewById(ResourceIds2.reminderLabel);
        boolean hasReminder = hasReminder();
        String s = getActionLabel(hasReminder);
        label.setText(s);
    }

    @Override
    protected View createContent(ViewGroup root) {
        View result;
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        result = inflater.inflate(ResourceIds3.reminderSection, root, false);

        // The calendar icon shows by default and is hidden only when the theme flag is set to
        // false.
        boolean showIcon = ThemeUtils.getThemeBoolean("THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED", true);
        if (!showIcon) {
            View imageView = result.findViewById(ResourceIds2.calendarButton);
            ViewUtil.setViewVisibility(imageView, View.GONE);
        }
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission the tap only asks for it, with a rationale, through the host
                // fragment; no dialog opens until a later tap has permission.
                if (calendarPermission.hasPermissions()) {
                    onAddClicked();
                } else {
                    Fragment f = fragmentRef.get();
                    if (f != null) {
                        calendarPermission.requestWithRationaleRes(StringIds2.calendarPermissionRationale, f, 9);
                    }
                }
            }
        });
        // Loading starts after the row is inflated, so the posted refreshViews has a rootView to
        // update.
        loadReminders();
        return result;
    }

    @Override
    public void onResume() {
        MainThreadBus.register(this);

    }

    @Override
    public CursorItem.Visibility getStatus() {
        // A disabled reminders setting gives NOT_ATTACHED whatever the list holds. Otherwise at
        // least one upcoming entry gives VISIBLE, and an empty list gives HIDDEN.
        if (!isCalendarAvailable()) {
            return CursorItem.Visibility.NOT_ATTACHED;
        } else if (!reminders.isEmpty()) {
            return CursorItem.Visibility.VISIBLE;
        } else {
            return CursorItem.Visibility.HIDDEN;
        }
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    protected Boolean isCalendarAvailable() {
        return SettingsKt.isRemindersEnabled();
    }

    @Subscribe
    public void onCalendarChange(FlagState event) {
        applyChange(event.item, event.flag);
    }

    @Subscribe
    public void onReminderChange(FlagStateAlt event) {
        applyChange(event.item, event.flag);
    }

    /**
     * Holds one upcoming group event. Its label is the formatted time range, returned by toString
     * so the chooser's text view shows it.
     */
    private static class ReminderItem {
        int eventId;
        String label;

        boolean checked;
        boolean enabled;

        @Override
        public String toString() {
            return label;
        }

        private ReminderItem(int eventId, String label, boolean checked, boolean enabled) {
            this.eventId = eventId;
            this.label = label;
            this.checked = checked;
            this.enabled = enabled;
        }
    }

    private static class ReminderAdapter extends ArrayAdapter<ReminderItem> {
        public ReminderAdapter(Context context, List<ReminderItem> reminders) {
            // ArrayAdapter puts each entry's toString into the reminderLabel view of the chooser
            // row layout.
            super(context, ResourceIds3.reminderChoiceItem, ResourceIds2.reminderLabel, reminders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);
            ReminderItem item = getItem(position);
            // A disabled entry hides both marks. An enabled entry shows the checked or the
            // unchecked mark. INVISIBLE keeps the mark's space, so rows stay aligned.
            if (item.enabled) {
                if (item.checked) {
                    result.findViewById(ResourceIds2.reminderChecked).setVisibility(View.VISIBLE);
                    result.findViewById(ResourceIds2.reminderUnchecked).setVisibility(View.INVISIBLE);
                } else {
                    result.findViewById(ResourceIds2.reminderChecked).setVisibility(View.INVISIBLE);
                    result.findViewById(ResourceIds2.reminderUnchecked).setVisibility(View.VISIBLE);
                }
            } else {
                result.findViewById(ResourceIds2.reminderChecked).setVisibility(View.INVISIBLE);
                result.findViewById(ResourceIds2.reminderUnchecked).setVisibility(View.INVISIBLE);
            }
            return result;
        }
    }
}
