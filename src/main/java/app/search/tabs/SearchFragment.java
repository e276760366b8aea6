/*
 * Hosts a tabbed search screen: a ViewPager of search-results tabs built by SearchTabsLoader from
 * the navigation request, with the action-bar SearchView driving the query. Text changes store the
 * query and schedule a delayed message on queryHandler, while a submit, a page selection or the
 * adapter's first ready signal send it at once. However it is triggered, the handler gives the
 * current query to the visible SearchResultsTab, blanking queries shorter than the configured
 * minimum. The query is saved across recreation and pushed back into the SearchView when the menu
 * is built and on resume.
 */
package app.search.tabs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.SettingsKt;
import app.core.screens.search.results.SearchResultsTab;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Hosts the search fragments
 */
public class SearchFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener,
        SearchView.OnQueryTextListener,
        SearchTabsAdapter.Listener {

    /**
     * The saved state key for the search text
     */
    private final String searchTextKey = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";

    /**
     * The search view
     */
    protected SearchView searchView;

    /**
     * The view pager
     */
    protected ViewPager viewPager;

    /**
     * The tab strip
     */
    protected PagerSlidingTabStrip tabStrip;

    /**
     * The tabs loader
     */
    protected SearchTabsLoader tabsLoader;

    /**
     * The adapter
     */
    protected SearchTabsAdapter adapter;

    /**
     * The current query
     */
    protected String query = "";

    /**
     * The query handler
     */
    @SuppressLint("HandlerLeak")
    protected final Handler queryHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one used, and cancel, submit and schedule all remove it before
            // sending, so at most one run is pending.
            if (msg.what == 1) {
                // Only the tab on screen receives the query; findFragment also marks that tab
                // active.
                SearchResultsTab results = adapter.findFragment(viewPager.getCurrentItem());
                if (results != null) {
                    String q = query;
                    // Too-short queries are sent as empty rather than skipped, so with a minimum
                    // of 3 the text "ab" clears the tab's results instead of leaving an older
                    // query showing.
                    if (q == null || q.length() < SettingsKt.getSearchMinimumCharacterLength()) {
                        q = "";
                    }

                    results.setQuery(q);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        NavigationRequest request = getRequest();
        // Without a request a plain /search request is used, so the tab loader always gets one.
        if (request == null) {
            request = new NavigationRequest("/search");
        }

        this.tabsLoader = new SearchTabsLoader(request);

        // A saved query takes precedence over the request's initial query, so recreation keeps
        // what the user typed.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(searchTextKey, query);
        } else {
            query = request.getInitialQuery();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();

            if (searchView != null) {
                searchView.setSearchableInfo(null);
                searchView.setOnQueryTextListener(this);

                // A restored or initial query is pushed into the SearchView as soon as it exists.
                if (UiUtils.isNotEmpty(query)) {
                    postQuery(query);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.search_layout, container, false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        submitQuery();
        // Returning false leaves the SearchView's own submit handling in place as well.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending delayed searches are dropped and the listener detached while paused, so no
        // search runs in the background; onResume restores both.
        cancelScheduledQuery();

        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        // Resuming re-applies the stored query, which also resubmits it to the current tab.
        postQuery(query);
    }

    @Override
    public boolean isChecked() {
        // Checked state follows the visible results tab, falling back to the base behaviour when
        // none is found.
        ScreenHost current = adapter.findFragment(viewPager.getCurrentItem());
        return current != null ? current.isChecked() : super.isChecked();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        // The delay setting is multiplied by 1000 for milliseconds, so 0.5 becomes 500; each
        // change replaces the pending run, so the search fires only once typing pauses for that
        // long.
        scheduleQuery((long) (SettingsKt.getSearchAutomaticExecutionDelay() * 1000f));
        // Returning true marks the change as handled by this listener.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the query survives recreation and is restored in onCreate.
        outState.putString(searchTextKey, query);
    }

    @Override
    public void onPageSelected(int position) {
        // run the query once the selected page has a results tab
        SearchResultsTab results = adapter.findFragment(position);
        if (results != null) {
            submitQuery();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.pager);
        tabStrip = view.findViewById(R.id.tabs);
        // The adapter is recreated with each view and reports back through onAdapterReady after
        // its first update.
        adapter = new SearchTabsAdapter(getChildFragmentManager());
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        PagerTabStyler.applyDefaultTabStyle(tabStrip);

        // Tabs are filled last, once the pager and strip are linked, because the loader updates
        // adapter, strip and pager together.
        tabsLoader.populateTabs(adapter, viewPager, tabStrip);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Select the current tab
     */
    private void selectCurrentTab() {
        // Re-running onPageSelected for the current page sends the query to it.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Performs the search
     *
     * @param query The query
     */
    private void applyQuery(String query) {
        // setQuery with submit false also fires onQueryTextChange, which schedules a delayed run;
        // submitQuery below cancels that and sends the query at once, after the view is expanded
        // and loses focus.
        searchView.setQuery(query, false);
        searchView.setIconified(false);
        searchView.clearFocus();

        submitQuery();
    }

    /**
     * Cancels the query
     */
    protected void cancelScheduledQuery() {
        queryHandler.removeMessages(1);
    }

    /**
     * Submit the query
     */
    protected void submitQuery() {
        cancelScheduledQuery();
        queryHandler.sendEmptyMessage(1);
    }

    /**
     * Schedule the query
     */
    protected void scheduleQuery(long time) {
        // Cancelling first keeps only the latest scheduled run.
        cancelScheduledQuery();
        queryHandler.sendEmptyMessageDelayed(1, time);
    }

    @Override
    public void setCallback(AppSettings callback) {
        super.setCallback(callback);

        // Child screens that are ScreenHosts get the new callback too, so tabs already created
        // share it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof ScreenHost) {
                ((ScreenHost) fragment).setCallback(callback);
            }
        }
    }

    /**
     * Post a query
     *
     * @param query The query
     */
    protected void postQuery(final String query) {
        // Nothing happens without a SearchView or with an empty query; posting makes applyQuery
        // run on a later pass of the view's message queue rather than inside the current callback.
        if (searchView != null && UiUtils.isNotEmpty(query)) {
            searchView.post(
                    () -> applyQuery(query));
        }
    }

    @Override
    public void onAdapterReady() {
        // Posted so selection runs after the pager finishes the update in progress, when the
        // adapter has recorded the tab tags that findFragment needs.
        viewPager.post(this::selectCurrentTab);
    }
}
