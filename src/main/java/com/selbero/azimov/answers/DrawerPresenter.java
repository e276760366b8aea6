/*
 * Runs the side drawer of a DualPanelActivity. The constructor finds the drawer layout, builds the
 * menu view and controller from the shared navigation component, themes the menu container and
 * action bar, and registers on MainThreadBus. The ActionBarDrawerToggle's closed and opened
 * callbacks switch the action bar between a default title look and a themed custom-logo look, and
 * the closed path calls the dismiss listener. SlideRequest events from the bus open, close or
 * toggle a drawer, then set its lock mode on the next frame. onStop detaches the toggle and resets
 * the menu controller, and onResume attaches them again and reloads the menu.
 */
package com.selbero.azimov.answers;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ToolbarHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.schedule.SlideRequest;

import app.config.InfoConfig;
import app.config.SettingsKt;
import e.c.i.navigation.NavigationComponent;
import platform.core.app.navigation.menu.MenuController;
import platform.core.app.navigation.menu.MenuView;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import com.squareup.otto.Subscribe;

/**
 *
 * A class handling the side menu
 *
 */

public class DrawerPresenter implements ToolbarHost {

    /**
     * The host activity
     */
    private final DualPanelActivity activity;

    /**
     * The drawer layout
     */
    private final DrawerLayout drawerLayout;

    /**
     * The menu view
     */
    private final MenuView menuView;

    /**
     * The menu controller
     */
    private final MenuController menuController;

    /**
     * The content container
     */
    private final ViewGroup contentContainer;

    /**
     * The drawer toggle
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * The listener attached for dismissal
     */
    private DismissListener listener;

