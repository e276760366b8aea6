package com.selbero.azimov;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.agenda.CustomFontManager;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NavigationArgs;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.ActivityCallbacks;
import com.selbero.azimov.answers.AlertInfoHandler;
import com.selbero.azimov.answers.AttendeeLogoutHandler;
import com.selbero.azimov.answers.DbDownloadController;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.answers.DrawerPresenter;
import com.selbero.azimov.answers.PanelNavigator;
import com.selbero.azimov.contracts.ActivityController;
import com.selbero.azimov.contracts.ActivityResultHandler;
import com.selbero.azimov.contracts.ItemListener;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.LifecycleListener;
import com.selbero.azimov.contracts.LifecycleObserver;
import com.selbero.azimov.contracts.SelectionHost;
import com.selbero.azimov.contracts.ToolbarHost;
import com.selbero.azimov.debug.Debug_Activity;
import com.selbero.azimov.events.LoadingProgressHandler;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.model.SearchClickState;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.panel.PanelSide;

import com.pritelor.core.activity.theme.ThemeController;
import com.pritelor.player.service.PlayerService;

import app.network.access.AccessPrompter;
import app.network.access.NetworkAccess;
import e.c.i.navigation.NavigationComponent;
import app.component.shortcut.DebugSettings;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.player.controller.MediaController2;
import app.player.controller.ServiceMediaController;
import app.router.scope.ResultEvent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Activity hosting a dual fragment panel layout (list + detail).
 */
public class DualPanelActivity extends AppCompatActivity implements ActivityController, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ToolbarHost.DismissListener {

    private LifecycleObserver dialogHandler;

    /**
     * Drawer associated with the layout.
     */
    protected ToolbarHost drawer;

    /**
     * Content controller for the activity.
     */
    private ActivityResultHandler contentController;

    private SelectionHost fragmentRouter;

    private LifecycleListener modalHandler;

    /**
     * List of lifecycle listeners
     */
    private final List<Lifecycle> lifecycleListeners = new ArrayList<>();

    private DialogPresenter navigationController;

    private MediaController2 locationHandler;

    private View leftPanelView;
    private View rightPanelView;
    private LinearLayout loadingLayout;
    private TextView debugInfoView;
    private SearchView searchView;
    private ProgressBar progressBar;
    /** The action bar's progress callback: the download controller holds its listeners weakly. */
    private ItemListener progressCallback;
    private View bottomPanelView;

    /**
     * Pending fragment operation, pushed into the content controller once the drawer is dismissed.
     */
    protected FragmentReplaceInfo pendingNavigation;

    // intent received by onNewIntent, handled in onResume
    private Intent pendingIntent = null;

    /**
     * Add a lifecycle listener
     *
     * @param listener listener that responds to lifecycle updates
     */
    private void addLifecycleListener(Lifecycle listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Setup the search menu for the toolbar.
     *
     * @param menu menu to setup search within.
     */
    private void setupSearchMenu(Menu menu) {
        // context
        Context context = Controller.getAppContext();

        // inflate the menu
        getMenuInflater().inflate(MenuResourceIds.search_menu, menu);

        // find a handle to the search manager
        SearchManager searchManager = (SearchManager) context.getSystemService(SEARCH_SERVICE);

        // find the item with information about the search view
        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        if (searchItem != null && searchManager != null) {

            // get the search view
            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {

                // text field of the search view
                TextView searchPlate = (TextView) searchView.findViewById(ViewIds.search_text);

                // update the colors
                if (searchPlate != null) {
                    searchPlate.setTextColor(ThemeUtils.getColorByName(this, "search_textColor", true).intValue());
                    searchPlate.setHintTextColor(ThemeUtils.getColorByName(this, "search_hint_textColor", true).intValue());
                }

                // set a hint on the search view
                searchView.setQueryHint(SemanticStrings.searchPlaceholder());

                // this activity provides the searchable info
                ComponentName cn = new ComponentName(context, DualPanelActivity.class);

                // get a searchable info object from the search manager
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);

                // set search info to the search view
                searchView.setSearchableInfo(searchableInfo);

                // post the state when the search is clicked
                searchView.setOnSearchClickListener(v -> MainThreadBus.post(new SearchClickState(true, false)));

                // when the close button is clicked
                searchView.setOnCloseListener(() -> {

                    // fire state
                    MainThreadBus.post(new SearchClickState(false, true));
                    // Returning false lets SearchView run its default close behaviour after the
                    // event is posted.
                    return false;
                });
            }
        }
    }

