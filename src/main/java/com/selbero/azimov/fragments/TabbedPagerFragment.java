package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Base fragment that uses a tab style pager indicator
 * with a view pager.
 */
public abstract class TabbedPagerFragment
    extends BaseFragment
    implements ViewPager.OnPageChangeListener {

  /**
   * Builds the tag in the form FragmentPagerAdapter uses for its pages. For example, view id 5 and
   * position 2 give "android:switcher:5:2".
   */
  public static String makePagerFragmentTag(
      int viewId,
      int position) {
    return "android:switcher:" + viewId + ":" + position;
  }

  protected ViewPager viewPager;

  protected PagerAdapter pagerAdapter;

  protected PagerSlidingTabStrip tabStrip;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(
        ResourceIds3.tabbedPagerLayout,
        null);
  }

  @Override
  public void onViewCreated(
      View view,
      Bundle savedInstanceState) {
    super.onViewCreated(
        view,
        savedInstanceState);
    setupPager(view);
  }

  public Fragment getCurrentFragment() {
    return getFragmentAt(viewPager.getCurrentItem());
  }

  /**
   * Pages from a FragmentStatePagerAdapter come from instantiateItem(); otherwise the page is looked up by the pager tag.
   */
  public Fragment getFragmentAt(int position) {
    Fragment returnValue = null;
    if (pagerAdapter instanceof FragmentStatePagerAdapter) {
      returnValue = (Fragment) pagerAdapter.instantiateItem(
          viewPager,
          position);
    } else {
      returnValue = getChildFragmentManager().findFragmentByTag(
          TabbedPagerFragment.makePagerFragmentTag(
              viewPager.getId(),
              position));
    }
    return returnValue;
  }

  /**
   * The tab strip is looked up through getView(), not through the passed view.
   */
  protected void setupPager(View view) {
    pagerAdapter = createPagerAdapter();
    // set adapter on view pager
    viewPager =
        (ViewPager) view.findViewById(ResourceIds2.viewPager);
    viewPager.setAdapter(pagerAdapter);
    // load indicator
    tabStrip =
        (PagerSlidingTabStrip) getView().findViewById(
            ResourceIds2.tabStrip);
    PagerTabStyler.applyDefaultTabStyle(tabStrip);
    // init the indicator
    tabStrip.setViewPager(viewPager);
    tabStrip.setOnPageChangeListener(this);
    // check if we should select current index
    if (null != getArguments()
        && getArguments().containsKey(
            "KEY_SELECTED_TAB_POSITION")) {
      int tabIndex =
          getArguments().getInt(
              "KEY_SELECTED_TAB_POSITION",
              0);
      viewPager.setCurrentItem(tabIndex);
    }
    // check if we have a nav item with tab set
    NavigationRequest ni = getRequest();
    if (ni != null) {
      int tabIndex = ni.getTabIndex();
      if (tabIndex > -1) {
        viewPager.setCurrentItem(tabIndex);
      }
    }
    // show if more than one
    if (pagerAdapter.getCount() > 1) {
      tabStrip.setVisibility(View.VISIBLE);
    } else {
      tabStrip.setVisibility(View.GONE);
    }
    tabStrip.setShouldExpand(true);
  }

  /**
   * Force creation of a pager
   */
  protected abstract PagerAdapter createPagerAdapter();

  @Override
  public void onPageScrolled(
      int position,
      float positionOffset,
      int positionOffsetPixels) {
    // nothing to do

  }

  @Override
  public void onPageSelected(int state) {
    // nothing to do
  }

  @Override
  public void onPageScrollStateChanged(int position) {
    // nothing to do
  }

}
