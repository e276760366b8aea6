package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.VenueListPage;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

import app.config.SemanticStrings;
import app.config.SettingsKt;

/**
 * Shows a list of venues for a category
 *
 */
public class FavoritesListFragment extends BaseCursorFragment
{
    /**
     * -1 is the default until a request id is parsed, and updateTitle shows the "all categories"
     * title for it.
     */
    private long categorySerial = -1;
    private VenueCursorAdapter itemAdapter;

    @Override
    public AppSettings getCallback()
    {
        return AppSettings.MASTER;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> cursorLoader)
    {
        // Flush all references to the cursor being reset
        // to allow the data to be freed up
        if(itemAdapter != null) {
            itemAdapter.setCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        NavigationRequest request = getNavigationItem();
        if(request != null) {
            String id = request.getTargetId();
            if(!TextUtils.isEmpty(id)) {
                // The id must be a decimal number, because parseLong throws on anything else.
                categorySerial = Long.parseLong(id);
            }
        }

        // The id is parsed before super.onActivityCreated, so categorySerial is already set when the base class
        // runs its creation step.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Only id 0 builds a loader, and startLoader always uses it. Other ids get null.
        switch (id) {
            case 0:
                return createDataSource();
            default:
                break;
        }

        // An invalid id was passed in
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor data)
    {
        // itemAdapter is created in setupAdapter, which setupContent calls before startLoader, so
        // it exists when the load finishes.
        itemAdapter.setCursor(data);

        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // call super
        super.onLoadFinished(cursorLoader, data);
    }

    /**
     * Add menu items to this item
     *
     * @param menu the menu
     */
    protected void addMenuItems(Menu menu)
    {
        Drawable mapIcon = ContextCompat.getDrawable(getContext(), ResourceIds.ic_map_white_24dp);

        ThemeUtils.tintDrawable(getAppContext(), mapIcon, StringIds.menu_icon_color);

        MenuItem item =
            menu.add(SemanticStrings.actionbarVenueMapText()).setIcon(mapIcon).
                setOnMenuItemClickListener(this::onMenuItemSelected);

        // The item is always in the action bar; the setting only decides whether its text shows
        // beside the icon.
        if(SettingsKt.isActionbarVenueMapTextShown()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        addMenuItems(menu);
    }

    /**
     * Create the loader to use
     * @return the data loader
     */
    protected SqlCursorLoader createDataSource()
    {
        return Venue.buildVenueListLoader(getActivity(), categorySerial);
    }

    /**
     * Update the title we show
     */
    protected void updateTitle()
    {
        String title = null;

        // -1 gets the fixed "all categories" title. Other serials use their stored name, and a
        // null name adds no title row.
        if (categorySerial == -1) {
            title = getString(StringIds2.all_categories);
        } else {
            title = VenueCategory.getCategoryName(getAppContext(), categorySerial);
        }

        if (title != null) {
            // Check if we should show subcategory headers
            // or the simple title
            if (SettingsKt.isSubcategoryListHeadersEnabled()) {
                long parentSerial = VenueCategory.getParentSerial(categorySerial);
                String supertitle = null;

                // A parent serial of 0 gets no supertitle, only the title.
                if (parentSerial != 0) {
                    supertitle = VenueCategory.getCategoryName(getAppContext(), parentSerial);
                }

                adapter.addView(ViewUtil.inflateTitleSubtitle(getActivity(),
                    title, supertitle));
            } else {
                adapter.addView(ViewUtil.DialogBuilder.create(getActivity(), title).build());
            }

        }
    }

    /**
     * Setup the adapter
     */
    protected void setupAdapter()
    {
        itemAdapter = new VenueCursorAdapter(this, this::onRowClick);
        adapter.addAdapter(itemAdapter);
    }

    /**
     * Start the data loader
     */
    protected void startLoader()
    {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Called on row click
     * @param view the view clicked
     */
    private void onRowClick(View view)
    {
        // The cast assumes every row tag is a Long, and serials of 0 or less open nothing.
        long venueSerial = (Long)view.getTag();

        if(venueSerial > 0) {
            selectedPosition = getListView().getPositionForView(view);
            // Header rows are subtracted so the saved position counts only venue rows.
            selectedPosition -= getListView().getHeaderViewsCount();

            openDetails(venueSerial);
        }
    }

    /**
     * Called on a menu item selected
     *
     * @param menuitem the menu item selected
     * @return false so the event is not consumed
     */
    private boolean onMenuItemSelected(MenuItem menuitem)
    {
        openMap();
        // false leaves the click unconsumed even though the map has been opened.
        return false;
    }

    /**
     * Open the map
     */
    protected void openMap()
    {
        ActionDispatcher.post(new NavigationRequest("/map"));
    }

    /**
     * Open the venue details
     * @param venueSerial the venue serial
     */
    protected void openDetails(long venueSerial)
    {
        Venue venue = new Venue(venueSerial);
        ActionDispatcher.post(new NavigationRequest(venue));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Register the current screen
     */
    protected void registerCurrentScreen()
    {
        // Tracking needs both a presenter and a non-null getContext().
        if(getPresenter() != null && getContext() != null) {
            VenueListPage trackingTarget = new VenueListPage(getPresenter());
            ScreenViewTracker.trackScreenViewAlternate(trackingTarget);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerCurrentScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Saves the header-adjusted row index recorded in onRowClick.
        bundle.putInt("position", selectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupContent()
    {
        super.setupContent();

        // The title row is added before the venue adapter is attached and before loading starts.
        updateTitle();
        setupAdapter();

        setListShown(false);
        startLoader();
    }
}
