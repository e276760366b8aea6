/*
 * Loads every column of every meeting row from the shared SQLCipher database through a loader and
 * keeps the rows in memory as Meeting objects. start restarts loader 13 on the given
 * LoaderManager, onCreateLoader builds the query, and onLoadFinished rebuilds the list that
 * iterator exposes, then notifies the listener; deleteExcept removes rows directly.
 */
package com.selbero.azimov.answers;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.listeners.LoadListener;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userdata.DatabaseHolder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EventListLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private List<Meeting> items = new ArrayList<Meeting>();

    private LoadListener listener;

    private SQLiteDatabase database() {
        return DatabaseHolder.getInstance().getDatabase();
    }

    public EventListLoader() {
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        QueryBuilder query = new QueryBuilder();
        query.setSql(
                "Select " + DbUtil.joinEnumSet(EnumSet.allOf(Meeting.Column.class)) +
                        " from " + Meeting.TABLE_NAME);

        return new SqlCursorLoader(
                Controller.getInstance(),
                query,
                database());

    }

    public void deleteExcept(String savedIds) {
        // savedIds goes into the NOT IN clause as raw text, so it must already be a
        // comma-separated id list; every other meeting row is deleted.
        database().delete(Meeting.TABLE_NAME,
                "_id NOT IN (" + savedIds + ")",
                null);
    }

    public Iterator<Meeting> iterator() {
        return items.iterator();
    }

    public void start(LoaderManager loaderManager) {
        // restartLoader drops any earlier loader with id 13, so each call runs a fresh query
        // instead of reusing the last result.
        loaderManager.restartLoader(13, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // reset
        if (data != null && !data.isClosed() && (data.getCount() == 0 || !data.isAfterLast())) {
            // A null or closed cursor, or a non-empty one already past its last row, leaves the
            // old list in place and skips the listener.
            items.clear();
            while (data.moveToNext()) {
                items.add(new Meeting(data));
            }

            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing to do here
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
