/*
 * Declares what a screen controller offers its collaborators: layout refresh, loading and
 * refreshing flags, dialogs for a NavigationRequest, page index, title and sort listener. It also
 * gives access to the activity, its host, the support fragment manager, an ItemListener and a
 * Fragment built for each PanelSide. The interface fixes no call order, and its implementations
 * hold the state behind these calls.
 */
package com.selbero.azimov.contracts;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.panel.PanelSide;
import app.network.access.NetworkAccess;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;

public interface ActivityController {
    void refreshLayout();

    void setLoading(boolean animate);

    void showDialog(NavigationRequest navigationRequest, String title);

    void setPageIndex(int index);

    void setSortListener(NetworkAccess.Result.Blocked sortListener);

    Activity getActivity();

    FragmentActivity getHost();


    FragmentReplaceInfo getDataSource();

    boolean isLoading();

    androidx.fragment.app.FragmentManager getSupportFragmentManager();

    void setTitle(CharSequence title);

    ItemListener getCallback();

    boolean isEmpty();

    Fragment createFragment(PanelSide page);

    void setRefreshing(boolean refresh);
}
