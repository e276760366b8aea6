package com.selbero.azimov.fragments;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.answers.SerialListLoader;
import com.selbero.azimov.contracts.BottomBarHost;
import com.selbero.azimov.events.AttendeeTag;

/**
 * Loads the list filtered by the tag of the navigation request.
 *
 */
public class MapFragment extends LoaderListFragment {

    @Override
    protected BottomBarHost createListSource() {
        // The navigation request's tag name is the filter passed to the loader;
        // getNavigationRequest() must not be null here.
        String speakerId = getNavigationRequest().getTagName();
        return new SerialListLoader(LoaderManager.getInstance(this), new AttendeeTag(speakerId), this);
    }

}
