/*
 * Fills in the event-specific hooks of CategoryListFragment2: the category and filter classes, a
 * list loader from EventCategory.createListLoader, the event placeholder header icon, the
 * "event_category" type key and a title built from the superclass title. onResume also records a
 * SessionListScreenView.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.SessionListScreenView;
import com.selbero.azimov.model.EventCategory;

import app.config.SemanticStrings;

/**
 * The event list fragment
 */
public class EventListFragment2 extends CategoryListFragment2 {

    @Override
    protected Class getCategoryClass() {
        return EventListFragment3.class;
    }

    protected void postRefreshEvent() {
        // The view is built from the presenter, so tracking is skipped while there is no presenter
        // or the fragment has no context.
        if (getPresenter() == null || getContext() == null) {
            return;
        }

        ScreenViewTracker.track(new SessionListScreenView(getPresenter()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked every time onResume runs, after the superclass work.
        postRefreshEvent();
    }

    @Override
    protected String getAllCategoriesTitle() {
        return SemanticStrings.eventCategoriesTitle(super.getAllCategoriesTitle());
    }

    @Override
    protected Class getFilterClass() {
        // Uses the runtime class, so a subclass reports itself here rather than
        // EventListFragment2.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createCursorLoader(long id,
                                                 long datePicked, String query, boolean useLocation) {

        // The four query values pass through unchanged; the last loader argument is always null
        // from this class.
        return EventCategory.createListLoader(getActivity(), id,
                datePicked, query, useLocation, null);
    }

    @Override
    protected Drawable getHeaderIcon() {
        return ViewUtil.getPlaceholder(
                getAppContext(), ViewUtil.PlaceholderType.EVENT);
    }

    @Override
    protected String getCategoryType() {
        return "event_category";
    }


}
