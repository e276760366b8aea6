/*
 * Shows one event row with a favorite toggle in a date-ordered list. The constructor copies the
 * current row of a database cursor into a private one-row cursor and keeps the start date and the
 * event id, so later redraws do not depend on where the source cursor has moved. decorate then
 * asks the weakly held adapter to create or reuse a row view, binds the copied row to it and wires
 * the favorite button to toggle the event.
 */
package com.selbero.azimov.events;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.DateCellRenderer;
import com.selbero.azimov.model.Event;

import java.lang.ref.WeakReference;
import java.util.Date;

public class EventFavoriteListItem implements DateCellRenderer {

    private Date date;
    private Cursor cursor;
    /**
     * Weak so this item does not keep the adapter alive; once the adapter is collected, decorate
     * returns an empty view.
     */
    private WeakReference<EventAdapter> holderRef;
    private Event event;
    private final Context context;

    public EventFavoriteListItem(final Cursor cursor, final EventAdapter adapter) {
        context = Controller.getAppContext();
        try {
            holderRef = new WeakReference<EventAdapter>(adapter);
            this.date = Database.readDate(cursor, cursor.getColumnIndexOrThrow("time_start"));

            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

            Object[] values = new Object[cursor.getColumnCount()];

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is read as a string, so the copy holds text rather than the
                // source's original column types.
                values[i] = cursor.getString(i);
            }

            matrixCursor.addRow(values);

            // Moved onto its only row so bindView can read it directly.
            matrixCursor.moveToFirst();

            this.cursor = matrixCursor;

            this.event = new Event(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        }
        catch (Exception e) {
            LogUtil.logVerbose("EventFavoriteListItem", "Error in EventFavoriteListItem constructor");
        }
    }

    private void toggleFavorite(final View v) {
        if (event != null) {
            ActionDispatcher.toggleFavorite(event);
        }
    }

    @Override
    public View decorate(View v) {
        final EventAdapter adapter = holderRef.get();
        if (adapter == null || cursor == null) {
            return new View(Controller.getAppContext());
        }

        View convertView = v;

        // A passed view is reused only if it carries the item-view tag; otherwise the adapter
        // makes a fresh row from the copied cursor.
        if (convertView == null || convertView.getTag(ResourceIds2.itemViewTag) == null) {
            convertView = adapter.newView(context, cursor, null);
        }

        // Binding is skipped when the cursor has a single column.
        if (cursor.getColumnCount() > 1)
        {
            adapter.bindView(convertView, context, cursor);
        }

        View favView = convertView.findViewById(ResourceIds2.favorite);

        // Set again on every decorate, replacing any listener left on a reused view.
        favView.setOnClickListener((view) -> {
            toggleFavorite(view);
        });

        return convertView;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
