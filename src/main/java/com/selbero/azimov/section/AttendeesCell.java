/*
 * Renders a meeting's notes as HTML text in a padded text view, and appends an attendee list when
 * the meeting asks for attendees to be shown.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.MeetingAttendees;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.view.AzimovTextView;

public class AttendeesCell extends DetailsSection {

    public AttendeesCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    @Override
    protected View createContent(ViewGroup container) {
        final TextView result = new AzimovTextView(container.getContext());
        result.setTextColor(ContextCompat.getColor(container.getContext(), StringIds.colorText));

        // Attendees are looked up by the meeting's serial, passed as a decimal string.
        final MeetingAttendees attendees = new MeetingAttendees(String.valueOf(item.getSerial()));
        String notes = getItem().getNotes();
        if (getItem().isShowAttendees()) {
            // The newline separates the notes from the list only when notes exist. Notes "Agenda"
            // give "Agenda\nAttendees:\n…", while empty notes give "Attendees:\n…".
            if (notes.length() > 0) {
                notes += "\n";
            }

            notes += "Attendees:\n" + attendees.toText();
        }
        ViewUtil.setHtmlText(notes, result);

        // 5 dp is converted to pixels and applied on all four sides.
        final int padding = UiUtils.dpToPx(5);
        result.setPadding(padding, padding, padding, padding);
        return result;
    }

    @Override
    protected boolean shouldDecorate() {
        return true;
    }

    public Meeting getItem() {
        // The cell assumes a Meeting; the cast throws ClassCastException for any other item.
        return (Meeting)item;
    }
}
