/*
 * Shows one content item: once the view exists it reads the navigation request, applies that
 * request's themed background, and can later post a new request for the item's path to open it;
 * the menu is always hidden.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ThemeUtils;

/**
 * Fragment showing a single piece of content
 */
public class ContentFragment extends BaseFragment {

    /**
     * The content stream item
     */
    protected NavigationRequest content;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the request
        this.content = getNavigationRequest();

        // With no request, the view keeps its default background.
        if (this.content != null) {
            // set background
            view.setBackground(ThemeUtils.createBackground(this.content.getBackground(), true));
        }
    }

    /**
     * Open the current item
     */
    protected void openCurrentItem() {
        // content is assigned in onViewCreated, so call this only after the view has been created.
        ActionDispatcher.post(new NavigationRequest(content.getItemPath()));
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }
}
