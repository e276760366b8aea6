package app.search.tabs;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.core.screens.search.results.SearchResultsTab;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for the search tabs
 */
public class SearchTabsAdapter extends FragmentPagerAdapter {

    /**
     * The fragment manager
     */
    private final FragmentManager fragmentManager;

    /**
     * The listener for the given adapter
     */
    private Listener listener;

    /**
     * The tabs
     */
    private List<NavigationRequest> tabs = new ArrayList<>();

    /**
     * The fragment tags by position
     */
    private final SparseArray<String> tabTitles = new SparseArray<>();

    /**
     * True once the listener is notified
     */
    private boolean listenerNotified = false;

    /**
     * Constructor
     *
     * @param fm The fragment manager
     */
    public SearchTabsAdapter(FragmentManager fm) {
        super(fm, 1);

        this.fragmentManager = fm;
    }

    /**
     * @return the tab request
     */
    public NavigationRequest getTab(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /**
     * Sets the listener
     *
     * @param listener The listener
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the tabs
     *
     * @param tabs The tabs
     */
    public void setTabs(List<NavigationRequest> tabs) {
        // Keeps the caller's list itself; null empties the list currently held.
        if (tabs != null) {
            this.tabs = tabs;
        } else {
            this.tabs.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Fires only on the first call ever; the flag is set even without a listener, so one set
        // later is never told.
        if (!listenerNotified) {
            listenerNotified = true;

            if (listener != null) {
                listener.onAdapterReady();
            }
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NavigationRequest request = getTab(position);

        // Positions without a tab get an empty title.
        return request != null ? request.getTitle() : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Remembers a string per position; findFragment passes it to the fragment manager to look
        // the tab up again.
        if (fragment != null) {
            tabTitles.put(position, fragment.getTag());
        }

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        NavigationRequest request = getTab(position);

        Fragment fragment = null;

        // Null unless the tab's request carries a SearchResultsTab fragment.
        if (request != null) {
            Fragment current = request.getFragment();
            if (current instanceof SearchResultsTab) {
                fragment = current;
            }
        }

        return fragment;
    }

    /**
     * Finds the fragment
     *
     * @param position The position
     * @return The fragment
     */
    public SearchResultsTab findFragment(int position) {
        SearchResultsTab results = null;

        String tag = tabTitles.get(position);

        // Positions never instantiated have no stored tag and yield null.
        if (UiUtils.isNotEmpty(tag)) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            if (fragment instanceof SearchResultsTab) {
                results = (SearchResultsTab) fragment;
                // Finding a tab also marks it active.
                results.setActive(true);
            }
        }

        return results;
    }

    /**
     * The listener for the given adapter
     */
    public interface Listener {

        /**
         * Called when the adapter is ready
         */
        void onAdapterReady();
    }
}
