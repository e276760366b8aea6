/*
 * Lists session types in a loader-backed index. createDataSource reads the "type" array and the
 * "max_degree" integer from the fragment arguments, drops the excluded type when the settings
 * TypeFilter is enabled, and builds the loader from the result. setupContent then builds the index
 * adapter, configures it from settings, adds it to the merged list adapter, hides the list and
 * starts that loader. Row clicks post a navigation request for the clicked event type, and every
 * ModelGroup bus event triggers a reload.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.filter.TypeFilter;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.userdata.SessionQueries;

import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * List sessions by tier using an index with sub titles
 *
 */
public class SessionListFragment extends BaseConnectionFragment
{
    @Override
    public CharSequence getTitle()
    {
        return "";
    }

    /**
     * Gets the degree for this app
     *
     * @return the degree
     */
    private int getMaxDegree()
    {
        // getInt returns 0 when "max_degree" is absent from the arguments.
        return getArguments().getInt("max_degree");
    }

    /**
     * Create the list adapter for the loader
     *
     * @return the list adapter
     */
    @Override
    protected SqlCursorLoader createDataSource()
    {
        final String[] rawFilter = getArguments().getStringArray("type");

        // always exclude filter if available
        final TypeFilter settingsFilter = new TypeFilter();

        // Only one type is removed from the list, and only when the filter is enabled; for example
        // {"a","b","c"} with excluded type "b" gives {"a","c"}.
        String[] filter = rawFilter;
        if(settingsFilter.isEnabled()) {
            ArrayList<String> newFilter = new ArrayList<>();

            for(String f : rawFilter) {
                if(!f.equals(settingsFilter.getExcludedType())) {
                    newFilter.add(f);
                }
            }

            filter = newFilter.toArray(new String[newFilter.size()]);
        }

        // The "max_degree" argument is passed to the loader as its minimum degree.
        final int minDegree = getMaxDegree();

        return SessionQueries.createSessionTypeLoader(getActivity(), filter, minDegree);
    }

    @Override
    public void setupContent()
    {
        super.setupContent();

        IndexWithSubtitlesAdapter localCursorAdapter =
            new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // get the id
                long eventTypeSerial = (Long)v.getTag();
                // Rows with a serial of zero or below do nothing.
                if(eventTypeSerial > 0) {
                    selectedPosition = getListView().getPositionForView(v);
                    // The header count is subtracted so that selectedPosition counts data rows
                    // only; for example, view position 5 with 2 headers gives 3.
                    selectedPosition -= getListView().getHeaderViewsCount();

                    ActionDispatcher.post(new NavigationRequest(new EventType(eventTypeSerial)));
                }
            }
        });

        localCursorAdapter.setGrouped(SettingsKt.isFavoritesIndexAutoHeaderShown());
        // The tier header needs both the setting and a degree above 2; a degree of 2 hides it even
        // when the setting is on.
        localCursorAdapter.setShowTitle(SettingsKt.isFavoritesIndexTierHeaderShown()
            && getMaxDegree() > 2);
        localCursorAdapter.setShowSubtitle(SettingsKt.isFavoritesIndexScrollAlphaIndexShown());
        cursorAdapter = localCursorAdapter;
        adapter.addAdapter(cursorAdapter);

        setListShown(false);

        // load the cursor
        startLoader();
    }

    /**
     * Any ModelGroup event reloads the list, whatever group it carries.
     */
    @Subscribe
    public void onStatusChange(ModelGroup modelGroup)
    {
        // refresh the adapter
        reloadData();
    }
}