    /**
     * Creates the side menu presenter
     *
     * @param activity The activity hosting it
     */
    public DrawerPresenter(DualPanelActivity activity) {
        this.activity = activity;
        drawerLayout = activity.findViewById(ResourceIds2.drawer_layout);

        // bar is null when the activity has no support action bar; every later use of it here,
        // including addCustomActionBarView, checks for null first.
        androidx.appcompat.app.ActionBar bar = activity.getSupportActionBar();

        if (bar != null) {
            //Enable the drawer toggle in the action bar
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        //Set drawer
        drawerLayout.addDrawerListener(drawerToggle);

        //Attach the container in there
        contentContainer = activity.findViewById(ResourceIds2.menu_container);

        NavigationRequest navigation = activity.getDataSource().getNavigation();

        NavigationComponent navigationComponent = ProductManager.getInstance()
                .getComponent(NavigationComponent.class);

        //Create the menu view
        menuView = new MenuView(navigationComponent, activity, contentContainer);

        //Attach the menu to the view
        menuController = new MenuController(navigationComponent, navigation);
        // The view is attached before refreshMenu further down calls menuController.load().
        menuController.attach(menuView);

        //Send event
        postDrawerEvent();

        //Observe slide requests such as dismissing the drawer
        MainThreadBus.register(this);

        //Add callbacks
        setupDrawerToggle();

        //Refresh the menu
        refreshMenu();

        //Apply background
        applyBackground();

        //Add action bar view
        addCustomActionBarView(bar);

        //Set up the search button
        setupSearchButton();

        //Sync toggle state
        drawerLayout.post(() -> syncToggleState());

        //Show logo
        showLogo();
    }

    /**
     * Builds the toggle with its open and close descriptions and adds it as a drawer listener;
     * onConfigurationChanged, updateMenu, handleMenuItem, onResume and onStop all use the
     * drawerToggle set here.
     */
    private void setupDrawerToggle() {

        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(activity,
                drawerLayout,
                StringIds2.drawer_open,
                StringIds2.drawer_close) {


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A fully closed drawer restores the default action bar and calls the dismiss
                // listener, so setDismissListener has to have been called before the drawer first
                // closes.
                restoreOpenedActionBar();
            }


            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // A fully opened drawer gets the themed action bar look and closes the drawer on
                // the opposite side if that one is open.
                restoreClosedActionBar();
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean handled = super.onOptionsItemSelected(item);
                // The keyboard is hidden only when the toggle consumed the item, that is, when the
                // home button opened or closed the drawer.
                if (handled) {
                    //Hide the keyboard
                    UiUtils.hideKeyboardIfNeeded(activity, contentContainer.getWindowToken());
                }
                return handled;
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

    }

    /**
     * Create the guide button
     *
     * @param menuItemColor The text color of the menu items
     */
    private void setupGuideButton(int menuItemColor) {
        final View view = activity.findViewById(ResourceIds2.guide_button);
        // Everything below runs only when the resource flag is on; otherwise the guide view keeps
        // the visibility its layout gives it.
        if (SettingsKt.isResourceFlagEnabled()) {
            view.setVisibility(View.VISIBLE);

            // A tap posts a request for the guide path through ActionDispatcher instead of
            // navigating here.
            view.setOnClickListener(v -> ActionDispatcher.post(new NavigationRequest("/event_guide")));

            //Use the guide icon to tint it
            final Drawable guideDrawable = ThemeUtils.getDrawable(activity, ResourceIds.ic_guide);
            final ImageView guideIcon = view.findViewById(ResourceIds2.guide_icon);
            guideIcon.setImageDrawable(guideDrawable);

            //Add the title
            final TextView guideTitle = view.findViewById(ResourceIds2.guide_title);
            guideTitle.setTextColor(menuItemColor);

            //Get the foreground view and update bg
            final View foreground = view.findViewById(ResourceIds2.guide_foreground);
            final ThemeUtils.DrawableBuilder foregroundBuilder = ThemeUtils.DrawableBuilder.from(activity);
            foregroundBuilder.setColor(StringIds.guide_foreground);
            ViewUtils.setBackground(foreground, foregroundBuilder.build());

            final ThemeUtils.DrawableBuilder bgBuilder = ThemeUtils.DrawableBuilder.from(activity);
            bgBuilder.setColor(ResourceIds.pid_placeholder);
            final Drawable bg = bgBuilder.build();

            //Get the PID icon
            final ImageView pidIcon = view.findViewById(ResourceIds2.pid_icon);

            //Get the PID
            final EventDTO dto = ProductManager.getInstance()
                    .getComponent(AppInfoProvider.class)
                    .createAppInfo()
                    .getCurrentEvent();

            // The PID icon is hidden when there is no current event or the setting turns it off;
            // otherwise the event thumbnail loads into it, with the bg drawable built above as
            // placeholder.
            if (dto == null || !SettingsKt.isSideMenuPidIconShown()) {
                //Hide the image if no pid
                pidIcon.setVisibility(View.GONE);
            } else {
                final ImageUtil.ImageLoader loader = ImageUtil.ImageLoader
                        .createFromString(pidIcon, dto.getThumbImage());
                loader.setPlaceholder(bg);
                loader.load();
            }

            //Load the event name
            ((TextView) view.findViewById(ResourceIds2.guide_title)).setText(InfoConfig.getEventName());

            // The whole guide view gets a background built from the menudrawer_pid_bg key together
            // with the matching color.
            final ThemeUtils.DrawableBuilder formBuilder = ThemeUtils.DrawableBuilder
                    .from(activity);
            formBuilder.setKey("menudrawer_pid_bg");
            formBuilder.setColor(StringIds.menudrawer_pid_bg);
            ViewUtils.setBackground(view,
                    formBuilder.build());
        }
    }

    /**
     * Sets up the search button
     */
    private void setupSearchButton() {
        // The search button is themed and shown only when the setting is on and the layout
        // contains it; with no named drawable, the layout's own image stays.
        if (SettingsKt.isSideMenuSearchShown()) {
            final ImageView searchButton = activity.findViewById(ResourceIds2.search_button);
            if (searchButton != null) {
                final Drawable searchDrawable = ThemeUtils.getNamedDrawable("side_menu_search", true);
                if (searchDrawable != null) {
                    searchButton.setImageDrawable(searchDrawable);
                }
                searchButton.setVisibility(View.VISIBLE);

                searchButton.setOnClickListener(v -> ActionDispatcher.post(new NavigationRequest("/search")));
            }
        }
    }

    /**
     * Runs posted from handleDrawerRequest, after the open or close call, and request.animated
     * picks which lock mode is set for the drawer at request.action.
     */
    private void applyDrawerState(SlideRequest request) {
        // Lock mode 1 keeps the drawer closed, 0 unlocks it
        if (request.animated) {
            drawerLayout.setDrawerLockMode(1, request.action);
        } else {
            drawerLayout.setDrawerLockMode(0, request.action);
        }
    }

    /**
     * Posted from the constructor so it runs after layout; if the start drawer is already open
     * then, the action bar gets the same look onDrawerOpened would give it.
     */
    private void syncToggleState() {
        if (handleNavigation(Gravity.START)) {
            restoreClosedActionBar();
        }
    }

    /**
     * Restores the default look: default background color, app name as title, title shown and
     * custom logo view hidden, with the options menu rebuilt to match.
     */
    private void restoreOpenedActionBar() {
        androidx.appcompat.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        //Restore the default action bar background
        final ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(activity.getApplicationContext());
        builder.setColor(ResourceIds.actionbar_background);
        bar.setBackgroundDrawable(builder.build());

        activity.setActionBarTitleRes(StringIds.app_name);

        activity.supportInvalidateOptionsMenu();

        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowCustomEnabled(false);

        //Request dismissal
        listener.onDismiss();
    }

    private void restoreClosedActionBar() {
        // Picks the drawer opposite the open one: with the start drawer open this is END,
        // otherwise START; opening the start drawer while the end drawer is open therefore closes
        // the end drawer.
        final int gravity = handleNavigation(Gravity.START) ? Gravity.END : Gravity.START;
        //Close the other drawer if it is open
        if (handleNavigation(gravity)) {
            drawerLayout.closeDrawer(gravity);
        }

        androidx.appcompat.app.ActionBar bar = getActionBar();
        if (bar != null) {
            Drawable background = ThemeUtils.DrawableBuilder.fromKey("actionbar_open_bg").build();
            if (background != null) {
                bar.setBackgroundDrawable(background);
            }
            // The themed open logo is preferred; the bundled actionbar_logo resource is only the
            // fallback.
            Drawable icon = ThemeUtils.getNamedDrawable("actionbar_open_logo", true);
            if (icon == null) {
                icon = androidx.core.content.ContextCompat.getDrawable(activity, ResourceIds.actionbar_logo);
            }

            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);


            View view = bar.getCustomView();
            ImageView imageView = view.findViewById(ResourceIds2.actionbar_logo);

            // If the current custom view has no logo image, a fresh custom view is inflated and
            // the lookup repeated on it.
            if (imageView == null) {
                addCustomActionBarView(bar);
                imageView = bar.getCustomView().findViewById(ResourceIds2.actionbar_logo);
            }
            imageView.setImageDrawable(icon);

        }
        // Runs whether or not there is an action bar, so the options menu is always rebuilt for
        // the open state.
        activity.supportInvalidateOptionsMenu();
    }

