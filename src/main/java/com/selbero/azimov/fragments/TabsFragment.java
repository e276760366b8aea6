package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.UserFavoritesScreenView;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.favorite.FavConfig;
import com.selbero.azimov.model.favorite.TabConfig.Tab;
import com.selbero.azimov.model.userdata.NoteTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.services.SyncRequestHandler;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import com.squareup.otto.Subscribe;
import app.config.SettingsKt;
import app.core.feature.export.FavoritesExporter;
import app.component.shortcut.ProductManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This fragment wraps multiple favorite tabs
 */
public class TabsFragment extends BaseFragment {

    // the favorite tab configuration
    private final FavConfig tabConfig = FavConfig.getInstance();

    // our view pager
    private ViewPager mViewPager;

    // our tab strip
    private PagerSlidingTabStrip mTabStrip;

    /**
     * export the selection
     */
    private void exportSelectedItems(
        boolean[] checked,
        final ArrayList allTabs,
        DialogInterface dialog,
        int which
    ) {
        // The flags and allTabs come from the same loop in showExportDialog, so index i in one
        // matches index i in the other. The flags are the array the dialog listener writes to, so
        // they hold the choices as they were at confirm. If nothing was ticked, an empty list is
        // exported.
        boolean[] actionArr = checked;
        // export only the selected tabs
        final ArrayList selectedTabs = new ArrayList<>();
        for (int i = 0; i < actionArr.length; i++) {
            if (actionArr[i]) {
                selectedTabs.add(allTabs.get(i));
            }
        }
        FavoritesExporter.export(getContext(), selectedTabs);
    }

    /**
     * Resets the favorite sync state and starts the sync components
     */
    private void resetAccountState() {
        FavoriteSyncApi.getInstance().sync(null);

        // start the note sync
        ProductManager
            .getInstance().getComponent(NoteSyncApi.class).startSync();

        // sync the notes
        ProductManager
            .getInstance().getComponent(SyncRequestHandler.class).syncNotes();
    }

    /**
     * Adds an export faves button
     */
    private void addExportFavesButton(final BottomBarView bottomBar) {
        // check if we do indeed want to export all
        if (!SettingsKt.isFavoritesNavbarExportAllEnabled()) {
            return;
        }

        // remove the previous button
        bottomBar.removeButton("BtnExportFaves");

        // shown
        bottomBar.setVisibility(View.VISIBLE);

        // text
        final String text = getString(StringIds2.exportFavorites);

        // create the bar
        final BarItem.BarItemBuilder barItem = new BarItem.BarItemBuilder(text, null);
        barItem.setClickAction(this::showExportDialog);
        barItem.setTag("BtnExportFaves");
        barItem.setBar(bottomBar);
        barItem.build();
    }

    /**
     * Adds the action for export notes
     */
    private void addExportNotesButton(final BottomBarView bottomBar) {
        // skip when notes are exported globally
        if (SettingsKt.isExportNoteGlobalEnabled()) {
            return;
        }

        // remove the previous button
        bottomBar.removeButton("BtnExportNotes");

        // shown
        bottomBar.setVisibility(View.VISIBLE);

        // text
        final String text = getString(StringIds2.exportNotes);

        // create the bar
        final BarItem.BarItemBuilder barItem = new BarItem.BarItemBuilder(text, null);
        barItem.setClickAction(this::exportNotes);
        barItem.setTag("BtnExportNotes");
        barItem.setBar(bottomBar);
        barItem.build();
    }

    /**
     * Adds the logout button on the view
     */
    private void addLogoutButton(final BottomBarView bottomBar) {
        // The button is only added when there is an attendee, the setting allows it and the sync
        // feature is enabled. Otherwise the bar is left as it is.
        if (
            AttendeeApi.getInstance().hasAttendee() && SettingsKt.isSyncLogoutInBottombarShown()
            && isAccountReady()
        ) {
            // remove the previous button
            bottomBar.removeButton("BtnLogout");

            // shown
            bottomBar.setVisibility(View.VISIBLE);

            // text
            final String text = getString(StringIds2.logout);

            // create the bar
            final BarItem.BarItemBuilder barItem = new BarItem.BarItemBuilder(text, null);
            barItem.setClickAction(() -> {
                // check if we need a forced sync, where logging out is not allowed
                boolean forced = FavoriteSyncApi.getInstance().forceSync;
                // The flag is read when the button is clicked, not when it is built, so a forced
                // sync that starts later still blocks logout.
                if (forced) {
                    // show that we cannot log out
                    MessageBuilder.create()
                        .setMessage(StringIds2.logoutNotAllowed)
                        .show();
                } else {
                    AttendeeApi.getInstance().logout();
                }
            });
            barItem.setTag("BtnLogout");
            barItem.setBar(bottomBar);
            barItem.build();
        }
    }

