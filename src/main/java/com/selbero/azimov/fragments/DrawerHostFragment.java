/*
 * Hosts a content fragment and an optional end-side drawer inside a layout built in code, and
 * passes slide requests from the main-thread bus to that drawer. onCreateView builds a FrameLayout
 * holding a content container and a hidden LegacyEndDrawer. onViewCreated then fills the container
 * on first creation, or finds the existing child after a restore, and gives the drawer a venue
 * filter fragment when one is created. The fragment listens on the bus only between onResume and
 * onPause. An action-bar item posts navigation to the venue list or the venue categories.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.view.LegacyEndDrawer;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.contracts.Checkable2;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.agenda.updates.MapsScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.DataBootstrap;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.SlideRequest;

import com.squareup.otto.Subscribe;
import app.config.SemanticStrings;
import app.config.SettingsKt;

public class DrawerHostFragment extends BaseFragment {

    /**
     * Content fragment shown in the container, set in onViewCreated either newly created or found
     * by container id after restore; null before then, which isChecked and permission forwarding
     * both allow for.
     */
    private Fragment childFragment;
    /**
     * Created in onCreateView; setDrawerState and onViewCreated dereference it, so they depend on
     * the view having been created first.
     */
    private LegacyEndDrawer endDrawer;

    /**
     * Open, close or toggle the drawer
     *
     * @param mode mode to set the drawer to
     */
    private void setDrawerState(final SlideRequest.SlideMode mode) {
        LegacyEndDrawer.State state;

        // Maps the bus slide mode onto the drawer's own state enum; any mode without a case throws
        // instead of leaving the state unset.
        switch (mode) {
            case close:
                state = LegacyEndDrawer.State.Close;
                break;
            case open:
                state = LegacyEndDrawer.State.Open;
                break;
            case toggle:
                state = LegacyEndDrawer.State.Toggle;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mode);
        }

        endDrawer.setState(state);
    }

    /**
     * Open venues selected
     *
     * @param i menu item clicked
     * @return true if consumed
     */
    private boolean onOpenVenuesSelected(final MenuItem i) {
        openVenueList();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first means repeated menu creation never leaves a duplicate venue-list item.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (SettingsKt.isMapVenueListShown()) {
            // The icon is tinted with the action-bar icon color before it is attached to the item.
            Drawable d = ContextCompat.getDrawable(requireContext(), ResourceIds.venueListIcon);
            ThemeUtils.tintDrawable(getAppContext(), d, StringIds.actionbarIconColor);

            // Group 0, order 10; a click goes to onOpenVenuesSelected, which always reports the
            // click as consumed.
            MenuItem i = menu
                    .add(0,
                            ResourceIds2.menuVenueList,
                            10,
                            SemanticStrings.actionbarVenueListText())
                    .setIcon(d)
                    .setOnMenuItemClickListener(
                        (this::onOpenVenuesSelected));
            // The item is always shown as an action; its text is added only when that setting is
            // on.
            if (SettingsKt.isActionbarVenueListTextShown()) {
                i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        FrameLayout root = new FrameLayout(requireContext());

        // setup id
        root.setId(ResourceIds2.drawerHostRoot);


        // setup content container
        FrameLayout topFragment = new FragmentContainerView(requireContext());
        // onViewCreated uses this id both to replace and to look up the child, so it must match in
        // both places for restore to find the fragment.
        topFragment.setId(ResourceIds2.contentContainer);

        root.addView(topFragment);

        // setup end drawer, hidden until requested
        endDrawer = new LegacyEndDrawer(requireContext());
        endDrawer.setId(ResourceIds2.endDrawer);
        endDrawer.setVisibility(View.GONE);

        root.addView(endDrawer);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the register call in onResume, so slide requests are handled only while the
        // fragment is resumed.
        MainThreadBus.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (childFragment != null) {
            // Passes the results on to the content child so it can react to permissions it
            // requested.
            childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the screen view on every resume, before bus registration.
        requestVenueData();
        MainThreadBus.register(this);
    }

    @Override
    public boolean isChecked() {
        // Assumes the content fragment implements Checkable2; a child without it makes the cast
        // throw ClassCastException. Returns false while no child is set.
        return childFragment != null && ((Checkable2) childFragment).isChecked();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // first time around set the default
        if (savedInstanceState == null) {
            // remember the requested serial
            NavigationRequest request = getNavigationRequest();
            if (request != null) {
                // Only serials of 0 or above are saved; for example 5 is stored while -1 is
                // skipped.
                if (request.getSerial() > -1) {
                    DataBootstrap.saveSelectedSerial(request.getSerial());
                }
            }
            // show base fragment
            FragmentTransaction transaction = fm.beginTransaction();
            childFragment = createContentFragment();
            transaction.replace(ResourceIds2.contentContainer, childFragment);
            transaction.commit();
        } else {
            // restore the existing content fragment
            childFragment = fm.findFragmentById(ResourceIds2.contentContainer);
        }

        // Runs on every view creation, restore included; when null is returned the drawer gets no
        // content.
        Fragment venueFragment = createVenueFragment();
        if (venueFragment != null) {
            endDrawer.setContent(fm, venueFragment);
        }
    }

    /**
     * Help child class to define the default content fragment to display
     *
     * @return fragment
     */
    protected Fragment createContentFragment() {
        // The child receives the host's own arguments bundle.
        Bundle arg = getArguments();
        Fragment f = new VenueHeaderFragment();
        f.setArguments(arg);
        return f;
    }

    /**
     * Create the venue fragment if necessary
     *
     * @return venue fragment or null
     */
    public Fragment createVenueFragment() {
        if (VenueFilterFragment.shouldShowFavoritesFilter(Controller.getInstance())) {
            return new VenueFilterFragment();
        }
        return null;
    }

    /**
     * Open venue side-bar
     *
     * @param request slide request
     */
    @Subscribe
    public void onDrawerOpenRequest(final SlideRequest request) {
        // Only END or RIGHT gravity reaches the drawer; a request with any other action, such as
        // Gravity.START, is ignored.
        switch (request.action) {
            case Gravity.END:
            case Gravity.RIGHT:
                setDrawerState(request.mode);
                break;
        }
    }

    /**
     * Open the venue list fragment
     */
    protected void openVenueList() {
        // categories or venues
        String path = (VenueCategory.hasNoCategories(getAppContext()) || SettingsKt.isMapVenueListForced()) ?
                "/venues" : "/venue_category";

        // Navigation is posted on the bus as a replace request instead of being done here.
        MainThreadBus.post(new FragmentReplaceInfo(new NavigationRequest(path)));
    }

    /**
     * Track the screen view for the current navigation request
     */
    protected void requestVenueData() {
        if (getNavigationRequest() != null) {
            // Tracking is skipped when the fragment has no context.
            if (getContext() != null) {
                ScreenViewTracker.trackScreenViewAlternate(new MapsScreenView(getNavigationRequest()));
            }
        }
    }
}
