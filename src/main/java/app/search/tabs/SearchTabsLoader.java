/*
 * Turns the request's tab JSON into search-results tab requests and installs them in the adapter,
 * tab strip and pager. Each entry needs a url whose path is /search_results; entries that point
 * back into tabs or nested search, lack a title, fail to resolve or hold bad JSON are dropped, and
 * the rest keep their order. An entry marked selected becomes the starting page.
 */
package app.search.tabs;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import app.component.shortcut.ProductManager;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Create the tabs
 */
public class SearchTabsLoader {

    /**
     * The json for the tabs
     */
    private JSONArray tabsJson;

    /**
     * Constructor
     *
     * @param request The request
     */
    public SearchTabsLoader(NavigationRequest request) {
        // The array is read once here and then read again on every populateTabs call, so the
        // request must supply a non-null array.
        this.tabsJson = request.getTabsJson();
    }

    /**
     * Create the tabs
     *
     * @param adapter The adapter
     * @param viewPager The view pager
     * @param strip The strip
     */
    public void populateTabs(
            SearchTabsAdapter adapter,
            ViewPager viewPager,
            PagerSlidingTabStrip strip) {
        List<NavigationRequest> nextTabs = new ArrayList<>();

        // With several selected entries the last kept one wins; with none, or when the selected
        // entry is dropped, the first tab is shown.
        int selectedIndex = 0;
        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject json = tabsJson.getJSONObject(i);

                String url = json.getString("url");
                // The title is optional; without it the request keeps whatever title it already
                // has.
                String title = json.optString("title", null);
                boolean selected = json.optBoolean("selected");

                NavigationRequest request = new NavigationRequest(Uri.parse(url));

                if (!"/search_results".equals(request.getPath())) {
                    LogUtil.logVerbose("SearchTabsController", "Only /search_results are allowed as tabs within search.");
                    continue;
                }

                if (request.isTabsRecursive() || request.isSearchNested()) {
                    LogUtil.logVerbose("SearchTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                    continue;
                }

                if (title != null) {
                    request.setTitle(title);
                }

                // Entries left without a title are skipped silently, with no log line.
                if (UiUtils.isNotEmpty(request.getTitle())) {
                    NavigationRequest resolved =
                            ProductManager
                                    .getInstance()
                                    .createDefaultHelper().resolve(request);

                    // Only entries the default helper can resolve are kept, and the original
                    // request is added rather than the resolved one.
                    if (resolved != null) {
                        nextTabs.add(request);

                        if (selected) {
                            // The index is taken from the kept list: if entry 0 is dropped, entry
                            // 1 is kept and entry 2 is selected and kept, the index is 1.
                            selectedIndex = nextTabs.size() - 1;
                        }
                    }
                }
            } catch (JSONException ex) {
                // A malformed entry, such as one without a url, is logged and skipped without
                // stopping the loop.
                LogUtil.logVerbose("SearchTabsController", "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        // The adapter is updated first so the strip and pager see the new tab count.
        adapter.setTabs(nextTabs);
        strip.notifyDataSetChanged();
        viewPager.setCurrentItem(selectedIndex);
    }
}
