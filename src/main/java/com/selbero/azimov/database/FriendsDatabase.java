package com.selbero.azimov.database;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.userdata.EventFavorites;

import app.base.FeatureCallback;
import app.config.SettingsKt;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Manages the Social Data for a given user.
 */
public class FriendsDatabase {

    private SocialDbHelper helper;

    /**
     * Creates a SQLite SocialNetwork database.
     *
     * @param db the DB to setup the schema on
     */
    private static void createTables(SQLiteDatabase db) {
        // Keep this schema in step with onUpgrade: a version-1 database gains only
        // friend_attendee_links there.
        db.execSQL("CREATE TABLE Friends (" +
                " _id TEXT PRIMARY KEY," +
                " name TEXT," +
                " thumb_url TEXT," +
                " pic_url TEXT," +
                " share INT DEFAULT(0)" +
                ");");

        // One row per serial, table and friend, so a serial repeats once for each friend who
        // favorited it.
        db.execSQL("CREATE TABLE Favorites (" +
                " serial TEXT," +
                " table_name TEXT," +
                " friend_sn_id TEXT," +
                " PRIMARY KEY (serial,table_name,friend_sn_id)" +
                ");");

        db.execSQL("CREATE TABLE friend_attendee_links (" +
                "attendee_id TEXT NOT NULL , " +
                "social_network_id TEXT NOT NULL , " +
                "PRIMARY KEY (attendee_id, social_network_id))");

    }

    private static FriendsDatabase instance = null;

    /**
     * Gets a singleton instance of the provider
     *
     * @return the database provider
     */
    public synchronized static FriendsDatabase getInstance() {
        // Opened lazily with the Controller context on first use; later calls share the same
        // helper.
        if (instance == null) {
            instance = new FriendsDatabase();
            instance.open(Controller.getContext());
        }
        return instance;
    }

    /**
     * Creates a SocialDatabase wrapper
     *
     */
    private void open(Context ctx) {
        // Closes any earlier helper first, so reopening does not leave a second one open.
        closeHelper();

        helper = new SocialDbHelper(ctx);
    }

    /**
     * Close the helper
     */
    private void closeHelper() {
        if (helper != null) {
            helper.close();
        }

    }

