/*
 * Turns the tabs JSON array of a NavigationRequest into child NavigationRequests shown by a pager.
 * loadTabs parses each entry, drops malformed ones, nested tabs and those lacking a type or
 * target, then gives the list to the adapter, refreshes the strip and selects the chosen tab.
 */
package com.selbero.azimov.answers;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapter.EventPagerAdapter;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsLoader {

    private JSONArray tabsJson;

    public TabsLoader(NavigationRequest settings) {
    tabsJson = settings.getTabs();
    }

    public void loadTabs(EventPagerAdapter adapter,
                         ViewPager viewPager,
                         PagerSlidingTabStrip strip) {
        List<NavigationRequest> subSettings = new ArrayList<>();

        int selectedTabPosition = 0;

        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject subSetting = tabsJson.getJSONObject(i);
                // getString throws for a missing url, sending the entry to the catch block; title
                // and selected are optional.
                String url = subSetting.getString("url");
                String title = subSetting.optString("title", null);
                boolean selected = subSetting.optBoolean("selected");

                NavigationRequest req = new NavigationRequest(Uri.parse(url));

                if (req.isTabs()) {
                    LogUtil.logTaggedError("GenericTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                    continue;
                }

                if (title != null) {
                    req.setTitle(title);
                }

                // ensure the type is valid
                if (UiUtils.isNotEmpty(req.getType()) && req.getTarget() != null) {
                    subSettings.add(req);

                    if (selected) {
                        // The index counts kept entries only, so dropped ones don't shift it.
                        // Example: entries [bad, ok, ok selected] give position 1. The last
                        // selected entry wins, and with none tab 0 is shown.
                        selectedTabPosition = subSettings.size() - 1;
                    }
                }

            } catch (JSONException e) {
                LogUtil.logVerbose("GenericTabsController", "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        adapter.setItems(subSettings);

        strip.notifyDataSetChanged();

        viewPager.setCurrentItem(selectedTabPosition);
    }
}
