package com.selbero.azimov.events;

import android.database.Cursor;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.StateResolver;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.UserPreferences;

import app.component.shortcut.ProductManager;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Rebuilds the Allowed table from the event table: one row per event holding its resolved access
 * value. A full rebuild runs once, tracked by a preference flag, unless the caller forces it.
 */
public class AccessRestrictionUpdater
{

    private List<AccessEntry> entries;

    private boolean insertFailed;

    public AccessRestrictionUpdater()
    {
        // Without an active database nothing is created here; update checks for the database again
        // before it does any work.
        if (hasDatabase()) createAllowedTable();
    }

    /**
     * Return TRUE if the active database is not NULL
     */
    private boolean hasDatabase()
    {
        return (getDatabase() != null);
    }

    /**
     * Create the allowed table if it does not exist yet
     */
    private void createAllowedTable()
    {
        // An existing table is left alone, so building this object never wipes rows. update drops
        // the table first so that this create always runs there.
        if (!Database.tableExists(getDatabase(), "Allowed"))
        {
            Database database = getDatabase();

            try
            {
                // The table and both indexes share one transaction. If any statement throws,
                // success is never marked and all three are rolled back.
                database.beginTransaction();

                database.execSQL(
                        "CREATE TABLE Allowed(" +
                                " id TEXT PRIMARY KEY," +
                                " allowed INTEGER," +
                                " type TEXT " +
                                " )"
                );

                database.execSQL(
                        "CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);"
                );

                database.execSQL(
                        "CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);"
                );

                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }

        }
    }

    /**
     * Load all the events from the database and populate
     * the internal array with them
     */
    private void loadEvents()
    {
        final Cursor cursor = getDatabase().rawQuery(
            "SELECT serial, access_effect, access_restriction FROM event"
        );

        // Each load replaces the previous list, so the entries only ever reflect the current event
        // rows.
        this.entries = new ArrayList<AccessEntry>();

        while(cursor.moveToNext())
        {
            final long serial = cursor.getLong(0);
            final String accessEffect = cursor.getString(1);
            final String accessRestriction = cursor.getString(2);

            // The constructor takes the restriction before the effect, the reverse of the column
            // order in the query.
            entries.add(new AccessEntry(serial, accessRestriction, accessEffect));
        }

        cursor.close();
    }

    /**
     * Return TRUE if the database is currently busy
     */
    private boolean isDatabaseBusy()
    {
        final Database database = getDatabase();

        if (database == null) return true;

        final SQLiteDatabase db = database.getSqliteDatabase();

        // Counts as busy when the SQLite handle is null or closed, or another thread holds its
        // lock. A missing Database also counts as busy, so update does nothing.
        return !(db != null && db.isOpen() && !db.isDbLockedByOtherThreads());
    }

    /**
     * Drop the Allowed table
     */
    private void dropAllowedTable()
    {
        getDatabase().execSQL(
                "DROP TABLE IF EXISTS Allowed"
        );
    }

    /**
     * Return TRUE if the event table exists
     */
    private boolean hasEventTable()
    {
        return Database.tableExists(getDatabase(), "event");
    }

    /**
     * Insert all the rows into the restriction table
     */
    private void insertAllowedRows()
    {
        final Database database = getDatabase();
	    final SQLiteStatement insert = database.compileStatement( "INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)" );
        try
	    {
	    	// All inserts share one transaction. On SQLException the error is logged and recorded and
	    	// success is never marked, so every row is rolled back and the table stays empty.
	    	database.beginTransaction();
            for (AccessEntry next : entries)
            {
            	insert.bindLong( 1, next.getSerial() );
            	insert.bindLong( 2, next.getAccessValue() );
            	insert.bindString( 3, next.getType() );

            	insert.executeInsert();
            }
            database.setTransactionSuccessful();
        }
	    catch (SQLException e)
	    {
	    	LogUtil.logTaggedErrorWithThrowable( "AccessRestrictionUpdater", "Error inserting into the allowed table", e );
	    	insertFailed = true;
	    }
	    finally
	    {
            database.endTransaction();
	    	insert.close();
	    }
    }

    /**
     * Apply the access restriction rules to all the events
     */
    private void applyAccessRestrictions()
    {
        final StateResolver resolver = ProductManager.getInstance().getDefaultRepository();

        // resolve the access restrictions in parallel when we have many events
        if (entries.size() > 2500) {
            // The stream works on a copy, so reassigning the entries field below does not touch
            // the list being read.
            Flowable<AccessEntry> flowable = Flowable.fromIterable(new LinkedList<AccessEntry>(entries));

            entries = flowable.parallel()
                .runOn(Schedulers.io())
                .map(entry -> {
                    entry.setAccess(resolver.getState(entry));
                    return entry;
                })
                .sequential()
                .toList()
                .blockingGet();
        } else {
            // we just loop through them
            for (AccessEntry entry : entries)
            {
                entry.setAccess(resolver.getState(entry));
            }
        }
    }

    /**
     * Rebuild (all) the events into the Allowed table
     */
    private void rebuildAllowedTable() {
        if (hasDatabase()) {
            // first load the events
            loadEvents();

            // With no events the new Allowed table stays empty.
            if (entries.size() > 0) {
                // apply restrictions
                applyAccessRestrictions();

                // now insert into the table
                insertAllowedRows();
            }
        }
    }

    /**
     * Return the database
     */
    public Database getDatabase()
    {
        return DatabaseProvider.getActiveDatabase();
    }

    /**
     * Build the database table
     */
    public void update(final boolean forceUpdate)
    {
        // Unless forced, a full run that has already been recorded skips everything.
        if (!forceUpdate && UserPreferences.getDefault().getBoolean("pref_has_run_restrictions_full", false)) return;


        // check to see if we are currently loading something that might be blocking the thread
        if (isDatabaseBusy()) return;

        if (hasDatabase() && hasEventTable()) {

            LogUtil.logVerbose("AccessRestrictionUpdater", "Setting up the allowed table");

            final Database database = getDatabase();

            try
            {
                // Dropping and recreating in one transaction leaves either the old table or a
                // fresh empty one. The rows are added afterwards in a separate transaction.
                database.beginTransaction();

                dropAllowedTable();
                createAllowedTable();

                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }

            // insert all the allowed events
            insertFailed = false;
            rebuildAllowedTable();

            // we consider that we have done the
            // whole flow
            if (!insertFailed) UserPreferences.getDefault().putBoolean("pref_has_run_restrictions_full", true);
        }

    }

}
