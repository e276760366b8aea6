/*
 * Builds a list of action link sections in the inherited merge adapter. setupContent reads a
 * NavigationRequest from the arguments, adds an optional header and one ActionLinksAdapter per
 * section row, and starts one loader per section whose id is that section's index in sections.
 * onLoadFinished and onLoaderReset use the loader id to find the adapter again. isTablet and
 * isLandscape come from onViewCreated or setCallback and go into every query. onStart locks
 * portrait when the setting asks for it, and onStop releases only a lock it set.
 */
package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.agenda.NavigationArgs;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.updates.ActionLinksScreenView;
import com.selbero.azimov.agenda.updates.FeatureTilesScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import app.config.SettingsKt;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

/**
 * A list fragment showing sections of {@link ActionLink}s.
 */
public class SectionListFragment extends AdListFragment2 {
    /**
     * Index i holds the adapter fed by loader id i.
     */
    protected ArrayList<ActionLinksAdapter> sections = new ArrayList<ActionLinksAdapter>();
    /**
     * Set in setupContent when any action link has view type "row" in any letter case; only ever
     * set to true here. It picks the kind of screen view tracked in loadSections.
     */
    private boolean hasRowLayout = false;
    /**
     * True only after onStart itself switched to portrait, so onStop never releases a lock it did
     * not apply.
     */
    private boolean orientationLocked;
    /**
     * Once true it stays true; see updateEmptyState.
     */
    private boolean itemsShown;
    private boolean isTablet;
    private boolean isLandscape;

    /**
     * Boxed result, unboxed in the orientation checks in onStart and onStop.
     */
    private Boolean shouldLockOrientation() {
        return SettingsKt.isActionLinkPortraitLocked();
    }

    /**
     * Left empty; setupContent sets the adapter, divider and style of the list view.
     */
    @Override protected void setupListView() {
    }

    /** Callback interface for {@link ActionLink} items click.*/
    public interface ItemClickListener {
        /**
         * @param button the clicked view.
         */
        void onItemClick(View button);
    }

    /** Called when an item in the lists is clicked */
    private void selectItem(View button) {
        // Single choice mode is set on each click so the clicked row stays checked;
        // getPositionForView maps the row view to its position in the merged list.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(getListView().getPositionForView(button), true);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // Loader ids are indexes into sections, as assigned in addSection.
        ActionLinksAdapter actionLinksAdapter = sections.get(loader.getId());
        if (null != actionLinksAdapter) {
            actionLinksAdapter.changeCursor(null);
        }
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ActionLinksAdapter actionLinksAdapter = sections.get(loader.getId());
        actionLinksAdapter.changeCursor(data);
        super.onLoadFinished(loader, data);
    }

    @Override protected void updateEmptyState(boolean showItems) {
        // once set, the flag stays set for all later loaders
        itemsShown |= showItems;
        // Example: loaders that finish with false, then true, then false pass false, true, true to
        // super, so an empty later section does not bring back the empty state.
        super.updateEmptyState(itemsShown);
    }

