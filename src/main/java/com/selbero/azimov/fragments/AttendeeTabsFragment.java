/*
 * Builds a tabbed pager of attendee-related screens whose tabs come from a JSON setting. getTabs
 * parses the networking-tabs setting once and caches the result, falling back to the attendee-tabs
 * setting when the first is empty. The adapter, the page titles and the initial-tab lookup in
 * setupPager all read that same cached list. Each page is created by createTabFragment from the
 * tab's type and receives the host's arguments. A screen view is tracked on each resume, and a
 * callback set on the host is forwarded to child fragments that are ScreenHost.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.core.fragment.radar.RadarFragment;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.AttendeeListScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.settings.AppSettings;

import app.beacon.BeaconServiceConfig;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeTabsFragment extends TabbedPagerFragment {

    /**
     * Both social friend types get a SocialFriendsFragment; the matches page is whatever fragment
     * the "/matches" navigation request resolves to.
     */
    private static Fragment createTabFragment(TabType tabType) {
        Fragment result = null;
        switch (tabType) {
            case ATTENDEES:
                result = new AttendeeListFragment();
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                result = new SocialFriendsFragment();
                break;
            case MATCHES:
                NavigationRequest matches = new NavigationRequest("/matches");
                result = matches.toFragment();
                break;
            case AROUND_ME_VENUE:
                result = new RadarFragment();
                break;
        }
        return result;
    }

    /**
     * Built lazily by getTabs and not rebuilt afterwards; null means the setting has not been
     * parsed yet.
     */
    private List<TabInfo> tabs;

    private List<TabInfo> getTabs() {
        if (tabs == null) {
            String array = SettingsKt.getNetworkingTabs();
            if (TextUtils.isEmpty(array)) {
                array = SettingsKt.getAttendeeTabs();
            }

            if (!TextUtils.isEmpty(array)) {
                try {
                    final JSONArray tabArray;
                    // Accepts either an object holding a "tabs" array or a bare array, each
                    // element like {"name":"Speakers","type":"attendees"}.
                    if (array.startsWith("{")) {
                        tabArray = new JSONObject(array).getJSONArray("tabs");
                    } else {
                        tabArray = new JSONArray(array);
                    }

                    tabs = new ArrayList<>(array.length());

                    for (int i = 0; i < tabArray.length(); i++) {
                        JSONObject obj = tabArray.getJSONObject(i);
                        String name = obj.getString("name");
                        try {
                            // The type is upper-cased, so "fb_friends" picks FB_FRIENDS. An
                            // unknown value throws IllegalArgumentException, which skips only that
                            // element. A missing "name" or "type" throws JSONException instead,
                            // which abandons the whole list.
                            TabType tag = TabType.valueOf(obj.getString("type").toUpperCase(Locale.US));

                            // The radar tab is dropped when the beacon component's config is
                            // disabled, so page positions count only the tabs that are kept.
                            if (tag == TabType.AROUND_ME_VENUE) {
                                BeaconServiceConfig config = ProductManager.getInstance().getComponent(BeaconServiceConfig.class);
                                if (!config.getConfig().isEnabled()) {
                                    continue;
                                }
                            }

                            tabs.add(new TabInfo(name, tag));
                        } catch (IllegalArgumentException ex) {
                            LogUtil.logVerboseWithError("AttendeeList_Activity_Fragment", "Invalid tag name", ex);
                        }
                    }
                } catch (JSONException je) {
                    LogUtil.logVerboseWithError("AttendeeList_Activity_Fragment", "Error when parsing CONFIG_attendee_tabs", je);
                    // A parse failure replaces whatever was added so far with an empty list.
                    tabs = new ArrayList<>();
                }
            } else {
                tabs = new ArrayList<>();
            }
        }

        // Guarantees at least one page: an untitled attendee list. It is added to the cached list,
        // so this happens only once.
        if (tabs.isEmpty()) {
            tabs.add(new TabInfo("", TabType.ATTENDEES));
        }

        return tabs;
    }


    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches RESUMED; the others stay at
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabs().get(position).title;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment frag = createTabFragment(getTabs().get(i).tabType);
            // Every tab, including both friend tabs, gets the host fragment's own arguments
            // Bundle.
            frag.setArguments(getArguments());

            return frag;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postTabsRequest();
    }

    @Override
    public boolean isChecked() {
        // Delegates to the visible child when it is a ScreenHost, otherwise to the base behaviour.
        Fragment frag = getCurrentFragment();
        if (frag != null && frag instanceof ScreenHost) {
            return ((ScreenHost) frag).isChecked();
        }

        return super.isChecked();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    protected void postTabsRequest() {
        // Skipped when there is no presenter or while detached (getContext() returns null).
        if (getPresenter() == null || getContext() == null) {
            return;
        }

        ScreenViewTracker.trackScreenViewAlternate(new AttendeeListScreenView(getPresenter()));
    }

    private enum TabType {
        ATTENDEES,
        FB_FRIENDS,
        LI_FRIENDS,
        MATCHES,
        AROUND_ME_VENUE
    }

    private static class TabInfo {
        String title;
        TabType tabType;

        private TabInfo(String title, TabType type) {
            this.title = title;
            this.tabType = type;
        }
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new TabPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void setupPager(View view) {
        super.setupPager(view);

        NavigationRequest presenter = getPresenter();
        if (presenter == null) {
            return;
        }

        String initialTabName = presenter.getTabName();
        if (TextUtils.isEmpty(initialTabName)) {
            return;
        }

        // The presenter's tab name is compared with the enum name ignoring case, so "matches"
        // selects the MATCHES page. Positions are indices in the filtered tab list. If nothing
        // matches, the page chosen by super.setupPager stays.
        int position = 0;
        for (TabInfo info : getTabs()) {
            if (info.tabType.name().equalsIgnoreCase(initialTabName)) {
                viewPager.setCurrentItem(position);
                break;
            }

            position++;
        }
    }

    @Override
    public void setCallback(AppSettings callback) {
        super.setCallback(callback);

        // Only children that are already attached receive the callback here.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment instanceof ScreenHost) {
                ((ScreenHost) fragment).setCallback(callback);
            }
        }
    }

    @Override
    public AppSettings getCallback() {
        // Returns AppSettings.MASTER whatever was passed to setCallback.
        return AppSettings.MASTER;
    }
}