    /**
     * Collapse the search view in the dual-panel.
     */
    private void collapseSearchView() {
        if (searchView != null) {

            // collapse the search view
            searchView.setIconified(true);
            // Called twice because SearchView's setIconified(true) first clears any typed query.
            // Only a call on an empty query collapses the view.
            searchView.setIconified(true);
        }
    }


    /**
     * Get the search container
     *
     * @return search view as a view.
     */
    private View getSearchContainer() {
        return findViewById(ViewIds.content);
    }

    /**
     * Route an intent based on its action.
     *
     * @param intent intent to get the navigation request information from
     * @param action action from the intent
     */
    private FragmentReplaceInfo routeIntentByAction(Intent intent, String action) {

        FragmentReplaceInfo replaceInfo = null;

        // Only VIEW, MAIN and SEARCH are routed. Any other action returns null, and the caller
        // then falls back to the first section item.
        switch (action) {

            // URI Navigation from third parties
            case Intent.ACTION_VIEW:
                replaceInfo = createViewNavigation(intent);
                break;
            case Intent.ACTION_MAIN:
                replaceInfo = getNavigationExtra(intent);
                break;
            case Intent.ACTION_SEARCH:
                replaceInfo = createSearchNavigation(intent);
                break;
        }

        return replaceInfo;
    }

    /**
     * Create a view navigation object from a uri.
     *
     * @param intent intent containing the view uri.
     * @return replace fragment operation for replacing the necessary fragment with the intent's data.
     */
    private FragmentReplaceInfo createViewNavigation(Intent intent) {

        // create a request from a uri.
        NavigationRequest request = new NavigationRequest(intent.getData());
        return new FragmentReplaceInfo(request);
    }

    /**
     * Create navigation from the activity's intent, based on its action.
     *
     * @return replace fragment, containing the intent's data
     */
    private FragmentReplaceInfo getNavigationFromIntent() {
        Intent activityIntent = getIntent();

        String action = activityIntent.getAction();
        FragmentReplaceInfo replaceInfo;

        // only when not empty
        if (!TextUtils.isEmpty(action)) {

            // route based on the action of the intent.
            replaceInfo = routeIntentByAction(activityIntent, action);
        } else {
            replaceInfo = null;
        }

        return replaceInfo;
    }

    /**
     * Create a navigation from a set of extras.
     *
     * @param intent intent to get navigation extras from.
     * @return request that dictates a navigation to a specific screen.
     */
    private FragmentReplaceInfo getNavigationExtra(Intent intent) {

        // The extra must be a Uri parcelable under "navigation". If it is missing, MAIN falls
        // through to null.
        Uri uri = intent.getParcelableExtra("navigation");
        if (uri == null) {
            return null;
        }

        // create a request from a uri.
        NavigationRequest request = new NavigationRequest(uri);
        return new FragmentReplaceInfo(request);
    }

    /**
     * Create a search navigation request. Pull the query from the intent and apply it to the request.
     *
     * @param intent intent to pull the search query information from.
     * @return request that dictates a navigation to a specific screen.
     */
    private FragmentReplaceInfo createSearchNavigation(Intent intent) {

        // get the search query
        String query = intent.getStringExtra(SearchManager.QUERY);
        // The path is always "/search". The query is null if the intent carries no
        // SearchManager.QUERY.
        NavigationRequest request = new NavigationRequest("/search");

        // apply query
        request.setQuery(query);

        return new FragmentReplaceInfo(request);
    }

