/*
 * Keeps one meeting of the user in the user-data table meeting. A meeting is filled from a row,
 * either through the cursor constructor or through loadData by serial, or by setters and
 * addDataExtension; reload then writes those fields back, matched by original_id. Every query goes
 * through userDatabase, which creates the tables on its first call in the process. Colour, logo,
 * notes and similar values live as key/value entries in the extensions JSON array. MeetingActions
 * maps ItemDetails onto a meeting and keeps its calendar link and reminder in the same row through
 * readColumn and writeColumns.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.model.userdata.DatabaseHolder;

import java.text.DateFormat;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A meeting of the user, parsed from the meetings service (ResultParser) and kept in the user-data
 * table meeting (shared with the meetings repository, times as UTC yyyy-MM-dd HH:mm:ss); its data
 * extensions and custom meta are kept as a JSON array.
 */
public class Meeting extends DataObject {

    public static final String TABLE_NAME = "meeting";

    /** Columns in the order {@link #Meeting(Cursor)} reads them. */
    public enum Column {
        /**
         * read uses fixed indexes 0 to 8 (_id to extensions), and loadData selects these constants
         * in declaration order. Reordering them shifts every read. The color and top_right_image
         * columns of the table are not listed, so they are never read here.
         */
        _id, original_id, name, start_time, end_time, location, picture, description, extensions,
        calendar_id, calendar_event_id, reminder
    }

    private Date startTime, endTime;
    private String location, picture;
    private JSONArray extensions = new JSONArray();

    public Meeting(long serial) {
        super(serial);
    }

    /**
     * Marked as loaded so that the getters do not look up a row by serial; reload later gives it
     * its serial.
     */
    public Meeting(String originalId) {
        originalSerial = originalId;
        loaded = true;
    }

    /**
     * The cursor must have the Column layout, with the serial at index 0.
     */
    public Meeting(Cursor cursor) {
        super(cursor.getLong(0));
        read(cursor);
    }

    /**
     * Static, so the CREATE TABLE statements run only on the first call in the process; the
     * synchronized method keeps two threads from both running them.
     */
    private static boolean created;

