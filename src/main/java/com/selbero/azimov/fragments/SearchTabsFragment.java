package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.model.CategoryPrefs;

/**
 * A fragment that provides a search bar and uses a tab pager
 */
public class SearchTabsFragment extends BaseFragment {

    //------------------------------------------------------
    // VARS
    //------------------------------------------------------

    /**
     * The fragment containing the search bar
     */
    private SearchBarFragment searchFragment;

    //------------------------------------------------------
    // OVERRIDES
    //------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the search hint
        String searchHint = SemanticStrings.searchPlaceholder();

        // get the fragment
        searchFragment = SearchBarFragment.newInstance(searchHint);

        // just copy over the arguments
        searchFragment.setArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.search_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (searchFragment.isAdded() || getChildFragmentManager().findFragmentById(Ids.search_bar_container) != null) {
            return;
        }

        // get the transaction
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.add(Ids.search_bar_container, searchFragment);

        // create a tabbed fragment whose titles come from an array
        if (SettingsKt.isSearchTabsEnabled()) {
            // get the fragment
            Fragment fragment = new SearchTabsFragment.TabPagerFragment();

            // get the bundle
            Bundle args = new Bundle();

            // create the title array
            args.putStringArray("KEY_ARRAY_NAMES", CategoryPrefs.getNames(true));

            //args
            fragment.setArguments(args);

            transaction.add(Ids.search_results_container, fragment);
        } else {
            // classic way
            transaction.add(Ids.search_results_container, new SearchResultsFragment());
        }

        // commit
        transaction.commit();
    }

    /**
     * super is not called, so this fragment contributes no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // intentionally empty
    }

    public static class TabPagerFragment extends TabbedPagerFragment {

        @Override
        protected androidx.viewpager.widget.PagerAdapter createPagerAdapter() {
            return new TitledPagerAdapter(getChildFragmentManager(), getArguments());
        }

        /**
         * Adapter takes in an array
         */
        static class TitledPagerAdapter extends FragmentPagerAdapter {

            /**
             * The array used for titles and names of tabs
             */
            private final String[] names;

            /**
             * Create an instance
             *
             * @param manager manager
             * @param args    bundle
             */
            TitledPagerAdapter(FragmentManager manager, Bundle args) {
                super(manager, 1);

                // This key must match the one written in onViewCreated. The array length sets the
                // tab count, and each entry is the title at the same position.
                names = args.getStringArray("KEY_ARRAY_NAMES");
            }

            // page count
            @Override
            public int getCount() {
                return names.length;
            }

            // page title
            @Override
            public CharSequence getPageTitle(int position) {
                return names[position];
            }

            // page fragment; the first page shows all results
            @Override
            public Fragment getItem(int position) {

                // all
                if (position == 0) {
                    // Position 0 always shows all results (-1L). Any other position passes its own
                    // index, so the names array must put the all-results title first and the
                    // others in category order.
                    return SearchResultsFragment.newInstance(-1L);
                }

                // return the search results with our position
                return SearchResultsFragment.newInstance(position);
            }
        }
    }
}
