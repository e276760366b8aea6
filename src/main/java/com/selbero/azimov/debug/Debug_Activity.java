/*
 * Fragment activity whose only behaviour is to show the debug_activity layout from ResourceIds3
 * once it is created.
 */
package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds3;

/**
 * Debug activity showing the debug layout
 */
public class Debug_Activity extends FragmentActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds3.debug_activity);
    }
}
