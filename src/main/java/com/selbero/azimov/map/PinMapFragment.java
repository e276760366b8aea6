/*
 * Map fragment that notifies an optional Callback from onActivityCreated, after the superclass has
 * run.
 */
package com.selbero.azimov.map;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class PinMapFragment extends SupportMapFragment {

    private Callback callback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The callback must be set before onActivityCreated runs; one set later is not called for
        // that creation.
        if (callback != null) {
            callback.onReady();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }


    /**
     * Notified once the fragment has been created
     */
    public interface Callback {

        void onReady();
    }


}
