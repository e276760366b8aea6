package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base class of main data objects - Venues, Events, Attendees etc
 */
public abstract class DataObject {

    private static final String TAG = "DataObject";
    /**
     * name of object and summary (instead of description, ie, for smaller format)
     */
    protected String name, summary, description, originalSerial;
    protected boolean active = true;
    // true after loaded
    boolean loaded = false;
    // unique serial
    protected long serial;

    /// methods that should be overridden for subclasses
    /**
     * name of the database table
     * @return
     */
    public abstract String getTableName();

    /**
     * name of the object type
     * @return
     */
    public String getTypeName() {
        return "DataObject";
    }

    public String getTypeCode() {
        return "do";
    }

    public boolean isSelectable() {
        return false;
    }

    /**
     * Span count for the given number of columns
     *
     * @param context
     * @param columns
     * @return
     */
    public int getSpanCount(Context context, int columns) {
        return 0;
    }

    /**
     * data is invalidated and needs to be reloaded
     */
    public void invalidate() {
        // The next call to a loading accessor runs loadData again.
        loaded = false;
    }

    /**
     * Get the detail view screen for this object
     * @return
     */
    public ItemDetails getLayout() {
        return null;
    }

    /**
     * Called when the item is shown
     * @param context
     */
    public void onShow(Context context) {

    }

    /**
     * Item is about to lose "show" state
     * @param ctx
     */
    public void onHide(Context ctx) {

    }

    /**
     * dynamic objects such as speakers and exhibitors and bloggers can
     * use this to load themselves into the summary, description or name
     */
    protected abstract void loadData();

