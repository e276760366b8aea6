package com.selbero.azimov.contracts;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.common.PageInfo;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;

public interface ActivityController {
    void enableCheck();

    void setLoading(boolean animate);

    void showDialog(NavigationRequest navigationRequest, String title);

    void setPageIndex(int index);

    void setSortListener(e.c.i.q.a.c_2.a_2 sortListener);

    Activity getActivity();

    FragmentActivity getHost();


    FragmentReplaceInfo getDataSource();

    boolean isLoading();

    androidx.fragment.app.FragmentManager getFragmentManager();

    void setTitle(CharSequence title);

    ItemListener getCallback();

    boolean isEmpty();

    Fragment createFragment(PageInfo page);

    void setRefreshing(boolean refresh);
}
