package com.selbero.azimov.fragments;

import android.database.Cursor;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.panes.AppSettings;

/**
 * A fragment that can load and bind to a cursor
 */
public abstract class BaseCursorFragment extends AdListFragment2 implements ScreenHost {

    protected CursorAdapter2 cursorAdapter;

    protected int selectedPosition = -1;

    @Override
    public void A0(c.q.b.c_2<Cursor> loader) {
        if (a() == null ||
                a().isFinishing()) {
            return;
        }

        if (cursorAdapter != null) {
            cursorAdapter.m(null);
        }
    }

    @Override
    public void H(c.q.b.c_2<Cursor> loader, Cursor data) {
        if (cursorAdapter != null) {
            cursorAdapter.m(data);
        }

        if (this.x1()){
            j3(true);
        } else{
            G3(true);
        }

        super.H(loader, data);
    }


    @Override
    public CharSequence getTitle() {

        // The title is empty rather than null when there is no navigation item.
        CharSequence text = "";
        NavigationRequest nav = getNavigationItem();
        if (nav != null) {
            text = nav.getTitle();
        }
        return text;
    }

    /**
     * I am the master
     */
    @Override
    public AppSettings getCallback() {
        return AppSettings.MASTER;
    }

    @Override
    public boolean isChecked() {
        return false;
    }
}