    @Override public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads the three refs that addSection put in the bundle; isTablet and isLandscape are
        // read at the moment the loader is created.
        String sectionRef = bundle.getString("sectionRef");
        String parentRef = bundle.getString("parentRef");
        String navPageRef = bundle.getString("navigationPageRef");
        return ActionLink.getSectionsLoader(getAppContext(), sectionRef, parentRef, navPageRef, isTablet, isLandscape);
    }

    protected void addSection(com.commonsware.cwac.merge.MergeAdapter pa, String parentRef, String navPageRef, boolean showImages, String sectionRef) {
        ActionLinksAdapter section = new ActionLinksAdapter(this, null, showImages,
                v -> selectItem(v));
        pa.addAdapter(section);
        // The id is the size before adding, so the first section gets loader id 0 and the second
        // id 1, matching sections.get(loader.getId()).
        int index = sections.size();
        sections.add(index, section);

        Bundle bundle = new Bundle();
        bundle.putString("sectionRef", sectionRef);
        bundle.putString("parentRef", parentRef);
        bundle.putString("navigationPageRef", navPageRef);
        // initLoader calls onCreateLoader with this bundle only if no loader with this id exists
        // yet; otherwise the existing loader and its last result are reused.
        LoaderManager.getInstance(this).initLoader(index, bundle, this);
    }

    protected void loadSections() {
        // Tracking happens only when there is a request and getContext() is non-null.
        if (getRequest() != null && getContext() != null) {
            // track the screen view matching the layout of the page
            if (hasRowLayout) {
                ScreenViewTracker.trackScreenViewAlternate(new FeatureTilesScreenView(getRequest()));
            } else {
                ScreenViewTracker.trackScreenViewAlternate(new ActionLinksScreenView(getRequest()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a screen view is tracked each time the fragment returns to the
        // foreground.
        loadSections();
    }

    @Override
    public void onStart() {
        super.onStart();
        // apply an orientation lock when we are in the action link.
        if (shouldLockOrientation() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationLocked = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores sensor orientation only when onStart applied the lock and the activity is still
        // in portrait.
        if (shouldLockOrientation() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientationLocked) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setCallback recomputes the same two values with a new callback.
        isTablet = UiUtils.isTabletLayoutNotSlave(getActivity(), getCallback());
        isLandscape = UiUtils.shouldUseLandscapeLayout(getActivity(), getCallback());
    }

    @Override protected void setupContent() {
        super.setupContent();
        NavigationRequest r = NavigationArgs.fromBundle(getArguments());
        if (r == null) {
            // Without a request nothing is added and setListShown(true) below is skipped.
            return;
        }
        String navigationPageRef = r.getNavigationPageRef();
        // Concatenation turns the ref into a String, so sectionRef is never null in the equals
        // calls below.
        String sectionRef = r.getSectionRef() + "";
        boolean isAlphaPage = r.showsImages();

        // Add the sections to the UI
        Cursor cursor = ActionLink.getSectionCursor(navigationPageRef, sectionRef, isTablet, isLandscape);
        // Each row holds its section ref in column 0 and its title in column 1; with no rows, a
        // single section with ref "0" is added.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String ref = cursor.getString(0);
                String title = cursor.getString(1);

                // add a section header
                if (!ref.equals("0") && !TextUtils.isEmpty(title)) {
                    ViewUtil.DialogBuilder builder = ViewUtil.DialogBuilder.create(getAppContext(), title);
                    // Example: page sectionRef "7" gives the parts "action_links_" and "_7";
                    // sectionRef "0" gives "action_links_" and an empty second part.
                    builder.setPrimaryText("action_links_");
                    builder.setSecondaryText(sectionRef.equals("0") ? "" : "_" + sectionRef);
                    this.adapter.addView(builder.build());
                }
                // As in the section cursor above, navigationPageRef becomes the parent ref and
                // sectionRef the page ref; the row's ref becomes the section ref.
                addSection(this.adapter, navigationPageRef, sectionRef, isAlphaPage, ref);
            }
        } else {
            // no sections: add a single default section
            addSection(this.adapter, navigationPageRef, sectionRef, isAlphaPage, "0");
        }
        // Closed before the variable is reused for the action link query.
        cursor.close();

        // Check whether any action link uses the row layout
        cursor = ActionLink.getActionLinks(sectionRef, isTablet, isLandscape);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String viewType = cursor.getString(0);
                // Any matching row sets the flag, and later rows cannot clear it.
                if (viewType.toLowerCase().equals("row")) {
                    this.hasRowLayout = true;
                }
            }
        }
        cursor.close();
        getListView().setAdapter(this.adapter);
        getListView().setDivider(null);
        // Style the background of the list view if a style exists
        String backgroundStyle =
                sectionRef.equals("0") ? "action_links_background" : "action_links_background_" +
                        sectionRef;
        // Example: sectionRef "0" looks up the key "action_links_background", and sectionRef "12"
        // looks up "action_links_background_12".
        ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.from(getAppContext());
        drawableBuilder.setKey(backgroundStyle);
        Drawable background = drawableBuilder.build();
        boolean hasBackground = background != null;
        if (hasBackground) {
            ViewUtils.setBackground(getListView(), background);
        }

        // The last argument is true only when no themed background was found for the key.
        ViewUtil.styleListView(getActivity(), getListView(), !hasBackground);
        setListShown(true);
    }

    @Override public void setCallback(AppSettings callback) {
        isTablet = UiUtils.isTabletLayoutNotSlave(getActivity(), callback);
        isLandscape = UiUtils.shouldUseLandscapeLayout(getActivity(), callback);
        // Only update the content if the view exists
        if (getView() != null) {
            // setupContent runs again with the new flags, adding sections to the adapter again.
            setupContent();
        }
    }
}