    public static synchronized SQLiteDatabase userDatabase() {
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        // IF NOT EXISTS leaves a table from an earlier run as it is, columns included.
        if (!created) db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " original_id TEXT UNIQUE, name TEXT, start_time TEXT, end_time TEXT, location TEXT, color TEXT, top_right_image TEXT,"
                + " picture TEXT, description TEXT, extensions TEXT, calendar_id INTEGER,"
                + " calendar_event_id INTEGER, reminder INTEGER)");
        if (!created) db.execSQL("CREATE TABLE IF NOT EXISTS meeting_extra (serial INTEGER, key TEXT, value TEXT, title TEXT,"
                + " subtitle TEXT, picture_url TEXT)");
        created = true;
        return db;
    }

    /**
     * Returns -1 when no row has the id. original_id is UNIQUE, so at most one row can match.
     */
    public static long getSerialByKey(String originalId) {
        try (Cursor c = userDatabase().rawQuery("SELECT _id FROM " + TABLE_NAME + " WHERE original_id = ?",
                new String[] { originalId })) {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        }
    }

    private void read(Cursor c) {
        loaded = true;
        originalSerial = c.getString(1);
        name = c.getString(2);
        startTime = DateUtil.parseUtcDateTime(c.getString(3));
        endTime = DateUtil.parseUtcDateTime(c.getString(4));
        location = c.getString(5);
        picture = c.getString(6);
        description = c.getString(7);
        try {
            // A NULL column or malformed JSON gives an empty array instead of failing the load.
            extensions = new JSONArray(c.isNull(8) ? "[]" : c.getString(8));
        } catch (Exception e) {
            extensions = new JSONArray();
        }
    }

    @Override
    protected void loadData() {
        // Selects "_id,original_id,name,...,reminder" from the enum. When no row has the serial,
        // read is skipped, and the fields and the loaded flag stay as they were.
        try (Cursor c = userDatabase().rawQuery("SELECT " + android.text.TextUtils.join(",", Column.values())
                + " FROM " + TABLE_NAME + " WHERE _id = ?", new String[] { String.valueOf(serial) })) {
            if (c.moveToFirst()) {
                read(c);
            }
        }
    }

    /** Stores the parsed meeting under its original id (keeping its calendar and reminder) and takes the row's serial. */
    public void reload() {
        // calendar_id, calendar_event_id and reminder are not put, so an update keeps them and a
        // new row starts with them NULL.
        ContentValues v = new ContentValues();
        v.put("original_id", originalSerial);
        v.put("name", name);
        v.put("start_time", DateUtil.formatUtcDateTime(startTime));
        v.put("end_time", DateUtil.formatUtcDateTime(endTime));
        v.put("location", location);
        v.put("picture", picture);
        v.put("description", description);
        v.put("extensions", extensions.toString());
        long id = getSerialByKey(originalSerial);
        // getSerialByKey gives -1 for a missing original id, which leads to the insert branch.
        if (id > 0) {
            userDatabase().update(TABLE_NAME, v, "_id = ?", new String[] { String.valueOf(id) });
            serial = id;
        } else {
            // insert returns -1 when the row cannot be written, and that becomes the serial.
            serial = userDatabase().insert(TABLE_NAME, null, v);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public void setName(String name) { this.name = name; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public void setLocation(String location) { this.location = location; }
    public void setPicture(String picture) { this.picture = picture; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Getters call ensureLoaded before reading fields; setters and reload do not.
     */
    public Date getStartDate() {
        ensureLoaded();
        return startTime;
    }

    public Date getEndDate() {
        ensureLoaded();
        return endTime;
    }

    public String getDescription() {
        ensureLoaded();
        return description;
    }

    public String getDateText() {
        Date start = getStartDate();
        // Returns an empty string when there is no start; otherwise the start is formatted in the
        // default locale's medium date style.
        return start == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(start);
    }

    public void addDataExtension(String key, String value, String title, String subtitle, String pictureUrl) {
        try {
            // With org.json, putting a null value removes the key, so a null value leaves no
            // "value" entry; extension then returns null for it. A JSONException drops the entry
            // silently.
            extensions.put(new JSONObject().put("key", key).put("value", value).put("title", title)
                    .put("subtitle", subtitle).put("picture_url", pictureUrl));
        } catch (Exception ignored) {
        }
    }

    public void addCustomMeta(String key, String value, String title, String subtitle, String pictureUrl) {
        addDataExtension(key, value, title, subtitle, pictureUrl);
    }

    /** Value of the data extension with this key, or null. */
    private String extension(String key) {
        ensureLoaded();
        // The first entry whose key matches wins. isNull is true both for a missing "value" and
        // for JSON null, and both give null.
        for (int i = 0; i < extensions.length(); i++) {
            JSONObject o = extensions.optJSONObject(i);
            if (o != null && key.equals(o.optString("key"))) {
                return o.isNull("value") ? null : o.optString("value");
            }
        }
        return null;
    }

    public String getColor() { return extension("color"); }
    public String getLogoName() { return extension("logo"); }
    public String getImageResName() { return extension("top_right_image"); }

    public String getNotes() {
        String notes = extension("notes");
        return notes == null ? "" : notes;
    }

    public boolean isShowAttendees() {
        // Only the exact text "false" hides attendees; a missing entry or any other value shows
        // them. For example, {"key":"show_attendees","value":"no"} still shows them.
        return !"false".equals(extension("show_attendees"));
    }

    public ItemDetails getDetails() {
        return new MeetingActions(this);
    }

    @Override
    public ItemDetails getLayout() {
        return getDetails();
    }

    @Override
    public String getLabel() {
        return "/meeting";
    }

    @Override
    public String getTypeName() {
        return TABLE_NAME;
    }

    @Override
    public String getTypeCode() {
        return "m";
    }

    /**
     * A meeting is no row of the event database (its row is read above): the base class's column
     * reads give their defaults, so its page has the details_display rows of type "m".
     */
    @Override
    protected Database getDatabase() {
        return null;
    }

    private long readColumn(Column column) {
        try (Cursor c = userDatabase().rawQuery("SELECT " + column + " FROM " + TABLE_NAME + " WHERE _id = ?",
                new String[] { String.valueOf(serial) })) {
            // Returns 0 when no row has the serial.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    private void writeColumns(ContentValues v) {
        // Updates only the meeting's own row; a meeting with no stored row changes nothing.
        userDatabase().update(TABLE_NAME, v, "_id = ?", new String[] { String.valueOf(serial) });
    }

    /**
     * Adapts a Meeting to ItemDetails like Event.EventActions, with its calendar entry and reminder
     * kept in the meeting's own row.
     */
    public static class MeetingActions implements ItemDetails {

        final Meeting meeting;

        public MeetingActions(Meeting meeting) {
            this.meeting = meeting;
        }

        /**
         * The category, description, label, name, key, summary, code and note texts come from
         * string resources, not from the meeting.
         */
        @Override public String getCategory() { return Controller.getContext().getString(StringIds.itemCategory); }
        @Override public String getDescription() { return Controller.getContext().getString(StringIds.itemDescription); }
        @Override public Date getDate() { return meeting.getStartDate(); }
        @Override public String getImageUrl() { meeting.ensureLoaded(); return meeting.picture; }
        @Override public String getLabel() { return Controller.getContext().getString(StringIds.itemLabel); }
        @Override public String getName() { return Controller.getContext().getString(StringIds.itemName); }
        /**
         * The location serves as the URL, and an empty string stands in when it is null.
         */
        @Override public String getUrl() { meeting.ensureLoaded(); return meeting.location == null ? "" : meeting.location; }
        @Override public boolean isRead() { return meeting.hasSerial(); }
        @Override public Date getUpdatedDate() { return meeting.getEndDate(); }
        @Override public String getKey() { return Controller.getContext().getString(StringIds.itemKey); }
        @Override public String getSummary() { return Controller.getContext().getString(StringIds.itemSummary); }
        @Override public String getCode() { return Controller.getContext().getString(StringIds.itemCode); }
        @Override public String getNote() { return Controller.getContext().getString(StringIds.itemNote); }
        @Override public String getSubtitle() { return meeting.name(); }
        /**
         * The timestamp is the serial, not a time.
         */
        @Override public long getTimestamp() { return meeting.getSerial(); }
        /**
         * The duration, count and index slots carry the calendar event id, the calendar id and the
         * reminder read from the row.
         */
        @Override public long getDuration() { return meeting.readColumn(Column.calendar_event_id); }
        @Override public int getCount() { return (int) meeting.readColumn(Column.calendar_id); }
        @Override public int getIndex() { return (int) meeting.readColumn(Column.reminder); }
        /**
         * Visible only while a reminder above 0 is stored.
         */
        @Override public boolean isVisible() { return getIndex() > 0; }

        @Override
        public boolean isCompleted() {
            Date start = meeting.getStartDate();
            // A meeting without a start date never counts as completed.
            return start != null && start.before(DateUtil.now());
        }

        @Override
        public void setStamp(int calendarId, long calendarEventId) {
            ContentValues v = new ContentValues();
            v.put(Column.calendar_id.name(), calendarId);
            v.put(Column.calendar_event_id.name(), calendarEventId);
            meeting.writeColumns(v);
        }

        @Override
        public boolean hasFlag(int reminder) {
            ContentValues v = new ContentValues();
            v.put(Column.reminder.name(), reminder);
            meeting.writeColumns(v);
            return true;
        }

        @Override
        public void setActive(boolean active) {
            // true clears the reminder to 0; false changes nothing.
            if (active) {
                hasFlag(0);
            }
        }

        /** Meetings come from the service and are not favourited here. */
        @Override public void reset() { }
        @Override public void clear() { }

        @Override
        public boolean isEnabled() {
            // Enabled only when a calendar event id above 0 is stored and AgendaUtil still finds
            // that event.
            long id = getDuration();
            return id > 0L && AgendaUtil.eventExists(id);
        }
    }
}
