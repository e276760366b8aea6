/*
 * Holds the attendees of one meeting, found by its serial, loading stored ones lazily and writing
 * them back with link rows. getAttendees, toText and hasAttendees each call loadAttendees first,
 * which queries once through meeting_attendee_links; saveAll saves each listed attendee and links
 * it to the meeting.
 */
package com.selbero.azimov.answers;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.userdata.DatabaseHolder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingAttendees {
    private String meetingSerial = "-1";

    private List<MeetingAttendee> attendees = new ArrayList<>();
    private boolean loaded = false;

    public MeetingAttendees(String meetingSerial) {
        this.meetingSerial = meetingSerial;
    }

    private void insertLink(MeetingAttendee attendee) {
        ContentValues cv = new ContentValues();
        cv.put("attendee_serial", attendee.getSerial());
        cv.put("meeting_serial", meetingSerial);

        // If the insert conflicts with an existing row, that row is replaced instead of the insert
        // failing.
        DatabaseHolder.getInstance().getDatabase().insertWithOnConflict(
                "meeting_attendee_links",
                null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void loadAttendees() {
        // The flag keeps the query to one run; attendees added before the first read stay at the
        // front and stored ones are appended, so one added and also stored appears twice.
        if (!loaded) {
            // load the attendees
            Cursor loaded = DatabaseHolder.getInstance().getDatabase().rawQuery(
                    "SELECT " + DbUtil.joinEnumSet(EnumSet.allOf(MeetingAttendee.Column.class)) +
                    " FROM meeting_attendee " +
                            "JOIN meeting_attendee_links on attendee_serial = " + MeetingAttendee.Column.serial + " " +
                            "WHERE meeting_serial = ?",
                    new String[]{meetingSerial});
            while (loaded.moveToNext()) {
                attendees.add(new MeetingAttendee(loaded));
            }

            loaded.close();

            this.loaded = true;
        }
    }

    public void addAttendee(MeetingAttendee attendee) {
        // Adding neither triggers the lazy load nor writes to the database; only saveAll stores
        // the attendee.
        attendees.add(attendee);
    }

    public String toText() {
        loadAttendees();

        StringBuilder text = new StringBuilder();

        for (MeetingAttendee attendee : attendees) {
            text.append(attendee.getFirstName() + " " + attendee.getLastName());
            text.append("\n");
        }

        return text.toString();
    }

    public List<MeetingAttendee> getAttendees() {
        loadAttendees();
        return attendees;
    }

    public boolean hasAttendees() {
        // This triggers the lazy load, so stored attendees are included.
        loadAttendees();
        return !attendees.isEmpty();
    }

    public void saveAll() {
        // Stored attendees are not loaded here, so only those now in the list are saved and
        // linked.
        for (MeetingAttendee attendee : attendees) {
            attendee.save();
            insertLink(attendee);
        }
    }

}
