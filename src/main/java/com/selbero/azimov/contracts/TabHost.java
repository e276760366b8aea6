package com.selbero.azimov.contracts;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * A host of a {@link BottomBarView}.
 *
 */
public interface TabHost {

     /**
     * Get the bottom bar of the host.
     *
     * @return the bottom bar view.
     */
    BottomBarView getBottomBar();

    /**
     * Reload the page hosting this top section.
     */
    void reload();

    /**
     * Get the host activity.
     *
     * @return a reference to the host activity.
     */
    FragmentActivity getHostActivity();

    /**
     * Get a weak reference to the host fragment.
     * @return  weak reference to the host fragment.
     */
    WeakReference<Fragment> getFragmentRef();

    /**
     * Get the presenter.
     *
     * @return the presenter.
     */
    NavigationRequest getPresenter();

    /**
     * Get the window token.
     * @return the window token.
     */
    IBinder getToken();

    /**
     * Add a new lifecycle listener to the tab host.
     */
    void addLifecycle(Lifecycle lifecycle);
}
