/*
 * Holds one chat message read from a database Cursor: sender serial, timestamp, text, delivery
 * status, uuid, and synchronisation and anonymity flags. A null cursor leaves every field at its
 * default.
 */
package com.selbero.azimov.api;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.userdata.AttendeeRole;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    private String uuid;
    private String message, timestamp;
    private int attendeeSerial;
    private AttendeeRole.MessageStatus status;
    private boolean synchronised, anonymous;

    /**
     * Reads only the cursor's current row. Each column is found by name through
     * getColumnIndexOrThrow, which throws IllegalArgumentException when a column is missing.
     */
    public ChatMessage(Cursor c) {
        if (c != null) {
            this.attendeeSerial = c.getInt(c.getColumnIndexOrThrow("attendee_serial"));
            this.timestamp = c.getString(c.getColumnIndexOrThrow("timestamp"));
            this.message = c.getString(c.getColumnIndexOrThrow("message"));

            String statusString = c.getString(c.getColumnIndexOrThrow("status"));
            if (!TextUtils.isEmpty(statusString)) {
                // The text is upper-cased before valueOf, so a lowercase value matches an
                // upper-case constant name. An empty status leaves status null; text matching no
                // constant makes valueOf throw.
                this.status = AttendeeRole.MessageStatus.valueOf(statusString.toUpperCase());
            }

            if (!c.isNull(c.getColumnIndexOrThrow("uuid"))) {
                this.uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
            }

            if (!c.isNull(c.getColumnIndexOrThrow("synchronised"))) {
                // Stored as an integer: only 1 counts as true, and NULL leaves false.
                this.synchronised = c.getInt(c.getColumnIndexOrThrow("synchronised")) == 1;
            }

            // Starts false and stays false for NULL or any value other than 1.
            this.anonymous = false;
            if (!c.isNull(c.getColumnIndexOrThrow("anonymous"))) {
                this.anonymous = c.getInt(c.getColumnIndexOrThrow("anonymous")) == 1;
            }

        }
    }

    public int getAttendeeSerial() {
        return attendeeSerial;
    }

    public String getMessage() {
        return message;
    }

    public AttendeeRole.MessageStatus getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isSynchronised() {
        return synchronised;
    }
}