    /**
     * Initialize all controllers
     *
     * @param savedState saved state passed to the controllers.
     */
    private void initControllers(Bundle savedState) {

        navigationController = new DialogPresenter(this);

        // content controller
        contentController = new PanelNavigator(this, getSupportFragmentManager());

        // drawer
        drawer = new DrawerPresenter(this);
        drawer.setDismissListener(this);

        // This controller receives the saved state directly at construction; contentController
        // gets it later through restoreControllerState.
        fragmentRouter = new DbDownloadController(this, savedState);

        // modal handler
        modalHandler = new ActivityCallbacks(this);

        // dialog handler
        dialogHandler = new AlertInfoHandler(this);

        locationHandler = new ServiceMediaController(this, (ViewGroup) this.findViewById(ViewIds.scroll), ProductManager.getInstance());

        // add to track lifecycle updates
        addLifecycleListener(contentController);
        addLifecycleListener(drawer);
        addLifecycleListener(fragmentRouter);
        addLifecycleListener(navigationController);
        addLifecycleListener(modalHandler);
        addLifecycleListener(dialogHandler);
        addLifecycleListener(locationHandler);

        addLifecycleListener(new AttendeeLogoutHandler(this));

        // iterate over handlers and install in the dual panel
        for (Lifecycle handler : ProductManager.getInstance().createActivityHandlers(this)) {
            addLifecycleListener(handler);
        }
    }

    private void bindViews() {
        bottomPanelView = findViewById(ViewIds.login_scroll_bar);

        // panels
        leftPanelView = findViewById(ViewIds.content_main);
        rightPanelView = findViewById(ViewIds.screen1);

        // debug information
        debugInfoView = (TextView) findViewById(ViewIds.screen);

        // progress bar
        loadingLayout = (LinearLayout) findViewById(ViewIds.loading);
        // loadingLayout must exist in activity_dual_panel or this dereference throws.
        progressBar = loadingLayout.findViewById(ViewIds.loading_logo);
    }

    /**
     * Hide the loading view.
     */
    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Navigate to a path.
     *
     * @param path path to navigate to.
     */
    private void navigateToPath(String path) {
        contentController.setAdapterListener(new FragmentReplaceInfo(new NavigationRequest(Uri.parse(path))));
    }

    /**
     * Handle the result of a deep link.
     *
     * @param state state of the deep link.
     * @return always null.
     */
    private Unit handleDeepLinkResult(RoutingContext state) {

        // handle finish state
        if (state.getState() == RoutingState.FinishedState.INSTANCE) {

            // get relative path from routing state
            String relativePath = (String) state.getParams().get("rawPath");

            // only support deep link via panel
            if (contentController != null && relativePath != null) {
                // Navigation goes through UiUtils.runOnMainThread rather than running inline in
                // the router callback.
                UiUtils.runOnMainThread(() -> navigateToPath(relativePath));
            }
        }

        // Kotlin function types need a Unit result, so null is returned for the Java caller.
        return null;
    }

    /**
     * Pass an access request to the fragment router
     *
     * @return always null.
     */
    private Unit dispatchPendingFragmentOp(NetworkAccess.Request resultIn) {

        // fragmentRouter is null before initControllers and after onDestroy; the request is
        // dropped then.
        if (fragmentRouter != null) {
            fragmentRouter.setSelectionListener(resultIn);
        }

        return null;
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        TextView text = loadingLayout.findViewById(ViewIds.logo);
        text.setText(Strings.loading_message);
    }

