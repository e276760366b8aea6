/*
 * Serves one IntroPageFragment per IntroItem to the intro ViewPager, and reports no pages until
 * setItems supplies a list.
 */
package com.pritelor.screen.intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.IntroItem;

import java.util.List;

/**
 * Data adapter backing the intro page {@link ViewPager}. The adapter is fed
 * by {@link IntroPagerFragment} via {@link #setItems(List)}.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private List<IntroItem> items;

    public IntroPagerAdapter(FragmentManager manager) {
        super(manager, 1);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return items != null ? IntroPageFragment.newInstance(items.get(position)) : null;
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so after setItems every page fragment is rebuilt rather
     * than reused.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return -2;
    }

    /**
     * Returns null when no list is set or the position is past the end, which IntroPagerFragment
     * treats as the end of the intro.
     */
    public IntroItem getIntroItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<IntroItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