    /**
     * The flag is set before loadData runs. A loadData that calls name(), getSummary() or
     * isActive() therefore does not recurse. If loadData throws, the object still counts as loaded
     * until invalidate() is called.
     */
    protected void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            loadData();
        }
    }

    /**
     * Whether the object is active; loads the data first
     *
     * @return
     */
    public boolean isActive() {
        // loadData may set active, so it must run before the field is read.
        ensureLoaded();
        return active;
    }

    public boolean isType(String type) {
        return getTypeName().equals(type);
    }

    public int getDefaultOrder() {
        return 0;
    }

    public static DataObject createFromUrlPath(String segment, long serial) {
        // Every slash is removed, so "/event/" and "event" are treated the same. A null segment
        // throws NullPointerException.
        String token = segment.replace("/", "");

        switch (token) {

            // Plural and category path names map to category objects, and singular names to single
            // items.
            case "index_categories":
            case "index_category":
            case "indexes":
                return new EventTypeCategory(serial);

            case "events":
            case "event_category":
            case "event_categories":
                return new EventCategory(serial);

            case "venues":
            case "venue_category":
            case "venue_categories":
                return new VenueCategory(serial);

            case "messages":
            case "attendee":
                return new Attendee(serial);

            case "event":
                return new Event(serial);

            case "index":
            case "event_type":
                return new EventType(serial);

            case "venue":
                return new Venue(serial);

            case "meeting":
                return new Meeting(serial);
        }
        // Unknown path names give null.
        return null;
    }

    public static long serialFromPath(String segment, String value) {
        String token = segment.replace("/", "");

        switch (token) {

            case "messages":
            case "attendee":
                return Attendee.getSerialByOriginal(value);

            case "event":
                return Event.getSerialByName(value);

            case "index":
            case "event_type":
                return EventType.getSerialByName(value);

            case "venue":
                return Venue.findSerialByKey(value);

            case "meeting":
                return Meeting.getSerialByKey(value);
        }
        // Unknown path names give -1.
        return -1L;
    }


    /**
     * Create an object by type name and serial uid
     * @param type
     * @param uid
     * @return
     */
    public static DataObject createByType(String type, long uid) {

        DataObject t = null;

        switch (type) {

            case "advertising_banners":
                // The uid is cast to int, so values above the int range wrap.
                t = new AdBanner((int) uid);
                break;

            case "event":
                t = new Event(uid);
                break;

            case "venue":
                t = new Venue(uid);
                break;

            case "attendee":
                t = new Attendee(uid);
                break;

            case "event_type":
                t = new EventType(uid);
                break;
        }
        return t;
    }

    /**
     * An object identifier based on type and original serial
     * @param objectType
     * @param name
     * @return
     */
    public static long findSerialByOriginal(String objectType, String name) {

        if (objectType == null || name == null) {
            return -1;
        }

        // table for the type
        String table = null;
        switch (objectType) {
            case "event":
                table = "event";
                break;
            case "venue":
                table = "venue";
                break;
            case "attendee":
                table = "attendee";
                break;
            case "event_type":
                table = "event_type";
                break;
        } // switch

        if (table != null) {
            // Single quotes are doubled, so O'Neil is matched as 'O''Neil'. The table name comes
            // only from the fixed list above, so any other type gives -1.
            return getLongSetting("SELECT serial FROM " + table + " WHERE original_serial = '"
                    + name.replace("'", "''") + "'", -1);
        }

        // not found
        return -1;
    }

    public static DataObject createFromShortType(String shortType, long ref) {

        DataObject t = null;

        // A String switch on null throws NullPointerException. Unknown codes are logged and give
        // null.
        switch (shortType) {

            case "a":
                t = new Attendee(ref);
                break;

            case "e":
                t = new Event(ref);
                break;

            case "v":
                t = new Venue(ref);
                break;

            case "ad":
                t = new AdBanner(ref);
                break;

            case "et":
                t = new EventType(ref);
                break;

            default:
                LogUtil.logDebug(TAG, "Object type unknown: " + shortType);
                break;

        }
        return t;
    }

    /**
     * checks whether a table has anything on it
     *
     * @return
     */
    public static boolean isTableEmpty(final String tableName) {

        final Database db = DatabaseProvider.getDatabase();
        if (null != db) {
            final Integer count = db.queryInteger(tableName,
                    "count(*)", null, null, null, null, null, 0);

            // No row count of zero or less means empty. With no database the table is reported as
            // empty.
            return (count <= 0);
        }

        // general fallback
        return true;
    }

    /**
     * Builds nested COALESCE expressions in which every earlier column counts as missing when it
     * is NULL or ''. For ("a", "b", "c") the result is COALESCE( CASE X WHEN '' THEN null ELSE X
     * END, c ), where X is COALESCE( CASE a WHEN '' THEN null ELSE a END, b ). The last column is
     * never blank-checked. A single column is returned as it is, and no columns give "".
     */
    private static String coalesceColumns(String... columns) {
        String columnNames = "";
        if (columns.length == 1) {
            columnNames = columns[0];
        }
        else if (columns.length > 1) {
            for (final String s : columns) {
                if (columnNames.equals("")) {
                    columnNames = s;
                } else {
                    columnNames =
                            "COALESCE( " +
                                    "CASE " + columnNames + " WHEN '' THEN null ELSE " + columnNames + " END, " +
                                    s +
                                    " )";
                }
            }
        }
        return columnNames;
    }

    /**
     * returns a string by settings or named preference
     *
     * @param name
     * @param def
     * @return
     */
    @Deprecated
    public static String getStringSetting(final String name, String def) {

        return getStringSettingOr(name, def, "");
    }

    static Double getDoubleSetting(String name, Double defaultVal) {
        Double value = null;

        final Database db = DatabaseProvider.getDatabase();
        if (null != db) {
            value = db.readDouble(name);
        }

        return (null != value) ? value : defaultVal;
    }

    /**
     * returns an int by settings or named preference
     *
     * @param name
     * @param defaultVal
     * @return
     */
    public static int getIntSetting(String name, int defaultVal) {

        Double value = null;

        final Database db = DatabaseProvider.getDatabase();
        if (null != db) {
            value = db.readDouble(name);
        }

        // The setting is read as a double and truncated toward zero, so 2.9 gives 2 and -2.9 gives
        // -2. A missing row or no database gives defaultVal.
        return (null != value) ? value.intValue() : defaultVal;
    }

    /**
     * returns a long by settings or named preference
     *
     * @param name
     * @param defaultVal
     * @return
     */
    public static long getLongSetting(final String name, long defaultVal) {

        Double value = null;

        final Database db = DatabaseProvider.getDatabase();
        if (null != db) {
            value = db.readDouble(name);
        }

        return (null != value) ? value.longValue() : defaultVal;
    }

    /**
     * Placeholder for empty settings value - general database setting makes it
     * so it returns "" because field != null - if row not found we return
     * defaultVal (likely null)
     *
     * @param name
     * @param defaultVal
     * @param defaultEmpty
     * @return
     */
    @Deprecated
    public static String getStringSettingOr(final String name, String defaultVal, String defaultEmpty) {

        // see if we have a Database connection
        final Database db = DatabaseProvider.getDatabase();
        // No database counts as a missing row and gives defaultVal. A stored "" gives
        // defaultEmpty.
        String value = (db != null) ? db.readString(name) : null;

        // returns "" for blanks
        if (null != value) {
            if (value.equals("")) {
                value = defaultEmpty;
            }
        } else {
            value = defaultVal;
        }
        return value;
    }

    /**
     * Queries the discover links joined with the objects they point to
     *
     * @param db
     * @param groupId optional group filter
     * @return
     */
    public static Cursor queryDiscoverLinks(Database db, String groupId) throws SQLException {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append("dl.type,");
        builder.append(discoverColumn("serial"));
        builder.append(",");
        builder.append(discoverColumn("name"));
        builder.append(",");
        builder.append(discoverColumn("picture_url"));
        builder.append(",");
        builder.append(discoverColumn("video_link"));
        builder.append(",");
        builder.append(discoverColumn("music_link"));
        builder.append(",");
        builder.append("dl.size,dl.background_url");
        // left_image_url is added only when the event table has it. The column count of this
        // cursor therefore depends on the schema.
        if (Database.columnExists(db, "event", "left_image_url")) {
            builder.append(",");
            builder.append(discoverColumn("left_image_url"));
        }
        builder.append(" FROM discover_links dl");
        // Each join also checks dl.type, so at most one of e, et, v or ad matches a row. The
        // COALESCE columns then take their value from that one table.
        builder.append(" LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref");
        builder.append(" LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref");
        builder.append(" LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref");
        builder.append(" LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref");
        if (!TextUtils.isEmpty(groupId)) {
            builder.append(" WHERE dl.group_id=");
            builder.append(groupId);
        }
        // Links sharing a sort_order come back in random order, and the result is capped at 250
        // rows.
        return db.rawQuery(builder.append(" ORDER BY dl.sort_order, RANDOM() LIMIT 250").toString(), null);
    }

    /**
     * Queries the events, indexes and banners flagged for discover
     *
     * @param db
     * @return
     */
    public static Cursor discoverObjects(Database db) {
        try {
            // UNION drops rows that are identical across all columns. RANDOM() shuffles only rows
            // that share a sort order, and at most 250 rows are returned.
            return db.rawQuery("SELECT * FROM (" + buildDiscoverSelect("event", "e") + " UNION "
                    + buildDiscoverSelect("event_type", "et") + " UNION "
                    + buildDiscoverSelect("advertising_banners", "ad")
                    + ") ORDER BY discover_sort_order, RANDOM() LIMIT 250", null);
        } catch (SQLException e) {
            LogUtil.logDebugWithError(TAG, "EventObj.discoverObjects(topfilter_serial, db)", e);
            return null;
        }
    }

    /**
     * Sub query for the first data extension value of a key
     *
     * @param key
     * @param serialRef column or value of the referenced serial
     * @param tableName type code of the referenced table
     * @return
     */
    public static String dataExtensionQuery(String key, String serialRef, String tableName) {
        // The first extension by sort_order wins. Its value is used, or its link when the value is
        // NULL.
        return "SELECT IFNULL(de.value,de.link) FROM data_extensions de WHERE de.serial_ref = " + serialRef
                + " AND de.table_name = '" + tableName + "' AND de.key = '" + key + "' ORDER BY de.sort_order LIMIT 1";
    }

    /**
     * Produces ten columns in a fixed order. The first nine follow the same order as
     * queryDiscoverLinks: type, serial, name, picture, video, music, size, background, left image.
     * discover_sort_order comes last. Every branch must add the same number of columns, because
     * discoverObjects joins these selects with UNION.
     */
    private static String buildDiscoverSelect(String table, String typeCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT DISTINCT ");
        ArrayList<String> columns = new ArrayList<>(9);
        columns.add("'" + typeCode + "'");
        columns.add("t.serial");
        if (table.equals("advertising_banners")) {
            columns.add("t.text");
            columns.add("t.picture_url");
            columns.add("NULL");
            columns.add("NULL");
        } else {
            columns.add("t.name");
            columns.add("t.picture_big_url");
            columns.add("(" + dataExtensionQuery("videos", "t.serial", typeCode) + ") AS video_link");
            columns.add("(" + dataExtensionQuery("music", "t.serial", typeCode) + ") AS music_link");
        }
        columns.add("t.discover_size");
        columns.add("NULL");
        if (table.equals("event") && Database.columnExists(DatabaseProvider.getDatabase(), "event", "left_image_url")) {
            columns.add("t.left_image_url");
        } else {
            columns.add("NULL");
        }
        // Rows without a discover sort order get 999999, so they sort after the ordered ones.
        columns.add("ifnull(t.discover_sort_order,999999) AS discover_sort_order");
        builder.append(TextUtils.join(",", columns));
        builder.append(" FROM ");
        builder.append(table);
        builder.append(" AS t");
        if (!table.equals("advertising_banners")) {
            builder.append(" LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial");
        }
        // A NULL discover_size fails this comparison in SQL, so such rows are left out along with
        // negative sizes.
        builder.append(" WHERE t.discover_size >= 0");
        if (!table.equals("advertising_banners")) {
            builder.append(" AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''");
        }
        return builder.toString();
    }

    /**
     * Column expression for the discover links query
     *
     * @param column
     * @return
     */
    public static String discoverColumn(String column) {
        switch (column) {
            case "video_link":
                return "COALESCE((" + dataExtensionQuery("videos", "e.serial", "e") + "),("
                        + dataExtensionQuery("videos", "et.serial", "et") + "),("
                        + dataExtensionQuery("videos", "v.serial", "v") + ")) AS video_link";
            case "picture_url":
                return coalesceColumns("ad.picture_url", "e.picture_big_url", "e.picture_url", "et.picture_big_url",
                        "et.picture_url", "v.picture_big_url", "v.picture_url") + " picture_url";
            case "music_link":
                return "COALESCE((" + dataExtensionQuery("music", "e.serial", "e") + "),("
                        + dataExtensionQuery("music", "et.serial", "et") + "),("
                        + dataExtensionQuery("music", "v.serial", "v") + ")) AS music_link";
            case "name":
                return coalesceColumns("ad.text", "e.name", "et.name", "v.name") + " name";
            case "left_image_url":
                return "e.left_image_url left_image_url";
            default:
                return "COALESCE(ad." + column + ", e." + column + ", et." + column + ", v." + column + ") " + column;
        }
    }

    public int countRelated() {
        return com.selbero.azimov.model.userdata.CountQuery.getFavoriteCode(Controller.getInstance(), getTypeName(), getSerial());
    }

    /**
     * Kind of display for this object, based on its type and details display type
     *
     * @return
     */
    public ViewUtil.PlaceholderType getDisplayKind() {
        ViewUtil.PlaceholderType kind;
        if (TextUtils.equals(getTypeName(), "event")) {
            kind = ViewUtil.PlaceholderType.EVENT;
        } else if (TextUtils.equals(getTypeName(), "event_type")) {
            String displayType = getDetailsDisplayType();
            // "et_speak" is checked before "et_exhib", so a display type containing both becomes
            // SPEAKER.
            kind = displayType.contains("et_speak") ? ViewUtil.PlaceholderType.SPEAKER
                    : displayType.contains("et_exhib") ? ViewUtil.PlaceholderType.EXHIBITOR : ViewUtil.PlaceholderType.INDEX;
        } else {
            kind = TextUtils.equals(getTypeName(), "venue") ? ViewUtil.PlaceholderType.VENUE : ViewUtil.PlaceholderType.GENERIC;
        }
        return kind;
    }

    protected Database getDatabase() {
        return DatabaseProvider.getDatabase();
    }

    public String getString(String column) {
        return getStringOr(column, null);
    }

    /**
     * Return a string column on schema
     * @param column
     * @param defaultValue
     * @return
     */
    public String getStringOr(String column, String defaultValue) {

        // The default is used when there is no database, no row, or a NULL value.
        return queryString(column, defaultValue, getTableName(), this.serial);
    }

    /**
     * Query a specific column with custom table / serial values
     * @param column
     * @param defaultValue
     * @return
     */
    public String queryString(String column, String defaultValue, String tableName, long serial) {

        final Database db = getDatabase();
        String value = (db != null) ? db.queryString(tableName, column, "serial = ?",
                new String[]{String.valueOf(serial)}, null, null, null, defaultValue) : null;

        return (value != null) ? value : defaultValue;
    }

    /**
     * Returns an integer from the current object
     *
     * @param column
     * @return
     */
    public Integer readInteger(String column, Integer defaultValue) {

        // see if we have a Database connection
        final Database db = getDatabase();
        return (db != null)
                ? db.queryInteger(getTableName(), column, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null,
                defaultValue)
                : defaultValue;
    }

    /**
     * Returns a long from the table
     * @param column
     * @return
     */
    public long readLong(String column, long defaultValue) {

        // see if we have a Database connection
        final Database db = getDatabase();
        return (db != null)
                ? db.readLong(getTableName(), column, "serial = ?",
                new String[]{String.valueOf(serial)},
                null, null, null, defaultValue)
                : defaultValue;
    }

    /**
     * Returns an image from the database as a bitmap if possible. The storage
     * is a BLOB within the database.
     *
     * @param column
     * @return
     */
    public Bitmap loadImage(final String column) {
        Bitmap bitmap = null;

        final Database db = getDatabase();
        if (null != db) {

            final byte[] bytes = db.readBlob(getTableName(), column, "serial = ?",
                    new String[]{String.valueOf(serial)}, null, null, null);
            if (null != bytes) {
                try {

                    // Returns null for bytes that cannot be decoded. Throwable also catches
                    // out-of-memory errors from large images.
                    bitmap = BitmapFactory.decodeByteArray(bytes,
                            0, bytes.length);

                } catch (Throwable e) {
                    LogUtil.logTaggedErrorWithThrowable(TAG, "getImage(" + column + ")", e);
                }

            }

        }
        return bitmap;
    }

    /**
     * Return the serial uid of the object
     * @return
     */
    public long getSerial() {
        return serial;
    }

    public long getUid() {
        return serial;
    }

    /**
     * String representation of the serial
     *
     * @return
     */
    public String getSerialString() {
        return String.valueOf(serial);
    }

    /**
     * Check if this has a valid serial
     * @return
     */
    public boolean hasSerial() {
        // Checks whether a row with this serial exists. A missing row and a stored serial of -1
        // both read as -1.
        return (readLong("serial", -1) != -1);
    }

    /**
     * Builds a links cursor of parent related items
     *
     * @param context
     * @return
     */
    public SqlCursorLoader buildSelectionCursor(Context context) {

        final QueryBuilder qb = new QueryBuilder();

        qb.append("SELECT DISTINCT ");

        // columns, per type
        if (getTypeName().equals("event")) {

            qb.append(Event.getEventColumns().toCsv());
            qb.append(" FROM event");
            qb.append(" JOIN event_event_links" +
                    " ON event_event_links.event_parent = event.serial");

            // venue and main parent venue
            qb.append(" LEFT JOIN venue ON event.venue = venue.serial");
            qb.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

            final boolean show_category_color_in_schedule =
                    SettingsKt.isCategoryColorInScheduleEnabled();
            // The WHERE clause below keeps only events linked to a category with a non-empty
            // background color. GROUP BY then collapses several such categories to one row per
            // event.
            if (show_category_color_in_schedule) {
                if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
                    qb.append(" LEFT");
                }
                qb.append(" JOIN event_event_category_links AS main_event_event_category_links" +
                        " ON main_event_event_category_links.event = event.serial");
                if (SettingsKt.isCategoryColorInScheduleLeftJoinAllowed()) {
                    qb.append(" LEFT");
                }
                qb.append(" JOIN event_category AS main_event_category" +
                        " ON main_event_category.serial = main_event_event_category_links.event_category" +
                        " AND main_event_category.background_color<>''");
            }

            qb.append(" WHERE event_event_links.event_child = ?");
            if (show_category_color_in_schedule) {
                qb.append(" AND main_event_category.background_color IS NOT NULL");
            }
            qb.append(" GROUP BY event.serial");

        } else if (getTypeName().equals("event_type")) {

            qb.append(EventType.projection.toCsv());
            qb.append(" FROM event_type");
            qb.append(" JOIN event_type_event_type_links" +
                    " ON event_type_event_type_links.event_type_parent = event_type.serial");
            qb.append(" LEFT JOIN event_type_event_type_category_links" +
                    " ON event_type.serial=event_type_event_type_category_links.event_type");
            qb.append(" LEFT JOIN event_type_category" +
                    " ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            qb.append(" WHERE event_type_event_type_links.event_type_child = ?");
            qb.append(" GROUP BY event_type.serial");
            qb.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name," +
                    " event_type_category.name, event_type.sort_order," +
                    " event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        } else if (getTypeName().equals("venue")) {

            // For venues the only column is the parent reference, renamed _id, and only positive
            // parents are returned.
            qb.append("venue.parent_ref _id");
            qb.append(" FROM venue");
            qb.append(" WHERE venue.serial = ?");
            qb.append(" AND venue.parent_ref > 0");
        }

        // Each branch has exactly one '?', and it is bound to this object's serial.
        qb.bind(Long.toString(getSerial()));

        // the loader
        return new SqlCursorLoader(context, qb);

    }

    /**
     * Get the group concatenated category names from a query
     *
     * @return
     */
    public String getCategoryNames() {
        QueryBuilder qb = new QueryBuilder();

        String table_links = "event_event_category_links";
        String table_cat = "event_category";
        String table_item = "event";
        String field_id = "event_category";

        if (getTypeName().equals("event")) {
            // defaults are the event tables
        } else if (getTypeName().equals("event_type")) {
            table_links = "event_type_event_type_category_links";
            table_cat = "event_type_category";
            table_item = "event_type";
            field_id = "event_type_category";
        } else {
            table_links = "venue_venue_category_links";
            table_cat = "venue_category";
            table_item = "venue";
            field_id = "venue_category";
        }

        qb.append(
                "SELECT group_concat(cat.name, ', ') FROM "
                        + table_links +
                        " links JOIN " + table_cat + " cat ON " +
                        "links." + field_id + " = cat.serial" +
                        " WHERE links." + table_item + " = ?1" +
                        " GROUP BY links." + table_item +
                        " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        // ?1 is bound once. With no database the result is "".
        qb.bind(Long.toString(getSerial()));

        final Database db = getDatabase();
        if (null != db) {
            return db.queryScalar(qb);
        }
        return "";
    }

    /**
     * Lightweight constructor
     */
    protected DataObject() {
        loaded = false;
        // -1 is the same "no serial" value that hasSerial and the lookup methods use.
        serial = -1;
    }

    public DataObject(long serial) {
        this.serial = serial;
    }

    /**
     * Builds a links cursor of related objects
     *
     * @param context
     * @return
     */
    public SqlCursorLoader buildCategoryCursor(Context context) {

        final QueryBuilder qb = new QueryBuilder();

        // category table and item link table
        String field_id = "event_category";
        String table_links = "event_event_category_links";
        String table_cat = "event_category";
        String table_item = "event";
        String constraints = "";

        if (getTypeName().equals("event")) {
            // Only event categories can be hidden from the detail view, and only when the column
            // exists.
            if (Database.hasColumn("event_category", "show_on_detail")) {
                constraints = " AND cat.show_on_detail = 1";
            }
        } else if (getTypeName().equals("event_type")) {
            field_id = "event_type_category";
            table_links = "event_type_event_type_category_links";
            table_cat = "event_type_category";
            table_item = "event_type";
        } else {
            field_id = "venue_category";
            table_links = "venue_venue_category_links";
            table_cat = "venue_category";
            table_item = "venue";
        }

        // count(all_links.item) counts every item in each category, not just this one. If category
        // 7 holds 12 items, num is 12.
        qb.append(
                "SELECT DISTINCT cat.serial AS _id, count(all_links." + table_item + ") as num, cat.name, cat.picture_url FROM "
                        + table_links +
                        " links JOIN " + table_cat +
                        " cat ON links." + field_id + " = cat.serial" +
                        " LEFT JOIN " + table_links + " all_links" +
                        " ON all_links." + field_id + " = cat.serial" +
                        " WHERE links." + table_item + " = ?1" +
                        constraints +
                        " GROUP BY cat.serial " +
                        " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        qb.bind(Long.toString(getSerial()));

        // the loader
        return new SqlCursorLoader(context, qb, DatabaseProvider.getDatabase().getDatabase());

    }

    /**
     * String association
     * @return
     */
    public String getLabel() {
        return "";
    }

    /**
     * overridable convenience method
     *
     * @return
     */
    public String name() {
        ensureLoaded();
        return name;
    }

    /**
     * Subtitle text field
     * @return
     */
    public String getSubtitle() {
        return getStringOr("subtitle", "");
    }

    public String getSummary() {
        ensureLoaded();
        return summary;
    }

    public String getDescription2() {
        ensureLoaded();
        return description;
    }

    /**
     * Reads a string setting through this object's database
     *
     * @param name
     * @param def
     * @return
     */
    public String readSetting(String name, String def) {
        return readSettingOr(name, def, "");
    }

    /**
     * Reads a string setting through this object's database; blank values
     * return defaultEmpty, missing values return defaultVal
     *
     * @param name
     * @param defaultVal
     * @param defaultEmpty
     * @return
     */
    public String readSettingOr(String name, String defaultVal, String defaultEmpty) {
        // Goes through getDatabase(), so a subclass overriding it reads settings from its own
        // database. Missing gives defaultVal, blank gives defaultEmpty.
        final Database db = getDatabase();
        String value = (db != null) ? db.readString(name) : null;

        if (null != value) {
            if (value.equals("")) {
                value = defaultEmpty;
            }
        } else {
            value = defaultVal;
        }
        return value;
    }

    /**
     * Builds a links cursor of related objects
     *
     * @param context
     * @return
     */
    public SqlCursorLoader buildRelatedCursor(Context context) {

        String qry = null;
        String[] args = null;

        if (getTypeName().equals("event")) {
            // The related events string is placed as-is inside IN ( ... ). Nothing is queried when
            // it is empty.
            final String children = ((Event) this).getRelatedEvents();
            if (!TextUtils.isEmpty(children)) {
                qry = "SELECT " + Event.getEventColumns().toCsv() + " FROM event" +
                        " LEFT JOIN venue ON event.venue = venue.serial" +
                        " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial" +
                        " WHERE event.serial IN (" +
                        children + ") " +
                        " ORDER BY event.time_start";
            }
        } else if (getTypeName().equals("venue")) {
            if (Database.tableExists(getDatabase(), "venue_related_venue_links")) {
                qry = "select related_venue as _id from venue_related_venue_links where venue = ?1";
                args = new String[]{Long.toString(getSerial())};
            }
        }

        // the loader
        final Database db = getDatabase();
        // Returns null, not an empty loader, when there is no database or no query applies.
        return (null != db && qry != null)
                ? new SqlCursorLoader(context, db.getDatabase(), qry, args) : null;
    }

    /**
     * Posts a navigation request that opens this object
     */
    public void loadAsync() {

        final NavigationRequest request = new NavigationRequest(this);
        // Posting goes through the main-thread bus, so the fragment change happens on the UI
        // thread.
        MainThreadBus.post(new FragmentReplaceInfo(request));
    }

    public String getOriginalSerial() {

        // Only a non-empty value is cached, so an empty or null original serial is queried again
        // on every call.
        if (TextUtils.isEmpty(originalSerial)) {
            originalSerial = getString("original_serial");
        }
        return originalSerial;
    }

    /**
     * Returns the first data extension value for the given key
     * @param matchString
     * @return
     */
    public String getDataExtensionValue(String matchString) {
        Cursor cursor = null;
        String value = null;

        // look up extensions
        final QueryBuilder qb = buildDataExtensionQuery(matchString);

        try {
            final Database db = getDatabase();
            cursor = (null != db) ? db.query(qb) : null;

            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is the value column of buildDataExtensionQuery. The first row in
                // sort_order wins. Errors are logged and give null.
                value = cursor.getString(1);
            }

        } catch (Exception e) {

            LogUtil.logTaggedError(TAG, "getDataExtensionByKey: " + e.getMessage());
        } finally {
            DbUtil.closeCursor(cursor);
        }
        return value;
    }

    public SqlCursorLoader openDataExtensions(String matchString) {

        final Context context = Controller.getAppContext();
        final Database db = getDatabase();
        if (null == db) {
            // With no database or no SQLite handle, an empty loader is returned instead of null.
            return SqlCursorLoader.createEmpty(context);
        }

        final QueryBuilder qb = buildDataExtensionQuery(matchString);

        // the database
        final SQLiteDatabase database = db.getDatabase();
        return (null != database) ?
                new SqlCursorLoader(context, qb, database) :
                SqlCursorLoader.createEmpty(context);
    }

    protected QueryBuilder buildDataExtensionQuery(String matchString) {

        // look up extensions
        final QueryBuilder qb = new QueryBuilder();
        // sort_order is exposed as _id for cursor adapters. The three bind calls below must keep
        // the order of the placeholders.
        qb.append("SELECT sort_order as _id, value, title, subtitle, link, picture_url," +
                " table_name, serial_ref, serial FROM data_extensions" +
                " WHERE key = ? AND table_name = ? AND serial_ref = ?" +
                " ORDER BY sort_order");
        qb.bind(matchString);
        // table_name is matched against the short type code, not the table name.
        qb.bind(getTypeCode());
        qb.bind(Long.toString(getSerial()));

        return qb;
    }

    /**
     * Replaces the {:column:} tokens of the input with this object's values
     * @param context
     * @param input
     * @return
     */
    public String fillTemplate(Context context, final String input, Map<String, String> colors, boolean isEncoded) {

        if (input == null) {
            return null;
        }

        // pattern to match on- detect by url encoding
        final String patternString = isEncoded ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[\\.\\|]?\\w*)+:\\}";

        // intermediate
        String replaced = input;

        // match
        Pattern pattern = Pattern.compile(patternString);
        // The matcher scans the original input, while the replacements build up in replaced. A
        // token that has already been replaced is replaced again as a no-op.
        Matcher matcher = pattern.matcher(input);

        // while we can find tokens
        while (matcher.find()) {
            String token = matcher.group();

            // get the column from the search
            String matchString =
                    token.replace(isEncoded ? "%7B%3A" : "{:", "")
                            .replace(isEncoded ? "%3A%7D" : ":}", "");

            /// If no serial field is specified we should set it to be the pseudo 'uid' field, that maps
            /// to the 'serial' database column
            if (matchString.equals("uid")) {
                matchString = "serial";
            }

            replaced = replacePlaceholder(context, replaced, colors, token, matchString, isEncoded);
        }

        return replaced;
    }

    /**
     * Replaces one token of the input; a value after '|' is the fallback
     *
     * @param context
     * @param input
     * @param token
     * @param matchString
     * @param isEncoded
     * @return
     */
    protected String replacePlaceholder(Context context, String input, Map<String, String> colors,
                                        String token, final String matchString, boolean isEncoded) {

        String value = "";
        String replaced;

        // matchString looks like "column" or "column|fallback". Only the first two pipe parts are
        // used.
        final String[] pipeTokens = matchString.split("\\|");

        // column string has the serial prepended with the tablename, we don't need this so
        // cut away
        final boolean hasToken = pipeTokens[0].startsWith(getTypeCode() + ".");
        // A leading "<type code>." prefix that names this object's own type is removed. With type
        // code "x", "x.name" becomes "name".
        String column = (hasToken) ? pipeTokens[0].replace(getTypeCode() + ".", "") : pipeTokens[0];

        // check for alternate
        if (column.indexOf(".") != -1) {

            final String[] columnParts = column.split("\\.");
            // Tokens with more than one dot, such as "a.b.c", leave the input unchanged.
            if (columnParts.length != 2) {
                replaced = input;
            } else {

                String table_name = columnParts[0];
                String field_name = columnParts[1];
                String serialKey = column;

                // 'index' is to 'event_type' as 'event' is to 'event', so mapping
                if (table_name.equals("index")) {
                    table_name = "event_type";
                }

                replaced =
                        replaceColumnPlaceholder(input, colors, token, serialKey, table_name, field_name, isEncoded);
            }
        } else {

            // Lookup order: a real column of this table, then name(), then start_time_display,
            // then the data extension with that key. A real column therefore takes precedence over
            // a data extension with the same key.
            if (Database.columnExists(getDatabase(), getTableName(), column)) {
                value = getString(column);
                if (null == value) {
                    value = "";
                }

                // strip the mapped pattern if needed
                if (colors != null) {
                    final String originalSerial = colors.get(column);
                    if (!TextUtils.isEmpty(originalSerial)) {
                        // The map value is used as a regular expression, so characters with regex
                        // meaning are not matched literally.
                        value = value.replaceAll(originalSerial, "");
                    }
                }

            } else if (column.equals("name")) {
                value = name();
                if (value == null) {
                    // A null name is shown as the opted-out attendee name instead of being
                    // dropped.
                    value = SemanticStrings.optedOutAttendeeName();
                }
            } else if ("start_time_display".equals(column)) {
                final DataObject object = this;
                if (object instanceof Event) {

                    final Event e = (Event) object;
                    value = e.formatDefaultRange();
                }
            } else {
                value = getDataExtensionValue(column);
            }

            // an empty or missing value takes the fallback, if one is given
            if (TextUtils.isEmpty(value) && pipeTokens.length >= 2) {
                value = pipeTokens[1];
            }

            // value only stays null when the data extension lookup finds nothing. Without a
            // fallback the token is then left in the text. For a non-Event without a fallback,
            // start_time_display replaces the token with "".
            if (null != value) {
                if (isEncoded) {
                    try {
                        // UTF-8 is always supported. The catch exists only because the checked
                        // exception must be handled.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.logDebugWithError(TAG, "parseMatch", e);
                    }
                }

                // replace on the token match
                replaced = input.replace(token, value);
            } else {
                replaced = input;
            }

        }

        // if we have a fallback value
        if (TextUtils.isEmpty(replaced) && pipeTokens.length >= 2) {
            replaced = pipeTokens[1];
        }
        return replaced;
    }


    /**
     * Replaces a table.column token when the table matches this object's type
     *
     * @param input
     * @param colors
     * @param token
     * @param serialKey
     * @param table_name
     * @param field_name
     * @param isEncoded
     * @return
     */

    protected String replaceColumnPlaceholder(String input, Map<String, String> colors, String token, String serialKey,
                                              String table_name, String field_name, boolean isEncoded) {
        String replaced;
        // Only tokens naming this object's own table are filled. Other tables, and columns with no
        // text per UiUtils.hasText, leave the token in place rather than blanking it.
        if (("event".equals(table_name) && isType("event"))
                || ("venue".equals(table_name) && isType("venue"))
                || ("event_type".equals(table_name) && isType("event_type"))) {

            String key = field_name;
            String column = getString(key);
            if (UiUtils.hasText(column)) {

                // strip the mapped pattern if needed
                if (UiUtils.hasEntries(colors)) {
                    // Here the map is keyed by the full "table.field" string, not by the bare
                    // column as in replacePlaceholder.
                    final String originalSerial = colors.get(serialKey);
                    if (UiUtils.hasText(originalSerial)) {
                        column = column.replaceAll(originalSerial, "");
                    }
                }

                if (isEncoded) {
                    try {
                        column = URLEncoder.encode(column,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.logVerbose(TAG, "parseMatch: UnsupportedEncodingException when encoding column value.");
                    }
                }

                replaced = input.replace(token, column);
            } else {
                replaced = input;
            }
        } else {

            // leave the input unchanged
            replaced = input;
        }
        return replaced;
    }

    /**
     * Returns the type of "details" that should be shown for this object. Data uses this property to alter functionality
     *
     * @return A String representing the type of display that should be used
     */
    public String getDetailsDisplayType() {

        // fetches the display type from the table column if stored, or returns the type code if no field is
        // stored
        return getStringOr("details_display_type", getTypeCode());
    }

    @Override
    public boolean equals(Object obj) {

        // strict
        if (this == obj) {
            return true;
        }

        // both null or different classes
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // only class
        final DataObject dataObject = (DataObject) obj;
        // Equality needs the exact same class and serial. Two subclasses with the same serial are
        // never equal.
        return serial == dataObject.serial;
    }

    @Override
    public int hashCode() {
        final String typeName = getTypeName();
        // The cast binds before the multiply, so only the low 32 bits of serial are used. This
        // stays consistent with equals as long as getTypeName depends only on the class.
        return (int) serial * 31 + (typeName != null ? typeName.hashCode() : 0);
    }

    /**
     * Loads an object's fields from a single row query on its serial
     */
    protected abstract static class ObjectHydrator
            extends SqlStatement {

        /**
         * Sql statement for data collection with a single serial argument
         */
        protected ObjectHydrator(String sql) {
            super(sql);
        }

        /**
         * The query argument is the object serial, can be overridden if needed
         * @param tree
         * @return
         */
        protected String[] getArgs(DataObject tree) {
            // One argument, the serial. Subclasses whose SQL has other placeholders must override
            // this.
            return new String[]{Long.toString(tree.getSerial())};
        }

        /**
         * Returns the underlying database, or null
         *
         * @return
         */
        protected SQLiteDatabase openDatabase() {

            final Database db = DatabaseProvider.getDatabase();
            return (null != db) ? db.getDatabase() : null;
        }

        /**
         * Populate an object using the low-level SQLite API
         *
         * @param record
         */
        public void hydrate2(final DataObject record) {

            final SQLiteDatabase db = openDatabase();
            if (null == db) {
                return;
            }

            // Only the first row is read. With no database or no row the record is left untouched.
            // Errors are logged, possibly leaving it partly filled.
            try (final Cursor cursor = db.rawQuery(sql, getArgs(record))) {

                if (null != cursor && cursor.moveToFirst()) {

                    // allow subclass to decide the range of columns
                    readRow(record, cursor);
                }

            } catch (Throwable throwable) {
                LogUtil.logTaggedErrorWithThrowable(TAG, describe(record), throwable);
            }
        }

        /**
         * Return a display string for the object / caller for logging
         *
         * @param tree
         * @return
         */
        protected String describe(final DataObject tree) {
            return "hydrate( " + tree.getSerial() + " )";
        }

        protected abstract void readRow(DataObject tree, Cursor cursor) throws SQLException;

    }

    /**
     * Holds a SQL statement
     *
     */
    static class SqlStatement {

        /**
         * Parameterized SQL statement
         */
        protected final String sql;

        SqlStatement(String sql) {
            this.sql = sql;
        }

    }

}
