/*
 * Feeds a view pager with one fragment page per NavigationRequest, each page built on demand by
 * the request's createFragment and titled by its getTitle. setItems replaces the list and calls
 * notifyDataSetChanged. setPrimaryItem records whichever fragment the pager makes primary, so
 * callers can fetch it through getCurrentItem.
 */
package com.selbero.azimov.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.events.NavigationRequest;

import java.util.ArrayList;
import java.util.List;

public class EventPagerAdapter extends FragmentPagerAdapter {

    /** The items */
    private List<NavigationRequest> items = new ArrayList<>();

    /** The current item */
    private Fragment currentItem = null;

    public EventPagerAdapter(FragmentManager fm) {
        // Only the current fragment is resumed
        super(fm, 1);
    }

    /**
     * Set the items
     */
    public void setItems(List<NavigationRequest> items) {
        // The given list is kept by reference, not copied; null instead empties the list held so
        // far, so getCount drops to zero.
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }

        // Notify
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Get the page title
        final NavigationRequest navigationRequest = items.get(position);
        // A null entry yields an empty title rather than failing.
        return navigationRequest != null ? navigationRequest.getTitle() : "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Track the primary fragment
        final Fragment fragment = ((Fragment)object);
        // currentItem stays null until the pager first reports a primary page.
        if (fragment != currentItem) {
            currentItem = fragment;
        }
    }

    @Override
    public Fragment getItem(int position) {

        // Create the fragment given the configuration
        final NavigationRequest navigationRequest = items.get(position);

        // A null entry yields a null fragment.
        return navigationRequest != null ? navigationRequest.createFragment() : null;
    }

    /**
     * @return the current Item
     */
    public Fragment getCurrentItem() {
        return currentItem;
    }
}
