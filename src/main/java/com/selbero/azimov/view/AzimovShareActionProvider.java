package com.selbero.azimov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.ResourceIds;

/**
 * Share action provider that sets the icon which
 * is the "expanded" icon displayed as the overflow action
 */
public class AzimovShareActionProvider extends ShareActionProvider {

    /**
     * Create an {@link AzimovShareActionProvider}
     * 
     * @param context The context
     */
    public AzimovShareActionProvider(Context context) {
        super(context);
    }

    /**
     * setExpandActivityOverflowButtonDrawable is a library-restricted API, which is why the lint
     * warning is suppressed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateActionView() {
        // The superclass returns an ActivityChooserView, so the cast relies on that.
        ActivityChooserView chooserView = (ActivityChooserView) super
                .onCreateActionView();
        // set the overflow button icon
        chooserView.setExpandActivityOverflowButtonDrawable((ContextCompat
                .getDrawable(getContext(),
                        ResourceIds.shareOverflowIcon)));
        return chooserView;
    }
}
