/*
 * Caches child views by integer key together with a list position, so callers can fetch views
 * without searching the hierarchy again.
 */
package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private int position;

    private SparseArray<View> views;

    public ViewHolder() {
        views = new SparseArray<View>();
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int key) {
        // Absent keys return null. The cast to T is unchecked, so a wrong type fails at the
        // caller's assignment.
        if (views != null && views.indexOfKey(key) >= 0) {
            return (T) views.get(key);
        }
        return null;
    }

    public View findView(int key) {
        return getView(key);
    }

    public void putView(int key, View value) {
        views.put(key, value);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
