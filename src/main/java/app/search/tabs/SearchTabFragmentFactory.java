/*
 * Builds the fragment for a search navigation request: the legacy SearchTabsFragment when the
 * legacy-search setting is on, otherwise SearchFragment. Either way the request is stored in the
 * fragment's arguments, so the new fragment receives it.
 */
package app.search.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.SettingsKt;
import com.selbero.azimov.agenda.NavigationArgs;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.SearchTabsFragment;

/**
 * The fragment factory
 */
public class SearchTabFragmentFactory implements NavigationRequest.FragmentFactory {

    @Override
    public Fragment createFragment(NavigationRequest request) {
        // create by the config
        Fragment fragment;

        if (SettingsKt.isLegacySearchEnabled()) {
            fragment = new SearchTabsFragment();
        } else {
            fragment = new SearchFragment();
        }

        Bundle args = new Bundle();
        NavigationArgs.putRequest(request, args);
        fragment.setArguments(args);

        return fragment;
    }
}
