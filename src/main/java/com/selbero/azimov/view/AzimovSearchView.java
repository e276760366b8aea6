/*
 * SearchView that replaces the icons of its inflated search button, search icon and clear button
 * right after construction. Each icon comes from Callbacks.getOverrideDrawable under a name key,
 * with a supplier that builds the app's own resource drawable.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.Callbacks;

/**
 * Handle a search bar. Replaces the search and clear icons.
 * 
 */
public class AzimovSearchView extends SearchView {

    /**
     * Construct an {@link AzimovSearchView}
     * 
     * @param context The context
     * @param attrs The attributes
     */
    public AzimovSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Construct an {@link AzimovSearchView}
     * 
     * @param context The context
     */
    public AzimovSearchView(Context context) {
        super(context);

        init();
    }

    private Drawable createClearDrawable() {
        return ContextCompat
                .getDrawable(getContext(), ResourceIds.clearIcon);

    }

    private Drawable createSearchDrawable() {
        // mutate() gives this drawable its own state, so later changes to it do not carry over to
        // other drawables loaded from the same resource.
        return ContextCompat
                .getDrawable(getContext(), ResourceIds.searchIcon).mutate();
    }

    private Drawable getClearIcon() {
        // The lambda only wraps the resource lookup; no drawable is built at this point.
        return Callbacks.getOverrideDrawable(
                "abc_ic_clear_mtrl_alpha", () -> createClearDrawable());
    }

    private Drawable getSearchIcon() {
        return Callbacks.getOverrideDrawable(
                "ic_search", () -> createSearchDrawable());
    }

    private void init() {
        // When the search button id is not found, the framework's search_button id, looked up by
        // name, is tried instead.
        if (!setIconIV(ResourceIds2.searchButton, getSearchIcon())) {
            // sometimes the icon doesn't use the search id, so replace it too
            setIconIV(
                    getResources().getIdentifier("android:id/search_button",
                            null, null), getSearchIcon());
        }
        setIconIV(ResourceIds2.searchIconView,
                getSearchIcon());
        setIconIV(ResourceIds2.searchClearButton,
                getClearIcon());
    }

    private boolean setIconIV(int searchId, Drawable iconDrawable) {
        // findViewById returns null when no child has this id, and the method then reports false.
        ImageView iv = (ImageView) findViewById(searchId);
        if (iv != null) {
            iv.setImageDrawable(iconDrawable);
            return true;
        }
        return false;
    }

}
