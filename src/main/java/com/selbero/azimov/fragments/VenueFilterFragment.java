package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.VenueCursorAdapter2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.mainthread.MainThreadBus;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.util.Locale;
import java.util.Set;

/**
 * The venue filter fragment
 *
 */
public class VenueFilterFragment extends BaseDataFragment
{
    /**
     * Mirrors the "pref_map_filter_my_favorites_on" preference and is re-read from it each time
     * the favorites row is built.
     */
    private boolean myFavoritesOn = false;
    /**
     * Null until the first getSelectedVenueIds() call, which loads it once and then keeps
     * returning this same set; every add, remove and clear acts on it before it is saved back.
     */
    private Set<Long> selectedVenueIds;

    // the id of the current category being filtered by; 0 and -1 both show the root
    private long categorySerial = 0L;
    private VenueCursorAdapter2 venueAdapter;

    /**
     * Toggle my favorites
     *
     * @param view the view
     */
    private void toggleMyFavorites(View view)
    {
        // The flag is flipped first so the saved preference, the icon state and its description
        // all get the new value.
        myFavoritesOn = !myFavoritesOn;
        saveMyFavoritesPref(myFavoritesOn);
        view.setSelected(myFavoritesOn);
        view.setContentDescription(getString(myFavoritesOn ? StringIds2.selected_description : StringIds2.not_selected_description));

        // Runs after saving, because the header check reads the flag back from the preference
        // through isMyFavoritesOn().
        notifyFilterChanged();
    }

    /**
     * On the parent category selected, select the parent of the current category
     *
     * @param view the view
     */
    private void onParentCategoryClick(View view)
    {
        selectCategory(VenueCategory.getParentSerial(categorySerial));
    }

    /**
     * Check to select or deselect the category venues
     *
     * @param venues the venues to select or deselect
     * @param rowView the row view
     */
    @SuppressWarnings("unchecked")
    private void toggleCategoryVenues(Set venues, View rowView)
    {
        View selectionIcon = rowView.findViewById(ResourceIds2.selection_icon);
        // The new state is the inverse of the icon's current state, so the icon, not the stored
        // set, decides whether this is a select or a deselect.
        boolean checked = !selectionIcon.isSelected();
        selectionIcon.setSelected(checked);
        selectionIcon.setContentDescription(getString(checked ? StringIds2.selected_description : StringIds2.not_selected_description));

        // Selecting adds every child serial; deselecting removes all of them, including children
        // that were picked one by one.
        if(checked) {
            getSelectedVenueIds().addAll(venues);
        } else {
            getSelectedVenueIds().removeAll(venues);
        }

        // restart the loader so the rows refresh
        restartVenueLoader(categorySerial);

        // onCreateLoader builds its query from the in-memory set, so saving after the restart does not change
        // what gets loaded.
        VenueCategory.saveSelectedCategories(getAppContext(), getSelectedVenueIds());
        notifyFilterChanged();
    }

    /**
     * On a venue row clicked either toggle sub category venues or toggle a venue
     */
    @SuppressWarnings("unchecked")
    private void onVenueRowClick(View parentView, Set venues, View rowView)
    {
        // Only rows tagged with a Long serial react; a click on a row with any other tag does
        // nothing.
        Object tag = rowView.getTag();

        if (tag instanceof Long) {
            Long categorySerialClicked = (Long) tag;

            View selectionIcon = rowView.findViewById(ResourceIds2.selection_icon);

            // If the selection icon is visible, just toggle the selection,
            // otherwise we drill down to the next venue category and load a new set
            if (selectionIcon.getVisibility() == View.VISIBLE) {
                boolean checked = !selectionIcon.isSelected();
                selectionIcon.setSelected(checked);
                selectionIcon.setContentDescription(getString(checked ? StringIds2.selected_description : StringIds2.not_selected_description));

                if(checked) {
                    getSelectedVenueIds().add(categorySerialClicked);
                } else {
                    getSelectedVenueIds().remove(categorySerialClicked);
                }

                // parentView is the "all categories" row built in selectCategory. Its icon is set
                // from whether every child serial is now in the set. At the root that row is
                // inflated but never added to the adapter.
                updateRowSelection(parentView, venues);
                VenueCategory.saveSelectedCategories(getAppContext(), getSelectedVenueIds());
                notifyFilterChanged();
            } else {
                // With the selection icon hidden, the click drills down and the whole list is
                // rebuilt for the clicked serial.
                selectCategory(categorySerialClicked);
            }
        }
    }

