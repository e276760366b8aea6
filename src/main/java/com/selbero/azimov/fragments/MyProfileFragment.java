/*
 * Shows the attendee profile screen as a grid of action tiles, with an optional settings menu item
 * and a bottom bar that holds a logout item while an attendee is signed in. enableEventBus in
 * onCreate makes BaseFragment register on MainThreadBus in onStart and unregister in onStop. As a
 * result, login, logout, profile, message and ticket events refresh the bar and the tiles only
 * while the screen is started. loggedIn caches the last login state seen; onStart compares against
 * it, the login and logout handlers update it, and it also gates a one-time login popup in
 * updateBottomBar.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.MenuResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.adapter.ActionLinksGridAdapter;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.contracts.ListItem;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.UserProfileScreenView;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.schedule.TicketsUpdatedEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.widget.GridSpacingDecoration;

import app.component.shortcut.ProductManager;
import app.config.SettingsKt;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Attendee Profile screen
 *
 */
public class MyProfileFragment extends BaseFragment
{
    /**
     * Bottom Bar
     */
    private BottomBarView bottomBar;

    /**
     * List view
     */
    private RecyclerView recycler;

    /**
     * List View adapter
     */
    private ActionLinksGridAdapter adapter;

    /**
     * Allows to pop up a login popup
     */
    private boolean loginPopupEligible = false;

    /**
     * Flag is logged in
     */
    private boolean loggedIn = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The login state is cached so onStart can tell whether it changed while the screen was away.
        loggedIn = AttendeeApi.getInstance().hasAttendee();
        // bottomBar was found in onViewCreated, which runs before this callback, so the bar can be
        // filled here.
        updateBottomBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for every @Subscribe method below to receive events.
        enableEventBus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before this screen's own items are inflated.
        menu.clear();
        inflater.inflate(MenuResourceIds.myProfile, menu);

        // The settings item is inflated with the menu and removed again when the setting hides it,
        // so onOptionsItemSelected then never sees its id.
        if (!SettingsKt.isMyProfileSettingsInTopBarShown()) {
            menu.removeItem(ViewIds.menuSettings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentMyProfile, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (ViewIds.menuSettings == id) {
            handled = true;

            ActionDispatcher.post(NavigationRequest.fromPath("/settings"));
        }

        // Items this screen does not handle go to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCurrentScreen();
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean checkedIn = AttendeeApi.getInstance().hasAttendee();

        // Only a change since the last check rebuilds the bar; the tiles are refreshed on every
        // start.
        if (checkedIn != loggedIn) {
            loggedIn = checkedIn;
            updateBottomBar();
        }

        refreshItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BottomBarView bar = BottomBarFinder.findBottomBarView(view, ViewIds.bottomBar);
        bottomBar = bar;

        if (bar != null) {
            // Items left from an earlier view are cleared before updateBottomBar adds its own.
            bar.reset();
            bottomBar.clearItems();
        }

        // For example, with the theme defaults the grid has 2 columns and 4 dp spacing, which is
        // converted to pixels for the decoration.
        int columns = ThemeUtils.getInt("my_profile_tile_column_span", 2);
        int padding = ThemeUtils.getInt("my_profile_tile_padding", 4);

        adapter = new ActionLinksGridAdapter(getActivity(), columns);

        GridLayoutManager manager = new GridLayoutManager(Controller.getContext(), columns);
        // The adapter's lookup decides how many columns each tile spans, so the adapter and the
        // manager are built with the same column count.
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup());

        recycler = view.findViewById(ViewIds.profileGrid);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new GridSpacingDecoration(columns, UiUtils.dpToPx(padding), true));
        recycler.setAdapter(adapter);
    }

    /**
     * Update the bottom bar
     */
    private void updateBottomBar() {
        if (bottomBar != null) {
            // Cleared on each call so that repeated calls do not stack a second logout item.
            bottomBar.clearItems();
        }

        // When no attendee is signed in, the bar is left empty and its visibility is not changed
        // here.
        if (AttendeeApi.getInstance().hasAttendee()) {
            if (SettingsKt.isMyProfileLogoutButtonShown()) {
                String label = getString(StringIds.logout);
                BarItem.BarItemBuilder logout = new BarItem.BarItemBuilder(label, null);
                logout.setClickAction(() -> DialogPresenter.showLogoutDialog(false));
                logout.setBar(bottomBar);
                logout.build();
            }

            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        UserPreferences preferences = UserPreferences.getDefault();

        // The popup needs a logged-out state, the eligibility flag and no earlier showing recorded
        // in preferences. The preference is written before login starts, so the popup appears at
        // most once while that stored value persists.
        if (!loggedIn && !preferences.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) && loginPopupEligible) {
            preferences.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);
            showLoginPopup();
        }
    }

    protected void registerCurrentScreen() {
        // The screen view is tracked only when both getPresenter() and getContext() are non-null.
        if (getPresenter() != null && getContext() != null) {
            ScreenViewTracker.trackScreenViewAlternate(new UserProfileScreenView(getPresenter()));
        }
    }

    private void refreshItems() {
        // Posting to the RecyclerView queues loadItems to run after the current callback; it
        // relies on onViewCreated having set recycler.
        recycler.post(this::loadItems);
    }

    private void loadItems() {
        // The tiles come from the default provider on each call, so any change in its items
        // appears after the next refresh.
        List<ListItem> items = ProductManager.getInstance().createDefaultProvider().getItems();
        adapter.setItems(items);
    }

    private void showLoginPopup() {
        // Every outcome of the login attempt updates the bar and reloads the tiles; the logout
        // item appears only if an attendee is now present.
        AttendeeApi.getInstance().login(getActivity(), new AttendeeApi.ResultCallback() {
            /**
             * Update the ui
             */
            private void refreshAfterLogin() {
                updateBottomBar();
                refreshItems();
            }

            @Override
            public void onNone() {
                refreshAfterLogin();
            }

            @Override
            public void onCancel() {
                refreshAfterLogin();
            }

            @Override
            public void onSuccess(boolean hasBadge) {
                if (AttendeeApi.getInstance().hasAttendee()) {
                    updateBottomBar();
                    refreshItems();
                }
                else {
                    refreshAfterLogin();
                }
            }
        });
    }

    private void notifyItemsChanged() {
        // Guards calls made before onViewCreated created the adapter; it redraws the current tiles
        // without reloading them from the provider.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // The state is read back from AttendeeApi rather than assumed, then the bar and the tiles
        // are rebuilt.
        loggedIn = AttendeeApi.getInstance().hasAttendee();
        updateBottomBar();
        refreshItems();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
        // Cleared before updateBottomBar, which would otherwise consider showing the popup now
        // that loggedIn turns false.
        loginPopupEligible = false;
        loggedIn = AttendeeApi.getInstance().hasAttendee();
        updateBottomBar();
        refreshItems();
    }

    @Subscribe
    public void onAttendeeBadgeActivated(AttendeeApi.LoginEvent event) {
        // Subscribes to the same LoginEvent as onAttendeeLogin, so a login refreshes the tiles
        // from both handlers.
        refreshItems();
    }

    @Subscribe
    public void onOnAttendeeDbReady(AttendeeApi.ChangedEvent event) {
        refreshItems();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ProfileChangedEvent event) {
        updateBottomBar();
        refreshItems();
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
        // Only incoming messages redraw the tiles; sent messages are ignored.
        if (event.incoming) {
            notifyItemsChanged();
        }
    }

    @Subscribe
    public void onBadgeUpdate(TicketsUpdatedEvent event) {
        notifyItemsChanged();
    }
}
