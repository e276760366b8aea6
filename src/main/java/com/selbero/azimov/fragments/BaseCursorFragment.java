/*
 * Base for list fragments that show loader results through a CursorAdapter2. Loader callbacks swap
 * the cursor in the protected cursorAdapter, which subclasses create, and reveal the list. The
 * title comes from the navigation item, and the fragment reports itself as the MASTER settings
 * callback.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;

import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.settings.AppSettings;

/**
 * A fragment that can load and bind to a cursor
 */
public abstract class BaseCursorFragment extends AdListFragment2 implements ScreenHost {

    protected CursorAdapter2 cursorAdapter;

    /**
     * Starts at -1, before any position is recorded.
     */
    protected int selectedPosition = -1;

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // A reset during activity teardown is ignored and leaves the cursor in place.
        if (getActivity() == null ||
                getActivity().isFinishing()) {
            return;
        }

        if (cursorAdapter != null) {
            // Swapping in null detaches the adapter from the old cursor.
            cursorAdapter.changeCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(data);
        }

        // The list is shown with animation only when the fragment is resumed; otherwise it appears
        // without animation.
        if (this.isResumed()){
            setListShown(true);
        } else{
            setListShownNoAnimation(true);
        }

        // The superclass handler runs after the cursor is bound and the list is shown.
        super.onLoadFinished(loader, data);
    }


    @Override
    public CharSequence getTitle() {

        // Returns an empty title when there is no navigation item.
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
