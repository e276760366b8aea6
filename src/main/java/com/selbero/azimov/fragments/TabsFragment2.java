package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventPagerAdapter;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.answers.TabsLoader;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Fragment showing its pages in sliding tabs
 */
public class TabsFragment2 extends BaseFragment {

  // The pager adapter
  private EventPagerAdapter pagerAdapter;
  // The tab builder
  private TabsLoader tabConfigurator = null;

  /**
   * Without navigation arguments tabConfigurator stays null, and onViewCreated then shows an adapter with no
   * tabs loaded.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set has menu
    setHasOptionsMenu(true);

    // Create the tab configurator
    NavigationRequest navArguments = getPresenter();
    if (navArguments != null) {
      tabConfigurator = new TabsLoader(navArguments);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tabs_2, container, false);
  }

  // Delegate to the current page
  @Override
  public boolean isChecked() {

    // pagerAdapter is only assigned in onViewCreated, so this must not run before the view has been created.
    Fragment fragment = pagerAdapter.getCurrentItem();
    if (fragment instanceof ScreenHost) {
      return ((ScreenHost) fragment).isChecked();
    } else {
      return super.isChecked();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Getting View
    final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

    // Now Initialize the PagerSliding Tabs
    pagerAdapter = new EventPagerAdapter(getChildFragmentManager());
    // The adapter is attached before the strip is bound, so the strip is given a pager that
    // already has its adapter.
    pager.setAdapter(pagerAdapter);
    tabs.setViewPager(pager);
    tabs.setShouldExpand(true);

    // Set the style
    PagerTabStyler.applyDefaultTabStyle(tabs);

    // Configure the tabs
    if (tabConfigurator != null) {
      // Tabs are loaded after the default style is applied, into the adapter, pager and strip set
      // up above.
      tabConfigurator.loadTabs(pagerAdapter, pager, tabs);
    }

  }

  @Override
  public void setCallback(AppSettings callback) {
    super.setCallback(callback);

    // Set the page callback
    FragmentManager fragmentManager = getChildFragmentManager();
    // Only fragments currently held by getChildFragmentManager() get the callback; pages added later do not receive it
    // from here.
    List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fragment : fragments) {
      if (fragment instanceof ScreenHost) {
        ((ScreenHost) fragment).setCallback(callback);
      }
    }

  }

}
