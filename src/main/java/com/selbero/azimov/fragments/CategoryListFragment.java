/*
 * Shows the event-type category list, and pulls one category out into its own adapter section when
 * the upfront setting is on. That category is found by the sponsor category name from settings.
 * When no category is selected, the base list's loader query excludes that category's serial.
 * Loader 1 then fetches the category's event types into categoryAdapter, which is appended to
 * concatAdapter. The serial is read from the database once and cached, and a negative value turns
 * the extra section off.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.updates.EntityListScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;

public class CategoryListFragment extends CategoryListFragment2 {

    ///////////////
    //Fields
    ///////////////

    private IndexWithSubtitlesAdapter categoryAdapter;
    /**
     * Cached serial of the sponsor category. It is null until getCategoryCount first runs, then
     * fixed for the rest of this fragment's life.
     */
    private Integer categoryCount = null;

    ///////////////
    //Constructor
    ///////////////

    public CategoryListFragment() {
    }

    ///////////////
    //Class
    ///////////////

    @Override
    protected Class getCategoryClass() {
        return IndexListFragment.class;
    }

    @Override
    public void initContent() {
        // super runs first so the base class setup is in place before initAdapter adds to
        // concatAdapter.
        super.initContent();
        initAdapter();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // Loader 1 runs only when the section is enabled and the category serial is 0 or above.
        if (isSerialCategoryEnabled() && getCategoryCount() >= 0) {
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (id == 1) {
            //Query event types
            return EventType.queryEventTypes(getAppContext(),
                                             getCategoryCount(),
                                             -1L,
                                             false,
                                             "sort_order",
                                             "name_last COLLATE NOCASE",
                                             "name COLLATE NOCASE");
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // For loader 1 the cursor goes to the separate section, but only if initAdapter built it.
        if (loader.getId() == 1) {
            if (categoryAdapter != null) {
                categoryAdapter.swapCursor(data);
            }
        }
        // Every loader result, including id 1, is still passed on to the base class.
        super.onLoadFinished(loader, data);
    }

    /**
     * Reads the serial column of the event_type_category row whose name equals the configured
     * sponsor category name, passing -1 as the last argument. The checks in this class treat any
     * negative result as no such category.
     */
    private int getCategoryCount() {
        if (categoryCount == null) {
            categoryCount = DatabaseProvider.getInstance().queryInt(
                    "event_type_category",
                    "serial",
                    "name=?",
                    new String[] {SettingsKt.getSponsorsCategoryName()},
                    null, null, null, -1);
        }
        return categoryCount;
    }

    private Boolean isSerialCategoryEnabled() {
        return SettingsKt.isSponsorsUpfrontShown();
    }

    protected void initAdapter() {

        // Without the setting or a non-negative serial no adapter is built, so categoryAdapter
        // stays null and onLoadFinished skips the swap.
        if (!isSerialCategoryEnabled()) {
            return;
        }

        if (getCategoryCount() < 0) {
            return;
        }

        //Build adapter
        categoryAdapter = new IndexWithSubtitlesAdapter(getActivity());
        concatAdapter.addAdapter(categoryAdapter);

        //Apply subtitle column
        categoryAdapter.setSubtitleColumn(SemanticStrings.detailEventTypeHeaderSponsor());
    }

    protected void trackScreenView() {
        if (getPresenter() != null && getContext() != null) {
            ScreenViewTracker.trackScreenViewAlternate(new EntityListScreenView(getPresenter()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    protected String getAllCategoriesTitle() {
        return SemanticStrings.indexCategoryAllCellText(super.getAllCategoriesTitle());
    }

    @Override
    protected Class getFilterClass() {
        // getClass() returns the runtime class, so a subclass reports itself rather than
        // CategoryListFragment.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createCursorLoader(long query, long category, String sortSql, boolean constraintFromSearch) {
        String where = null;
        // This applies only to the unfiltered list (category -1), where the sponsor category is
        // left out because it is shown in its own section. For example, serial 5 adds the clause "
        // AND cat.serial != 5".
        if (isSerialCategoryEnabled() && category == -1) {
            // Pass and hide category
            where = " AND cat.serial != " + getCategoryCount();
        }
        return EventTypeCategory.getCategoriesLoader(
                getActivity(),
                query,
                category,
                constraintFromSearch,
                where);
    }

    @Override
    protected Drawable getHeaderIcon() {
        return ViewUtil.createPlaceholder(getAppContext(), ViewUtil.PlaceholderType.INDEX);
    }

    @Override
    protected String getCategoryType() {
        return "event_type_category";
    }

}