    /**
     * @param bottomBar the bottom bar
     * @param tab the tab
     */
    private void addSyncButton(final BottomBarView bottomBar, final Tab tab) {
        // remove the previous button
        bottomBar.removeButton("BtnSync");

        // shown
        bottomBar.setVisibility(View.VISIBLE);

        // sync button if faves
        if (!isAccountReady() || !SettingsKt.isFavouritesNavigationToolbarShown()) {
            // The bar is already made visible above, so it stays shown even when no sync button is
            // added.
            return;
        }

        // if we have explicitely said we don't want to have the sync shown when no attendee and we
        // are not, then skip
        if (
            SettingsKt.isSyncToWebButtonHiddenWhenLoggedOut() && !AttendeeApi
                .getInstance().hasAttendee()
        ) {
            return;
        }

        // no sync for the friends tab
        if (android.text.TextUtils.equals(tab.getStyle(), "friend")) {
            return;
        }

        // check if we can sync
        if (!FavoriteSyncApi.getInstance().canSyncOnStart()) {
            return;
        }

        // text
        final String text = getString(StringIds2.syncFavorites);

        // create the text
        final SpannableStringBuilder styledText = new SpannableStringBuilder(text);

        // get the sync date
        final Date lastSyncDate = FavoriteSyncApi.getInstance().getLastSyncTimestamp(tab.getSqlTable());
        // With no recorded sync for this table, the button shows only the plain label.
        if (lastSyncDate != null) {
            // format and append the last check
            final RelativeTimeFormatter.Builder formatterBuilder = new RelativeTimeFormatter.Builder();
            // The pattern gives text such as "March 05 at 3:07 PM" in the device locale.
            formatterBuilder.setDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()));
            formatterBuilder.setReference(RelativeTimeFormatter.RelativeUnit.DAYS);
            formatterBuilder.setReferenceTime(lastSyncDate.getTime());
            // The relative text is computed once, against the current time, when the button is
            // built. It only changes when the bar is rebuilt: on a page change, login, logout or a
            // successful sync.
            final String lastSyncStr = formatterBuilder.build()
                .format(System.currentTimeMillis());

            // append the new text
            styledText.append("\n")
                .append(getString(StringIds2.lastSyncFormat, lastSyncStr));

            // add the style span
            styledText.setSpan(
                new RelativeSizeSpan(0.75f), text.length() + 1, styledText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // create the bar
        final BarItem.BarItemBuilder barItem = new BarItem.BarItemBuilder(styledText, null);
        barItem.setClickAction(this::syncFavorites);
        barItem.setTag("BtnSync");
        barItem.setBar(bottomBar);
        barItem.build();
    }

    /**
     * @return the root fragment to use
     */
    public static Fragment getRootFragment() {
        // This is used for event tables and as the fallback for any table not matched in getItem.
        return ProductManager.getInstance().createMainFragment();
    }

    /**
     * Pops up a screen which allows the user to choose what schedule to export.
     */
    private void showExportDialog() {

        // get the valid tabs
        final ArrayList validTabs = new ArrayList<>();
        final ArrayList validTabNames = new ArrayList<>();
        // The cast relies on the adapter set in setupTabs.
        final TabsAdapter adapter = (TabsAdapter) mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final Tab tab = adapter.getTabItem(i);
            // skip the friends and notes tabs
            final String style = tab.getStyle();
            // Friend and note tabs cannot be exported, so they appear neither in the dialog nor in
            // the direct export. Both lists are filled together, so their indexes match.
            if (!style.equals("friend") && !style.equals("note")) {
                validTabs.add(tab);
                validTabNames.add(tab.getName());
            }
        }