    private void setProgressValue(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Listeners run in registration order and null entries are skipped. create and save always
     * pass a null Bundle, never the activity's saved state.
     */
    private void dispatchLifecycle(Lifecycle.LifecycleEvent event) {
        // propagate info to lifecycle
        for (Lifecycle current : lifecycleListeners) {
            if (null == current) {
                continue;
            }

            switch (event) {
                case create:
                    current.onCreateWithState(null);
                    break;
                case save:
                    current.onSave(null);
                    break;
                case destroy:
                    current.onDestroy();
                    break;
                case start:
                    current.onStart();
                    break;
                case stop:
                    current.onStop();
                    break;
                case pause:
                    current.onPause();
                    break;
                case resume:
                    current.onResume();
                    break;
            }
        }
    }

    /**
     * Show the dialog to confirm closing the application
     */
    private void showExitDialog() {
        new ExitConfirmDialog().show(getSupportFragmentManager(), null);
    }

    /*
    Activity Controller
    */

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FragmentActivity getHost() {
        return this;
    }

    @Override
    public void refreshLayout() {
        // Posted so the hide runs on loadingLayout's UI thread, regardless of the caller's thread.
        loadingLayout.post(this::hideLoadingLayout);
    }

    /**
     * Precedence is: the "navigation" Uri extra, then the intent action, then the first section
     * item from NavigationComponent, then a request with an empty path. For example, ACTION_SEARCH
     * with query "keynote" and no extra yields a "/search" request whose query is "keynote".
     */
    @Override
    public FragmentReplaceInfo getDataSource() {

        FragmentReplaceInfo replaceInfo;

        Intent activityIntent = getIntent();
        Uri uri = activityIntent.getParcelableExtra("navigation");

        if (uri != null) {
            NavigationRequest request = new NavigationRequest(uri);
            replaceInfo = new FragmentReplaceInfo(request);
        } else {

            // navigation based on the intent's action
            replaceInfo = getNavigationFromIntent();

            // fall back to the first section item
            if (replaceInfo == null) {
                // Reached when the intent has no usable extra or action. If the navigation state
                // has no first section item, blockingGet's default supplies the empty-path request, so this never
                // returns null.
                NavigationRequest request = ProductManager.getInstance().getComponent(NavigationComponent.class)
                        .getStateObservable().blockingFirst().firstSectionItems()
                        .map(entry -> {

                            NavigationRequest resultRequest = new NavigationRequest(entry.getUrl());
                            resultRequest.setTitle(entry.getTitle());
                            return resultRequest;
                        }).blockingGet(new NavigationRequest(""));

                replaceInfo = new FragmentReplaceInfo(request);
            }
        }

        return replaceInfo;
    }

    @Override
    public void setPageIndex(int page) {

        if (loadingLayout != null) {

            // Values below 100 mean loading is in progress and anything from 100 up hides the
            // layout. For example, 40 shows the layout with progress 40, and 100 hides it. Work is
            // posted to the views so it runs on their UI thread.
            if (page < 100) {

                // show the loading layout if not visible
                if (!loadingLayout.isShown()) {
                    loadingLayout.post(this::showLoadingLayout);
                }

                // update the progress
                progressBar.post(() -> setProgressValue(page));
            } else {

                // hide the loading layout
                refreshLayout();
            }
        }
    }

    @Override
    public void setSortListener(NetworkAccess.Result.Blocked blocked) {
        if (!this.isFinishing()) {
            // Skipped while finishing, since the snackbar would attach to a closing window. Its
            // action hands the NetworkAccess.Request to dispatchPendingFragmentOp.
            new AccessPrompter(this).showSnackbar(rightPanelView, blocked, this::dispatchPendingFragmentOp);
        }
    }

    @Override
    public boolean isEmpty() {
        // True only when leftPanelView is bound and VISIBLE; before bindViews it is always false.
        return leftPanelView != null && leftPanelView.getVisibility() == View.VISIBLE;
    }

    @Override
    public Fragment createFragment(PanelSide location) {

        Fragment fragment = null;
        switch (location) {
            case left:
                // left returns the fragment in ViewIds.screen1 and right the one in
                // ViewIds.content_main. The result is null when no fragment is attached there.
                fragment = getSupportFragmentManager().findFragmentById(ViewIds.screen1);
                break;
            case right:
                fragment = getSupportFragmentManager().findFragmentById(ViewIds.content_main);
                break;
        }
        return fragment;
    }

    /**
     * Whether the content controller reports itself as available.
     *
     * @return whether or not we are on detail page.
     */
    public boolean isDetailShown() {
        return contentController != null && contentController.isAvailable();
    }

    /**
     * Update the refreshing status of the activity.
     *
     * @param refreshing refreshing status of the activity.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (bottomPanelView != null) {
            bottomPanelView.setVisibility(ViewUtil.toVisibility(refreshing));
        }
    }

    @Override
    public void setLoading(boolean visible) {
        if (leftPanelView != null) {
            leftPanelView.setVisibility(ViewUtil.toVisibility(visible));
        }
    }

    @Override
    public void onDismiss() {
        // Applied once per dismiss and then cleared. A dismiss with nothing pending, or after
        // onDestroy, does nothing.
        if (pendingNavigation != null && contentController != null) {
            contentController.setAdapterListener(pendingNavigation);
            pendingNavigation = null;
        }
    }

    /**
     * Set the action bar title.
     *
     * @param titleRes titleRes resource for the title.
     */
    public void setActionBarTitleRes(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }


    /**
     * Set the title with the custom font and tint.
     *
     * @param title title to apply.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles skip styling and go straight to the framework.
        if (!TextUtils.isEmpty(title)) {
            String text = title.toString();

            // draw an all caps title when configured
            if (getResources().getInteger(Fonts.title_all_caps) == 1) {
                // Upper-casing happens only when the title_all_caps integer resource equals 1.
                text = text.toUpperCase();
            }

            // create a styled spannable
            SpannableStringBuilder ssb = CustomFontManager.getInstance(getApplicationContext()).styleText(text,
                    getResources().getInteger(Fonts.title_font_style));

            // apply tint to title.
            ssb.setSpan(new ForegroundColorSpan(ThemeUtils.getColor(
                    getApplicationContext(), ColorIds.title_color)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            super.setTitle(ssb);
        } else {

            // default title
            super.setTitle(title);
        }
    }

    @Override
    public ItemListener getCallback() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Set custom view on action bar.
            actionBar.setCustomView(getLayoutInflater().inflate(LayoutIds.action_bar_custom_view, null, false));

            actionBar.setDisplayShowCustomEnabled(true);

            // update custom view title
            CharSequence titleText = actionBar.getTitle();
            if (!TextUtils.isEmpty(titleText)) {

                // find the action bar title view
                View actionBarTitle = actionBar.getCustomView().findViewById(ViewIds.action_bar_title);

                // update title text
                if (actionBarTitle instanceof TextView) {
                    TextView textView = (TextView) actionBarTitle;

                    textView.setText(titleText);
                    textView.setTextColor(ThemeUtils.getColor(getApplicationContext(), ColorIds.title_color));

                    CustomFontManager.getInstance(getApplicationContext()).applyDefaultFont(textView);
                }
            }

            // create a progress callback, kept here while the download controller reports to it
            progressCallback = new LoadingProgressHandler(actionBar);
            return progressCallback;
        }

        return null;
    }

    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // collapse the elevation
            actionBar.setElevation(0.0F);

            actionBar.setBackgroundDrawable(null);

            // hide the search view
            View searchContainer = getSearchContainer();
            if (searchContainer != null) {
                searchContainer.setVisibility(View.GONE);
            }
        }

        // update the status bar
        if (getResources().getBoolean(DefaultPrefs.tint_status_bar)) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    public boolean isLoading() {
        return findViewById(ViewIds.content_main) != null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showDialog(NavigationRequest headerInfo, String error) {
        if (debugInfoView != null) {

            // debug mode
            if (DebugSettings.getInstance().getDebugMode()) {

                debugInfoView.setVisibility(View.VISIBLE);

                // prepend with provided error
                if ((headerInfo != null) && (error != null)) {
                    // The text is replaced only when both values are present. Otherwise the view
                    // keeps its previous text but still follows debug visibility.
                    debugInfoView.setText(error + "\n" + headerInfo.toString());
                }
            } else {
                debugInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handle the activity state for a particular request code.
     *
     * @param requestCodeIn activity result request code.
     * @param resultCodeIn  result code of the activity.
     * @param dataIn        data in from the activity.
     */
    @Override
    protected void onActivityResult(int requestCodeIn, int resultCodeIn, Intent dataIn) {

        MainThreadBus.register(this);
        super.onActivityResult(requestCodeIn, resultCodeIn, dataIn);

        // notify the content controller
        if (contentController != null) {
            contentController.handleActivityResult(requestCodeIn, resultCodeIn, dataIn);
        }

        // find the right panel fragment
        Fragment rightListFragment = getSupportFragmentManager().findFragmentById(ViewIds.content_main);

        // notify the panel
        if (rightListFragment != null) {
            rightListFragment.onActivityResult(requestCodeIn, resultCodeIn, dataIn);
        }

        // A result for request code 3771 sets the router's selection listener to null after the
        // result has been forwarded to the controller and the right panel.
        if (requestCodeIn == 3771) {
            if (fragmentRouter != null) {
                fragmentRouter.setSelectionListener(null);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // check the dismiss state
        boolean handled = (drawer != null && drawer.onBackPressed()) ||
                (contentController != null && contentController.onBackPressed());

        // handle back from pressed state
        if (!handled) {
            // The exit confirmation appears only when this is the last activity in the task.
            // Otherwise back behaves normally.
            if (isTaskRoot()) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The requested orientation is set before the layout is inflated. It only applies when the
        // settings lock the orientation.
        if (SettingsKt.isDeviceOrientationLocked()) {
            if (UiUtils.prefersLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Constructed before super.onCreate. Its themers are applied only on the initialized path.
        ThemeController themeController = new ThemeController(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_dual_panel);

        // Read once per creation. When false, views are never bound and no controllers are built,
        // so every field below stays null; this is why most callbacks null-check before use.
        boolean initialized = Loader.initialized;

        // the navigation request from the oncreate is used to
        // determine if toolbar has to be hidden
        // or the player has to be started
        NavigationRequest request = null;
        // Called even when the app is not initialized, because the request decides toolbar hiding,
        // player start and what is forwarded to the main activity.
        FragmentReplaceInfo replaceInfo = getDataSource();
        if (replaceInfo != null) {
            request = replaceInfo.getNavigation();

            if (request != null) {
                boolean shouldHideToolbar = request.isToolbarHidden();

                // hide the toolbar if the flag is active
                ActionBar actionBar = getSupportActionBar();
                if ((actionBar != null) && (shouldHideToolbar)) {
                    actionBar.hide();

                    // getSearchContainer must find ViewIds.content in activity_dual_panel,
                    // otherwise this throws.
                    getSearchContainer().setVisibility(View.GONE);
                }

                // start player
                if (request.shouldStartPlayer()) {
                    ProductManager.getInstance().getComponent(PlayerService.class).startPlayer();
                }
            }
        }

        // if the app is not initialized
        //   1) go back to the main activity
        //   2) use the navigation request if available
        if (!initialized) {
            // NEW_TASK with CLEAR_TASK replaces the whole task with the main activity. The
            // request, if any, travels as the "navigation" extra, which getDataSource reads first
            // on the next launch.
            Intent mainActivityIntent = new Intent(getApplicationContext(), Loader.getMainActivityClass());
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (request != null) {
                // A "/debug" request goes to Debug_Activity instead, and no navigation extra is
                // attached.
                if ("/debug".equals(request.getPath())) {
                    mainActivityIntent = new Intent(getApplicationContext(), Debug_Activity.class);
                } else {
                    mainActivityIntent.putExtra("navigation", request.toUri());
                }
            }
            startActivity(mainActivityIntent);
        } else {
            // Views are bound before controllers are built and state is restored, because
            // restoreControllerState needs contentController to exist.
            bindViews();

            // if ready install controllers
            initControllers(savedInstanceState);

            // restore all controller information
            restoreControllerState(savedInstanceState);

            // load theme controller
            themeController.applyThemers();
        }
    }

    /**
     * Restore the content controller state
     */
    protected void restoreControllerState(Bundle savedInstanceState) {

        if (contentController != null) {
            contentController.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // setup the search menu
        if (SettingsKt.isSearchEnabled()) {
            setupSearchMenu(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        // dispatch lifecycle
        dispatchLifecycle(Lifecycle.LifecycleEvent.destroy);

        // nullify controllers
        contentController = null;
        drawer = null;
        fragmentRouter = null;
        modalHandler = null;
        dialogHandler = null;
        navigationController = null;
        locationHandler = null;

        // clear listeners
        lifecycleListeners.clear();

        super.onDestroy();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onDoubleTap: " + event.toString());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onDoubleTapEvent: " + event.toString());
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onDown: " + event.toString());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        LogUtil.logVerbose("DualPanelActivity", "onFling: " + event1.toString() + event2.toString());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onLongPress: " + event.toString());
    }

    /**
     * Keep a new intent so it can be handled in onResume.
     *
     * @param payloadIn payload received from the intent.
     */
    @Override
    protected void onNewIntent(Intent payloadIn) {
        super.onNewIntent(payloadIn);

        // getIntent() is not updated here, so getDataSource and getNavigationFromIntent keep
        // reading the launch intent. New intents reach the deep-link router only through onResume.
        pendingIntent = payloadIn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.action_search) {

            getActivity();

            // launch search requested so that the proper search handler is in place
            onSearchRequested();

            // swap icon
            item.setIcon(DrawableIds.search_icon);
            return true;
        }

        // handle navigation on the dual panel.
        if (drawer.handleMenuItem(item)) {
            return true;
        }

        // perform other actions in the normal way
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // update foreground
        UiUtils.setAppInForeground(false);

        // dispatch lifecycle
        dispatchLifecycle(Lifecycle.LifecycleEvent.pause);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // drawer is null when the app was not initialized in onCreate.
        if (drawer != null) {
            drawer.updateMenu();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // When the drawer reports open, the menu is cleared and false is returned, so no action
        // items show over the drawer.
        boolean drawerOpen = false;
        if (drawer != null) {
            drawerOpen = drawer.handleNavigation(Gravity.START);
            // Avoid showing action bar items when the drawer is open
            if (drawerOpen) {
                menu.clear();
            }
        }

        // Continue to handle event normally if drawer is not open
        return super.onPrepareOptionsMenu(menu) && !drawerOpen;
    }

    @Subscribe
    public void onReplaceFragment(final FragmentReplaceInfo info) {
        // Overwrites any earlier pending request, so only the last one survives until the drawer
        // is dismissed. Events arrive only between MainThreadBus.register in onStart and unregister in
        // onStop.
        pendingNavigation = info;

        if ((drawer != null) && !isFinishing()) {
            drawer.closeMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // notify lifecycle for certain controllers
        if (contentController != null) contentController.onRestart();
        // Only these two controllers receive restart; other lifecycle listeners get no restart
        // event.
        if (drawer != null) drawer.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore the title from a saved instance state
        setTitle(savedInstanceState.getCharSequence("title"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update foreground
        UiUtils.setAppInForeground(true);

        // Every resume hides the bottom panel until something sets refreshing again.
        setRefreshing(false);

        // dispatch lifecycle
        dispatchLifecycle(Lifecycle.LifecycleEvent.resume);

        if (pendingIntent != null) {

            // deep link
            Bundle payload = pendingIntent.getExtras();
            // Cleared before routing so a later onResume cannot route the same intent again. Only
            // the most recent intent from onNewIntent is kept.
            pendingIntent = null;

            if (payload != null) {

                // find the navigation request
                NavigationRequest request = NavigationArgs.fromBundle(payload);
                if (request != null) {

                    // add activity in the params
                    Map<String, Object> params = new HashMap<>();
                    // Held weakly so the router's params do not keep this activity alive after it
                    // is destroyed.
                    params.put("currentActivity", new WeakReference<Activity>(this));

                    ProductManager.getInstance().getComponent(ResultEvent.class).route(request.toDeepLink(true), params, this::handleDeepLinkResult);
                }
            }
        }
    }

    /**
     * Save the activity's state.
     *
     * @param out Bundle to store activity state into
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {

        // update the content controller
        if (contentController != null) contentController.onSave(out);

        // save the activity title
        out.putCharSequence("title", getTitle());

        super.onSaveInstanceState(out);
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        LogUtil.logVerbose("DualPanelActivity", "onScroll: " + event1.toString() + event2.toString());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onShowPress: " + event.toString());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onSingleTapConfirmed: " + event.toString());
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        LogUtil.logVerbose("DualPanelActivity", "onSingleTapUp: " + event.toString());
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // always clear the search window when activity starts
        collapseSearchView();

        // register activity to get all events
        MainThreadBus.register(this);

        // dispatch lifecycle
        dispatchLifecycle(Lifecycle.LifecycleEvent.start);
    }

    @Override
    protected void onStop() {

        // unregister activity from getting all events
        MainThreadBus.unregister(this);

        // dispatch lifecycle
        dispatchLifecycle(Lifecycle.LifecycleEvent.stop);

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Exit dialog confirmation. Ask the user if they want to exit.
     */
    public static class ExitConfirmDialog extends DialogFragment {

        private void onExitConfirmed(DialogInterface dialogIn, int buttonIn) {
            requireActivity().finish();
        }

        /**
         * create an alert dialog with a simple message and confirm / cancel buttons
         *
         * @param savedInstanceState saved instance of the dialog
         * @return alert dialog asking to close the app.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The negative button has no listener, so pressing it only dismisses the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(SemanticStrings.closeAppMessage())
                    .setPositiveButton(SemanticStrings.closeAppPositive(), (dialog, which) -> ExitConfirmDialog.this.onExitConfirmed(dialog, which))
                    .setNegativeButton(SemanticStrings.closeAppNegative(), null)
                    .create();
        }
    }

}
