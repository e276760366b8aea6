package com.selbero.azimov.answers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ActivityController;
import com.selbero.azimov.contracts.ActivityResultHandler;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.panel.PanelSide;
import com.selbero.azimov.services.AppExecutors;

import e.c.i.navigation.NavigationComponent;
import app.component.shortcut.ProductManager;
import app.navigation.menu.NavigationMenu;
import app.router.scope.ResultEvent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;

import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 *
 * Handles dual panel events
 *
 */
public class PanelNavigator implements ActivityResultHandler {

    /**
     * The display mode
     */
    private DisplayMode displayMode = DisplayMode.single;

    /**
     * The activity host
     */
    private ActivityController host;

    /**
     * The fragment manager
     */
    private FragmentManager fragmentManager;

    /**
     * Inits the panel navigator
     *
     * @param activity The activity host
     * @param fragmentManager THe fragment manager
     */
    public PanelNavigator(final ActivityController activity,
            final FragmentManager fragmentManager) {
        this.host = activity;
        this.fragmentManager = fragmentManager;

        // The mode is resolved once here and never recomputed, so later loading or tablet state
        // does not change it.
        resolveDisplayMode();
    }

    private void setActivityTitle(CharSequence title) {
        host.setTitle(title);
    }

    /**
     * Opens the fragment in the master panel
     *
     * @param navigationRequest The navigation request
     * @param fragment The fragment to set
     */
    private void navigateInMaster(final NavigationRequest navigationRequest,
            final Fragment fragment) {

        openInMaster(navigationRequest, fragment);
    }

    /**
     * Attaches the destination to the master panel
     *
     * @param data The data to open
     * @param context The context holding the results
     * @return null
     */
    private Unit onNavigationResult(final FragmentReplaceInfo data,
            final RoutingContext context) {

        NavigationRequest navigationRequest;
        Fragment fragment;
        // A finished route supplies the fragment under "fragment" and the path under "rawPath". A
        // missing path becomes an empty request. Any other state falls back to the original data.
        if (context.getState() == RoutingState.FinishedState.INSTANCE) {
            fragment =
                    (Fragment) context.getParams().get("fragment");
            final Object path = context.getParams().get("rawPath");
            if (path != null) {
                navigationRequest = new NavigationRequest(Uri.parse(path.toString()));
            } else {
                navigationRequest = new NavigationRequest("");
            }
        } else {
            fragment = data.getFragment();
            navigationRequest = data.getNavigation();
        }
        // Without a fragment nothing is opened. The callback always returns null.
        if (fragment != null) {

            final NavigationRequest finalNavigation = navigationRequest;
            final Fragment finalFragment = fragment;

            // The fragment transaction is dispatched through UiUtils.runOnUiThread.
            UiUtils.runOnUiThread(() -> {
                navigateInMaster(finalNavigation, finalFragment);
            });
        }

        return null;
    }

    private void updateTitle(Fragment fragment) {

        // Fragments that are not a ScreenHost set the title to an empty string.
        CharSequence title = "";

        if (fragment instanceof ScreenHost) {
            title = ((ScreenHost) fragment).getTitle();
        }

        final CharSequence frozenTitle = title;

        UiUtils.runOnUiThread(() -> {
            setActivityTitle(frozenTitle);
        });
    }

    private void setFragmentRole(final Fragment fragment,
            final AppSettings callback) {
        if (fragment instanceof ScreenHost) {
            ((ScreenHost) fragment).setCallback(callback);
        }
    }