        // if we have more then one tab then extend dialog with list to
        // allow user to choose which tabs to export
        final int numberOfItems = validTabNames.size();
        if (numberOfItems > 1) {
            // array of boolean's to keep track which ones user want to export
            final boolean actionArr[] = new boolean[numberOfItems];
            for (int i = 0; i < numberOfItems; i++) {
                actionArr[i] = false;
            }

            // prompt user for action from confirmation dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Confirm exports only the ticked tabs. Cancel closes the dialog without exporting
            // anything.
            builder.setTitle(StringIds2.exportDialogTitle)
                .setMultiChoiceItems(
                    (CharSequence[]) validTabNames
                        .toArray(new CharSequence[numberOfItems]),
                    actionArr,
                    (dialog, which, isChecked) -> {
                        // This keeps the flags in step with the checkboxes, so the confirm button
                        // exports exactly what is ticked.
                        actionArr[which] = isChecked;
                    }
                )
                .setPositiveButton(
                    StringIds2.confirm, (dialog, which) -> exportSelectedItems(
                        actionArr, validTabs, dialog,
                        which
                    )
                )
                .setNegativeButton(StringIds2.cancel, (dialog, which) -> {});

            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // With one eligible tab it is exported without asking. With none, an empty list is
            // passed.
            FavoritesExporter.export(getContext(), validTabs);
        }
    }

    private void exportNotes() {
        NoteTable.exportNotes(getActivity());
    }

    /**
     * Synchronize the favorites
     */
    private void syncFavorites() {
        // make sure we have some form of network connection
        if (!NetworkUtils.isConnected()) {
            // Without a connection the tap does nothing and shows no message.
            return;
        }
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // A logged-in user restarts syncing. Otherwise login is started, and the resulting login
        // event rebuilds the bar through onAttendeeLogin.
        if (attendeeApi.hasAttendee()) {
            resetAccountState();
        } else {
            attendeeApi.login(getActivity(), null);
        }
    }

    /**
     * Invoke tracking
     */
    protected void postPageRefresh() {

        // make sure we have session to work with
        if (getNavigationRequest() == null || getContext() == null) {
            // Tracking is skipped when either lookup is null, so no screen view is recorded.
            return;
        }

        // track specific details about the current page
        ScreenViewTracker.trackScreenViewAlternate(
            new UserFavoritesScreenView(getNavigationRequest())
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEventBus();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        return inflater.inflate(ResourceIds3.fragmentTabs, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // invoke
        postPageRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // our view pager
        mViewPager = view.findViewById(ResourceIds2.viewPager);
        // Both views must be found before setupTabs, which uses them directly.
        mTabStrip = view.findViewById(ResourceIds2.tabStrip);

        // check if we are valid
        if (tabConfig != null) {
            // now create the strips
            setupTabs();

            // check if we need to perform a sync
            if (AttendeeApi.getInstance().hasAttendee() && SettingsKt.isFavoriteViewSyncOnLoad()) {
                // ensure the sync platforms are initialzied
                resetAccountState();
            }
        }
    }

    /**
     * Update the bottom bar items
     */
    protected void updateBottomBar() {
        // locate the bottom bar
        final BottomBarView bottomBar = BottomBarFinder
            .findBottomBarView(getView(), ResourceIds2.bottomBar);

        // it could be missing
        if (bottomBar == null) {
            return;
        }
        // The bar is cleared first so buttons from the previous tab do not carry over. Each add
        // method also removes its own tag, so calling them twice cannot stack duplicates.
        bottomBar.clearItems();

        // our current position
        final int currentIndex = mViewPager.getCurrentItem();

        // get the tab and potentially show items
        final Tab tab = ((TabsAdapter) mViewPager.getAdapter()).getTabItem(currentIndex);

        // add buttons on specific tabs
        if (
            android.text.TextUtils.equals(tab.getStyle(), "fav")
                || android.text.TextUtils.equals(tab.getStyle(), "meeting")
                || android.text.TextUtils.equals(tab.getStyle(), "friend")
        ) {
            // Fav, meeting and friend tabs share these buttons. addSyncButton still skips friend
            // tabs on its own.
            addSyncButton(bottomBar, tab);
            addLogoutButton(bottomBar);
            addExportFavesButton(bottomBar);
        } else if (android.text.TextUtils.equals(tab.getStyle(), "note")) {
            addExportNotesButton(bottomBar);
        }
    }

    @Subscribe
    public void onAttendeeLogin(final AttendeeApi.LoginEvent event) {
        updateBottomBar();
    }

    @Subscribe
    public void onAttendeeLogout(final AttendeeApi.LogoutEvent event) {
        updateBottomBar();
    }

    @Subscribe
    public void onFavoriteSyncFinished(final FavoriteSyncApi.SyncResult result) {
        // update if we succeeded
        if (result.isSuccess()) {
            // A failed sync leaves the bar and its last-sync text unchanged.
            updateBottomBar();
        }
    }

    /**
     * The callback is passed on only to child fragments that are ScreenHost instances. Others are
     * left unchanged.
     */
    @Override
    public void setCallback(final AppSettings callback) {
        // set on this
        super.setCallback(callback);

        // forward to the child fragments
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        // The fragment list may be null, so it is checked before looping.
        if (fragments != null) {
            // now iterate
            for (final Fragment f : fragments) {
                if (f instanceof ScreenHost) {
                    ((ScreenHost) f).setCallback(callback);
                }
            }
        }
    }

    /**
     * Sets up the tabs strip
     */
    protected void setupTabs() {

        // get the session
        final NavigationRequest session = getNavigationRequest();

        // setup the view pager
        mViewPager.setAdapter(new TabsAdapter(getChildFragmentManager(), tabConfig, session));

        // setup the tab strip
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only this first callback refreshes the bottom bar. The other two are left empty on
            // purpose.
            @Override
            public void onPageSelected(int position) {
                updateBottomBar();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Uppercase titles are used only when the resource resolves to exactly 1. Any other value
        // leaves them as they are.
        final ThemeUtils.DimenBuilder allCapsBuilder = ThemeUtils.DimenBuilder.from(getAppContext());
        allCapsBuilder.setResource(Fonts.tabAllCaps);
        mTabStrip.setAllCaps(allCapsBuilder.getInt() == 1);
        // The adapter is attached to the pager above, before the strip is linked, so the strip has
        // pages to title.
        mTabStrip.setViewPager(mViewPager);
        PagerTabStyler.applyDefaultTabStyle(mTabStrip);

        // strech
        mTabStrip.setShouldExpand(true);

        // start at our last known selected index.
        int selectedTab = session.getSelectedTab();
        final String selectedTabStyle = session.getSelectedTabStyle();
        final int tabStoredStyleIndex = tabConfig.indexOfTab(selectedTabStyle);
        // The stored tab style overrides the stored index only when it matches a tab after the
        // first. It is then cleared, so a later rebuild of the tabs falls back to the stored
        // index. Example: a style found at index 2 opens tab 2 and resets the style to "". A
        // result of 0 or -1 keeps the index.
        if (tabStoredStyleIndex > 0) {
            // clear from the session
            session.setSelectedTabStyle("");
            selectedTab = tabStoredStyleIndex;
        }

        // now select the tab
        selectedTab = selectedTab >= 0 ? selectedTab : 0;
        mViewPager.setCurrentItem(selectedTab);

        // update the bar
        updateBottomBar();
    }

    /**
     * @return whether the favorite sync feature is enabled
     */
    protected boolean isAccountReady() {
        return FavoriteSyncApi.getInstance().isFeatureEnabled();
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.MASTER;
    }

    /**
     * Adapts the tabs to fragment pagers
     *
     */
    public static class TabsAdapter extends FragmentPagerAdapter {

        private final FavConfig tabConfig;
        NavigationRequest session;
        String[] categories;

        /**
         * @param fm the fragment manager
         * @param tabConfig the tab configuration
         * @param session the navigation session
         */
        public TabsAdapter(
            FragmentManager fm,
            FavConfig tabConfig,
            NavigationRequest session
        ) {
            // resume only the current fragment
            super(fm, 1);
            this.tabConfig = tabConfig;
            // The categories are captured once, so count, titles, items and getTabItem all filter
            // by the same set and their positions agree.
            this.categories = session.getCategories();
            this.session = session;
        }

        @Override
        public int getCount() {
            // The count covers only the tabs matching the session categories, not every configured
            // tab.
            return tabConfig.countMatching(categories);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabConfig.getTabNameMatching(position, categories);
        }

        @Override
        public Fragment getItem(int position) {
            // fetch
            // the tab
            final Tab tab = tabConfig.getTabMatching(position, categories);

            // now extract the values
            final String table = tab.getSqlTable();
            final List types = Arrays.asList(tab.getTypes());

            // fragment
            Fragment fragment = null;
            // The meeting style or an "m" type wins over the table checks. Tables "event" and
            // anything unlisted both use getRootFragment. Every branch assigns a fragment. The
            // style must be non-null here, unlike the null-tolerant comparisons in
            // updateBottomBar.
            if (tab.getStyle().equals("meeting") || types.contains("m")) {
                fragment = new AgendaFragment();
            } else if (tab.getStyle().equals("friend")) {
                fragment = new SocialFriendsFragment();
            } else if (tab.getStyle().equals("note")) {
                fragment = new IndexFragment();
            } else if (table.equalsIgnoreCase("event")) {
                fragment = TabsFragment.getRootFragment();
            } else if (table.equalsIgnoreCase("venue")) {
                fragment = new TypedListFragment();
            } else if (table.equalsIgnoreCase("event_type")) {
                fragment = new SessionListFragment();
            } else if (table.equalsIgnoreCase("attendee")) {
                fragment = new ConnectionsFragment();
            } else {
                fragment = TabsFragment.getRootFragment();
            }

            // our bundle
            Bundle args = new Bundle();

            // local variables
            String[] type = tab.getTypes();
            int maxDegree = tab.getMaxDegree();
            boolean forceLogin = tab.isForceLogin();
            String emptyViewTitle = tab.getEmptyViewTitle();
            String emptyViewSubtitle = tab.getEmptyViewSubtitle();

            // save state
            args.putStringArray("type", type);
            args.putInt("max_degree", maxDegree);
            args.putBoolean("force_login", forceLogin);
            args.putParcelable("navigation", session.toParcelable());
            args.putString("empty_view_title", emptyViewTitle);
            args.putString("empty_view_subtitle", emptyViewSubtitle);

            // set arguments
            fragment.setArguments(args);

            return fragment;
        }

        public Tab getTabItem(int position) {
            return tabConfig.getTabMatching(position, categories);
        }
    }
}