    /**
     * Gets rid of the db by dropping the tables
     *
     */
    public void dropAllTables() {
        // Clears all social data: the tables are dropped and then recreated empty, not left
        // missing.
        SQLiteDatabase db = getDatabase();
        dropTables(db);
    }

    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Friends");
        db.execSQL("DROP TABLE IF EXISTS Favorites");
        db.execSQL("DROP TABLE IF EXISTS friend_attendee_links");
        createTables(db);
    }

    /**
     * Gets all the serials we have friend favorites for.
     *
     * @return the serials we have friend favorites for
     */
    public Long[] getFavoriteSerials() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("Favorites",
                new String[]{
                        "DISTINCT serial"
                },
                null,
                null,
                null,
                null,
                null
        );
        // serial is stored as TEXT and read back as a long. The array is sized from the row count
        // of the DISTINCT query.
        Long favorites[] = new Long[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            favorites[index] = cursor.getLong(0);
            index++;
        }
        cursor.close();
        return favorites;
    }

    /**
     * Get all the favorites belonging to a certain attendee as loader
     * @param attendee to get the favorites for
     * @return the loader for the favorites
     */
    public SqlCursorLoader getAttendeeFavorites(Attendee attendee) {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT serial FROM Favorites " +
                        "JOIN friend_attendee_links " +
                        "on friend_sn_id=social_network_id " +
                        "WHERE attendee_id = " + attendee.getSerial(),
                null);

        ArrayList<Long> serials = new ArrayList<>();
        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }

        cursor.close();

        // An empty list is replaced by -1 so the event query always receives at least one serial.
        if (serials.isEmpty()) {
            serials.add(-1L);
        }

        EventQuery query = new EventQuery();
        query.setSerials(serials);
        query.setOrderBy("event.time_start, event.name");

        return query.build();
    }

    /**
     * Finds the Attendee with the given id
     *
     * @param socialId
     * @return Attendee for this social id or null
     */
    public Attendee findAttendeeBySocialId(String socialId) {
        SQLiteDatabase db = getDatabase();
        // If several attendees link to the same social id, only the first row returned is used.
        Cursor cursor = db.query(
                "friend_attendee_links",
                new String[]{
                        "attendee_id"
                },
                "social_network_id = ?",
                new String[]{socialId},
                null,
                null,
                null
        );

        Attendee attendee = null;
        if (cursor.moveToFirst()) {
            attendee = new Attendee(cursor.getLong(0));
        }
        cursor.close();
        return attendee;
    }

    /**
     * Convenient access to the default Database
     *
     * @return the default DB
     */
    public SQLiteDatabase getDatabase() {
        return helper.getReadableDatabase("");
    }

    /**
     * Get the query to get the featured sessions for a friend
     *
     * @param attendee
     * @return the query and args for the attendees favoites
     */
    public QueryBuilder getFavoriteSessionsQuery(Attendee attendee) {
        // Serials favorited by the attendee's linked friends, limited to the set from
        // EventFavorites.getColumns(), with the friend-favorites cutoff applied by the event
        // query.
        long cutoff = SettingsKt.getFriendCommonFavoritesCutoffSeconds();

        String columns = EventFavorites.getColumns();

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT serial FROM Favorites " +
                        "JOIN friend_attendee_links " +
                        "on friend_sn_id=social_network_id " +
                        "WHERE serial in (" + columns + ") AND " +
                        "attendee_id = " + attendee.getSerial(),
                null);

        ArrayList<Long> serials = new ArrayList<>();
        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }

        // Same -1 placeholder as above, so the serial filter is never empty.
        if (serials.isEmpty()) {
            serials.add(-1L);
        }

        EventQuery query = new EventQuery();
        query.setSerials(serials);
        query.setCutoffSeconds(cutoff);
        QueryBuilder builder = query.toQuery();

        cursor.close();

        return builder;
    }

    /**
     * Gets a friend object based on _id value.
     *
     * @param _id the _id value to load the friend for
     * @return the friend or null if not found
     */
    public FeatureCallback getFriend(String _id) {
        SQLiteDatabase db = getDatabase();

        Cursor res = db.query("Friends",
                new String[]{
                        "_id",
                        "name",
                        "thumb_url",
                        "pic_url"
                },
                "_id = ?",
                new String[]{
                        _id
                },
                null,
                null,
                null
        );

        // Returns null when no row matches. _id is the primary key, so at most one row exists.
        if (res.getCount() <= 0) {
            res.close();
            return null;
        } else {

            res.moveToFirst();

            String cols[] = new String[]{
                    res.getString(0),
                    res.getString(1),
                    res.getString(2),
                    res.getString(3)
            };

            res.close();

            return new FeatureCallback(cols[0], cols[1], cols[2], cols[3]);
        }
    }

    /**
     * Gets the serials for a specific event based on friend id.
     *
     * @param fid the friend id
     * @return the event ids
     */
    public Long[] getEventSerialsForFriend(String fid) {
        SQLiteDatabase db = getDatabase();
        // Only favorites recorded with table_name "event" are returned.
        Cursor cursor = db.query("Favorites",
                new String[]{
                        "serial"
                },
                "friend_sn_id = ? AND table_name = ?",
                new String[]{
                        fid,
                        "event"
                },
                null,
                null,
                null
        );

        Long favorites[] = new Long[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            favorites[index] = cursor.getLong(0);
            index++;
        }
        cursor.close();

        return favorites;
    }

    /**
     * Get a sql cursor loader for the social data.
     *
     * @param context the context to use
     * @param serial  the event serial
     * @return the cursor loader
     */
    public SqlCursorLoader getEventFriendsCursor(Context context, long serial) {

        // The join clause ends with one placeholder, bound here to the event serial.
        String sql = "SELECT _id,name,thumb_url,pic_url" + getFriendsJoinClause();

        SqlCursorLoader loader = new SqlCursorLoader(
                context,
                getDatabase(),
                sql,
                new String[]{
                        String.valueOf(serial)
                });
        return loader;
    }

    /**
     * Checks to see if the session with the given id was
     * favorited
     * @param attendee to check for
     * @param serial to check
     * @return true if this attendee has favorite the session
     */
    public boolean isSessionFavorited(Attendee attendee, String serial) {
        // Two checks: first that a linked friend favorited this serial, then that the event still
        // passes the cutoff in the main database.
        long cutoff = SettingsKt.getFriendCommonFavoritesCutoffSeconds();

        SQLiteDatabase db = getDatabase();

        // serial is bound as one value, so IN (?) matches a single serial. A comma-separated list
        // is not split.
        Cursor cursor = db.rawQuery(
                "SELECT serial FROM Favorites " +
                        "JOIN friend_attendee_links " +
                        "on friend_sn_id=social_network_id " +
                        "WHERE serial in (?) AND " +
                        "attendee_id = ?",
                new String[]{
                        serial,
                        attendee.getSerial() + ""
                });

        ArrayList<Long> serials = new ArrayList<>();
        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }

        cursor.close();

        // Without a friend favorite the answer is false, and the event database is not queried.
        if (serials.isEmpty()) {
            serials.add(-1L);
            return false;
        }

        EventQuery query = new EventQuery();
        query.setSerials(serials);
        query.setCutoffSeconds(cutoff);
        QueryBuilder builder = query.toQuery();

        // Queries the main event database, not the social one.
        cursor = DatabaseProvider.getInstance().query(builder);
        boolean result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    /**
     * Checks to see if this attendee has at least one friend
     * @param attendee attendee to check
     * @return true if at least one friend
     */
    public boolean hasFriendLinks(Attendee attendee) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(
                "friend_attendee_links",
                new String[]{
                        "attendee_id"
                },
                "attendee_id = ?",
                new String[]{
                        attendee.getSerial() + ""
                },
                null,
                null,
                null
        );

        boolean hasFriend = cursor.getCount() > 0;

        cursor.close();

        return hasFriend;
    }

    /**
     * Gets the private friends as a loader
     *
     * @param context the context to use
     * @return the loaded with private friends
     */
    public SqlCursorLoader getPrivateFriends(Context context) {
        // share = 0 marks private friends. Rows with any other share value appear in neither this
        // list nor the shared one.
        SqlCursorLoader loader = new SqlCursorLoader(
                context,
                getDatabase(),
                "Friends",
                new String[]{
                        "_id AS _id",
                        "name",
                        "thumb_url",
                        "pic_url"
                },
                "share = 0",
                null,
                "name"
        );
        return loader;
    }

    /**
     * Public friends sharing data with us.
     *
     * @param context the context to use
     * @return the public friends.
     */
    public SqlCursorLoader getSharedFriends(Context context) {
        // share = 1 marks friends who share their data.
        SqlCursorLoader loader = new SqlCursorLoader(
                context,
                getDatabase(),
                "Friends",
                new String[]{
                        "_id AS _id",
                        "name",
                        "thumb_url",
                        "pic_url"
                },
                "share = 1",
                null,
                "name"
        );
        return loader;
    }

    public int countFriendsForEvent(long serial) {
        String sql = "SELECT COUNT(_id)" + getFriendsJoinClause();
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(serial)});
        // COUNT always returns one row, so moveToFirst succeeds and the count is 0 when nothing
        // matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private String getFriendsJoinClause() {
        // Starts with a space so it can follow a column list directly. Callers bind exactly one
        // argument, the serial.
        return " FROM Friends" +
                " JOIN Favorites ON friend_sn_id = _id" +
                " WHERE serial = ?";
    }

    private static class SocialDbHelper extends SQLiteOpenHelper {

        SocialDbHelper(Context context) {
            // Schema version 2. Raising it needs a matching step in onUpgrade.
            super(context, "sharemysched.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            FriendsDatabase.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 lacked only friend_attendee_links; the other tables carry over unchanged.
            if (oldVersion == 1) {
                db.execSQL("CREATE TABLE friend_attendee_links (" +
                        "attendee_id TEXT NOT NULL , " +
                        "social_network_id TEXT NOT NULL , " +
                        "PRIMARY KEY (attendee_id, social_network_id))");
            }
        }
    }
}