    private void startDualPanelActivity(final FragmentReplaceInfo info) {
        // Show loading
        host.setRefreshing(true);
        final Activity activity = this.host.getActivity();
        final NavigationRequest navigationRequest = info.getNavigation();
        if (navigationRequest == null) {
            return;
        }
        // A serial above 0 marks a multi-event tab item.
        final boolean isMultiEventTabItem =
                navigationRequest.getMenuItemSerial() > 0;
        final Intent intent = new Intent(activity, DualPanelActivity.class);

        intent.putExtra("navigation", navigationRequest.toUri());

        intent.putExtra("menu_item_serial", navigationRequest.getMenuItemSerial());

        final FragmentReplaceInfo currentInfo = this.host.getDataSource();

        final NavigationRequest currentNavigation =
                currentInfo != null ? currentInfo.getNavigation() : null;

        // The task is cleared only when moving to a tab item from no navigation or from a negative
        // serial. For example, current -1 to new 3 clears it, but current 0 to new 3 does not,
        // because 0 is not below 0.
        final boolean shouldClearTop =
                isMultiEventTabItem &&
                        (currentNavigation == null ||
                                currentNavigation.getMenuItemSerial() < 0);

        if (shouldClearTop) {
            // setFlags replaces any earlier flags, and NO_HISTORY below is added on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (!info.isInterceptable()) {
            // Non-interceptable destinations are kept out of the activity history.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        activity.startActivity(intent);
        this.registerEventBus();
    }

    /**
     * Opens the fragment in the master panel
     *
     * @param path The path to display
     * @param intercept The fragment to open
     */
    private void openInMaster(final NavigationRequest path,
            final Fragment intercept) {

        if (fragmentManager.isStateSaved()) {
            return;
        }
        // The side argument is set before the replace, so the fragment sees it when it is created.
        setSideArgument(intercept, "master");

        replaceFragment(intercept, ResourceIds2.master_panel, false);

        // The title is computed on the serial executor, then set on the UI thread inside
        // updateTitle.
        updateTitleLater(intercept);

        if (this.host != null) {
            this.host.showDialog(path, intercept.getClass().getSimpleName());
        }
    }

    /**
     * Opens the path (The navigation target is decided based on the result)
     *
     * @param navigationRequest The request to open
     */
    private void openPath(final FragmentReplaceInfo navigationRequest) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        final Context context = Controller.getContext();
        final NavigationRequest path = navigationRequest.getNavigation();
        if (path == null) {
            return;
        }

        LogUtil.logInfo("DualPanelControllerImpl",
                "Opening path " + path.toString());

        //Starting another activity
        if (path.isActivityTarget()) {
            // An unknown activity name opens nothing, and nothing is reported.
            final Class<?> activityClass =
                    UiUtils.findActivityClass(path.getActivityName());

            if (activityClass != null) {
                final Intent intent = new Intent(context, activityClass);
                // The context may not be an Activity, and starting an activity from such a context
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // MASTER and INDEPENDENT always start a new DualPanelActivity. SLAVE may open in
            // place. Other types do nothing.
            switch (navigationRequest.getType()) {
                case MASTER:
                case INDEPENDENT: {
                    startDualPanelActivity(navigationRequest);
                    break;
                }
                case SLAVE: {
                    openSlave(navigationRequest);
                    break;
                }
            }
        }
    }


    private void resolveDisplayMode() {
        // Dual mode needs both host.isLoading() and a tablet at construction time.
        if (this.host.isLoading() && UiUtils.isTablet()) {
            this.displayMode = DisplayMode.dual;
        } else {
            this.displayMode = DisplayMode.single;
        }
    }


    private void setSideArgument(Fragment fragment, String side) {
        // Existing arguments are kept; only "side" is overwritten.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }



        arguments.putString("side", side);
        fragment.setArguments(arguments);
    }

    private void registerEventBus() {
        MainThreadBus.unregister(this);
    }

    private void updateTitleLater(final Fragment fragment) {
        AppExecutors.getSerial().execute(() -> updateTitle(fragment));
    }

    private void replaceFragment(final Fragment fragment,
            final int resId, final boolean modal) {

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added with an empty tag. Only modal replacements are recorded with a
        // null name.
        transaction.replace(resId, fragment, "");
        if (modal) {
            transaction.addToBackStack(null);
        }
        if (fragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Checks if the back event was handled by the left panel
     *
     * @return True if it was, false otherwise
     */
    private boolean isLeftFragmentBackHandled() {
        Fragment left = this.host.createFragment(PanelSide.left);

        // A left fragment that is not a ScreenHost counts as not handled.
        return left instanceof ScreenHost ?
                ((ScreenHost) left).isChecked() :
                false;
    }

    /**
     * Checks if the back event was handled by the right panel
     *
     * @return True if it was, false otherwise
     */
    private boolean isRightFragmentBackHandled() {
        Fragment right = this.host.createFragment(PanelSide.right);

        boolean checked = false;

        if (right instanceof ScreenHost) {
            checked = ((ScreenHost) right).isChecked();

            // This is the fallback when the right panel declines and both the host and the back
            // stack are empty. Loading is cleared, back counts as handled, and the master fragment
            // becomes INDEPENDENT.
            if (!checked && this.host.isEmpty() && fragmentManager.getBackStackEntryCount() == 0) {
                this.host.setLoading(false);

                checked = true;
                setFragmentRole(fragmentManager.findFragmentById(ResourceIds2.master_panel), AppSettings.INDEPENDENT);
            }
        }

        return checked;
    }

    /**
     * The subscription returned by the chain is not kept.
     */
    @SuppressLint("CheckResult")
    private void loadCurrentPath() {
        currentPathObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(this::fetchAndOpen);
    }

    private Single<FragmentReplaceInfo> currentPathObservable() {
        final FragmentReplaceInfo info = this.host.getDataSource();
        // With no data source, the first section of the navigation state is used, and the
        // empty-path request given to toSingle is the fallback.
        if (info == null) {
            // Use side menu to decide default section
            return ProductManager.getInstance()
                    .getComponent(NavigationComponent.class)
                    .getStateObservable()
                    .firstElement()
                    .flatMap(NavigationMenu::firstSectionItems)
                    .map(s -> new FragmentReplaceInfo(new NavigationRequest(s.getPath())))
                    .toSingle(new FragmentReplaceInfo(new NavigationRequest("")));
        }

        // Read existing path
        return Single.just(info);
    }

    /**
     * Opens the slave event
     *
     * @param data The data to navigate to
     */
    private void openSlave(FragmentReplaceInfo data) {
        //Start a new activity when the left panel already holds a slave
        final Fragment slaveCollision = host.createFragment(PanelSide.left);

        final boolean isDualPanel = isAvailable();

        // A new activity is started when the left panel already has the SLAVE role, or when not in
        // dual mode.
        final boolean shouldStartInterceptableActivity =
                (slaveCollision instanceof ScreenHost &&
                        ((ScreenHost) slaveCollision).getCallback() ==
                                AppSettings.SLAVE) || !isDualPanel;

        // Start new activity if there is no dual panel
        if (shouldStartInterceptableActivity) {
            startDualPanelActivity(data);
            return;
        }
        // Otherwise open using dual panel

        final Fragment fragment = data.getFragment();

        if (fragment == null) {
            return;
        }

        // Set side argument
        setSideArgument(fragment, "slave");

        // Push to back only if we are going to refresh data
        final boolean isFirstRun = host.isEmpty();

        // The slave is put on the back stack only on the first run, and only when a refresh is
        // needed.
        final boolean isRefreshNeeded = isFirstRun && data.isRefreshNeeded();
        replaceFragment(fragment, ResourceIds2.slave_panel, isRefreshNeeded);

        host.setLoading(true);
        host.showDialog(data.getNavigation(), fragment.getClass().getSimpleName());

        // Roles are set only after the first run, so a first-run slave gets no role.
        if (!isFirstRun) {
            setFragmentRole(fragment, AppSettings.SLAVE);
            final Fragment master = fragmentManager.findFragmentById(ResourceIds2.master_panel);
            setFragmentRole(master, AppSettings.MASTER);
        }
    }

    private void fetchAndOpen(final FragmentReplaceInfo data) throws Exception {

        // A null navigation is routed as an empty path.
        final NavigationRequest request =
                data.getNavigation() != null ? data.getNavigation() :
                        new NavigationRequest("");


        final Map<String, Object> args = new HashMap<>();

        // The activity is wrapped in a WeakReference so the route arguments do not keep it alive.
        args.put("currentActivity", new WeakReference<>(this.host.getHost()));

        ProductManager.getInstance()
                .getComponent(ResultEvent.class)
                .route(request.toRoute(true), args,
                        result -> onNavigationResult(data, result));
    }

    @Override
    public boolean isAvailable() {
        return this.displayMode.equals(DisplayMode.dual);
    }

    @Override
    public void setAdapterListener(final FragmentReplaceInfo data) {
        openPath(data);
    }

    @Override
    public void restoreState(final Bundle savedInstanceState) {
        //Restore the activity mode

        if (savedInstanceState != null) {
            // On restore in dual mode with a nonempty back stack, loading is set again.
            if (this.isAvailable() && fragmentManager.getBackStackEntryCount() > 0) {
                this.host.setLoading(true);
            }
        } else {
            // Only a fresh start loads the current path.
            loadCurrentPath();
        }
    }

    @Override
    public boolean onBackPressed() {

        boolean result;
        if (this.isAvailable()) {
            result = isRightFragmentBackHandled();
        } else {
            //In single panel mode the back event handler
            //is always delivered to us

            //Remove the child entry
            result = false;
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(null, 1);
            }
        }
        // The left panel is asked only when the first step returned false. In single mode that is
        // always the case.
        return result ? result : isLeftFragmentBackHandled();
    }

    @Override
    public void handleActivityResult(final int requestCode,
            final int resultCode,
            final Intent data) {
        MainThreadBus.register(this);
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    @Override
    public void onResume() {
        MainThreadBus.register(this);
    }

    /**
     * The display mode. The dual mode is only used on tablets
     */
    private enum DisplayMode {

        /**
         * A dual panel mode
         */
        dual,

        /**
         * A single panel mode
         */
        single

    }
}
