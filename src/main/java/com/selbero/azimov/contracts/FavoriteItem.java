package com.selbero.azimov.contracts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * {@link FavoriteItem} represent an abstraction that can be used to
 * display a favorite item.
 *
 */
public interface FavoriteItem
{
    /**
     * Get the name of the item.
     *
     * @return the name of the item.
     */
    public String getName();

    /**
     * Get the url for the favorite item.
     *
     * @return the url for the favorite item.
     */
    public String getUrl();

    /**
     * Return the icon.
     *
     * @return the icon for the item.
     */
    @Nullable public Drawable getIcon();

    /**
     * Set the url.
     * @param url the url to set.
     */
    public void setUrl(final String url);

    /**
     * Is the item enabled?
     *
     * @return {@code false} if disabled {@code true} otherwise
     */
    public boolean isEnabled();

    String getSubtitle();

    /**
     * isFavorite is separate from isEnabled, so a disabled item can still report itself as a
     * favorite.
     */
    public boolean isFavorite();

    /**
     * Get the key for the view.
     *
     * @return the key for the view.
     */
    public String getKey();

    /**
     * Get the click listener for the view.
     *
     * @param activity the host activity.
     * @param view the {@link FavoriteView}.
     *
     * @return the click listener for the view.
     */
    public View.OnClickListener createClickListener(@NonNull final FragmentActivity activity, @NonNull final FavoriteView view);

    /**
     *  Bind an item to the view.
     *
     * @param providerName the provider name.
     * @param view the host {@link FavoriteView}
     */
    public void bindFavorite(@NonNull final ModelGroup providerName, @NonNull final FavoriteView view);

    /**
     *  Add a listener to when the current state of the view changes.
     *
     * @param action the action to perform on change.
     */
    public void addChangeListener(final Action action);

    /**
     * Action takes no arguments. A change listener reads any new state back from the item, for
     * example through getStatus.
     */
    public interface Action
    {
        /**
         * Run the action on change.
         */
        void run();
    }

    /**
     * Get the current status of the view.
     *
     * @return the current status of the view.
     */
    FavoriteStatus getStatus();

    /**
     * Create a status for the current item.
     *
     * @param host the toggle callback.
     * @param context the activity context.
     * @param bgColor the background color.
     * @return a {@link FavoriteStatus} matching the selected item.
     */
    @NonNull
    FavoriteStatus createStatusView(@NonNull final ToggleCallback host, @NonNull final Activity context, final int bgColor);

    public interface ToggleCallback
    {
        void onToggle(final boolean isChecked);
    }

    /**
     * The underlying DataObject is the same type that RankingFunction ranks together with a
     * FavoriteStatus.
     */
    public DataObject getItem();
}
