package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.t;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.a;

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
    implements ViewPager.j_2 {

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

  protected a pagerAdapter;

  protected PagerSlidingTabStrip tabStrip;

  @Override
  public View L1(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(
        ResourceIds3.tabbedPagerLayout,
        null);
  }

  @Override
  public void g2(
      View view,
      Bundle savedInstanceState) {
    super.g2(
        view,
        savedInstanceState);
    setupPager(view);
  }

  public Fragment getCurrentFragment() {
    return getFragmentAt(viewPager.getCurrentItem());
  }

  /**
   * Pages from a t adapter come from k(); otherwise the page is looked up by the pager tag.
   */
  public Fragment getFragmentAt(int position) {
    Fragment returnValue = null;
    if (pagerAdapter instanceof t) {
      returnValue = (Fragment) pagerAdapter.k(
          viewPager,
          position);
    } else {
      returnValue = M0().X(
          TabbedPagerFragment.makePagerFragmentTag(
              viewPager.getId(),
              position));
    }
    return returnValue;
  }

  /**
   * The tab strip is looked up through l1(), not through the passed view.
   */
  protected void setupPager(View view) {
    pagerAdapter = createPagerAdapter();
    // set adapter on view pager
    viewPager =
        (ViewPager) view.findViewById(ResourceIds2.viewPager);
    viewPager.setAdapter(pagerAdapter);
    // load indicator
    tabStrip =
        (PagerSlidingTabStrip) l1().findViewById(
            ResourceIds2.tabStrip);
    PagerTabStyler.applyDefaultTabStyle(tabStrip);
    // init the indicator
    tabStrip.setViewPager(viewPager);
    tabStrip.setOnPageChangeListener(this);
    // check if we should select current index
    if (null != L0()
        && L0().containsKey(
            "KEY_SELECTED_TAB_POSITION")) {
      int tabIndex =
          L0().getInt(
              "KEY_SELECTED_TAB_POSITION",
              0);
      viewPager.setCurrentItem(tabIndex);
    }
    // check if we have a nav item with tab set
    NavigationRequest ni = getNavigationRequest();
    if (ni != null) {
      int tabIndex = ni.getTabIndex();
      if (tabIndex > -1) {
        viewPager.setCurrentItem(tabIndex);
      }
    }
    // show if more than one
    if (pagerAdapter.f() > 1) {
      tabStrip.setVisibility(View.VISIBLE);
    } else {
      tabStrip.setVisibility(View.GONE);
    }
    tabStrip.setShouldExpand(true);
  }

  /**
   * Force creation of a pager
   */
  protected abstract a createPagerAdapter();

  @Override
  public void m(
      int position,
      float positionOffset,
      int positionOffsetPixels) {
    // nothing to do

  }

  @Override
  public void f0(int state) {
    // nothing to do
  }

  @Override
  public void c0(int position) {
    // nothing to do
  }

}