    private void refreshMenu() {
        // Reads the menu item text color once for the guide button, then has the controller load
        // the menu; both the constructor and onResume call this.
        int color = ThemeUtils.getColor(activity, StringIds.menu_item_text);
        setupGuideButton(color);
        menuController.load();
    }

    private void addCustomActionBarView(androidx.appcompat.app.ActionBar bar) {
        if (bar != null) {
            // The view is inflated with no parent, so its layout params are given here: full width
            // and height, aligned to the start.
            androidx.appcompat.app.ActionBar.LayoutParams params = new androidx.appcompat.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.START);

            View customView = LayoutInflater.from(activity)
                    .inflate(ResourceIds3.actionbar_custom, null);

            bar.setCustomView(customView, params);
        }
    }

    private void applyBackground() {
        final ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(Controller.getContext());
        builder.setColor(StringIds.menu_background);
        Drawable background = builder.build();

        ViewUtils.setBackground(contentContainer, background);
    }

    private androidx.appcompat.app.ActionBar getActionBar() {
        return activity.getSupportActionBar();
    }

    private void handleDrawerRequest(SlideRequest request) {
        boolean closeNow;
        // Open always opens, close and any other mode always close, and toggle closes the drawer
        // at request.action if it is open and opens it otherwise; a toggle for Gravity.START while
        // that drawer is open closes it.
        switch (request.mode) {
            case open:
                closeNow = false;
                break;
            case toggle: {
                closeNow = drawerLayout.isDrawerOpen(request.action);
                break;
            }
            case close:
            default:
                closeNow = true;
                break;
        }

        if (closeNow) {
            drawerLayout.closeDrawer(request.action);
        } else {
            drawerLayout.openDrawer(request.action);
        }
        // The lock mode is applied on the next frame via post, after the open or close call has
        // been issued.
        drawerLayout.post(() -> applyDrawerState(request));
    }

    /**
     * Posts a close request for the END drawer; onDrawerOpenRequest here skips END requests, so
     * only other bus subscribers act on it.
     */
    private void postDrawerEvent() {
        //Make sure that the end drawer is closed
        MainThreadBus.post(new SlideRequest(Gravity.END, SlideRequest.SlideMode.close));
    }

    private void showLogo() {
        // The ad logo is set only when the side menu ad setting is on and the layout has the
        // app_logo view.
        if (SettingsKt.hasSideMenuAd()) {
            //Show logo
            final ImageView appLogo = activity.findViewById(ResourceIds2.app_logo);
            if (appLogo != null) {
                appLogo.setImageResource(ResourceIds.side_menu_ad);
                appLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        // Registers on the bus again after onPause or onRestart unregistered it.
        MainThreadBus.register(this);
        // The toggle is already there after the constructor or a pause; removed first, it is held once.
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(drawerToggle);
        // The view is reattached and the menu reloaded because onStop reset the controller.
        menuController.attach(menuView);
        refreshMenu();
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        // When the toggle consumed the item, the end drawer is asked to close as well.
        if (drawerToggle.onOptionsItemSelected(item)) {
            postDrawerEvent();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The start drawer is checked first, so one back press closes at most one drawer; false
        // leaves back handling to the caller.
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        } else if (drawerLayout.isDrawerVisible(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    @Override
    public void onRestart() {
        MainThreadBus.unregister(this);
    }

    @Override
    public void onStart() {
        this.menuView.start();
    }

    @Override
    public void onStop() {
        // Closes the start drawer, clears the menu controller and detaches the toggle; onStart and
        // onResume set these up again.
        drawerLayout.closeDrawer(Gravity.START);
        menuController.reset();
        drawerLayout.removeDrawerListener(drawerToggle);
    }

    @Override
    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onDrawerOpenRequest(SlideRequest request) {
        // Requests whose action is Gravity.END or 5 are ignored here; any other gravity, such as
        // Gravity.START, is handled.
        boolean isOurEvent = request.action == Gravity.END || request.action == 5;
        if (!isOurEvent) {
            handleDrawerRequest(request);
        }
    }

    @Override
    public void updateMenu() {
        // Matches the toggle indicator to the drawer's current open state.
        drawerToggle.syncState();
    }

    @Override
    public void closeMenu() {
        // When the start drawer is already closed no close callback will come, so the dismiss
        // listener is called directly.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            listener.onDismiss();
        }
    }

    @Override
    public boolean handleNavigation(int gravity) {
        return drawerLayout.isDrawerOpen(gravity);
    }
}
