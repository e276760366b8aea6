/*
 * Shows note tabs in a ViewPager with a tab strip, plus an optional export button in the bottom
 * bar. onCreate parses the configured tab JSON into a TabConfig. onCreateView inflates the layout,
 * fills the bottom bar and keeps the pager. onViewCreated then attaches a TabPagerAdapter over
 * that config and links the strip to the pager. When an attendee is present, that same step also
 * starts note synchronisation.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.favorite.TabConfig;
import com.selbero.azimov.model.userdata.NoteTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import org.json.JSONArray;

public class TabbedFragment
  extends BaseFragment
{
  private ViewPager viewPager;
  private TabConfig tabData;



  @Override
  public void onCreate(Bundle instance)
  {
    super.onCreate(instance);

    JSONArray dynamicTabs = SettingsKt.getNoteTabs();
    // tabData is built in onCreate so that it exists before onViewCreated hands it to the pager
    // adapter.
    tabData = new TabConfig(dynamicTabs);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {

    View v = inflater.inflate(ResourceIds3.layoutTabbed, container, false);

    setupBottomBar(v);
    viewPager = v.findViewById(ResourceIds2.tabsPager);

    return v;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);


    // The child fragment manager is used because the pages are nested inside this fragment.
    TabPagerAdapter adapt = new TabPagerAdapter(
      getChildFragmentManager(), tabData);

    viewPager.setAdapter(adapt);

    PagerSlidingTabStrip tabs = view.findViewById(ResourceIds2.tabStrip);
    PagerTabStyler.applyDefaultTabStyle(tabs);
    tabs.setViewPager(viewPager);
    tabs.setShouldExpand(true);

    if (AttendeeApi.getInstance().hasAttendee())
    {
      // force a synchronization when attendee is logged in
      NoteSyncApi syncApi = ProductManager.getInstance()
        .getComponent(NoteSyncApi.class);
      syncApi.startSync();
    }
  }


  /**
   * Bound to the bottom bar's export item; it exports notes with the host activity as the context.
   */
  private void showOnboarding()
  {
    NoteTable.exportNotes(getActivity());
  }


  /**
   * Setup the bottom bar menu.
   */
  protected void setupBottomBar(View parent)
  {
    BottomBarView bottomBar = BottomBarFinder
      .findBottomBarView(parent, ResourceIds2.bottomBar);

    // Items are cleared first, so repeated calls do not add a second export button.
    bottomBar.clearItems();

    if (SettingsKt.isExportNoteGlobalEnabled())
    {
      String exportText = SemanticStrings.notesFooterExportButton();
      BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(
        exportText, null);
      builder.setClickAction(() -> showOnboarding());
      builder.setBar(bottomBar);

      builder.build();
    }
  }

  /**
   * Each position maps to one TabConfig entry, and every call to w creates a fresh
   * IndexFragment for that tab.
   */
  public static class TabPagerAdapter
    extends FragmentPagerAdapter
  {
    /**
     * Held by reference; the tab count, tab names and per-page settings are all read from this
     * config.
     */
    private final TabConfig tabConfig;


    public TabPagerAdapter(FragmentManager fm, TabConfig config)
    {
      // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode: pages off screen
      // stay at STARTED, and only the selected page is resumed.
      super(fm, 1);
      this.tabConfig = config;
    }


    @Override
    public int getCount()
    {
      // The page count follows the number of configured tabs, so zero tabs gives an empty pager.
      return tabConfig.getCount();
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
      return tabConfig.getTabName(position);
    }


    @Override
    public Fragment getItem(int pos)
    {
      Bundle args = new Bundle();

      TabConfig.Tab tab = tabConfig.getTab(pos);

      // These key names must match what the page fragment reads. IndexFragment (the noted items)
      // reads "type" with getStringArray.
      args.putString("sql_table", tab.getSqlTable());
      args.putStringArray("type", tab.getTypes());

      // A new fragment is returned on each call. FragmentPagerAdapter calls getItem only when its
      // manager holds no fragment yet for that position.
      Fragment f = new IndexFragment();
      f.setArguments(args);
      return f;
    }
  }

}
