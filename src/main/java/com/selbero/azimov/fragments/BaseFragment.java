package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.util.FragmentRegistrar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Basic fragment with navigation request presenters.
 */
public abstract class BaseFragment extends Fragment implements ScreenHost
{
    /**
     * List of lifecycle event callbacks
     */
    private List<WeakReference<Lifecycle>> lifecycles = new CopyOnWriteArrayList<>();

    /**
     * Has bus registered the main thread
     */
    private boolean busRegistered;

    /**
     * Navigation parameters
     */
    private NavigationRequest navigation = null;

    public void addLifecycle(Lifecycle lifecycle) {
        addLifecycleWithState(lifecycle, null);
    }

    /**
     * Add an event callback and create it with the given state
     * @param lifecycle the event callback
     * @param bundle the bundle
     */
    public void addLifecycleWithState(Lifecycle lifecycle, Bundle bundle) {
        // Only a weak reference is kept, so the caller must hold the callback or it drops out at
        // the next dispatch. onCreate is called at once, with null when coming from addLifecycle.
        lifecycles.add(new WeakReference<>(lifecycle));
        lifecycle.onCreateWithState(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (shouldRegister()) {
            FragmentRegistrar.register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(shouldShowMenu());
    }

    /** Whether the screen adds its options menu. */
    protected boolean shouldShowMenu() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Callbacks hear destroy before the list is cleared and before the superclass runs.
        dispatchLifecycle(null, Lifecycle.LifecycleEvent.destroy);
        lifecycles.clear();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause, save, restore, stop and destroy reach callbacks before the superclass runs;
        // resume and start are sent after it.
        dispatchLifecycle(null, Lifecycle.LifecycleEvent.pause);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycle(null, Lifecycle.LifecycleEvent.resume);
    }

    @Override
    public boolean isChecked() {
        // The walk goes in insertion order, and the first callback that consumes the press stops
        // it.
        for (WeakReference<Lifecycle> callback: lifecycles) {
            Lifecycle ca = callback.get();

            if (ca != null) {
                if (ca.onBackPressed()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        dispatchLifecycle(outState, Lifecycle.LifecycleEvent.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Only fragments that called enableEventBus register here, and onStop unregisters under the
        // same flag.
        if (busRegistered) {
            MainThreadBus.register(this);
        }

        super.onStart();
        dispatchLifecycle(null, Lifecycle.LifecycleEvent.start);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * @return the app context
     */
    @Override
    public Context getAppContext() {
        return Controller.getContext();
    }

    @Override
    public NavigationRequest getPresenter() {
        // The request is cached once built. If the args hold no "navigation" Uri, the result stays
        // null and the lookup repeats on every call.
        if (navigation == null) {
            Bundle args = getArguments();

            if (args != null) {
                Uri path = args.getParcelable("navigation");

                if (path != null) {
                    navigation = new NavigationRequest(path);
                }
            }
        }

        return navigation;
    }

    @Override
    public void onStop() {
        if (busRegistered) {
            MainThreadBus.unregister(this);
        }

        dispatchLifecycle(null, Lifecycle.LifecycleEvent.stop);

        super.onStop();
    }

    /**
     * Obtain the action bar
     * @return the action bar instance or null if not available
     */
    protected ActionBar getActionBar() {
        FragmentActivity activity = getActivity();

        // The host must be an AppCompatActivity; any other FragmentActivity throws
        // ClassCastException here.
        return activity == null ? null : ((AppCompatActivity) activity).getSupportActionBar();
    }

    /**
     * Obtain the navigation title
     * @return the navigation title or null
     */
    @Override
    public CharSequence getTitle() {
        NavigationRequest navigation = getPresenter();
        return navigation != null ? navigation.getTitle() : null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        dispatchLifecycle(savedInstanceState, Lifecycle.LifecycleEvent.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.INDEPENDENT;
    }

    @Override
    public void setCallback(AppSettings appSettings) {
        // non implemented
    }

    /**
     * Check if this is the slave side of the split-screen presenter
     * @return true if the slave side
     */
    protected final boolean isSideSlave() {
        boolean isSlave = false;
        Bundle args = getArguments();

        if (args != null) {
            String side = args.getString("side");
            // Only the exact value "slave" counts. A side that is absent or empty is not a slave.
            isSlave = !TextUtils.isEmpty(side) && side.equals("slave");
        }

        return isSlave;
    }

    /**
     * Check if the registration with bus is to be done
     * @return true if registration is needed
     */
    protected boolean shouldRegister() {
        return true;
    }

    /**
     * Pass on the event to lifecycle callbacks
     * @param bundle the bundle
     * @param event the event
     */
    protected void dispatchLifecycle(Bundle bundle, Lifecycle.LifecycleEvent event) {
        // The list is copy-on-write, so callbacks may add lifecycles while this loop runs; those
        // are not seen until the next dispatch. Cleared references are gathered and removed
        // afterwards.
        Iterator<WeakReference<Lifecycle>> i = lifecycles.iterator();

        List<WeakReference<Lifecycle>> missing = new ArrayList<>();

        while (i.hasNext()) {
            WeakReference<Lifecycle> weak = i.next();
            Lifecycle callback = weak.get();

            if (callback != null) {
                switch (event) {
                    case create:
                        callback.onCreateWithState(bundle);
                        break;

                    case resume:
                        callback.onResume();
                        break;

                    case pause:
                        callback.onPause();
                        break;

                    case save:
                        callback.onSave(bundle);
                        break;

                    case destroy:
                        callback.onDestroy();
                        break;

                    case start:
                        callback.onStart();
                        break;

                    case restore:
                        callback.onRestore(bundle);
                        break;

                    case stop:
                        callback.onStop();
                        break;
                }

                continue;
            }

            missing.add(weak);
        }

        // Clean up
        lifecycles.removeAll(missing);
    }

    /**
     * Register with main thread to receive events
     */
    protected void enableEventBus() {
        // This only sets the flag; the actual registration happens in onStart.
        this.busRegistered = true;
    }
}
