/*
 * Supplies one page per game tab to a ViewPager, each page built by the tab's createFragment. When
 * there is no attendee or the tab list is empty, it falls back to a single GameRulesFragment page
 * with an empty title. setTabs swaps in a new list and forces every page to be rebuilt.
 */
package com.selbero.azimov.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

public class GameTabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GameTab> tabs;

    public GameTabPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        // Only the visible page is moved to the resumed state; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    private boolean isGameEnabled() {
        AttendeeApi aa = AttendeeApi.getInstance();
        return aa.hasAttendee();
    }

    @Override
    public int getCount() {
        // For example, with 3 tabs and an attendee this gives 3. With no attendee it gives 1, even
        // if tabs exist.
        if (isGameEnabled() && !tabs.isEmpty()) {
            return tabs.size();
        }
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isGameEnabled() && !tabs.isEmpty()) {
            return tabs.get(position).getLabel();
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        if (isGameEnabled() && !tabs.isEmpty()) {
            return tabs.get(position).createFragment();
        } else {
            return new GameRulesFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged, so replaced tabs get new fragments.
        return POSITION_NONE;
    }

    /**
     * Replaces the list by reference. getCount() reports the new size from then on.
     */
    public void setTabs(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }
}
