package com.selbero.azimov.contracts;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import com.selbero.azimov.listeners.DataChangeListener;

/**
 * An item whose content is loaded through a cursor.
 *
 */
public interface CursorItem extends androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * is the item expanded?
     *
     * @return {@code true} if it is expanded {@code false} otherwise.
     */
    boolean isExpanded();

    /**
     * Get the view for the item.
     *
     * @param root the root view group.
     *
     * @return the newly created view.
     */
    View createView(@NonNull final ViewGroup root);

    /**
     * Bind the item to a listener.
     *
     * @param listener the listener to bind to.
     */
    void bindTo(final DataChangeListener listener);

    /**
     * is the item selectable?
     *
     * @return {@code true} if the item is selectable {@code false} otherwise.
     */
    boolean isSelectable();

    /**
     * is the item available?
     *
     * @return {@code true} if the item is available {@code false} otherwise.
     */
    boolean isAvailable();

    /**
     * The item id.
     *
     * @return the id.
     */
    long getId();

    /**
     * The visibility status for the item.
     */
    enum Visibility {
        /**
         * getStatus reports one of these three states. VISIBLE and HIDDEN apply to an attached
         * item and are separate from expand and collapse.
         */
        VISIBLE,
        HIDDEN,
        /**
         * A check for HIDDEN alone does not catch this state. Compare against VISIBLE to find
         * every item that is not shown.
         */
        NOT_ATTACHED
    }

    /**
     * The visibility status for the item.
     *
     * @return one of {@link Visibility}
     */
    Visibility getStatus();

    /**
     * Get a human readable label.
     *
     * @return the human readable label.
     */
    String getLabel();

    /**
     * Expand the item.
     */
    void expand();

    /**
     * Collapse the item.
     */
    void collapse();

    /**
     * Get extras attached to the item.
     *
     * @return extras attached to the item.
     */
    @Nullable
    JSONObject getExtras();

    /**
     * Get a key for the item.
     *
     * @return a key for the item.
     */
    String getKey();

    /**
     * Refresh any data associated with the item.
     */
    void refresh();
}
