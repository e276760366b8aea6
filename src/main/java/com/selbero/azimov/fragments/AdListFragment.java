package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Base class for ad supported lists with an empty view.
 */
public class AdListFragment extends BaseFragment {
    /**
     * Null until onViewCreated, so onStart and onStop check it before use.
     */
    protected AzimovAdListView adList;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(ResourceIds3.adListFragment, container, false);

        return view;
    }

    /**
     * Starts the empty helper and then registers on the bus. onStop undoes these steps in reverse
     * order and calls super last.
     */
    @Override public void onStart() {
        super.onStart();

        if (adList != null) {
            adList.startEmptyHelper();
        }

        MainThreadBus.register(this);
    }

    @Override public void onStop() {
        MainThreadBus.unregister(this);

        if (adList != null) {
            adList.stopEmptyHelper();
        }

        super.onStop();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain adList, with its adEmptyView inside it, or the casts and calls below
        // fail.
        adList = (AzimovAdListView)view.findViewById(ResourceIds2.adList);
        EmptyView empty = (EmptyView)adList.findViewById(ResourceIds2.adEmptyView);
        EmptyView.Builder emptyBuilder = EmptyView.Builder.forView(empty);
        emptyBuilder.setTitle(getEmptyTitle());
        emptyBuilder.setMessage(getEmptyMessage());

        emptyBuilder.setIcon(getEmptyIcon());
        emptyBuilder.build();

        adList.setEmptyView(empty);
        // The list starts in empty state 0 with the empty view visible until data arrives.
        adList.setEmptyState(0);
        adList.setEmptyVisible(true);
    }

    protected String getSectionName() {
        NavigationRequest request = getRequest();
        if (request != null) {
            String section = request.getSection();
            if (UiUtils.isNotEmpty(section)) {
                return section;
            }
        }
        // Falls back to "favorites" when there is no request or its section is not valid.
        return "favorites";
    }

    public Drawable getEmptyIcon() {
        ThemeUtils.DrawableBuilder heartBuilder = ThemeUtils.DrawableBuilder.from(getActivity());
        heartBuilder.setResource(ResourceIds.emptyIcon);
        return heartBuilder.build();
    }

    public String getEmptyTitle() {
        return getString(StringIds2.emptyTitle);
    }

    public String getEmptyMessage() {
        return getString(StringIds2.emptyMessage);
    }
}
