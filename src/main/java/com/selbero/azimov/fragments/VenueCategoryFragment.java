/*
 * Lists venue categories, building its cursor loader from VenueCategory and adding an action-bar
 * item that navigates to the venue map. Each resume tracks a VenueListPage screen view. The base
 * class is given FavoritesListFragment as the category class, this fragment's runtime class as the
 * filter class, and "venue_category" as the category type.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.ColorIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.VenueListPage;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.VenueCategory;

public class VenueCategoryFragment extends CategoryListFragment2 {
    @Override
    protected Class<?> getCategoryClass() {
        return FavoritesListFragment.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addCategoryMenuItem(menu);
    }

    protected void addCategoryMenuItem(Menu menu) {
        // The map icon is tinted with the action-icon colour before it is attached to the menu
        // item.
        Drawable drawable = ContextCompat.getDrawable(getContext(), ResourceIds.mapIcon);
        ThemeUtils.tintIcon(getAppContext(), drawable, ColorIds.actionIcon);

        MenuItem menuItem = menu.add(SemanticStrings.actionbarVenueMapText())
                .setIcon(drawable)
                .setOnMenuItemClickListener(item -> {
                    NavigationRequest req = new NavigationRequest("/map");
                    ActionDispatcher.post(req);
                    // Returning false leaves the click unconsumed, so the menu's default handling
                    // still runs after the "/map" request is posted.
                    return false;
                });

        // The item always shows in the action bar; the setting decides only whether its text
        // appears beside the icon.
        if (SettingsKt.isActionbarVenueMapTextShown()) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Tracking is skipped when there is no presenter or getContext() returns null.
     */
    protected void postCategoriesRequest() {
        if (getPresenter() == null || getContext() == null) {
            return;
        }

        ScreenViewTracker.trackScreenViewAlternate(new VenueListPage(getPresenter()));
    }

    @Override
    public void onResume() {
        super.onResume();

        postCategoriesRequest();
    }

    @Override
    protected Class<?> getFilterClass() {
        // getClass() returns the runtime class, so a subclass is used as its own filter class.
        return this.getClass();
    }

    /**
     * parent is the chosen filter tab's top filter (-1 for all), top the category whose children are listed.
     */
    @Override
    protected SqlCursorLoader createCursorLoader(long parent, long top, String search, boolean includeLeaves) {
        // getCategoryListLoader takes top first and parent last, so the arguments are reordered
        // here.
        return VenueCategory.getCategoryListLoader(getActivity(), top, search, includeLeaves, parent);
    }

    @Override
    protected Drawable getHeaderIcon() {
        return ViewUtil.createPlaceholder(getAppContext(), ViewUtil.PlaceholderType.VENUE);
    }

    @Override
    protected String getCategoryType() {
        return "venue_category";
    }
}
