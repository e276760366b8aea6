package com.selbero.azimov.fragments;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.view.LegacyEndDrawer;
import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.CustomFontManager;
import com.selbero.azimov.answers.FilteredScheduleFragment;
import com.selbero.azimov.answers.ScheduleController;
import com.selbero.azimov.contracts.FilterTabsHost;
import com.selbero.azimov.agenda.updates.ScheduleScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.rows.HeaderOptions;
import com.selbero.azimov.schedule.SlideRequest;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.FilterTabStrip;

import com.squareup.otto.Subscribe;

/**
 * A composite fragment that contains tabs
 * Will set up the right controller depending on the content
 */
public class ScheduleTabsFragment extends BaseFragment implements FilterTabsHost {

    /**
     * The tab layout
     */
    private TabLayout tabLayout;

    /**
     * The view pager for the tabs and showing the content in
     */
    private ViewPager viewPager;

    /**
     * Content controller
     */
    private ScheduleController contentController;

    /**
     * Title view
     */
    private TextView titleView;

    /**
     * The view of the container
     */
    private View containerView;

    /**
     * The tab strip for filters
     */
    private FilterTabStrip filterTabStrip;

    /**
     * Title flag read from the theme
     */
    private boolean titleBold;

    /**
     * End drawer
     */
    private LegacyEndDrawer drawer;

    /**
     * Special drawable for the tabs
     *
     * @return {@link StateListDrawable}
     */
    private Drawable createTabBackground() {
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything. The pressed entry must therefore be added before the default one. A theme
        // key with no colour skips its state, and with neither colour set the drawable has no
        // states at all.
        final StateListDrawable background = new StateListDrawable();

        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.title_background_pressed);
        Integer color = colorBuilder.findColor();
        if (color != null) {
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        }

        colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.title_background);
        color = colorBuilder.findColor();
        if (color != null) {
            background.addState(new int[]{}, new ColorDrawable(color));
        }

        return background;
    }

    /**
     * Create the color states for the tab items
     *
     * @return {@link ColorStateList}
     */
    private ColorStateList createTabTextColors() {
        // create states
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        // the colors
        int[] colors = new int[3];

        // checked
        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.title_text_checked);
        colors[0] = colorBuilder.getColor();

        // pressed
        colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.title_text_pressed);
        colors[1] = colorBuilder.getColor();

        // default
        colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.title_text);
        colors[2] = colorBuilder.getColor();

        // ColorStateList also uses the first match, so checked wins over pressed and the empty set
        // is the fallback. The colors indices 0..2 must stay aligned with the rows of states.
        return new ColorStateList(states, colors);
    }

    /**
     * Creates a tab controller
     *
     * @return {@link ScheduleController}
     */
    private ScheduleController createController() {
        // Only this exact path gets the filtered controller; every other path gets the plain
        // ScheduleController. A navigation request is required here.
        if (getNavigationRequest().getPath().equals("/schedule_with_categories")) {
            return new FilteredScheduleFragment(this, getNavigationRequest());
        }

        return new ScheduleController(this, getNavigationRequest());
    }

    //==============================================================================================
    // DRAWER
    //==============================================================================================

    /**
     * Toggle the drawer based on the mode
     *
     * @param mode the drawer mode
     */
    private void toggleDrawer(SlideRequest.SlideMode mode) {


        // Maps the bus SlideMode onto the drawer's own State. A SlideMode constant with no case
        // here throws, so setState never receives null.
        LegacyEndDrawer.State modeWrapper = null;

        switch (mode) {
            case close: {
                modeWrapper = LegacyEndDrawer.State.Close;
                break;
            }

            case open: {
                modeWrapper = LegacyEndDrawer.State.Open;
                break;
            }

            case toggle: {
                modeWrapper = LegacyEndDrawer.State.Toggle;
                break;
            }

            default:
                throw new IllegalStateException("Unexpected value: " + mode);
        }

        this.drawer.setState(modeWrapper);
    }

    //==============================================================================================
    // OVERRIDE
    //==============================================================================================

    /**
     * Bind reference to views
     *
     * @param root view
     */
    private void bindViews(View root) {
        // Each id must exist in Layouts.schedule_tabs. A missing id leaves its field null, and the
        // styling steps that follow dereference these fields.
        this.viewPager = root.findViewById(Ids.pager);
        this.tabLayout = root.findViewById(Ids.tabs);
        this.titleView = root.findViewById(Ids.title);
        this.filterTabStrip = root.findViewById(Ids.filter_tabs);
        this.containerView = root.findViewById(Ids.header);
        this.drawer = root.findViewById(Ids.drawer);
    }

    /**
     * Update the tab colors
     */
    private void applyTabColors() {
        // set the custom color
        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.tab_background);
        Integer color = colorBuilder.findColor();
        if (color != null) {
            getTabLayout().setBackgroundColor(color);
        }

        // set the custom indication color
        colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.tab_indicator);
        color = colorBuilder.findColor();
        if (color != null) {
            getTabLayout().setSelectedTabIndicatorColor(color);
        }
    }

    /**
     * Style the title element
     */
    private void styleTitle() {

        // bold flag
        ThemeUtils.DimenBuilder dimenBuilder = ThemeUtils.DimenBuilder.from(getAppContext());
        dimenBuilder.setKey(Fonts.title_bold);
        // Only a theme integer of exactly 1 sets the flag. This flag is also what isTabsEnabled
        // reports.
        titleBold = dimenBuilder.getInteger() == 1;

        // font style
        int style = ThemeUtils.getTextStyle(Fonts.title_style);
        this.titleView.setTypeface(null, style);

        // default font
        CustomFontManager.getInstance(getAppContext()).applyDefaultFont(this.titleView);

        // horizontal padding
        dimenBuilder = ThemeUtils.DimenBuilder.from(getAppContext());
        dimenBuilder.setKey(Dimens.title_padding);
        int padding = dimenBuilder.getPixelSize();
        // Only horizontal padding comes from the theme; top and bottom are forced to 0.
        this.titleView.setPadding(padding, 0, padding, 0);

        // text size
        dimenBuilder = ThemeUtils.DimenBuilder.from(getAppContext());
        dimenBuilder.setKey(Dimens.title_text_size);
        // The one-argument setTextSize treats the value as sp.
        this.titleView.setTextSize(dimenBuilder.getDimension().floatValue());

        // color styling
        this.titleView.setTextColor(createTabTextColors());
        ViewUtils.setBackgroundCompat(this.titleView, createTabBackground());
    }

    /**
     * Style the header
     */
    private void styleHeader() {
        // property
        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(getAppContext());
        colorBuilder.setKey(StringIds.header_background);
        Integer color = colorBuilder.findColor();
        if (color != null) {
            containerView.setBackgroundColor(color);
        }

        // show or hide title
        HeaderOptions props = new HeaderOptions();
        // When the title is hidden, styleTitle never runs, so titleBold stays false and
        // isTabsEnabled returns false.
        if (props.isTitleVisible()) {
            styleTitle();
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Tab colours are applied whether or not the title is shown.
        applyTabColors();
    }

    /**
     * Fetch the title view
     *
     * @return {@link TextView}
     */
    @Override
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Views are bound and the header styled before super.onActivityCreated. The drawer setup then uses the drawer
     * bound here, and onDataReady relies on contentController having been set in onCreate first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // bind views
        bindViews(requireView());

        // style header
        styleHeader();

        // super
        super.onActivityCreated(savedInstanceState);

        // setup the drawer
        this.drawer.setContent(getChildFragmentManager(), createDrawerFragment());

        this.contentController.onDataReady();
    }

    /**
     * Check if the tabs are enabled on this screen
     *
     * @return bool
     */
    @Override
    public boolean isTabsEnabled() {
        // Returns the title-bold flag set in styleTitle, not a separate tabs setting.
        return titleBold;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // create
        contentController = createController();

        // sets up the controller
        addLifecycleWithState(contentController, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // check if added
        if (!isVisible()) {
            // When this check fails, neither the filter action nor the super menu items are added.
            return;
        }

        // The controller is null once onDestroy has run.
        if (this.contentController != null) {
            this.contentController.addFilterAction(menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // the layout
        return inflater.inflate(Layouts.schedule_tabs, container, false);
    }

    @Override
    public void onDestroy() {
        // Released here, so the menu and item callbacks null-check the controller afterwards.
        contentController = null;
        super.onDestroy();
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Pass a selected menu item to the controller
     *
     * @param item the item
     * @return bool
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (contentController != null) {
            contentController.onFilterMenuItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so onDrawerOpenRequest is only delivered between onResume
        // and onPause.
        MainThreadBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // post the screen event
        postScreenEvent();
        MainThreadBus.register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //==============================================================================================
    // TAB HOST
    //==============================================================================================

    /**
     * Fetch the tab layout
     *
     * @return {@link TabLayout}
     */
    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Fetch the loader manager
     *
     * @return the loader manager of the activity
     */
    @Override
    public androidx.loader.app.LoaderManager getTabAdapter() {
        return androidx.loader.app.LoaderManager.getInstance(requireActivity());
    }

    /**
     * Create the fragment
     *
     * @return {@link Fragment}
     */
    public Fragment createDrawerFragment() {

        // create the drawer
        Fragment drawerFrag = new ScheduleFilterFragment();

        // get the request
        Bundle navBundle = new Bundle();
        // The request travels as a Uri under the "navigation" key, and the receiving fragment must
        // read that same key.
        navBundle.putParcelable("navigation", getNavigationRequest().toUri());

        // set it
        drawerFrag.setArguments(navBundle);

        // return
        return drawerFrag;
    }

    /**
     * Someone is posting a slide-open request
     *
     * @param request {@link SlideRequest}
     */
    @Subscribe
    public void onDrawerOpenRequest(SlideRequest request) {

        // toggle the drawer
        switch (request.action) {
            // Both END and RIGHT drive the end drawer. Requests with any other gravity are
            // ignored.
            case Gravity.END:
            case Gravity.RIGHT: {
                this.toggleDrawer(request.mode);
                break;
            }
        }
    }

    //==============================================================================================
    // RE_CREATION
    //==============================================================================================

    /**
     * Re-create the content in case the callback changes
     *
     * @param callback callback
     */
    @Override
    public void setCallback(AppSettings callback) {

        // super
        super.setCallback(callback);

        // the controller
        if (this.contentController != null) {
            // Tab setup waits for the next layout pass. The listener removes itself before calling
            // setupTabs, so each listener runs setupTabs once. Repeated calls before a layout pass
            // add one listener each.
            if (this.tabLayout != null) {
                // set it to scrollable mode
                this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // setup the tabs
                this.tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // remove me
                        tabLayout.removeOnLayoutChangeListener(this);

                        // layout tabs again
                        contentController.setupTabs();
                    }
                });
            }
        }
    }

    /**
     * A reset request
     */
    @Override
    public void reset() {

        // pass it along to the options menu
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Get the filter tabs
     *
     * @return {@link FilterTabStrip}
     */
    @Override
    public FilterTabStrip getFilterTabs() {
        return filterTabStrip;
    }

    //==============================================================================================
    // ANALYTICS
    //==============================================================================================

    /**
     * Post screen event
     */
    protected void postScreenEvent() {

        // Nothing is tracked unless both getNavigationRequest() and getContext() are non-null.
        if (getNavigationRequest() == null || getContext() == null) {
            return;
        }

        ScreenViewTracker.trackScreenViewAlternate(new ScheduleScreenView(getNavigationRequest()));
    }

    //==============================================================================================
    // DRAWER CALLBACK
    //==============================================================================================

    @Override
    public AppSettings getCallback() {
        // Always MASTER, whatever value was passed to setCallback.
        return AppSettings.MASTER;
    }
}
