package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.listeners.DataChangeListener;

import org.json.JSONObject;

public class NoOpSection implements CursorItem {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        // The key is empty, so it matches no real section key.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Visibility getStatus() {
        return Visibility.NOT_ATTACHED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExpanded() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindTo(DataChangeListener listener) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        // -1 is an id that a stored row does not have.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // It creates no loader, so no load callbacks follow for this item.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> objectCursorLoader, Cursor cursor) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> objectCursorLoader) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collapse() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void expand() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createView(ViewGroup container) {
        // Callers get no view; getStatus already reports NOT_ATTACHED.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getExtras() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        return false;
    }
}
