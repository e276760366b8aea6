/*
 * Shows attendees either as a list of categories or as the attendees of one category, through two
 * cursor adapters added to the inherited adapter. categoryId -1 means no category is chosen. In
 * that case restartLoader picks loader 0 (categories) when several categories exist, and loader 1
 * (attendees of categoryId) otherwise. onLoadFinished hands the cursor to the matching adapter and
 * clears the other. If the attendee API lacks an attendee, an enabled list or a sync token,
 * setupContent loads nothing, and the empty-state overrides choose title, subtitle, icon and
 * action from those same checks. Database and login events rebuild the content; favorite changes
 * only refresh the header count.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.ContactAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.AttendeeListScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionChecker;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

public class AttendeeListFragment extends AdListFragment2 {

    /**
     * -1 means no category; the value is saved and restored under SAVE_CATEGORY_SERIAL.
     */
    private long categoryId = -1;
    /**
     * categoryAdapter receives loader 0's cursor and tagAdapter receives loader 1's.
     */
    private ContactAdapter categoryAdapter;
    private AttendeeAdapter tagAdapter;

    /**
     * Keeps a second favorites header off the same list view; reset in onDestroyView together with
     * countView.
     */
    private boolean headerAdded;
    private TextView countView;

    /**
     * Returns the category serial of the current navigation request, or -1
     */
    private long findCategorySerial() {
        NavigationRequest request = getNavigationRequest();
        if (request != null) {
            // The segment is parsed as a long with a null default, so "42" gives 42, and a missing
            // or non-numeric segment falls through to -1.
            Long longInt = ParseUtils.parseLong(request.getSegment(), null);
            if (longInt != null) {
                return longInt;
            }
        }
        return -1;
    }

    /**
     * Setup attendee adapter
     */
    private void setupMeetingAdapter() {
        ListView listView = getListView();

        tagAdapter = new AttendeeAdapter(getActivity(), v -> {
            // Each row's tag carries the attendee serial; only positive serials open an attendee.
            long serial = (Long) v.getTag();
            if (serial > 0) {
                ActionDispatcher.dispatch(new Attendee(serial));
            }
        });

        // now enable fast scroll
        if (categoryId != -1) {
            String fastScrollProperty = new AttendeeCategory(categoryId).name();
            // Fast scroll is turned off for a category whose name is empty or one character, such
            // as "A"; a null name or a longer name turns it on.
            if (fastScrollProperty != null && fastScrollProperty.length() <= 1) {
                listView.setFastScrollEnabled(false);
            } else {
                listView.setFastScrollEnabled(true);
            }
        } else {
            // categories
            listView.setFastScrollEnabled(true);
        }
        adapter.addAdapter(tagAdapter);
    }

    /**
     * Create category adapter
     */
    private void setupCategoryAdapter() {
        categoryAdapter = new ContactAdapter(getActivity(), v -> {
            onCategoryClick(v);
        });
        adapter.addAdapter(categoryAdapter);
    }

    /**
     * Adds the favorites header
     */
    private void addHeader() {
        // The header is added only when the favorites deep link is not blank.
        final String dl = SettingsKt.getFavoritesAttendeesDeepLink();

        // add dynamically
        if (headerAdded || !UiUtils.isNotBlank(dl)) {
            return;
        }
        // The flag is set before inflating, so a repeated setupContent adds no second header.
        headerAdded = true;

        // inflate
        View view = LayoutInflater.from(requireContext()).inflate(ResourceIds3.favorites_header, null);

        // set strings
        TextView textTitle = view.findViewById(ResourceIds2.header_title);
        textTitle.setText(SemanticStrings.getFavoritesHeaderTitle());

        // find count
        countView = view.findViewById(ResourceIds2.header_count);
        // The count is filled at once; onFavoriteChange updates it later.
        updateCount();

        // add
        getListView().addHeaderView(view);

        // handle click
        view.setOnClickListener((view2) -> {
            // Clicking the header navigates to the deep link.
            ActionDispatcher.post(new NavigationRequest(Uri.parse(dl)));
        });
    }

    /**
     * User clicked the settings action
     */
    private void onSettingsClick(View v) {
        AttendeeApi.getInstance().login(getActivity(), null);
    }

    /**
     * Login event
     */
    private void onLoginClick(View v) {
        AttendeeApi.getInstance().promptLogin(getActivity(), (result) -> {
            onLoginResult(result);
        });
    }

    /**
     * User clicked category
     */
    private void onCategoryClick(View v) {
        // The tag carries the category serial; a non-positive one is ignored, while a positive one
        // becomes categoryId so setupContent's restartLoader picks loader 1.
        long category = (Long) v.getTag();
        if (category <= 0) {
            return;
        }
        this.categoryId = category;
        // refresh category loader
        setupContent();
    }

    /**
     * Called with the result of the login request
     */
    private void onLoginResult(Boolean result) {
        // Only Boolean.TRUE reloads; null or false leave the screen as it is.
        if (result != null && result) {
            this.setupContent();
            return;
        }
    }

    /**
     * Presents the full empty state
     */
    private void refreshList() {
        // getView is null before the view exists, and then only setupContent runs.
        View v = getView();
        if (v != null) {
            // The full empty state is shown first; setupContent then loads or hides it depending on
            // the account state.
            showEmptyState(v);
        }
        setupContent();
    }

    /**
     * Update the count
     */
    private void updateCount() {
        if (this.countView != null) {
            // Shows the number returned by AttendeeFavorites.countColumns.
            this.countView.setText(String.valueOf(new AttendeeFavorites().countColumns()));
        }
    }

    @Override
    public String getEmptyTitle() {
        // The checks run in order and the first match decides; with every earlier check passed and
        // no sync token, the title is null.
        AttendeeApi api = AttendeeApi.getInstance();
        if (!api.hasAttendee()) {
            return SemanticStrings.getNoAttendeeTitle();
        } else if (api.isRegistrationRequired()) {
            return SemanticStrings.getRegistrationRequiredTitle();
        } else if (!RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list)) {
            return SemanticStrings.getRestrictedTitle();
        } else if (!api.isAttendeeListEnabled()) {
            return SemanticStrings.getAttendeeListDisabledTitle();
        } else if (!api.hasSyncToken()) {
            return null;
        }
        // print suitable message
        return getString(categoryId == -1 ? StringIds2.empty_attendee_categories : StringIds2.empty_attendees);
    }

    @Override
    public String getEmptySubtitle() {
        // Every branch returns the same subtitle, except the case where only the sync token is
        // missing, which returns null.
        AttendeeApi api = AttendeeApi.getInstance();
        if (!api.hasAttendee() || api.isRegistrationRequired() || !RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list) || !api.isAttendeeListEnabled()) {
            return SemanticStrings.getAttendeeListSubtitle();
        } else if (!api.hasSyncToken()) {
            return null;
        } else {
            return SemanticStrings.getAttendeeListSubtitle();
        }
    }

    protected boolean showsEmptyState() {
        // Always true.
        return true;
    }

    @Override
    protected View.OnClickListener getEmptyAction() {
        // Mirrors hasEmptyAction and getEmptyActionLabel: no attendee starts login, required
        // registration prompts login, and a disabled list navigates to "/settings".
        AttendeeApi api = AttendeeApi.getInstance();
        if (!api.hasAttendee()) {
            return v -> onSettingsClick(v);
        } else if (api.isRegistrationRequired()) {
            return v -> onLoginClick(v);
        } else if (!api.isAttendeeListEnabled()) {
            return v -> ActionDispatcher.post(new NavigationRequest("/settings"));
        } else {
            return super.getEmptyAction();
        }
    }

    @Override
    protected boolean hasEmptyAction() {
        AttendeeApi api = AttendeeApi.getInstance();
        // Uses the same three conditions as getEmptyAction and getEmptyActionLabel.
        return !api.hasAttendee() || api.isRegistrationRequired() || !api.isAttendeeListEnabled();
    }

    @Override
    protected String getEmptyActionLabel() {
        AttendeeApi api = AttendeeApi.getInstance();
        if (!api.hasAttendee()) {
            return getString(StringIds2.empty_action_no_attendee);
        } else if (api.isRegistrationRequired()) {
            return getString(StringIds2.empty_action_registration);
        } else if (!api.isAttendeeListEnabled()) {
            return getString(StringIds2.empty_action_settings);
        } else {
            return super.getEmptyActionLabel();
        }
    }

    @Override
    public Drawable getEmptyIcon() {
        AttendeeApi api = AttendeeApi.getInstance();
        // The icon appears only when there is no attendee or the list is disabled.
        if (api.hasAttendee() && api.isAttendeeListEnabled()) {
            return null;
        } else {
            return ContextCompat.getDrawable(requireContext(), ResourceIds.ic_empty_attendees);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshContent();
    }

    protected void refreshContent() {
        FrameLayout layout = getEmptyView();
        // Content is rebuilt only while the empty view is visible; the screen view is tracked only
        // when both a presenter and a context exist.
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            refreshList();
        }
        if (getPresenter() != null && getContext() != null)
            ScreenViewTracker.track(new AttendeeListScreenView(getPresenter()));
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        AttendeeApi api = AttendeeApi.getInstance();
        // Without an attendee, an enabled list and a sync token nothing is loaded; the empty
        // state is hidden only while the sync token is missing.
        if (!api.hasAttendee() || !api.isAttendeeListEnabled() || !api.hasSyncToken()) {
            updateEmptyState(api.hasAttendee() && api.isAttendeeListEnabled());
            return;
        }

        // get category id
        long tmp = findCategorySerial();
        // A numeric navigation segment overrides the current or restored categoryId; otherwise
        // categoryId is kept.
        if (tmp != -1) {
            categoryId = tmp;
        }

        // setup adapter
        setupMeetingAdapter();

        // setup category adapter
        setupCategoryAdapter();

        // start the loader
        restartLoader();

        // add header
        addHeader();
    }

    @Override
    public boolean isChecked() {
        // If a category is chosen but the navigation no longer carries one, categoryId returns to
        // -1, the categories reload, and true is returned without asking super.
        if (this.categoryId > -1) {
            long tmp = findCategorySerial();
            if (tmp == -1) {
                this.categoryId = -1;
                restartLoader();
                return true;
            }
        }
        return super.isChecked();
    }

    protected void restartLoader() {
        // Example: with categoryId -1 and only one category, loader 1 runs with category -1 rather
        // than listing categories.
        if (this.categoryId == -1 && AttendeeCategory.hasMultipleCategories(getContext())) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // get search filter
        String searchFilter = null;

        // fetch
        NavigationRequest request = getNavigationRequest();
        if (request != null) {
            // A sponsor id of 0 or more, such as 7, becomes the filter "7" for both queries; -1
            // means no filter.
            int sponsorId = request.getSponsorId();
            if (sponsorId > -1) {
                searchFilter = Integer.toString(sponsorId);
            }
        }

        // categories
        switch (i) {
            case 0:
                return AttendeeCategory.queryCategories(getActivity(), searchFilter);
            case 1:
                return Attendee.getAttendeesInCategory(getActivity(), this.categoryId, searchFilter);
            default:
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        // The header belonged to the destroyed list view, so a new view gets a fresh one.
        this.headerAdded = false;
        this.countView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SAVE_CATEGORY_SERIAL", categoryId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init
        if (savedInstanceState != null) {
            // The saved category is restored before super.onViewCreated runs; without saved state,
            // the current value stays.
            categoryId = savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        int id = cursorLoader.getId();
        switch (id) {
            case 0:
                // One adapter gets the cursor and the other is cleared, so only one kind of row is
                // shown.
                categoryAdapter.setCursor(cursor);
                tagAdapter.setCursor(null);
                adapter.notifyDataSetChanged();
                break;

            case 1:
                tagAdapter.setCursor(cursor);
                categoryAdapter.setCursor(null);
                adapter.notifyDataSetChanged();
                break;
            default:
                // no operation yet
        }
        // The list is shown for any loader id, including ids with no adapter.
        setListShown(true);
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        int id = cursorLoader.getId();
        switch (id) {
            case 0:
                // The adapters are created in setupContent, so they may still be null here.
                if (categoryAdapter != null) {
                    // clear adapter
                    categoryAdapter.setCursor(null);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (tagAdapter != null) {
                    // clear adapter
                    tagAdapter.setCursor(null);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                // no operation yet
        }
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.ChangedEvent event) {
        // Database changes rebuild the list and the empty state.
        refreshList();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // A login can change every check behind the empty state, so everything is rebuilt.
        refreshList();
    }

    @Subscribe
    public void onFavoriteChange(ModelGroup group) {
        // update count
        updateCount();
    }
}
