/*
 * MapView that is registered on the main thread bus only while attached to a window and requests a
 * new layout for each RankHolder event posted.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.RankHolder;

import com.squareup.otto.Subscribe;

/**
 * Map view that lays itself out again on scroll events
 */
public class AzimovMapView extends MapView {

    public AzimovMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        MainThreadBus.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MainThreadBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Otto routes events by the parameter type, so this runs for every posted RankHolder, whatever
     * the method's name.
     */
    @Subscribe
    public void onScrollChanged(RankHolder offsetHandler) {
        requestLayout();
    }
}