    /**
     * On the reset venue filters, select all venues
     *
     * @param view the view
     */
    private void onResetClick(View view)
    {
        resetFilters();
    }

    /**
     * Notify the filter changed by posting a bus event
     */
    private void notifyFilterChanged()
    {
        MainThreadBus.post(new PlaceholderFragment());
        // The header is refreshed after posting so the reset button or the count matches the new
        // selection.
        updateFilterHeader();
    }

    /**
     * Re-start the venue loader, for the given venueCategorySerial
     *
     * @param venueCategorySerial the category to load
     */
    private void restartVenueLoader(long venueCategorySerial)
    {
        Bundle args = new Bundle();
        // The key must match the one onCreateLoader reads back, and id 0 is the only id onCreateLoader accepts. Any other id
        // throws there.
        args.putLong("venueCategorySerial", venueCategorySerial);

        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, args, VenueFilterFragment.this);
    }

    /**
     * Save the my favorites value
     * @param value the value
     */
    private static void saveMyFavoritesPref(boolean value)
    {
        // Same key that isMyFavoritesOn() reads, which defaults to false when the key is unset.
        UserPreferences.getDefault().putBoolean("pref_map_filter_my_favorites_on", value);
    }

    /**
     * Reset the filters
     */
    private void resetFilters()
    {
        // clear preferences
        getSelectedVenueIds().clear();
        // The emptied set is saved so the stored categories match the cleared in-memory set.
        VenueCategory.saveSelectedCategories(getAppContext(), getSelectedVenueIds());
        myFavoritesOn = false;
        saveMyFavoritesPref(false);

        // reselect the root category
        selectCategory(-1);

        // selectCategory already refreshed the header; this call also posts the change to bus
        // subscribers.
        notifyFilterChanged();
    }

    /**
     * Gets the selected venue ids
     *
     * @return the selected venue ids
     */
    private Set<Long> getSelectedVenueIds()
    {
        // load lazily and cache the result thereafter
        if(selectedVenueIds == null) {
            // If this returns null, the field stays null and the load is tried again on the next
            // call.
            selectedVenueIds = VenueCategory.getSelectedCategorySerials(getAppContext());
        }

        return selectedVenueIds;
    }

    /**
     * Update the selection state of a row
     *
     * @param rowView the row view
     * @param venues the venues
     */
    @SuppressWarnings("unchecked")
    private void updateRowSelection(View rowView, Set venues)
    {
        if(rowView != null) {
            // containsAll is true for an empty venues set, so a category with no children shows as
            // selected.
            final boolean selected = getSelectedVenueIds().containsAll(venues);
            final View selectionIcon = rowView.findViewById(ResourceIds2.selection_icon);
            selectionIcon.setSelected(selected);
            selectionIcon.setContentDescription(getString(selected ? StringIds2.selected_description : StringIds2.not_selected_description));
        }
    }

    /**
     * Add my favorites row
     *
     * @param adapter the adapter
     * @param parentView the parent view
     */
    private void addMyFavoritesRow(com.commonsware.cwac.merge.MergeAdapter adapter, ViewGroup parentView)
    {
        final LayoutInflater inflater = requireActivity().getLayoutInflater();

        View favoritesView = inflater.inflate(ResourceIds3.item_icon_text_x_row, parentView, false);

        TextView titleText = favoritesView.findViewById(ResourceIds2.title_text);
        titleText.setText(StringIds2.my_favorites);

        ImageView selectionIcon = favoritesView.findViewById(ResourceIds2.selection_icon);
        // The assignment inside the call re-syncs the field from the stored preference before the
        // icon state is set.
        selectionIcon.setSelected(myFavoritesOn = isMyFavoritesOn());
        selectionIcon.setContentDescription(getString(myFavoritesOn ? StringIds2.selected_description : StringIds2.not_selected_description));

        // Only the icon takes clicks; tapping the rest of the row does not toggle favorites.
        selectionIcon.setOnClickListener(this::toggleMyFavorites);

        adapter.addView(favoritesView);
    }

    /**
     * Called to select a category to view the sub categories of
     *
     * @param categorySerial the category serial to select
     */
    private void selectCategory(long categorySerial)
    {
        // Stored first, because the click handlers, the loader restart and updateFilterHeader all
        // read the field rather than the parameter.
        this.categorySerial = categorySerial;
        final com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        View rootView = getView();

        // If the root is not a ViewGroup, including null, nothing is rebuilt and only
        // categorySerial has changed.
        if(!(rootView instanceof ViewGroup)) {
            return;
        }

        final View categoryRowView = rootView.findViewById(ResourceIds2.parent_category_row);
        final ViewGroup parentView = (ViewGroup) rootView;

        // hide the selection count first
        getView().findViewById(ResourceIds2.selection_count_text).setVisibility(View.GONE);

        // category row view
        final View rowView = LayoutInflater.from(getActivity()).inflate(ResourceIds3.item_icon_text_x_row, parentView, false);

        // Child serials of the current category, shared by the "all categories" row and by every
        // venue row click.
        Set categoryVenues = new VenueCategory(this.categorySerial).getLeafCategoryIds(getAppContext());

        // if root or none selected, use the global ids
        if(categorySerial == 0 || categorySerial == -1) {
            // hide the parent category row
            categoryRowView.setVisibility(View.GONE);
            categoryRowView.setOnClickListener(null);
            categoryRowView.setClickable(false);

            // The favorites section appears only at the root, and only when the setting allows it.
            if (SettingsKt.isMapFilterFavorites()) {
                View filterTypeHeader = ViewUtil.DialogBuilder.create(getActivity(), SemanticStrings.mapFilterTypeTitle()).build();
                adapter.addView(filterTypeHeader);

                addMyFavoritesRow(adapter, parentView);
            }

            View whereToLook = ViewUtil.DialogBuilder.create(getActivity(), SemanticStrings.mapFilterCategoriesTitle()).build();
            adapter.addView(whereToLook);
        } else {
            // show the parent item
            categoryRowView.setVisibility(View.VISIBLE);
            // setOnClickListener makes the view clickable again after the root branch turned
            // clickability off.
            categoryRowView.setOnClickListener(this::onParentCategoryClick);

            // show the current category with a back button
            final String categoryName = VenueCategory.getCategoryName(getActivity(), categorySerial);
            adapter.addView(ViewUtil.DialogBuilder.create(getActivity(), categoryName).build());

            rowView.findViewById(ResourceIds2.row_icon).setVisibility(View.GONE);

            // set the image
            final ImageView selectionImageView = rowView.findViewById(ResourceIds2.selection_icon);
            selectionImageView.setImageDrawable(ThemeUtils.getThemedDrawable(getAppContext(), ResourceIds.ic_public_24dp));

            // set the title
            final TextView titleTextView = rowView.findViewById(ResourceIds2.title_text);
            titleTextView.setText(StringIds2.all_categories);

            // hide subtitle
            rowView.findViewById(ResourceIds2.subtitle_text).setVisibility(View.GONE);

            // hide detail
            rowView.findViewById(ResourceIds2.detail_text).setVisibility(View.GONE);

            // add the select all to the adapter
            adapter.addView(rowView);

            // Sets the row's initial state from whether all children are already selected, before
            // any click.
            updateRowSelection(rowView, categoryVenues);

            // The captured set is fixed for this build; the next selectCategory creates a new row
            // with its own set.
            rowView.setOnClickListener((v) -> toggleCategoryVenues(categoryVenues, v));

        }

        // add venues that belong to the parent
        final View.OnClickListener onVenueRowClick = (v) -> onVenueRowClick(rowView, categoryVenues, v);
        venueAdapter = new VenueCursorAdapter2(getActivity(), "venue", onVenueRowClick, getSelectedVenueIds());
        adapter.addAdapter(venueAdapter);

        // set this adapter
        setListAdapter(adapter);

        // start the loader using the category serial
        restartVenueLoader(this.categorySerial);
        updateFilterHeader();
    }

    /**
     * Toggle the header visibility
     */
    private void updateFilterHeader()
    {
        final View rootView = getView();

        if(rootView == null) {
            return;
        }

        final View headerView = rootView.findViewById(ResourceIds2.reset_header);
        final TextView headerTextView = getView().findViewById(ResourceIds2.selection_count_text);

        // if showing the parent item we show a count of selected sub items
        if(categorySerial != 0 && categorySerial != -1) {
            // hide header
            headerView.setVisibility(View.GONE);
            headerView.setOnClickListener(null);
            headerView.setClickable(false);

            Set categoryVenues = new VenueCategory(this.categorySerial).getLeafCategoryIds(getAppContext());

            // Counts only this category's children. For example, 5 children with 2 of them in the
            // set shows a count of 2.
            final int childrenSelected = UiUtils.intersection(categoryVenues, getSelectedVenueIds()).size();

            if(childrenSelected > 0) {
                headerTextView.setVisibility(View.VISIBLE);
                headerTextView.setText(getString(StringIds2.selected_count_format, childrenSelected));
            } else {
                headerTextView.setVisibility(View.GONE);
            }
        } else {
            headerTextView.setVisibility(View.GONE);

            // In root, show the header to allow reset when anything is filtered
            if (getSelectedVenueIds().size()  > 0 || isMyFavoritesOn()) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setOnClickListener(this::onResetClick);
            } else {
                headerView.setVisibility(View.GONE);
                headerView.setOnClickListener(null);
                headerView.setClickable(false);
            }
        }
    }

    /**
     * Is category filtering enabled and are there venue categories?
     *
     * @return true if the filter should be shown
     */
    public static Boolean shouldShowFavoritesFilter(Context appContext) {
        // Both the category filter setting and at least one venue category are required.
        return SettingsKt.isMapFilterCategories() && !VenueCategory.hasNoCategories(appContext);
    }

    /**
     * Is the my favorites filter enabled in user prefs?
     *
     * @return true if the filter is enabled in user prefs
     */
    public static boolean isMyFavoritesOn()
    {
        return UserPreferences.getDefault().getBoolean("pref_map_filter_my_favorites_on", false);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader)
    {
        // release the cursor
        if(loader.getId() == 0) {
            // venueAdapter is null until selectCategory has built the list, so a reset before then
            // is skipped.
            if(venueAdapter != null) {
                venueAdapter.setCursor(null);
            }
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        if (id == 0) {
            // run the loader
            long venueCategorySerial = args.getLong("venueCategorySerial");
            // The selection is passed as a comma-joined string in the set's iteration order; for
            // example, 3 and 7 become "3,7".
            String selectedVenueIds = TextUtils.join(",", getSelectedVenueIds());

            return VenueCategory.getCategoryListLoader(getActivity(), venueCategorySerial, selectedVenueIds, false, -1);
        } else {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "VenueFilter_F does not support loader with ID => %d", id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(ResourceIds3.fragment_loader_venue_filter, container, false);
        ProgressBar progressBar = view.findViewById(ResourceIds2.progress_bar);
        // The progress bar starts hidden for this screen.
        progressBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor)
    {
        switch (loader.getId()) {
            case 0:
                venueAdapter.setCursor(cursor);
                break;
        }
    }

    @Override
    protected void setupContent() {
        // The first build starts at the root; -1 is treated the same as 0 everywhere in this
        // class.
        selectCategory(-1);
    }
}
