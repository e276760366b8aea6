package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.config.SettingsKt;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.StringResources;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.StaticViewAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.EntityListScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.settings.AppSettings;

/**
 * List of event types in a category
 */
public class IndexListFragment extends BaseCursorFragment {

    /**
     * Holds the "Loading..." row. onLoadFinished clears it once a cursor arrives.
     */
    private StaticViewAdapter headerAdapter;

    // Category name
    protected String categoryName;
    // Category serial
    protected long categorySerial = -1;
    // Root serial
    protected long rootSerial = -1;
    // include hidden
    private boolean includeHidden = false;

    /**
     * Load category name
     */
    private void loadCategoryName() {
        // look up the category name
        this.categoryName = EventTypeCategory.getCategoryName(categorySerial);
        // A null or empty category name falls back to the default category string.
        if (categoryName == null || categoryName.length() == 0) {
            categoryName = getString(StringResources.default_category_name);
        }
    }

    /**
     * Open the item
     *
     * @param target
     */
    private void openItemFromView(View target) {
        // The tag must be a Long, because the unboxing cast throws on null or on any other type.
        // Only ids above 0 open an item.
        long entityId = (long)target.getTag();

        // selectedPosition counts list rows only. Example: a view at position 5 with 2 header
        // views gives 3.
        if (entityId > 0) {
            // set the selected position
            selectedPosition = getListView().getPositionForView(target);
            // subtract the header views
            selectedPosition -= getListView().getHeaderViewsCount();
            // dispatch
            ActionDispatcher.post(new NavigationRequest(new EventType(entityId)));
        }
    }

    /**
     * initialize loader
     */
    private void initLoader() {
        // Loader id 0 has to match the id that onCreateLoader checks. Any other id gets no loader.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // get the navigation item & extract the category serial
        NavigationRequest navItem = this.getNavigationItem();

        if (navItem != null) {

            // If the category text is empty or fails to parse, categorySerial stays -1. A parse
            // failure is only logged.
            this.rootSerial = navItem.getRootSerial();

            try {
                String categorySerialText = navItem.getTargetId();
                if (!TextUtils.isEmpty(categorySerialText)) {
                    this.categorySerial = Long.parseLong(categorySerialText);
                }
            } catch (NumberFormatException e) {
                LogUtil.logTaggedErrorWithThrowable("IndexList_Fragment", "invalid category serial", e);
            }

            includeHidden = navItem.includeHidden();
        }

        // super on create
        super.onActivityCreated(savedInstanceState);

        // register on the bus
        MainThreadBus.register(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // clear header
        if (this.headerAdapter != null) {
            // Once data arrives, the loading row is removed so that it no longer shows below the
            // list.
            this.headerAdapter.clear();
        }
        // call super
        super.onLoadFinished(loader, data);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == 0) {
            // Sorting is by sort_order first, then name_index, then last name, then name. Both
            // name comparisons ignore case.
            return EventType.queryEventTypes(
                    this.getActivity(),
                    this.categorySerial,
                    this.rootSerial,
                    this.includeHidden,
                    // sort orders
                    "sort_order",
                    "name_index",
                    "name_last COLLATE NOCASE",
                    "name COLLATE NOCASE");
        }
        // null
        return null;
    }

    /**
     * Possibly initialize the header
     */
    protected void addHeaderBanner() {

        if (SettingsKt.isCategoryListHeadersEnabled()) {
            if (!SettingsKt.isSubcategoryListHeadersEnabled()) {
                adapter.addView(ViewUtil.DialogBuilder.create(this.getActivity(), this.categoryName).build());
            } else {
                String title = categoryName;
                String subtitle = null;
                // get parent serial (if there is one)
                long parentSerial = EventTypeCategory.getParentCategoryId(categorySerial);
                // A parent serial of 0 means there is no parent, so the subtitle stays null.
                if (parentSerial != 0) {
                    subtitle = EventTypeCategory.getCategoryName(parentSerial);
                }

                View titleBanner = ViewUtil.inflateTitleSubtitle(getActivity(), title, subtitle);
                adapter.addView(titleBanner);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // unregister from the bus
        MainThreadBus.unregister(this);
        // Unregistering here matches the register call in onActivityCreated.
        super.onDestroyView();
    }

    protected void trackScreenView() {
        // The screen view is tracked only when both getPresenter() and getContext() are non-null.
        if (this.getPresenter() != null && this.getContext() != null) {
            ScreenViewTracker.trackScreenViewAlternate(new EntityListScreenView(this.getPresenter()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // track screen view
        trackScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupContent() {

        super.setupContent();

        // get header for the category
        if (SettingsKt.isAlphabeticalListHeaderEnabled() && categorySerial != -1) {
            EventTypeCategory category = new EventTypeCategory((int) categorySerial);
            String header = category.getDataExtensionValue(SettingsKt.getAlphabeticalListHeaderDataExt());
            if (!TextUtils.isEmpty(header)) {

                // create header text view
                View headerView = ViewUtil.inflateTextItem(getActivity(), header, SettingsKt.getAlphabeticalListHeaderMaxLines());

                // get padding
                int padding = UiUtils.dpToPx(10);
                // The padding is 10 dp converted to pixels and applied on every side.
                headerView.setPadding(padding, padding, padding, padding);

                // add to adapter
                adapter.addView(headerView);
            }
        }

        // load category name
        loadCategoryName();

        // possibly add banner
        addHeaderBanner();

        // create on item listener
        View.OnClickListener onItemCLickListener = target -> openItemFromView(target);

        // create cursor adapter
        cursorAdapter = new IndexWithSubtitlesAdapter(this.getActivity(), onItemCLickListener);

        // The cursor adapter is added before headerAdapter, so the loading row appears after the
        // item rows.
        adapter.addAdapter(cursorAdapter);

        headerAdapter = new StaticViewAdapter(this.getAppContext());
        headerAdapter.addView(
                ViewUtil.ItemViewBuilder.create(getAppContext(), getString(StringResources.loading) + "...").build()
        );

        adapter.addAdapter(headerAdapter);

        // init the loader but call it last so that the views are already added and
        // onLoadFinished has access to them
        initLoader();
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.MASTER;
    }

}
