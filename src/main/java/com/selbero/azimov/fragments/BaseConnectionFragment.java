/*
 * Extends the cursor list fragment with a single data loader and an optional login gate. When the
 * "force_login" argument is set and no attendee is signed in, handleForceLogin hides the list and
 * shows the empty view in its login state. updateEmptyState, setLoadingState and onResume all
 * check that gate first, so the list cannot reappear while it applies. showEmptyState fills the
 * empty view with the login title, message, icon and an action that starts login with the callback
 * from getLoginCallback. A successful login restarts the loader, whose id comes from the runtime
 * class and whose query subclasses supply through createDataSource.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import app.config.SemanticStrings;

/**
 * Connection fragments that can handle force logins
 * with state updates.
 */
public abstract class BaseConnectionFragment extends BaseCursorFragment
{
    private String emptyTitle;
    private String emptySubtitle;

    /**
     * @return the loader id
     */
    private int getLoaderId() {
        // Every instance of the same subclass gets the same id, and onCreateLoader answers only to
        // it, so a subclass that uses other ids must override onCreateLoader as well.
        return getClass().hashCode();
    }

    /**
     * Handle the force login.
     *
     * @return true if basic force login code was handled. False to fall back to default.
     */
    private boolean handleForceLogin() {
        // Both conditions are needed: a signed-in attendee, or a fragment without the
        // "force_login" argument, falls through to false and to the normal list and empty
        // handling.
        if (!AttendeeApi.getInstance().hasAttendee() && isForceLogin()) {
            EmptyView emptyView = getEmptyView();
            View  content = getListView();

            // If either view is not available yet, nothing changes and false is returned, so
            // callers go on with their normal display.
            if (emptyView != null && content != null) {
                content.setVisibility(View.GONE);
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }

        return false;
    }

    @Override
    public String getEmptySubtitle() {
        return emptySubtitle;
    }

    @Override
    public String getEmptyTitle() {
        return emptyTitle;
    }

    @Override
    protected void showEmptyState(View view) {
        super.showEmptyState(view);

        EmptyView emptyView = getEmptyView();

        // The login copy is applied after the superclass has set up the regular empty view, and it
        // replaces that view's title, message and icon only for force-login fragments.
        if (emptyView != null && isForceLogin()) {
            EmptyView.Builder builder = EmptyView.Builder.forView(emptyView);
            builder.setTitle(getLoginTitle());
            builder.setMessage(getLoginSubtitle());
            builder.setIcon(getIconDrawable());
            builder.setFragmentAction(getActivity(), getActionLabel(), getLoginCallback());
            builder.build();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // The Bundle defaults apply per key, so a caller may pass just one of the two strings;
            // with no arguments at all, both favorites texts are used.
            emptyTitle = args.getString("empty_view_title", SemanticStrings.favoritesEmptyTitle());
            emptySubtitle = args.getString("empty_view_subtitle", SemanticStrings.favoritesEmptySubtitle());
        }
        else {
            emptyTitle = SemanticStrings.favoritesEmptyTitle();
            emptySubtitle = SemanticStrings.favoritesEmptySubtitle();
        }
    }

    @Override
    protected void updateEmptyState(boolean anyData) {
        // While the login gate is shown, the data-driven empty state is skipped so it cannot
        // overwrite the login prompt.
        if (!handleForceLogin()) {
            super.updateEmptyState(anyData);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == getLoaderId()) {
            return createDataSource();
        }

        // Any other id yields null; subclasses with several loaders replace this method.
        return null;
    }

    /**
     * Create a data source
     * @return a cursor loader
     */
    protected abstract SqlCursorLoader createDataSource();

    /**
     * @return the label for the action button
     */
    public String getActionLabel() {
        return getString(StringIds.loginAction);
    }

    /**
     * @return return the icon drawable for the empty view
     */
    public Drawable getIconDrawable() {
        return getEmptyIcon();
    }

    /**
     * @return return the force login empty view subtitle
     */
    public String getLoginSubtitle() {
        return SemanticStrings.favoritesLoginSubtitle();
    }

    /**
     * @return return the force login empty view title
     */
    public String getLoginTitle() {
        return SemanticStrings.favoritesLoginTitle();
    }

    /**
     * @return the invoked callback
     */
    public AttendeeApi.ResultCallback getLoginCallback() {

        // Each outcome is posted to the UI thread before it touches views, because the handlers
        // below change view state.
        return new AttendeeApi.ResultCallback() {
            /**
             * No login was invoked
             */
            @Override
            public void onNone() {
                UiUtils.runOnUiThread(() -> onLoginNone());
            }

            /**
             * Handle cancellation
             */
            @Override
            public void onCancel() {
                UiUtils.runOnUiThread(() -> onLoginCancelled());
            }

            /**
             * Handle success
             */
            @Override
            public void onSuccess(boolean hasBadge) {
                UiUtils.runOnUiThread(() -> onLoginSucceeded());
            }

            /**
             * Handle no login
             */
            private void onLoginNone() {
                // With no login, setLoadingState re-checks the gate, so a user who is still
                // anonymous sees the login prompt again.
                setLoadingState(false);
            }

            /**
             * Handle cancel
             */
            private void onLoginCancelled() {
                setLoadingState(false);
            }

            /**
             * Handle the login
             */
            private void onLoginSucceeded() {
                // Once an attendee is present the gate no longer applies, so setLoadingState
                // passes through to setListShown(true); the loader is then restarted to query with
                // the new login state.
                setLoadingState(true);
                startLoader();
            }
        };
    }

    /**
     * @return true if user should be asked to login
     */
    public boolean isForceLogin() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("force_login");
    }

    /**
     * Start a data loader
     */
    protected void startLoader() {
        // restartLoader drops any previous results for this id, and forceLoad starts the query at
        // once instead of waiting for the loader's own start.
        LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this).forceLoad();
    }

    protected void stopLoader() {
        LoaderManager.getInstance(this).destroyLoader(getLoaderId());
    }

    /**
     * Restart the data loading
     */
    protected void reloadData() {
        startLoader();
    }

    @Override
    public void onPause() {
        // This unregisters before the superclass runs, mirroring onResume, which registers after it.
        MainThreadBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainThreadBus.register(this);

        // Re-applies the login gate on each resume, so a sign-out while the screen was away shows
        // the prompt again.
        if (handleForceLogin()) {
            return;
        }
    }

    public void setLoadingState(boolean loaded) {
        // When the gate applies, the loaded flag is ignored and the prompt stays.
        if (!handleForceLogin()) {
            setListShown(loaded);
        }
    }

    @Override
    public Drawable getEmptyIcon() {
        ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.with(getAppContext());
        builder.setDrawable(DrawableIds.emptyStateIcon);
        return builder.build();
    }
}
